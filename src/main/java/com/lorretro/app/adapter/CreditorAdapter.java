/*
 * Fills one creditor_item row per CreditorBean with the title, two optional numbers, the bought
 * and earned amounts and the publish time. Views are looked up once per new row and kept in a
 * Holder on the view's tag, so a recycled row only receives new values. Each number line is shown
 * or removed per bean, so an absent number leaves no gap in the row.
 */
package com.lorretro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.bean.Creditor;

import java.util.ArrayList;

/**
 * "我的投资" rows. bidNumber and creditNumber are optional in the reply and stay null when absent;
 * a null one hides its view. Taps are handled by the caller.
 */
public class CreditorAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Creditor.CreditorBean> list;

	/**
	 * The list is stored by reference, not copied. Rows therefore follow the caller's list as it
	 * stands when the list view asks.
	 */
	public CreditorAdapter(Context context, ArrayList<Creditor.CreditorBean> list) {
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
		// The position doubles as the id, so ids do not stay fixed to beans when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Creditor.CreditorBean bean = list.get(position);
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.creditor_item, null);
			holder.title_TV = (TextView) convertView
					.findViewById(R.id.title_TV);
			holder.bidNumber_TV = (TextView) convertView
					.findViewById(R.id.bidNumber_TV);
			holder.creditNumber_TV = (TextView) convertView
					.findViewById(R.id.creditNumber_TV);
			holder.buyingPrice_TV = (TextView) convertView
					.findViewById(R.id.buyingPrice_TV);
			holder.obtainPrice_TV = (TextView) convertView
					.findViewById(R.id.obtainPrice_TV);
			holder.publishTime_TV = (TextView) convertView
					.findViewById(R.id.publishTime_TV);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.title_TV.setText(bean.title);
		// Both branches set the visibility, because rows are recycled.
		if (bean.bidNumber != null) {
			holder.bidNumber_TV.setVisibility(View.VISIBLE);
			// The label is prefixed to the number. For example, bidNumber "B01" shows "标编号：B01".
			// An empty string is not null, so it still shows the line with the bare label.
			holder.bidNumber_TV.setText("标编号：" + bean.bidNumber);
		} else {
			holder.bidNumber_TV.setVisibility(View.GONE);
		}
		if (bean.creditNumber != null) {
			// This is checked independently of bidNumber, so a row can show both numbers, one of
			// them, or neither.
			holder.creditNumber_TV.setVisibility(View.VISIBLE);
			holder.creditNumber_TV.setText("债权编号：" + bean.creditNumber);
		} else {
			holder.creditNumber_TV.setVisibility(View.GONE);
		}
		// Amounts are joined as given with a 元 suffix. For example, buyingPrice 5000 shows
		// "原始投资金额：5000元", and a null shows as "null".
		holder.buyingPrice_TV.setText("原始投资金额：" + bean.buyingPrice + "元");
		holder.obtainPrice_TV.setText("已赚金额：" + bean.obtainPrice + "元");
		// publishTime is set without a label, exactly as the bean holds it.
		holder.publishTime_TV.setText(bean.publishTime);
		return convertView;
	}

	public class Holder {
		TextView title_TV, bidNumber_TV, creditNumber_TV, buyingPrice_TV,
				obtainPrice_TV, publishTime_TV;
	}
}
