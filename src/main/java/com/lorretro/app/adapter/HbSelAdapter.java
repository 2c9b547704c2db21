/*
 * Lists Hb.HbBean items in hblist_iteml rows as a selectable list, marking at most one row.
 * selpostion holds the chosen index, or -1 for none. getView compares it with each position to
 * pick the on or off drawable. setSelpostion just stores the index, so rows show a new choice only
 * after they are bound again. Child views are cached in a Holder on the tag.
 */
package com.lorretro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.bean.Hb;
import com.lorretro.app.util.StringUtil;

import java.util.ArrayList;

public class HbSelAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Hb.HbBean> list;
	private int selpostion = -1;

	public HbSelAdapter(Context context, ArrayList<Hb.HbBean> list) {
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
			holder.sel_IMG = (ImageView) convertView.findViewById(R.id.sel_IMG);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The amount goes through StringUtil.subZeroAndDot and then gets the currency sign in
		// front.
		holder.amount_TV.setText("¥"+StringUtil.subZeroAndDot(bean.amount));
		// Only the source code is used here, not sourceName. Codes outside 1 to 3 show the "other"
		// label, so a recycled row never keeps the previous row's source.
		if(bean.source.equals("1")){
			holder.source_TV.setText("来源：手动发放");
		}else if(bean.source.equals("2")){
			holder.source_TV.setText("来源：注册");
		}else if(bean.source.equals("3")){
			holder.source_TV.setText("来源：推广");
		}else{
			holder.source_TV.setText("来源：其他");
		}
		// Both branches set a drawable, so each row's mark is redrawn from selpostion alone.
		if(selpostion==position){
			holder.sel_IMG.setImageResource(R.drawable.btn_selecton);
		}else{
			holder.sel_IMG.setImageResource(R.drawable.btn_selectoff);
		}
		holder.ranges_TV
				.setText("起投金额" + StringUtil.subZeroAndDot(bean.ranges)
						+ "元");
		// startTime and endTime are shown as given, joined by a spaced dash. A null value prints
		// as "null".
		holder.qixian_TV.setText(bean.startTime + " - " + bean.endTime);
		return convertView;
	}

	public class Holder {
		TextView amount_TV, source_TV, ranges_TV, qixian_TV;
		ImageView sel_IMG;
	}

	/**
	 * Returns -1 while nothing is chosen.
	 */
	public int getSelpostion() {
		return selpostion;
	}

	public void setSelpostion(int selpostion) {
		this.selpostion = selpostion;
	}
}
