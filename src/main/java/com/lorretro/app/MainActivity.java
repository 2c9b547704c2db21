/*
 * Hosts the app's main screen, where four bottom icons choose which of five fragments fills
 * main_FL and the title text follows the choice. A tab can be chosen in three ways: by an icon
 * click, by the tab_type intent extra (read at creation and again in onNewIntent), or by a login
 * or logout broadcast. Each way ends in setContentFragment, which builds a fresh fragment every
 * time. The my icon opens a sign-in page or an account page, depending on Login.isLogin. Back must
 * be pressed twice within two seconds to close the app.
 */
package com.lorretro.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.lorretro.app.fragment.Front;
import com.lorretro.app.fragment.GongGao;
import com.lorretro.app.fragment.Home;
import com.lorretro.app.fragment.Invest;
import com.lorretro.app.fragment.My;
import com.lorretro.app.util.Login;
import com.lorretro.app.widget.SXApplication;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    private LinearLayout status_bar;
    private TextView left, right, center;

    private ImageView home_IMG, invest_IMG, my_IMG, msg_IMG;

    private Fragment fragment = null;

    public int menu_bottom_height;
    private LinearLayout menu_LL;

    private boolean investSuc = false;

    /**
     * Switches to the account page on login and to the sign-in page on logout, both through
     * setContentFragment.
     */
    BroadcastReceiver tabflushReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("login")) {
                setContentFragment(3);
            } else if (intent.getAction().equals("logout")) {
                setContentFragment(2);
            } else if (intent.getAction().equals("home")) {
                investSuc = intent.getBooleanExtra("invsertsuc", false);
            }
        }
    };

    /**
     * Holds the last tab_type extra read: "0" means home, "2" means the my tab, and any other
     * value selects nothing.
     */
    String tab_type = "0";

    // 两次点击事件的时间间隔计时
    long lastBackPressTime = 0;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this new intent, so the extra read below comes from it
        // and not from the launch intent.
        setIntent(intent);
        try {
            // When the extra is missing, tab_type is null and equals throws; the empty catch then
            // leaves the current tab unchanged.
            tab_type = getIntent().getStringExtra("tab_type");
            if (tab_type.equals("2")) {
                my_IMG.performClick();
            } else if (tab_type.equals("0")) {
                home_IMG.performClick();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("login");
        iFilter.addAction("logout");
        // Registered once, until onDestroy, so login and logout broadcasts switch tabs while this
        // screen is hidden.
        registerReceiver(tabflushReceiver, iFilter);
    }

    private void initView() {
        status_bar = (LinearLayout) findViewById(R.id.status_bar);
        if (iskitkat) {
            status_bar.setVisibility(View.VISIBLE);
        }

        SXApplication.getInstance().addActivity(this);

        left = (TextView) findViewById(R.id.left);
        right = (TextView) findViewById(R.id.right);
        center = (TextView) findViewById(R.id.center);

        menu_LL = (LinearLayout) findViewById(R.id.menu_LL);
        // getHeight is 0 until layout has run, so the height is read in a posted runnable;
        // menu_bottom_height stays 0 until then.
        menu_LL.post(new Runnable() {
            @Override
            public void run() {
                menu_bottom_height = menu_LL.getHeight();
            }
        });

        home_IMG = (ImageView) findViewById(R.id.home_IMG);
        invest_IMG = (ImageView) findViewById(R.id.invest_IMG);
        my_IMG = (ImageView) findViewById(R.id.my_IMG);
        msg_IMG = (ImageView) findViewById(R.id.msg_IMG);

        home_IMG.setOnClickListener(this);
        invest_IMG.setOnClickListener(this);
        my_IMG.setOnClickListener(this);
        msg_IMG.setOnClickListener(this);

        // Picks the first tab. Null or "0" opens home and "2" opens the my tab; any other value
        // clicks nothing, so no fragment is put into main_FL.
        tab_type = getIntent().getStringExtra("tab_type");
        if (tab_type == null) {
            home_IMG.performClick();
        } else if (tab_type.equals("2")) {
            my_IMG.performClick();
        } else if (tab_type.equals("0")) {
            home_IMG.performClick();
        }
    }

    @Override
    void initHandler() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_IMG:
                setContentFragment(0);
                break;
            case R.id.invest_IMG:
                setContentFragment(1);
                break;
            // Index 3 is the account page and index 2 the sign-in page; both light the same my
            // icon.
            case R.id.my_IMG:
                if (Login.isLogin(this)) {
                    setContentFragment(3);
                } else {
                    setContentFragment(2);
                }
                break;
            case R.id.msg_IMG:
                setContentFragment(4);
                break;
            default:
                break;
        }
    }

    /**
     * Resets all four icons to unpressed, then lights one and sets the title. Indexes 0 to 4 map
     * to Home, Invest, Front, My and GongGao. A new fragment is made on every call, so returning
     * to a tab does not reuse its earlier instance.
     */
    private void setContentFragment(int i) {
        home_IMG.setImageResource(R.drawable.main_home_unpress);
        invest_IMG.setImageResource(R.drawable.main_invest_unpress);
        my_IMG.setImageResource(R.drawable.main_my_unpress);
        msg_IMG.setImageResource(R.drawable.main_msg_unpress);
        if (i == 0) {
            center.setText("示例创投");
            home_IMG.setImageResource(R.drawable.main_home_press);
            fragment = new Home();
        } else if (i == 1) {
            center.setText("我要投资");
            invest_IMG.setImageResource(R.drawable.main_invest_press);
            fragment = new Invest();
        } else if (i == 2) {
            center.setText("登录注册");
            my_IMG.setImageResource(R.drawable.main_my_press);
            fragment = new Front();
        } else if (i == 3) {
            center.setText("我的财富");
            my_IMG.setImageResource(R.drawable.main_my_press);
            fragment = new My();
        } else if (i == 4) {
            center.setText("示例公告");
            msg_IMG.setImageResource(R.drawable.main_msg_press);
            fragment = new GongGao();
        }
        // commitAllowingStateLoss lets this run from the broadcast receiver or onNewIntent after
        // state was saved without throwing. The cost is that the change may be lost if the
        // activity is recreated.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_FL, fragment).commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // JPush and Umeng are told of each resume here and of each pause in onPause, so the two
        // calls stay paired.
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Throws if the receiver is not registered; that case is ignored.
            unregisterReceiver(tabflushReceiver);
        } catch (Exception e) {
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: lastBackPressTime starts at 0, so on a first press the gap is far above
            // 2000 ms; the toast shows and the time is stored. A second press 1500 ms later takes
            // the else branch and ends the process.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次返回以退出程序",
                        Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                SXApplication.getInstance().exit();
                System.exit(0);
            }
            // Returning true consumes the back key, so the default handler never finishes the
            // activity here.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
