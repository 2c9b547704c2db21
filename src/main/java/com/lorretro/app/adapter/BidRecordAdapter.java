/*
 * Turns each BidRecordBean into one activity_bidrecordlist_item row with four text views. A new
 * row has its views looked up once and stored in a Holder set as the view's tag. A recycled row
 * takes that Holder back from the tag and only gets new text, so no lookups repeat while
 * scrolling.
 */
package com.lorretro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.bean.BidRecord;

import java.util.ArrayList;

/**
 * Investment record rows of the experience money: title, amount invested, interest and repay
 * time. Rows take no clicks.
 */
public class BidRecordAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list is kept by reference, not copied, so getCount and getView read whatever it
	 * holds at the moment the list view asks.
	 */
	private ArrayList<BidRecord.BidRecordBean> list;

	public BidRecordAdapter(Context context,
			ArrayList<BidRecord.BidRecordBean> list) {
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
		// The id is just the position, so a row's id changes when rows are inserted or removed
		// before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BidRecord.BidRecordBean bean = list.get(position);
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_bidrecordlist_item, null);
			holder.title_TV = (TextView) convertView
					.findViewById(R.id.title_TV);
			holder.investPrice_TV = (TextView) convertView
					.findViewById(R.id.investPrice_TV);
			holder.interest_TV = (TextView) convertView
					.findViewById(R.id.interest_TV);
			holder.repalyTime_TV = (TextView) convertView
					.findViewById(R.id.repalyTime_TV);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.title_TV.setText(bean.title);
		// Values are joined as given between a label and 元. For example, investPrice 1000 shows
		// "投资金额：1000元", and a null field shows as "null" through string concatenation.
		holder.investPrice_TV.setText("投资金额：" + bean.investPrice + "元");
		holder.interest_TV.setText("收益：" + bean.interest + "元");
		holder.repalyTime_TV.setText("还款时间：" + bean.repalyTime);
		return convertView;
	}

	public class Holder {
		TextView title_TV, investPrice_TV, interest_TV, repalyTime_TV;
	}
}
