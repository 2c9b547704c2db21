/*
 * Shows a centered loading popup half the screen wide and a quarter of the screen width high,
 * built once in init; show and dismiss only open and close it and swallow any exception.
 */
package com.lorretro.app.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.lorretro.app.R;
import com.lorretro.app.util.ConstantValue;

public class LoadingWindow
{
	private PopupWindow popupWindow;
	View parent;
	Context context;
	View view;
	public LoadingWindow(Context context, View parent)
	{
		this.context = context;
		this.parent = parent;

		init();
	}
	void init()
	{
		int width = ConstantValue.WIDTH / 2;
		// Height is half the width: WIDTH 1080 gives 540 by 270 pixels.
		int height = width / 2;
		view = LayoutInflater.from(context).inflate(R.layout.popupwindow_loading, null);
		popupWindow = new PopupWindow(view, width, height);
		// Focus plus outside touch with a background means a tap outside can close the popup.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.windowfade);
	}
	public void show()
	{
		try
		{

			popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		}
		catch (Exception e)
		{
		}
	}

	public void dismiss()
	{
		try
		{
			popupWindow.dismiss();
		}
		catch (Exception e)
		{
		}

	}
}
