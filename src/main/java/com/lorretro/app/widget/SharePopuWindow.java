/*
 * Builds a bottom-anchored share sheet from the popuwindow_share layout, with six share entries
 * and a dismiss view. The constructor inflates the layout and looks up every entry, so the setters
 * and show work at any time afterwards. Callers choose which entries appear through setShareList,
 * attach one click listener per entry, then call show. Clicking the dismiss view closes the
 * window, while each entry's listener is left to the caller, including closing the sheet.
 */
package com.lorretro.app.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorretro.app.R;

import java.util.HashMap;

public class SharePopuWindow {

    TextView dis;
    LinearLayout short_msg;
    LinearLayout qq;
    LinearLayout wechat;
    LinearLayout sina;
    LinearLayout zone;
    LinearLayout friend;

    private PopupWindow popupWindow;
    Activity context;
    View parent;
    View view;

    public SharePopuWindow(Context context, View parent) {
        // The cast means the supplied context must be an Activity; any other Context makes
        // construction fail with a ClassCastException.
        this.context = (Activity) context;
        this.parent = parent;
        init();
    }

    private void init() {
        view = LayoutInflater.from(context).inflate(
                R.layout.popuwindow_share, null);
        // Full-parent width makes the sheet span the window it attaches to, while its height
        // follows the content.
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // A non-null background together with outside touch lets a tap outside the sheet close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setAnimationStyle(R.style.windowfade);

        short_msg = (LinearLayout) view.findViewById(R.id.short_msg);
        qq = (LinearLayout) view.findViewById(R.id.qq);
        wechat = (LinearLayout) view.findViewById(R.id.wechat);
        sina = (LinearLayout) view.findViewById(R.id.sina);
        zone = (LinearLayout) view.findViewById(R.id.zone);
        friend = (LinearLayout) view.findViewById(R.id.friend);
        dis = (TextView) view.findViewById(R.id.dis);

        dis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // 使其聚集
        popupWindow.setFocusable(true);
    }

    public void show() {
        try {
            // The sheet is shown at the bottom of parent with no offset; any exception from
            // showAtLocation is swallowed, so a failed show leaves no trace.
            popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        } catch (Exception e) {
        }
    }

    /**
     * Only the keys are consulted and the values are ignored. The method only ever makes entries
     * visible, so an entry whose key is missing keeps the visibility the layout gave it. One key
     * can reveal two entries: {"qq": ...} shows both qq and zone, and "weiXin" shows wechat and
     * friend.
     */
    public void setShareList(HashMap<String, String> shareList) {
        if (shareList != null) {
            if (shareList.containsKey("weiXin")) {
                wechat.setVisibility(View.VISIBLE);
                friend.setVisibility(View.VISIBLE);
            }
            if (shareList.containsKey("qq")) {
                qq.setVisibility(View.VISIBLE);
                zone.setVisibility(View.VISIBLE);
            }
            if (shareList.containsKey("sina")) {
                sina.setVisibility(View.VISIBLE);
            }
            if (shareList.containsKey("sms")) {
                short_msg.setVisibility(View.VISIBLE);
            }
        } else {
            //全部都为显示
            wechat.setVisibility(View.VISIBLE);
            friend.setVisibility(View.VISIBLE);
            qq.setVisibility(View.VISIBLE);
            zone.setVisibility(View.VISIBLE);
            sina.setVisibility(View.VISIBLE);
            short_msg.setVisibility(View.VISIBLE);
        }
    }

    public void dismiss() {
        try {
            // Exceptions from dismissing are swallowed, as in show.
            popupWindow.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Each setter replaces the single listener of its entry; the listener does not close the
     * sheet, so it must call dismiss if that is wanted.
     */
    public void setShort_msg(View.OnClickListener clickListener) {
        short_msg.setOnClickListener(clickListener);
    }

    public void setQQ(View.OnClickListener clickListener) {
        qq.setOnClickListener(clickListener);
    }

    public void setSina(View.OnClickListener clickListener) {
        sina.setOnClickListener(clickListener);
    }

    public void setZone(View.OnClickListener clickListener) {
        zone.setOnClickListener(clickListener);
    }

    public void setWechat(View.OnClickListener clickListener) {
        wechat.setOnClickListener(clickListener);
    }

    public void setFriend(View.OnClickListener clickListener) {
        friend.setOnClickListener(clickListener);
    }
}
