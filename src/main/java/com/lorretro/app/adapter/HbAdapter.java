/*
 * Shows Hb.HbBean items as hblist_iteml rows with amount, source text, minimum amount and date
 * range. The source line prefers the bean's sourceName and falls back to a label mapped from the
 * source code. The state picks the amount background colour. Views are reused through a Holder on
 * the tag, and every field is set on each call, so recycled rows carry nothing over.
 */
package com.lorretro.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.bean.Hb;
import com.lorretro.app.util.StringUtil;

import java.util.ArrayList;

public class HbAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Hb.HbBean> list;
	private int type;

	public HbAdapter(Context context, ArrayList<Hb.HbBean> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Hb.HbBean bean = list.get(position);
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.hblist_iteml, null);
			holder.amount_TV = (TextView) convertView
					.findViewById(R.id.amount_TV);
			holder.source_TV = (TextView) convertView
					.findViewById(R.id.source_TV);
			holder.ranges_TV = (TextView) convertView
					.findViewById(R.id.ranges_TV);
			holder.qixian_TV = (TextView) convertView
					.findViewById(R.id.qixian_TV);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.amount_TV.setText("¥"+StringUtil.subZeroAndDot(bean.amount));
		// sourceName must be non-null. An empty string falls through to the code mapping, where
		// "1", "2" and "3" get their own labels and every other code gets the "other" label.
		if(!bean.sourceName.equals("")){
			holder.source_TV.setText(bean.sourceName);			
		}else{
			if(bean.source.equals("1")){
				holder.source_TV.setText("来源：手动发放");
			}else if(bean.source.equals("2")){
				holder.source_TV.setText("来源：注册");
			}else if(bean.source.equals("3")){
				holder.source_TV.setText("来源：推广");
			}else{
				holder.source_TV.setText("来源：其他");
			}
		}
		// Only state "1" gets its own colour. Anything else, including an unknown code, is greyed.
		if(bean.state.equals("1")){
			holder.amount_TV.setBackgroundColor(Color.parseColor("#FF685B"));
		}else{
			holder.amount_TV.setBackgroundColor(Color.parseColor("#afb5b7"));
		}
		// The minimum amount from StringUtil.subZeroAndDot is wrapped in a label with a colon and
		// a unit.
		holder.ranges_TV
				.setText("起投金额：" + StringUtil.subZeroAndDot(bean.ranges)
						+ "元");
		holder.qixian_TV.setText(bean.startTime + " - " + bean.endTime);
		return convertView;
	}

	public class Holder {
		TextView amount_TV, source_TV, ranges_TV, qixian_TV;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
