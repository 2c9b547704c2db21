/*
 * Runs a self-advancing picture banner. start() stores the urls, default pictures, interval and
 * dot settings in fields, then rebuilds the dots, installs the adapter and posts switchTask on the
 * main-thread handler. Each tick moves the selection one step and reposts itself. Every selection
 * change, whether from the timer, a fling or a drag, reaches changeOval through the item-selected
 * listener. A touch removes the pending tick and lifting the finger reposts it, so the pictures
 * never move under a finger.
 */
package com.lorretro.app.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

/**
 * Banner gallery: shows one picture per url (a default picture while loading or when it fails),
 * moves on every switchTime ms, and marks the current picture with a dot in ovalLayout.
 */
@SuppressWarnings("deprecation")
public class PagerGalleryView extends Gallery {
	private Context mContext;
	private String[] mUris;
	private int[] mImageIds;
	private int mSwitchTime;
	private LinearLayout mOvalLayout;
	private int mFocusedId, mNormalId;
	private MyOnItemClickListener mMyOnItemClickListener;
	/**
	 * Bound to the main looper so switchTask calls setSelection on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable switchTask = new Runnable() {
		@Override
		public void run() {
			// With zero or one url there is nothing to advance to. Example with 3 urls and
			// position 2 selected: (2 + 1) % 3 = 0, so the banner wraps back to the first picture.
			if (mUris != null && mUris.length > 1) {
				setSelection((getSelectedItemPosition() + 1) % mUris.length);
			}
			// Reposts even when it did not advance, so the timer keeps ticking until stopTimer
			// removes it.
			handler.postDelayed(this, mSwitchTime);
		}
	};

	public PagerGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSpacing(0);
		// Full alpha keeps pictures that are not selected from being drawn faded.
		setUnselectedAlpha(1.0f);
	}

	/**
	 * Shows imageUrls and starts switching. Calling it again replaces the pictures and the dots.
	 */
	public void start(Context context, String[] imageUrls, int[] defaultImageIds, int switchTime,
			LinearLayout ovalLayout, int focusedId, int normalId) {
		mContext = context;
		mUris = imageUrls;
		mImageIds = defaultImageIds;
		mSwitchTime = switchTime;
		mOvalLayout = ovalLayout;
		mFocusedId = focusedId;
		mNormalId = normalId;
		// One dot per url, built from scratch on each call, with the first dot focused to match
		// the initial selection at position 0.
		initOvalLayout();
		setAdapter(new ImageAdapter());
		setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				changeOval(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mMyOnItemClickListener != null) {
					mMyOnItemClickListener.onItemClick(position);
				}
			}
		});
		// startTimer drops any tick left by an earlier start, so calling start again does not
		// double the switching rate.
		startTimer();
	}

	public void setMyOnItemClickListener(MyOnItemClickListener listener) {
		mMyOnItemClickListener = listener;
	}

	public void stopTimer() {
		handler.removeCallbacks(switchTask);
	}

	private void startTimer() {
		// Removing first keeps at most one pending tick, for example when several ACTION_UP events
		// arrive.
		stopTimer();
		// A switchTime of zero or less disables automatic switching, including after touches.
		if (mSwitchTime > 0) {
			handler.postDelayed(switchTask, mSwitchTime);
		}
	}

	private void initOvalLayout() {
		if (mOvalLayout == null) {
			return;
		}
		mOvalLayout.removeAllViews();
		for (int i = 0; i < mUris.length; i++) {
			ImageView oval = new ImageView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// These margins are raw pixels, not dp.
			params.setMargins(5, 0, 5, 0);
			oval.setLayoutParams(params);
			oval.setImageResource(i == 0 ? mFocusedId : mNormalId);
			mOvalLayout.addView(oval);
		}
	}

	private void changeOval(int position) {
		if (mOvalLayout == null) {
			return;
		}
		// Walks the existing dots; a position with no matching dot leaves every dot unfocused.
		for (int i = 0; i < mOvalLayout.getChildCount(); i++) {
			((ImageView) mOvalLayout.getChildAt(i)).setImageResource(i == position ? mFocusedId : mNormalId);
		}
	}

	// One picture per fling, and the timer waits while a finger is down.
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A positive velocityX is a rightward swipe, which maps to DPAD_LEFT (previous picture).
		// Sending one key press moves exactly one item instead of Gallery's momentum scroll.
		int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			stopTimer();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Only restarts after start() has run; until then there are no pictures to switch.
			if (mUris != null) {
				startTimer();
			}
		}
		// Super still handles dragging and item clicks.
		return super.onTouchEvent(event);
	}

	private class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mUris.length;
		}

		@Override
		public Object getItem(int position) {
			return mUris[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
						Gallery.LayoutParams.MATCH_PARENT));
			}
			// Default pictures cycle over the urls. With 2 ids and 5 urls, position 4 uses
			// mImageIds[0] because 4 % 2 = 0.
			int defaultId = mImageIds[position % mImageIds.length];
			String uri = mUris[position];
			if (uri == null || uri.trim().length() == 0) {
				// Cancels any earlier load on a recycled view so it cannot finish later and cover
				// this default picture.
				Picasso.with(mContext).cancelRequest(imageView);
				imageView.setImageResource(defaultId);
			} else {
				// The default picture shows while loading and stays if the load fails.
				Picasso.with(mContext).load(uri).placeholder(defaultId).error(defaultId).into(imageView);
			}
			return imageView;
		}
	}

	public interface MyOnItemClickListener {
		void onItemClick(int curIndex);
	}
}

