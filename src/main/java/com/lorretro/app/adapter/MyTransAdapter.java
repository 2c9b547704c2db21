/*
 * Supplies rows for a list of MyTrans.MyTransBean entries, where the mode held in type chooses
 * both the two caption labels and which bean fields fill the two value columns. Captions are
 * written only when a row view is first inflated, while the title and values are written on every
 * getView call. setType should therefore be called before the list first draws, since recycled
 * views keep the captions they were created with.
 */
package com.lorretro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.bean.MyTrans;

import java.util.ArrayList;

public class MyTransAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<MyTrans.MyTransBean> list;

    public MyTransAdapter(Context context, ArrayList<MyTrans.MyTransBean> list) {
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
        MyTrans.MyTransBean bean = list.get(i);
        Holder holder = null;
        // New row: inflate common_item, cache its five TextViews in a Holder and write the
        // captions for the current type. Recycled rows skip all of this.
        if (view == null) {
            holder = new Holder();
            view = LayoutInflater.from(context).inflate(R.layout.common_item, null);
            holder.title_TV = (TextView) view.findViewById(R.id.title_TV);
            holder.left_tip = (TextView) view.findViewById(R.id.left_tip);
            holder.right_tip = (TextView) view.findViewById(R.id.right_tip);
            holder.leftvalue_TV = (TextView) view.findViewById(R.id.leftvalue_TV);
            holder.rightvalue_TV = (TextView) view.findViewById(R.id.rightvalue_TV);

            // Captions follow type as it is at inflation time only, so a later setType does not
            // relabel rows already created.
            if (getType() == 1) {
                holder.left_tip.setText("申请转让时间");
                holder.right_tip.setText("剩余本金");
            } else if (getType() == 2) {
                holder.left_tip.setText("借款期限");
                holder.right_tip.setText("待收本息");
            } else if (getType() == 3) {
                holder.left_tip.setText("转让时间");
                holder.right_tip.setText("转出盈亏");
            } else if (getType() == 4) {
                holder.left_tip.setText("转入时间");
                holder.right_tip.setText("转入盈亏");
            }
            view.setTag(holder);

        } else {
            holder = (Holder) view.getTag();
        }
        // The title always comes from bean.title, and the value pair depends on type. For example,
        // type 2 shows jkPeriod left and dsbx right, while types 3 and 4 both show buyTime on the
        // left but differ in outProfit versus intoProfit.
        holder.title_TV.setText(bean.title);
        if (getType() == 1) {
            holder.leftvalue_TV.setText(bean.createTime);
            holder.rightvalue_TV.setText(bean.holdPrice);
        } else if (getType() == 2) {
            holder.leftvalue_TV.setText(bean.jkPeriod);
            holder.rightvalue_TV.setText(bean.dsbx);
        } else if (getType() == 3) {
            holder.leftvalue_TV.setText(bean.buyTime);
            holder.rightvalue_TV.setText(bean.outProfit);
        } else if (getType() == 4) {
            holder.leftvalue_TV.setText(bean.buyTime);
            holder.rightvalue_TV.setText(bean.intoProfit);
        }
        return view;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Defaults to 0 until setType is called. With 0, no branch matches, so neither captions nor
     * values are written.
     */
    private int type;//1已新增    2待收     3已转出    4已转入

    public class Holder {
        TextView left_tip;
        TextView right_tip;
        TextView title_TV;
        TextView leftvalue_TV;
        TextView rightvalue_TV;
    }
}
