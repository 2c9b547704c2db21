/*
 * Supplies rows for a list of TradingRecord.RecordBean entries, showing each record's type,
 * creation time and amount. The amount text's color is chosen from its first character, and row
 * views are recycled through a Holder kept in the view tag.
 */
package com.lorretro.app.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.bean.TradingRecord;

import java.util.ArrayList;

public class TradingRecordAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<TradingRecord.RecordBean> list;

    /**
     * Keeps the caller's list by reference rather than copying it, so it must be non-null;
     * getCount dereferences it directly.
     */
    public TradingRecordAdapter(Context context, ArrayList<TradingRecord
            .RecordBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TradingRecord.RecordBean bean = list.get(i);

        Holder holder = null;
        // Row creation inflates the item layout once and caches its three TextViews. On reuse the
        // tag is read back, so every view passed in must have been created by this method.
        if (view == null) {
            holder = new Holder();
            view = LayoutInflater.from(context).inflate(R.layout
                    .activity_tradingrecordlist_item, null);
            holder.tip_TV = (TextView) view.findViewById(R.id.tip_TV);
            holder.time_TV = (TextView) view.findViewById(R.id.time_TV);
            holder.money_TV = (TextView) view.findViewById(R.id.money_TV);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        // Every field is written on each call, since a recycled view still holds the previous
        // record's text and color.
        holder.tip_TV.setText(bean.type);
        holder.time_TV.setText(bean.createTime);
        SpannableString msp = new SpannableString(bean.amount);
        // amount must be non-null and non-empty, since substring(0, 1) throws on an empty string.
        // A leading "+" shows green and "-" red, e.g. "+100.00" is green; any other the layout's gray3.
        if (bean.amount.substring(0, 1).equals("+")) {
            holder.money_TV.setTextColor(context.getResources().getColor(R
                    .color.tip_green));
        } else if (bean.amount.substring(0, 1).equals("-")) {
            holder.money_TV.setTextColor(context.getResources().getColor(R
                    .color.tip_red));
        } else {
            holder.money_TV.setTextColor(context.getResources().getColor(R
                    .color.gray3));
        }
        // The SpannableString carries no spans, so the shown text equals bean.amount, and the
        // color set above covers all of it.
        holder.money_TV.setText(msp);
        return view;
    }

    public class Holder {
        TextView tip_TV;
        TextView time_TV;
        TextView money_TV;
    }
}
