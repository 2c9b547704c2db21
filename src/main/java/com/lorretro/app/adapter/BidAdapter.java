/*
 * Binds a list of Bid.BidBean objects to fragment_home_item1 rows for an AdapterView, one row per
 * element. getView inflates a row only when no recycled view is offered, keeps its child views in
 * a Holder stored as the view tag, and then refills every child from the bean. The icon is first
 * chosen from type and then overridden by investName. The RateView gets a value scaled onto 0 to
 * 360 from status.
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
import com.lorretro.app.bean.Bid;
import com.lorretro.app.util.StringUtil;
import com.lorretro.app.widget.RateView;

import java.util.ArrayList;

public class BidAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Bid.BidBean> bids;

	public BidAdapter(Context context, ArrayList<Bid.BidBean> bids) {
		this.context = context;
		this.bids = bids;
	}

	@Override
	public int getCount() {
		return bids.size();
	}

	@Override
	public Object getItem(int position) {
		return bids.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when elements are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Bid.BidBean bid = bids.get(position);
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fragment_home_item1, null);
			holder.transfer_IMG = (ImageView) convertView
					.findViewById(R.id.transfer_IMG);
			holder.rate_TV = (TextView) convertView.findViewById(R.id.rate_TV);
			holder.loanPeriod_TV = (TextView) convertView
					.findViewById(R.id.loanPeriod_TV);
			holder.safeType_TV = (TextView) convertView
					.findViewById(R.id.safeType_TV);
			holder.title_TV = (TextView) convertView.findViewById(R.id.title_TV);
			holder.mode_TV = (TextView) convertView.findViewById(R.id.mode_TV);
			holder.amount_View = (RateView) convertView.findViewById(R.id.amount_View);
			holder.amount_TV = (TextView) convertView.findViewById(R.id.amount_TV);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Every branch sets visibility, so a recycled row never keeps the previous row's icon
		// state. Anything other than "2" or "1" hides the image but keeps its space. type must be
		// non-null, since equals is called on it.
		if(bid.type.equals("2")){
			holder.transfer_IMG.setVisibility(View.VISIBLE);
			holder.transfer_IMG.setImageResource(R.drawable.home_item_icon);
		}else if(bid.type.equals("1")){
			holder.transfer_IMG.setVisibility(View.VISIBLE);
			holder.transfer_IMG.setImageResource(R.drawable.home_item_icon1);
		}else{
			holder.transfer_IMG.setVisibility(View.INVISIBLE);
		}
		
		// This runs after the type check, so a non-empty investName other than the literal text
		// "null" replaces whichever icon type chose.
		if(bid.investName!=null &&!bid.investName.equals("") && !bid.investName.equals("null")){
			holder.transfer_IMG.setVisibility(View.VISIBLE);
			holder.transfer_IMG.setImageResource(R.drawable.home_item_icon2);
		}
		holder.rate_TV.setText(bid.rate);
		holder.loanPeriod_TV.setText(bid.loanPeriod);
		holder.safeType_TV.setText(bid.safeType);
		holder.title_TV.setText(bid.title);
		holder.mode_TV.setText(bid.mode);
		holder.amount_TV.setText(bid.amount);
		// The four letter states shown here fill the view at the full 360, the same as a 100
		// percent status, while "预" sets it to 0.
		if(bid.status.equals("完")){
			holder.amount_View.setValue(360, "完");
		}else if(bid.status.equals("满")){
			holder.amount_View.setValue(360, "满");
		}else if(bid.status.equals("还")){
			holder.amount_View.setValue(360, "还");
		}else if(bid.status.equals("结")){
			holder.amount_View.setValue(360, "结");
		}else if(bid.status.equals("预")){
			holder.amount_View.setValue(0, "预");
		}else{
			// Any other status must parse as a number and is read as a percentage. For "45.5",
			// 45.5 * 360 / 100 = 163.8, which the int cast truncates to 163. Text that does not
			// parse throws NumberFormatException.
			holder.amount_View.setValue((int) (Float.parseFloat(bid.status)*360/100), StringUtil.subZeroAndDot(bid.status));	
		}
		return convertView;
	}

	public class Holder {
		ImageView transfer_IMG;
		TextView rate_TV, loanPeriod_TV, safeType_TV, title_TV, mode_TV,
				amount_TV;
		RateView amount_View;
	}

}
