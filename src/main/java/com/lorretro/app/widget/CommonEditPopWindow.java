/*
 * Builds a centered popup with a password field, two buttons and a link that opens
 * MoneyPassOneActivity. Each constructor stores its arguments and then calls init, which inflates
 * the layout, finds the views and configures the window; callers then attach button listeners,
 * call show, and later dismiss or clearEdit. The public fields btn1, btn2 and pwd_ET give callers
 * direct access to the inflated views.
 */
package com.lorretro.app.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorretro.app.MoneyPassOneActivity;
import com.lorretro.app.R;
import com.lorretro.app.util.ConstantValue;

public class CommonEditPopWindow
{
	private PopupWindow popupWindow;
	public Button btn1, btn2;
	View parent;
	Context context;
	View view;
	public  EditText pwd_ET;
	private TextView froget_TV;
	boolean cancelAble = true;
	String text;

	public CommonEditPopWindow(Context context, View parent)
	{
		this.context = context;
		this.parent = parent;

		init();
	}

	public CommonEditPopWindow(Context context, View parent,boolean cancelAble)
	{
		this.context = context;
		this.parent = parent;
		this.cancelAble = cancelAble;

		init();
	}



	void init()
	{
		// Both sides derive from screen width: with WIDTH 1080 the popup is 864 by 810 pixels.
		int width = ConstantValue.WIDTH * 4 / 5;
		int height = ConstantValue.WIDTH * 3 / 4;
		view = LayoutInflater.from(context).inflate(R.layout.popwindow_commonedit, null);
		pwd_ET= (EditText) view.findViewById(R.id.pwd_ET);
		btn1 = (Button) view.findViewById(R.id.btn_1);
		btn2 = (Button) view.findViewById(R.id.btn_2);
		froget_TV= (TextView) view.findViewById(R.id.froget_TV);
		froget_TV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The context is cast to Activity for the slide transition, so this popup needs an
				// Activity context for the link to work.
				Intent intent= new Intent(context,MoneyPassOneActivity.class);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.slide_in_from_right,
						R.anim.slide_out_from_left);
			}
		});
		if (popupWindow == null)
		{
			popupWindow = new PopupWindow(view, width, height);
		}
		// A background drawable plus outside touch lets a tap outside the popup close it; with
		// cancelAble false neither is set.
		if (cancelAble)
		{
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
		}
		popupWindow.setAnimationStyle(R.style.windowfade);
		popupWindow.update();
	}
public void clearEdit(){
	if (pwd_ET!=null){
		pwd_ET.setText("");
	}
}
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
			// Focus is turned on here so the password field can receive keyboard input while
			// shown; exceptions from showing are swallowed.
			popupWindow.setFocusable(true);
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
			popupWindow.setFocusable(false);
			popupWindow.dismiss();
		}
		catch (Exception e)
		{
		}

	}
}
