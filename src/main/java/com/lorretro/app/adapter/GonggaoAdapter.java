/*
 * Turns each GonggaoBean into a listview_gonggao_item row holding title, creation time and
 * content. A new row looks up its three text views once into a Holder stored as the view's tag. A
 * recycled row reuses it and only gets new text.
 */
package com.lorretro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.bean.Gonggao;

import java.util.ArrayList;

/**
 * Notice rows showing title, creation time and content. Taps are handled by the caller.
 */
public class GonggaoAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Gonggao.GonggaoBean> list;

	/**
	 * The caller's list is stored by reference, not copied, so count and rows read it live.
	 */
	public GonggaoAdapter(Context context, ArrayList<Gonggao.GonggaoBean> list) {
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
		// The id is the position, so it does not stay with a notice when rows move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Gonggao.GonggaoBean bean = list.get(position);
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_gonggao_item, null);
			holder.title_TV = (TextView) convertView
					.findViewById(R.id.title_TV);
			holder.time_TV = (TextView) convertView.findViewById(R.id.time_TV);
			holder.content_TV = (TextView) convertView
					.findViewById(R.id.content_TV);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// All three fields are set without labels or formatting, and createTime is shown as the
		// string it is, not parsed.
		holder.title_TV.setText(bean.title);
		holder.time_TV.setText(bean.createTime);
		holder.content_TV.setText(bean.content);
		return convertView;
	}

	public class Holder {
		TextView title_TV, time_TV, content_TV;
	}
}
