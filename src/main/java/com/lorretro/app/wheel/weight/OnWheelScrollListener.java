package com.lorretro.app.wheel.weight;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted method is called when the wheel view is started scrolling,for example touched by finger
 * 
 * The onScrollingFinished method is called when the wheel view is finished
 * scrolling.
 */
public interface OnWheelScrollListener
{

	/**
	 * Callback method to be invoked when the wheel view is started scrolling
	 * 
	 * @param wheel
	 *            the wheel view that is started scrolling
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Callback method to be invoked when the wheel view is finished scrolling
	 * 
	 * @param wheel
	 *            the wheel view that is finished scrolling
	 */
	void onScrollingFinished(WheelView wheel);
}
