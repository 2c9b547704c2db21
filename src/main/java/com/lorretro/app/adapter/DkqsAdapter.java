/*
 * Shows Dkqs.DkqsBean items as dqklist_iteml rows with amount, source name, minimum amount and
 * validity line. The state picks the amount background: "1" gets one colour and any other state a
 * grey one. The type picks between a date range in one text colour for "1" and a fixed
 * permanent-validity text in another colour for "2". Views are reused through a Holder stored in
 * the tag.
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
import com.lorretro.app.bean.Dkqs;
import com.lorretro.app.util.StringUtil;
import com.lorretro.app.util.Test;

import java.util.ArrayList;

public class DkqsAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Dkqs.DkqsBean> list;
	private int type;

	public DkqsAdapter(Context context, ArrayList<Dkqs.DkqsBean> list) {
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
		Dkqs.DkqsBean bean = list.get(position);
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.dqklist_iteml, null);
			holder.amount_TV = (TextView) convertView
					.findViewById(R.id.amount_TV);
			holder.sourceName_TV = (TextView) convertView
					.findViewById(R.id.sourceName_TV);
			holder.ranges_TV = (TextView) convertView
					.findViewById(R.id.ranges_TV);
			holder.qixian_TV = (TextView) convertView
					.findViewById(R.id.qixian_TV);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.amount_TV.setText("¥"+StringUtil.subZeroAndDot(bean.amount));
		// state must be non-null, since equals is called on it. Only "1" gets the blue-toned
		// background.
		if(bean.state.equals("1")){
			holder.amount_TV.setBackgroundColor(Color.parseColor("#4196E3"));
		}else{
			holder.amount_TV.setBackgroundColor(Color.parseColor("#afb5b7"));
		}
		// Writes the source name through Test.showLog before it is shown.
		Test.showLog("=====bean.sourceName====="+bean.sourceName);
		holder.sourceName_TV.setText(bean.sourceName);
		// Only the number from StringUtil.subZeroAndDot and the unit are shown, with no label.
		holder.ranges_TV
				.setText(StringUtil.subZeroAndDot(bean.ranges) + "元");
		// type must be non-null. Each branch sets both the text and its colour, so the two always
		// change together.
		if(bean.type.equals("1")){
			holder.qixian_TV.setText(bean.startTime + " - " + bean.endTime);
			holder.qixian_TV.setTextColor(context.getResources().getColor(R.color.gray9));
		}else if(bean.type.equals("2")){
			holder.qixian_TV.setText("有限期限： 永久有效");
			holder.qixian_TV.setTextColor(context.getResources().getColor(R.color.gray3));
		}
		return convertView;
	}

	public class Holder {
		TextView amount_TV, sourceName_TV, ranges_TV, qixian_TV;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
