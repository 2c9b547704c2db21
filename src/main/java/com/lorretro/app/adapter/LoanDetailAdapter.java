/*
 * Shows LoanDetail.LoanDetailBean rows in the loandetail_iteml layout, each with number, total,
 * repayment date, status and a pay control. When isPayment is not "0", the pay control is shown
 * and a click calls show with the row's position on the hosting DetailloanActivity. Otherwise the
 * control is hidden. Views are reused through a Holder kept in the tag.
 */
package com.lorretro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorretro.app.DetailloanActivity;
import com.lorretro.app.R;
import com.lorretro.app.bean.LoanDetail;

import java.util.ArrayList;

public class LoanDetailAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<LoanDetail.LoanDetailBean> list;

	public LoanDetailAdapter(Context context, ArrayList<LoanDetail.LoanDetailBean> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		LoanDetail.LoanDetailBean bean = list.get(position);
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.loandetail_iteml, null);
			holder.num_TV = (TextView) convertView.findViewById(R.id.num_TV);
			holder.total_TV = (TextView) convertView.findViewById(R.id.total_TV);
			holder.repayDate_TV = (TextView) convertView
					.findViewById(R.id.repayDate_TV);
			holder.status_TV = (TextView) convertView.findViewById(R.id.status_TV);
			holder.pay_TV = (TextView) convertView.findViewById(R.id.pay_TV);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.num_TV.setText(bean.num);
		holder.total_TV.setText(bean.total);
		holder.repayDate_TV.setText(bean.repayDate);
		holder.status_TV.setText(bean.status);
		// isPayment must be non-null. INVISIBLE keeps the control's space in the row, and an
		// invisible view receives no clicks even if a listener from an earlier binding is still
		// attached.
		if (bean.isPayment.equals("0")) {
			holder.pay_TV.setVisibility(View.INVISIBLE);
		}else{
			holder.pay_TV.setVisibility(View.VISIBLE);
			// A new listener is attached on every bind, replacing the one from the row this view
			// showed before, so a click reports the current position. The context must be a
			// DetailloanActivity, or the cast throws ClassCastException on click.
			holder.pay_TV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((DetailloanActivity)context).show(position);
				}
			});
		}
		return convertView;
	}

	public class Holder {
		TextView num_TV, total_TV, repayDate_TV, status_TV, pay_TV;
	}
}
