/*
 * Turns each Dkq2Bean into a dqk2list_item row showing the coupon amount, the minimum invest
 * amount and the valid period. New rows get their three text views looked up once into a Holder
 * kept as the view's tag. Recycled rows reuse that Holder and only get new text.
 */
package com.lorretro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.bean.Dkq2;
import com.lorretro.app.util.StringUtil;

import java.util.List;

/**
 * Coupons that can lower a withdrawal fee, shown in CashActivity's popup. The pick is handled by
 * the popup's listener, so rows carry no selection mark.
 */
public class Dkq2Adapter extends BaseAdapter {
	private Context context;
	private List<Dkq2.Dkq2Bean> list;

	/**
	 * The caller's list is stored by reference, not copied, so count and rows follow it.
	 */
	public Dkq2Adapter(Context context, List<Dkq2.Dkq2Bean> list) {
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
		// The position is returned as the id, so it shifts if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Dkq2.Dkq2Bean bean = list.get(position);
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.dqk2list_item, null);
			holder.amount_TV = (TextView) convertView
					.findViewById(R.id.amount_TV);
			holder.ranges_TV = (TextView) convertView
					.findViewById(R.id.ranges_TV);
			holder.qixian_TV = (TextView) convertView
					.findViewById(R.id.qixian_TV);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Both amounts pass through StringUtil.subZeroAndDot before display. The amount then gets
		// a ¥ prefix, and the minimum is wrapped in "起投金额" and 元.
		holder.amount_TV.setText("¥"+StringUtil.subZeroAndDot(bean.amount));
		holder.ranges_TV.setText("起投金额" + StringUtil.subZeroAndDot(bean.ranges)+ "元");
		// The period is the two times joined by " - " as the bean holds them. A null time shows as
		// "null".
		holder.qixian_TV.setText(bean.startTime + " - " + bean.endTime);
		return convertView;
	}

	public class Holder {
		TextView amount_TV, ranges_TV, qixian_TV;
	}
}
