/*
 * A centred confirmation popup built from window_trans_sure, with a price input, two text fields
 * and two buttons. Both constructors store the context and anchor, then call init, which sizes the
 * window from ConstantValue.WIDTH and sets outside-touch behaviour from cancelAble. Callers fill
 * the texts with setTextValue, attach listeners to the buttons, show the window and read the
 * entered price with getprice_ET.
 */
package com.lorretro.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.util.ConstantValue;

public class TransWindow {

    EditText price_ET;
    TextView holdPrice_TV;
    TextView rate_TV;
    Button btn1;
    Button btn2;

    /**
     * Defaults to true, so the two-argument constructor gives a window that closes when touched
     * outside.
     */
    boolean cancelAble = true;

    private PopupWindow popupWindow;

    Context context;
    View parent;
    View view;

    public TransWindow(Context context, View parent) {
        this.context = context;
        this.parent = parent;
        init();
    }

    public TransWindow(Context context, View parent, boolean cancelAble) {
        this.context = context;
        this.parent = parent;
        this.cancelAble = cancelAble;
        init();
    }

    void init() {
        // Both sides derive from the screen width, not its height: with WIDTH 1080 the window is
        // 864 wide and 810 tall.
        int width = ConstantValue.WIDTH * 4 / 5;
        int height = ConstantValue.WIDTH * 3 / 4;

        view = LayoutInflater.from(context).inflate(R.layout.window_trans_sure, null);
        price_ET = (EditText) view.findViewById(R.id.price_ET);
        holdPrice_TV = (TextView) view.findViewById(R.id.holdPrice_TV);
        rate_TV = (TextView) view.findViewById(R.id.rate_TV);
        btn1 = (Button) view.findViewById(R.id.btn_1);
        btn2 = (Button) view.findViewById(R.id.btn_2);

        if (popupWindow == null) {
            popupWindow = new PopupWindow(view, width, height);
        }

        popupWindow.setAnimationStyle(R.style.windowfade);
        // Only a cancelable window gets outside touch and a background, as in CommonPopWindow; before
        // Android 6 these are what let a tap outside or the back key close it.
        popupWindow.setOutsideTouchable(cancelAble);
        // Focus is on whatever cancelAble is, so the EditText can take keyboard input.
        popupWindow.setFocusable(true);
        if (cancelAble) {
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Applies the settings changed above to the window.
        popupWindow.update();
    }

    public void setTextValue(String holdPrice, String rate) {
        holdPrice_TV.setText(holdPrice);
        rate_TV.setText(rate);
    }

    public String getprice_ET() {
        // Surrounding whitespace is trimmed, so a blank entry yields an empty string.
        return price_ET.getText().toString().trim();
    }

    /**
     * Neither button closes the window on its own; the caller's listener must call dismiss.
     */
    public void setSureClickLinstener1(View.OnClickListener clickListener) {
        btn1.setOnClickListener(clickListener);
    }

    public void setSureClickLinstener2(View.OnClickListener clickListener) {
        btn2.setOnClickListener(clickListener);
    }

    public void show() {
        try {
            popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
        }
    }

    public void dismiss() {
        try {
            popupWindow.dismiss();
        } catch (Exception e) {
        }
    }
}
