package com.lorretro.app.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Toggles a LinearLayout child by animating its bottom margin. Collapsed is GONE with a bottom
 * margin of minus its height; expanded is VISIBLE with margin 0. Each new instance flips the state.
 */
public class ViewExpandAnimation extends Animation {
	private View mAnimationView;
	private LinearLayout.LayoutParams mViewLayoutParams;
	private int mStart, mEnd;
	private boolean mIsVisibleAfter;
	private boolean mWasEndedAlready = false;

	public ViewExpandAnimation(View view) {
		mAnimationView = view;
		mViewLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		// Expanded now means collapse at the end.
		mIsVisibleAfter = (view.getVisibility() == View.VISIBLE);
		mStart = mViewLayoutParams.bottomMargin;
		mEnd = (mIsVisibleAfter ? -view.getMeasuredHeight() : 0);
		setDuration(300);
		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1.0f) {
			mViewLayoutParams.bottomMargin = mStart + (int) ((mEnd - mStart) * interpolatedTime);
			mAnimationView.requestLayout();
		} else if (!mWasEndedAlready) {
			mViewLayoutParams.bottomMargin = mEnd;
			mAnimationView.requestLayout();
			if (mIsVisibleAfter) {
				mAnimationView.setVisibility(View.GONE);
			}
			mWasEndedAlready = true;
		}
	}
}
