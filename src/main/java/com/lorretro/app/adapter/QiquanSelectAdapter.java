/*
 * Shows each ShanxingbaoDetailBean as one line of listview_item_1, whose text comes entirely from
 * the bean's getStrs(). A new row looks up its single text view once and stores it in a Holder as
 * the view's tag, and recycled rows reuse it. The line's wording is changed in getStrs, not here.
 */
package com.lorretro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.bean.ShanxingbaoDetail;

import java.util.ArrayList;

/**
 * The terms offered in the "请选择购买期限" window, one line each from getStrs(), e.g.
 * "善行宝6月,6个月,年利率8.50%". The pick is handled by the caller.
 */
public class QiquanSelectAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ShanxingbaoDetail.ShanxingbaoDetailBean> list;

	/**
	 * The list is kept by reference, not copied, so the offered terms follow the caller's list.
	 */
	public QiquanSelectAdapter(Context context,
			ArrayList<ShanxingbaoDetail.ShanxingbaoDetailBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so it is not tied to a term.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShanxingbaoDetail.ShanxingbaoDetailBean bean = list.get(position);
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_item_1, null);
			holder.title_TV = (TextView) convertView
					.findViewById(R.id.title_TV);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// getStrs() is called again on each bind rather than cached in the Holder.
		holder.title_TV.setText(bean.getStrs());
		return convertView;
	}

	public class Holder {
		TextView title_TV;
	}
}
