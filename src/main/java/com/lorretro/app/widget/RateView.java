/*
 * Draws a ring progress indicator with a centered label. The constructor reads ring colors and
 * stroke width from styled attributes and sets the text size; setValue stores the sweep and label
 * and schedules a redraw, after which onDraw paints the full ring, the progress arc over it, and
 * the text.
 */
package com.lorretro.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.lorretro.app.R;

public class RateView extends View
{
	private Paint mPaint;
	private int mFirstColor, mSecondColor, mCircleWidth;

	private int mProgress = 0;

	public RateView(Context context)
	{
		this(context, null);
	}

	public RateView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public RateView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// 用TypeArray get出属性
		TypedArray mTypedArray = context.getTheme().obtainStyledAttributes(
				attrs,
				R.styleable.CustomProgressBar, defStyle, 0);
		int m = mTypedArray.getIndexCount();
		// Only attributes present in the XML are visited, so any that are omitted keep the field's
		// initial value of 0.
		for (int i = 0; i < m; i++)
		{
			int attr = mTypedArray.getIndex(i);
			switch (attr)
			{
				case R.styleable.CustomProgressBar_firstColor:
					mFirstColor = mTypedArray.getColor(attr, Color.GREEN);
					break;
				case R.styleable.CustomProgressBar_secondColor:
					mSecondColor = mTypedArray.getColor(attr, Color.RED);
					break;
				case R.styleable.CustomProgressBar_circleWidth:
					mCircleWidth = mTypedArray.getDimensionPixelSize(
							attr,
							(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
									20, getResources().getDisplayMetrics()));
					break;
			}
		}
		mTypedArray.recycle();
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textsize = sp2px(context, 15);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{

		float mCenterX = getWidth() / 2.0f;
		// The center's y equals its x, so the ring is drawn as if the view were square.
		float mCenterY = mCenterX;
		// Pulling the radius in by half the stroke keeps the ring inside the view: width 200 and
		// stroke 20 give center 100 and radius 90.
		float mRadius = mCenterX - mCircleWidth / 2.0f;

		mPaint.setStrokeWidth(mCircleWidth);

		RectF oval = new RectF(mCenterX - mRadius, mCenterX - mRadius, mCenterX
				+ mRadius, mCenterX + mRadius);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Style.STROKE);
		mPaint.setColor(mFirstColor);
		canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);

		mPaint.setAntiAlias(true);
		mPaint.setStyle(Style.STROKE);
		mPaint.setColor(mSecondColor);
		// The arc starts at the top (-90 degrees) and sweeps mProgress degrees clockwise, so 360
		// fills the ring.
		canvas.drawArc(oval, -90, mProgress, false, mPaint);

		mPaint.setAntiAlias(true);
		mPaint.setStyle(Style.STROKE);
		mPaint.setStrokeWidth(0);
		mPaint.setTextSize(textsize);
		mPaint.setColor(getResources().getColor(R.color.gray6));
		// Subtracting half of descent plus ascent from the center puts the text baseline where the
		// glyphs sit vertically centered.
		canvas.drawText(text, mCenterX - mPaint.measureText(text)
				/ 2, mCenterX - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);


	}

	float textsize =16;
	public static float sp2px(Context context, float spValue)
	{
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// Adds 0.5 for rounding: 15 sp at scaled density 2 gives 30.5.
		return spValue * fontScale + 0.5f;
	}

	private String text = "";

	public void setValue(int mProgress,String text)
	{
		this.mProgress = mProgress;
		this.text = text;
		postInvalidate();
	}

}
