/*
 * Shows a centered confirmation popup four fifths of the screen wide and as tall as its content,
 * whose dismiss label closes it and whose confirm label runs the listener given to setSure. init
 * fully configures the window once, including focus, so show and dismiss only open and close it.
 */
package com.lorretro.app.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.util.ConstantValue;

public class DeleteBankCardPopWindow
{
	private PopupWindow popupWindow;

	View parent;
	Activity context;
	View view;

	TextView sure_TV,dis;
	public DeleteBankCardPopWindow(Context context, View parent)
	{
		// The context is cast to Activity here, so passing any other Context fails at
		// construction.
		this.context = (Activity)context;
		this.parent = parent;
		init();
	}


		private void init()
		{
		int width = ConstantValue.WIDTH * 4 / 5;
		view = LayoutInflater.from(context).inflate(R.layout.popuwindow_deletebankcard, null);
		popupWindow = new PopupWindow(view, width	,WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setAnimationStyle(R.style.windowfade);
		sure_TV = (TextView) view.findViewById(R.id.sure_TV);
		dis = (TextView) view.findViewById(R.id.dis_TV);
		dis.setOnClickListener(new View.OnClickListener()
		{
				@Override
				public void onClick(View v)
				{
					popupWindow.dismiss();
				}
		});
		popupWindow.setFocusable(true);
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
	/**
	 * Must be called after construction for the confirm label to respond; it replaces any earlier
	 * listener.
	 */
	public void setSure(View.OnClickListener clickListener){
		sure_TV.setOnClickListener(clickListener);
	}
}
