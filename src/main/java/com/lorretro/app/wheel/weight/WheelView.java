package com.lorretro.app.wheel.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.lorretro.app.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Vertical wheel: shows visibleItems rows of the adapter's item views, with the current item in the
 * middle row. Dragging moves the current item one row per item height, firing onChanged for each
 * step, between onScrollingStarted and onScrollingFinished.
 */
public class WheelView extends View {
	private WheelViewAdapter viewAdapter;
	private List<View> items = new ArrayList<View>();
	private int currentItem = 0;
	private int visibleItems = 5;
	private int itemHeight;
	// Drag distance not yet turned into a step, kept within half an item height.
	private float scrollOffset;
	private float lastY, downY;
	private boolean isScrolling;
	private int touchSlop;
	private Paint linePaint = new Paint();
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(2);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	/**
	 * Takes a new adapter and builds all its item views. The current item is kept if it still
	 * exists, otherwise it moves to the last item without firing onChanged.
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		items.clear();
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		for (int i = 0; i < count; i++) {
			items.add(viewAdapter.getItem(i, null, null));
		}
		currentItem = Math.max(0, Math.min(currentItem, count - 1));
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Selects an item of the adapter; an index out of range is ignored.
	 */
	public void setCurrentItem(int index) {
		if (index < 0 || index >= items.size() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		scrollOffset = 0;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int maxWidth = 0;
		itemHeight = 0;
		for (View item : items) {
			int widthSpec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
					? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
					: MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			item.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemHeight = Math.max(itemHeight, item.getMeasuredHeight());
			maxWidth = Math.max(maxWidth, item.getMeasuredWidth());
		}
		setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec),
				resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (itemHeight <= 0) {
			return;
		}
		int width = getWidth();
		float centerTop = (getHeight() - itemHeight) / 2f;
		int half = visibleItems / 2 + 1;
		for (int i = Math.max(0, currentItem - half); i <= Math.min(items.size() - 1, currentItem + half); i++) {
			View item = items.get(i);
			// Text sizes may have changed since the last pass.
			item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			item.layout(0, 0, width, itemHeight);
			canvas.save();
			canvas.translate(0, centerTop + (i - currentItem) * itemHeight + scrollOffset);
			item.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, centerTop, width, centerTop, linePaint);
		canvas.drawLine(0, centerTop + itemHeight, width, centerTop + itemHeight, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (viewAdapter == null || itemHeight <= 0) {
			return false;
		}
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = y;
			lastY = y;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isScrolling && Math.abs(y - downY) > touchSlop) {
				isScrolling = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			if (isScrolling) {
				scrollOffset += y - lastY;
				lastY = y;
				// Dragging down brings earlier items to the middle.
				while (scrollOffset > itemHeight / 2f && currentItem > 0) {
					scrollOffset -= itemHeight;
					setCurrentItemKeepingOffset(currentItem - 1);
				}
				while (scrollOffset < -itemHeight / 2f && currentItem < items.size() - 1) {
					scrollOffset += itemHeight;
					setCurrentItemKeepingOffset(currentItem + 1);
				}
				if ((currentItem == 0 && scrollOffset > 0) || (currentItem == items.size() - 1 && scrollOffset < 0)) {
					scrollOffset = 0;
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			scrollOffset = 0;
			if (isScrolling) {
				isScrolling = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			invalidate();
			break;
		}
		return true;
	}

	private void setCurrentItemKeepingOffset(int index) {
		float offset = scrollOffset;
		setCurrentItem(index);
		scrollOffset = offset;
	}
}
