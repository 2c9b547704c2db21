/*
 * Adapts a list of Account.AccountBean to ListView rows. It reads the list it was given by
 * reference, so the caller's changes show after notifyDataSetChanged. Each row is inflated once,
 * its views are cached in a Holder tag, and it is refilled from the bean when reused.
 */
package com.lorretro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.bean.Account;

import java.util.ArrayList;

/**
 * "收款明细" rows in the shared two-column common_item: title with its issue, then the due date
 * and the sum. Taps are handled by the caller.
 */
public class AccountAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Account.AccountBean> list;

	public AccountAdapter(Context context, ArrayList<Account.AccountBean> list) {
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
		// Row ids are just positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Account.AccountBean bean = list.get(position);
		Holder holder = null;
		// Only new rows are inflated; recycled rows keep their labels and get fresh values.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.common_item, null);
			holder.title_TV = (TextView) convertView
					.findViewById(R.id.title_TV);
			holder.left_tip = (TextView) convertView
					.findViewById(R.id.left_tip);
			holder.right_tip = (TextView) convertView
					.findViewById(R.id.right_tip);
			holder.leftvalue_TV = (TextView) convertView
					.findViewById(R.id.leftvalue_TV);
			holder.rightvalue_TV = (TextView) convertView
					.findViewById(R.id.rightvalue_TV);
			// The labels are the same on every row.
			holder.left_tip.setText("应收日期");
			holder.right_tip.setText("应收金额(元)");
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Title and issue are joined with two spaces; for example, title "A" and issue "3" give "A
		// 第3期".
		holder.title_TV.setText(bean.title + "  第" + bean.issue + "期");
		holder.leftvalue_TV.setText(bean.shouldDate);
		// shouldDate and sumAmount are shown as given, without formatting.
		holder.rightvalue_TV.setText(bean.sumAmount);
		return convertView;
	}

	public class Holder {
		TextView title_TV, left_tip, right_tip, leftvalue_TV, rightvalue_TV;
	}
}
