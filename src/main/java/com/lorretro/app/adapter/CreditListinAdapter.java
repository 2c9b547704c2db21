/*
 * Shows each CreditList.CreditListBean as a creditlistin_item row with a title, four label/value
 * text pairs and one combined line. Child views are looked up once per inflated row and kept in a
 * Holder on the view tag. Every call rewrites all ten texts, so a recycled row shows only the
 * current bean.
 */
package com.lorretro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.bean.CreditList;

import java.util.ArrayList;

public class CreditListinAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CreditList.CreditListBean> list;

	public CreditListinAdapter(Context context, ArrayList<CreditList.CreditListBean> list) {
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
		// Position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CreditList.CreditListBean bean = list.get(position);
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.creditlistin_item, null);
			holder.kv_5 = (TextView) convertView.findViewById(R.id.kv_5);
			holder.title_TV = (TextView) convertView
					.findViewById(R.id.title_TV);
			holder.key_1 = (TextView) convertView.findViewById(R.id.key_1);
			holder.value_1 = (TextView) convertView.findViewById(R.id.value_1);
			holder.key_2 = (TextView) convertView.findViewById(R.id.key_2);
			holder.value_2 = (TextView) convertView.findViewById(R.id.value_2);
			holder.key_3 = (TextView) convertView.findViewById(R.id.key_3);
			holder.value_3 = (TextView) convertView.findViewById(R.id.value_3);
			holder.key_4 = (TextView) convertView.findViewById(R.id.key_4);
			holder.value_4 = (TextView) convertView.findViewById(R.id.value_4);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// key_5 and value_5 are joined with no separator into one view. If either is null, string
		// concatenation writes the text "null" in its place.
		holder.kv_5.setText(bean.key_5+bean.value_5);
		holder.title_TV.setText(bean.title);
		holder.key_1.setText(bean.key_1);
		holder.value_1.setText(bean.value_1);
		holder.key_2.setText(bean.key_2);
		holder.value_2.setText(bean.value_2);
		holder.key_3.setText(bean.key_3);
		holder.value_3.setText(bean.value_3);
		holder.key_4.setText(bean.key_4);
		holder.value_4.setText(bean.value_4);
		return convertView;
	}

	/**
	 * kv_5 holds the joined fifth pair, and the other fields map one to one onto bean fields of
	 * the same name.
	 */
	public class Holder {
		TextView kv_5, title_TV, key_1, value_1, key_2, value_2, key_3, value_3,
				key_4, value_4;
	}
}
