/*
 * Builds a centered popup with an optional tip and a list, sized four fifths by three quarters of
 * screen width. init sets focus, background and outside touch in every constructor path, so show
 * and dismiss only open and close it. The list view is exposed through getContent_LV so its
 * content can be supplied from outside.
 */
package com.lorretro.app.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.util.ConstantValue;

public class ListViewWindow
{
	private PopupWindow popupWindow;

	View parent;
	Context context;
	View view;

	private TextView tip_TV;

	boolean cancelAble = true;
	String text;

	public ListViewWindow(Context context, View parent)
	{
		this.context = context;
		this.parent = parent;

		init();
	}
	public ListViewWindow(Context context, View parent,String text)
	{
		this.context = context;
		this.parent = parent;
		this.text=text;
		init();
	}
	public ListViewWindow(Context context, View parent,boolean cancelAble,String text)
	{
		this.context = context;
		this.parent = parent;
		this.cancelAble = cancelAble;
		this.text=text;
		init();
	}

	public ListView getContent_LV()
	{
		return content_LV;
	}

	/**
	 * Replaces only the field; the list already shown inside the popup stays the one inflated in
	 * init.
	 */
	public void setContent_LV(ListView content_LV)
	{
		this.content_LV = content_LV;
	}

	private ListView content_LV;
	void init()
	{
		int width = ConstantValue.WIDTH * 4 / 5;
		int height = ConstantValue.WIDTH * 3 / 4;
		view = LayoutInflater.from(context).inflate(R.layout.window_listview, null);
		tip_TV = (TextView) view.findViewById(R.id.tip_TV);
		// Without a text argument the tip keeps the text from the layout.
		if (text!=null){
			tip_TV.setText(text);
		}

		content_LV = (ListView) view.findViewById(R.id.content_LV);
		if (popupWindow == null)
		{
			popupWindow = new PopupWindow(view, width, height);
		}
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);

		popupWindow.setAnimationStyle(R.style.windowfade);
	}



	public void show()
	{
		try
		{
			// Exceptions from showing are swallowed, so show never throws.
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
