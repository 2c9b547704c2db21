/*
 * Adapts the list of bound cards to rows showing a bank logo, the bank name and the card number.
 * The list is held by reference, rows are inflated once and recycled through a Holder tag, and
 * each call resets the image and both texts.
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
import com.lorretro.app.bean.Bank;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One row per bound card: the bank's logo from bank.picUrl, the card's bank name and number.
 * Taps are handled by the caller.
 */
public class BankAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Bank.BankBean> list;

	public BankAdapter(Context context, ArrayList<Bank.BankBean> list) {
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
		Bank.BankBean bean = list.get(position);
		Holder holder = null;
		// Only new rows are inflated; recycled rows keep their cached views.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.bank_item, null);
			holder.bank_IMG = (ImageView) convertView.findViewById(R.id.bank_IMG);
			holder.bankName_TV = (TextView) convertView
					.findViewById(R.id.bankName_TV);
			holder.number_TV = (TextView) convertView
					.findViewById(R.id.number_TV);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Picasso refuses an empty path, so a card without a logo gets the built-in picture.
		if (bean.bank.picUrl.equals("")) {
			holder.bank_IMG.setImageResource(android.R.drawable.ic_menu_gallery);
		} else {
			// The same built-in picture is shown if loading the URL fails, so a failed load looks
			// like a missing logo.
			Picasso.with(context).load(bean.bank.picUrl)
					.error(android.R.drawable.ic_menu_gallery)
					.into(holder.bank_IMG);
		}
		// bankName comes from the card bean itself, not from the bank object that supplies the
		// logo.
		holder.bankName_TV.setText(bean.bankName);
		holder.number_TV.setText(bean.number);
		return convertView;
	}

	public class Holder {
		ImageView bank_IMG;
		TextView bankName_TV, number_TV;
	}
}
