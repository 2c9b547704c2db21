package com.lorretro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.bean.BankItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The banks a card can be bound to, each with its logo and name. The pick is handled by the
 * caller.
 */
public class BankListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<BankItem> list;

	public BankListAdapter(Context context, ArrayList<BankItem> list) {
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
		BankItem bean = list.get(position);
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.bank_sel_item, null);
			holder.bank_IMG = (ImageView) convertView.findViewById(R.id.bank_IMG);
			holder.bankName_TV = (TextView) convertView
					.findViewById(R.id.bankName_TV);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Picasso refuses an empty path, so a bank without a logo gets the built-in picture.
		if (bean.picUrl.equals("")) {
			holder.bank_IMG.setImageResource(android.R.drawable.ic_menu_gallery);
		} else {
			Picasso.with(context).load(bean.picUrl)
					.error(android.R.drawable.ic_menu_gallery)
					.into(holder.bank_IMG);
		}
		holder.bankName_TV.setText(bean.name);
		return convertView;
	}

	public class Holder {
		ImageView bank_IMG;
		TextView bankName_TV;
	}
}
