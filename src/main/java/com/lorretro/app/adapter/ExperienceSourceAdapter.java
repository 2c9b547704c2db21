/*
 * Turns each ExperienceSourceBean into an activity_experiencesourcelist_item row with the source,
 * operate time and amount. A new row has its three text views looked up once and stored in a
 * Holder as the view's tag. Recycled rows take the Holder back and only get new text.
 */
package com.lorretro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.bean.ExperienceSource;

import java.util.ArrayList;

/**
 * Rows of where the experience money came from: source, time and amount. Rows take no clicks.
 */
public class ExperienceSourceAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ExperienceSource.ExperienceSourceBean> list;

	/**
	 * The list is kept by reference, not copied, so rows follow the caller's list.
	 */
	public ExperienceSourceAdapter(Context context,
			ArrayList<ExperienceSource.ExperienceSourceBean> list) {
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
		// The position is the id, so a row's id is not fixed to its bean.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExperienceSource.ExperienceSourceBean bean = list.get(position);
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_experiencesourcelist_item, null);
			holder.source_TV = (TextView) convertView
					.findViewById(R.id.source_TV);
			holder.operateTime_TV = (TextView) convertView
					.findViewById(R.id.operateTime_TV);
			holder.money_TV = (TextView) convertView
					.findViewById(R.id.money_TV);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.source_TV.setText(bean.source);
		holder.operateTime_TV.setText(bean.operateTime);
		// Only the amount gets a unit. For example, money 20 shows "20元", while the source and
		// time are set exactly as given.
		holder.money_TV.setText(bean.money + "元");
		return convertView;
	}

	public class Holder {
		TextView source_TV, operateTime_TV, money_TV;
	}
}
