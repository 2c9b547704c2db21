/*
 * Shows a full-screen popup holding a title and a list whose panel is four fifths of the screen
 * wide. Item taps go through the list's click handler to the SelinterListener set with
 * setListener, if any; the list content comes from the adapter passed to setAdapter, which is also
 * kept for getAdapter. Constructors store cancelAble and the title before calling init, so those
 * choices are fixed at construction.
 */
package com.lorretro.app.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.util.ConstantValue;

public class ListPopWindow
{
	private PopupWindow popupWindow;
	public BaseAdapter adapter;
	View parent;
	Context context;
	View view;
	public ListView list_LV;
	public TextView tv;
	public SelinterListener listener;
	boolean cancelAble = true;
	String text;
	private LinearLayout all_LL;

	public ListPopWindow(Context context, View parent)
	{
		this.context = context;
		this.parent = parent;

		init();
	}
	public ListPopWindow(Context context, View parent,boolean cancelAble)
	{
		this.context = context;
		this.parent = parent;
		this.cancelAble=cancelAble;

		init();
	}

	public ListPopWindow(Context context, View parent,boolean cancelAble,String text)
	{
		this.context = context;
		this.parent = parent;
		this.cancelAble=cancelAble;
		this.text=text;
		init();
	}
public void setText(String str){
	tv.setText(str);
}
	void init()
	{

		view = LayoutInflater.from(context).inflate(R.layout.popwindow_list, null);
		tv = (TextView) view.findViewById(R.id.tv);
		list_LV = (ListView) view.findViewById(R.id.list_LV);
		all_LL= (LinearLayout) view.findViewById(R.id.all_LL);
		ViewGroup.LayoutParams linearParams = all_LL.getLayoutParams(); //取控件当前的布局参数
		linearParams.width = ConstantValue.WIDTH*4/5;// 控件的宽设为屏幕宽度的4/5
		list_LV.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
			{
				// A tap before setListener is called is ignored rather than forwarded.
				if (listener != null)
				{
					listener.selcall(adapterView, view, i, l);
				}
			}
		});

		if (text!=null){
			tv.setText(text );
		}
		if (popupWindow == null)
		{
			// The window fills the parent while the inner panel was narrowed above, so the area
			// around the panel is still part of the popup.
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		if (cancelAble)
		{
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
		}
		popupWindow.setAnimationStyle(R.style.windowfade);
		popupWindow.update();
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

	/**
	 * Returns the adapter field, which setAdapter fills and which stays null until then unless
	 * assigned directly.
	 */
	public BaseAdapter getAdapter()
	{
		return adapter;
	}

	public void setAdapter(BaseAdapter adapter)
	{
		this.adapter = adapter;
		list_LV.setAdapter(adapter);
	}

	public SelinterListener getListener()
	{
		return listener;
	}

	public void setListener(SelinterListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Receives the adapter view, clicked row view, position and row id of each tapped item.
	 */
	public interface SelinterListener
	{

		public void selcall(AdapterView<?> adapterView, View view, int i, long l);
	}
}
