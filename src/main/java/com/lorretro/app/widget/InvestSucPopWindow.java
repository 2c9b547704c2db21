/*
 * Builds a centered popup with one message and two buttons, sized from screen width. A constructor
 * stores the cancelable flag and message, then calls init to inflate the layout and configure the
 * window; callers then wire btn1 and btn2 and call show.
 */
package com.lorretro.app.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.util.ConstantValue;

public class InvestSucPopWindow
{
	private PopupWindow popupWindow;
	public Button btn1, btn2;
	View parent;
	Context context;
	View view;
	public TextView tv;
	boolean cancelAble = true;
	String text,text1;

	public InvestSucPopWindow(Context context, View parent)
	{
		this.context = context;
		this.parent = parent;

		init();
	}



	public InvestSucPopWindow(Context context, View parent,boolean cancelAble,String text)
	{
		this.context = context;
		this.parent = parent;
		this.cancelAble = cancelAble;
		this.text=text;
		init();
	}


	void init()
	{
		int width = ConstantValue.WIDTH * 4 / 5;
		int height = ConstantValue.WIDTH * 3 / 4;
		view = LayoutInflater.from(context).inflate(R.layout.popwindow_investsuc, null);
		tv = (TextView) view.findViewById(R.id.tv_1);
		// The two-argument constructor leaves text null, so the message view shows empty.
		tv.setText(text);
		btn1 = (Button) view.findViewById(R.id.btn_1);
		btn2 = (Button) view.findViewById(R.id.btn_2);
		if (popupWindow == null)
		{
			popupWindow = new PopupWindow(view, width, height);
		}
		// When cancelable, a background drawable and outside touch let a tap outside close the
		// popup.
		if (cancelAble)
		{
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
		}
		popupWindow.setAnimationStyle(R.style.windowfade);
		popupWindow.update();
	}

	/**
	 * Only 0 and 1 are acted on: 0 hides btn1 and 1 shows it.
	 */
	public void setBtn1(int i)
	{
		if (i == 0)
		{
			btn1.setVisibility(View.GONE);
		} else if (i == 1)
		{
			btn1.setVisibility(View.VISIBLE);

		}
	}

	public void setSureClickLinstener1(View.OnClickListener clickListener)
	{
		btn1.setOnClickListener(clickListener);
	}

	public void setSureClickLinstener2(View.OnClickListener clickListener)
	{
		btn2.setOnClickListener(clickListener);
	}

	public void show()
	{
		try
		{
			popupWindow.setFocusable(true);
			popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Clears the focus that show set, then closes the window; exceptions are caught so repeated
	 * calls do not throw.
	 */
	public void dismiss()
	{
		try
		{
			popupWindow.setFocusable(false);
			popupWindow.dismiss();
		}
		catch (Exception e)
		{
		}

	}
}
