/*
 * Adapts a list of BalancePayment beans to two-column rows, with each bean supplying the label
 * text and the value text. The list is held by reference, and row views are inflated once and
 * recycled through a Holder tag.
 */
package com.lorretro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.bean.BalancePayment;

import java.util.ArrayList;

/**
 * Label/value rows of the account summary; the bean's tip_TV and val_TV fill the views of the
 * same names.
 */
public class BalancePaymentAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<BalancePayment.BalancePaymentBean> list;

	public BalancePaymentAdapter(Context context,
			ArrayList<BalancePayment.BalancePaymentBean> list) {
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
		BalancePayment.BalancePaymentBean bean = list.get(position);
		Holder holder = null;
		// Inflation and view lookup happen only for new rows; recycled rows reuse the cached
		// views.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.balancepayment_item, null);
			holder.tip_TV = (TextView) convertView.findViewById(R.id.tip_TV);
			holder.val_TV = (TextView) convertView.findViewById(R.id.val_TV);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Both fields are set on every call, so a recycled row never keeps the previous bean's
		// text.
		holder.tip_TV.setText(bean.tip_TV);
		holder.val_TV.setText(bean.val_TV);
		return convertView;
	}

	public class Holder {
		TextView tip_TV, val_TV;
	}
}
