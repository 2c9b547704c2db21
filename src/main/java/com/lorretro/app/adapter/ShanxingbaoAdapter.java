package com.lorretro.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.bean.Shanxingbao;

import java.util.ArrayList;

/**
 * Sxbao product rows: name, total amount and sell status. Only status "S" is on sale; the caller
 * opens those and answers any other with a "未发售" toast, so the row says the same.
 */
public class ShanxingbaoAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Shanxingbao.ShanxingbaoBean> list;

	public ShanxingbaoAdapter(Context context,
			ArrayList<Shanxingbao.ShanxingbaoBean> list) {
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
		Shanxingbao.ShanxingbaoBean bean = list.get(position);
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shanxingbao_list_item, null);
			holder.name_TV = (TextView) convertView.findViewById(R.id.name_TV);
			holder.totalAmount_TV = (TextView) convertView
					.findViewById(R.id.totalAmount_TV);
			holder.sellStatus_TV = (TextView) convertView
					.findViewById(R.id.sellStatus_TV);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.name_TV.setText(bean.getName());
		holder.totalAmount_TV.setText("总额：" + bean.getTotalAmount() + "元");
		// Both branches set text and colour, because rows are recycled.
		if (bean.getSellStatus().equals("S")) {
			holder.sellStatus_TV.setText("在售");
			holder.sellStatus_TV.setBackgroundColor(Color.parseColor("#FF685B"));
		} else {
			holder.sellStatus_TV.setText("未发售");
			holder.sellStatus_TV.setBackgroundColor(Color.parseColor("#afb5b7"));
		}
		return convertView;
	}

	public class Holder {
		TextView name_TV, totalAmount_TV, sellStatus_TV;
	}
}
