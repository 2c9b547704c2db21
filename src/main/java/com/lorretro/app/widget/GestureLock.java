package com.lorretro.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 pattern lock. Cells are numbered 0..8 row by row. The correct gesture {-1} means create mode:
 * a drawing of at least 4 cells is accepted. Otherwise a drawing is matched against the correct
 * gesture, and the 5th mismatch in a row reports onUnmatchedExceedBoundary instead.
 */
public class GestureLock extends View {
	public static boolean isCreate;
	private static final int MIN_CREATE_LENGTH = 4;
	private static final int MAX_UNMATCHED = 5;
	private static final int COLOR_NORMAL = Color.LTGRAY;
	private static final int COLOR_SELECTED = 0xFF3A8FE6;
	private static final int COLOR_WRONG = Color.RED;

	// The drawn cells in order; kept until clear() or the next touch down.
	public List<Integer> list = new ArrayList<Integer>();
	private int[] correctGesture = new int[] { -1 };
	private boolean touchable = true;
	private boolean wrong;
	private int unmatchedCount;
	private OnGestureEventListener onGestureEventListener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float[] centerX = new float[9];
	private float[] centerY = new float[9];
	private float radius;
	private float fingerX, fingerY;
	private boolean drawing;

	public GestureLock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCorrectGesture(int[] correctGesture) {
		this.correctGesture = correctGesture;
		unmatchedCount = 0;
	}

	public void clear() {
		list.clear();
		wrong = false;
		drawing = false;
		invalidate();
	}

	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}

	public void setOnGestureEventListener(OnGestureEventListener onGestureEventListener) {
		this.onGestureEventListener = onGestureEventListener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float side = Math.min(w, h);
		float cell = side / 3;
		float left = (w - side) / 2;
		float top = (h - side) / 2;
		for (int i = 0; i < 9; i++) {
			centerX[i] = left + cell * (i % 3) + cell / 2;
			centerY[i] = top + cell * (i / 3) + cell / 2;
		}
		radius = cell * 0.3f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchable) {
			return false;
		}
		fingerX = event.getX();
		fingerY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			list.clear();
			wrong = false;
			drawing = true;
			selectAt(fingerX, fingerY);
			break;
		case MotionEvent.ACTION_MOVE:
			if (drawing) {
				selectAt(fingerX, fingerY);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (drawing) {
				drawing = false;
				if (!list.isEmpty()) {
					checkGesture();
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			clear();
			break;
		}
		invalidate();
		return true;
	}

	// Adds the cell under the finger; a cell jumped over on a straight line is added first.
	private void selectAt(float x, float y) {
		for (int i = 0; i < 9; i++) {
			float dx = x - centerX[i];
			float dy = y - centerY[i];
			if (dx * dx + dy * dy <= radius * radius * 1.8f && !list.contains(i)) {
				if (!list.isEmpty()) {
					int last = list.get(list.size() - 1);
					int rowSum = last / 3 + i / 3;
					int colSum = last % 3 + i % 3;
					int middle = (rowSum / 2) * 3 + colSum / 2;
					if (rowSum % 2 == 0 && colSum % 2 == 0 && !list.contains(middle)) {
						addCell(middle);
					}
				}
				addCell(i);
				return;
			}
		}
	}

	private void addCell(int cId) {
		list.add(cId);
		if (onGestureEventListener != null) {
			onGestureEventListener.onBlockSelected(cId);
		}
	}

	private void checkGesture() {
		boolean matched;
		boolean create = correctGesture.length == 1 && correctGesture[0] == -1;
		if (create) {
			matched = list.size() >= MIN_CREATE_LENGTH;
		} else {
			matched = list.size() == correctGesture.length;
			for (int i = 0; matched && i < correctGesture.length; i++) {
				matched = list.get(i) == correctGesture[i];
			}
		}
		wrong = !matched;
		if (onGestureEventListener == null) {
			return;
		}
		if (!create && !matched && ++unmatchedCount >= MAX_UNMATCHED) {
			unmatchedCount = 0;
			onGestureEventListener.onUnmatchedExceedBoundary();
			return;
		}
		if (matched) {
			unmatchedCount = 0;
		}
		onGestureEventListener.onGestureEvent(matched);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int lineColor = wrong ? COLOR_WRONG : COLOR_SELECTED;
		paint.setStrokeWidth(radius / 6);
		paint.setColor(lineColor);
		for (int i = 1; i < list.size(); i++) {
			int a = list.get(i - 1);
			int b = list.get(i);
			canvas.drawLine(centerX[a], centerY[a], centerX[b], centerY[b], paint);
		}
		if (drawing && !list.isEmpty()) {
			int last = list.get(list.size() - 1);
			canvas.drawLine(centerX[last], centerY[last], fingerX, fingerY, paint);
		}
		for (int i = 0; i < 9; i++) {
			boolean selected = list.contains(i);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(selected ? lineColor : COLOR_NORMAL);
			canvas.drawCircle(centerX[i], centerY[i], radius, paint);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(centerX[i], centerY[i], selected ? radius / 3 : radius / 6, paint);
		}
	}

	public interface OnGestureEventListener {
		void onBlockSelected(int cId);

		void onGestureEvent(boolean matched);

		void onUnmatchedExceedBoundary();
	}
}
