/*
 * Supplies rows for a list of menu titles, each row showing its title, an icon picked by position,
 * and a height of a third of totalheight. The caller passes the title list at construction and
 * should call setTotalheight before the list lays out, because getView reads totalheight on every
 * call. Rows reuse inflated views through the Holder stored as each view's tag.
 */
package com.lorretro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretro.app.R;

import java.util.List;

public class MyMenuAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;
    /**
     * Height budget in pixels for three rows. It is 0 until setTotalheight is called, which makes
     * every row 0 tall.
     */
    private int totalheight;

    public int getTotalheight() {
        return totalheight;
    }

    public void setTotalheight(int totalheight) {
        this.totalheight = totalheight;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it show once the adapter is
     * told the data changed.
     */
    public MyMenuAdapter(Context context, List<String> datas) {
        this.context = context;
        this.list = datas;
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
        // The position doubles as the id, so ids follow list order rather than the titles.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final String title = list.get(i);
        Holder holder = null;
        // A null view means there is nothing to recycle: inflate item_menu, look up both child
        // views once and park them in a Holder tag, so later reuse skips findViewById.
        if (view == null) {
            holder = new Holder();
            // Inflating with a null parent drops the layout params declared on the item's root, so
            // the params are set in code below.
            view = LayoutInflater.from(context).inflate(R.layout.item_menu, null);
            holder.title_TV = (TextView) view.findViewById(R.id.title_TV);
            holder.icon_IMG = (ImageView) view.findViewById(R.id.icon_IMG);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        AbsListView.LayoutParams params = new AbsListView.LayoutParams
                (AbsListView.LayoutParams.MATCH_PARENT, AbsListView
                        .LayoutParams.MATCH_PARENT);
        // Integer division truncates: totalheight 900 gives 300 per row and 1000 gives 333, so
        // three rows never exceed totalheight.
        params.height = totalheight/3;
        view.setLayoutParams(params);

        holder.title_TV.setText(title);
        // Icons are tied to positions 0 to 11, so the title list must be in the matching order. A
        // position outside that range matches no case, and the ImageView keeps whatever image it
        // already had.
        switch (i) {
            case 0:
                holder.icon_IMG.setImageResource(R.drawable.zijinmingxi_icon);
                break;
            case 1:
                holder.icon_IMG.setImageResource(R.drawable.wodetouzi_icon);
                break;
            case 2:
                holder.icon_IMG.setImageResource(R.drawable.wodezhuanrang_icon);
                break;
            case 3:
                holder.icon_IMG.setImageResource(R.drawable.shoukuanmingxi_icon);
                break;
            case 4:
                holder.icon_IMG.setImageResource(R.drawable.wodeyinhangka_icon);
                break;
            case 5:
                holder.icon_IMG.setImageResource(R.drawable.wodehongbao_icon);
                break;
            case 6:
                holder.icon_IMG.setImageResource(R.drawable.wodedikouquan_icon);
                break;
            case 7:
                holder.icon_IMG.setImageResource(R.drawable.haoyouyaoqing_icon);
                break;
            case 8:
                holder.icon_IMG.setImageResource(R.drawable.tiyanjin_icon);
                break;
            case 9:
                holder.icon_IMG.setImageResource(R.drawable.xiaoxiliebiao_icon);
                break;
            case 10:
                holder
                        .icon_IMG.setImageResource(R.drawable.wodejiekuan_icon);
                break;
            case 11:
                holder
                        .icon_IMG.setImageResource(R.drawable.gengduo_icon);
                break;
        }
        return view;
    }

    /**
     * Caches the two child views of one row. It is an inner class, so each instance holds a
     * reference to the adapter.
     */
    public class Holder {
        TextView title_TV;
        ImageView icon_IMG;
    }
}
