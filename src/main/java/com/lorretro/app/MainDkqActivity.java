/*
 * Shows three DkqList pages, set to states 1, 2 and 3, in a ViewPager with three tab labels kept
 * in step through onClick and the page-change listener. The back arrow only calls onBackPressed.
 * On resume, if SXApplication.isResume is set, the flag is cleared and the fragment of the page
 * shown gets setUserVisibleHint(true).
 */
package com.lorretro.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lorretro.app.adapter.MyViewPagerStateAdapter;
import com.lorretro.app.fragment.DkqList;
import com.lorretro.app.widget.SXApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Screen with three pages of DkqList, using states 1, 2 and 3. No tab is clicked at start, so the
 * pager opens on page 0 with state 1.
 */
public class MainDkqActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    private LinearLayout status_bar;
    private ImageView left;
    private TextView right, center;

    public String back_type;

    private ViewPager info_VP;
    private ArrayList<Fragment> fragmentList;

    private DkqList type1_Ft, type2_Ft, type3_Ft;

    public TextView type1_TV, type2_TV, type3_TV;

    /**
     * This is not the DkqList state: pages 0, 1 and 2 map to 1, 3 and 4 here, and only onResume
     * reads it.
     */
    private int state = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maindkq);

        status_bar = (LinearLayout) findViewById(R.id.status_bar);
        if (iskitkat) {
            status_bar.setVisibility(View.VISIBLE);
        }

        SXApplication.getInstance().addActivity(this);

        left = (ImageView) findViewById(R.id.left);
        right = (TextView) findViewById(R.id.right);
        center = (TextView) findViewById(R.id.center);
        center.setText("我的抵扣券");

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        info_VP = (ViewPager) findViewById(R.id.info_VP);
        fragmentList = new ArrayList<Fragment>();
        // The three fragments are kept in fields so that onResume can reach the fragment of the
        // current page directly.
        type1_Ft = new DkqList();
        type1_Ft.setState(1);
        type2_Ft = new DkqList();
        type2_Ft.setState(2);
        type3_Ft = new DkqList();
        type3_Ft.setState(3);
        fragmentList.add(type1_Ft);
        fragmentList.add(type2_Ft);
        fragmentList.add(type3_Ft);
        info_VP.setAdapter(new MyViewPagerStateAdapter(
                getSupportFragmentManager(), fragmentList));
        // The listener reads the three labels, which are looked up only below, so no page change
        // may happen before they are assigned.
        info_VP.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Resetting all three labels first leaves only the selected page's label lit.
                type1_TV.setBackgroundResource(R.drawable.sel_up_bg);
                type1_TV.setTextColor(getResources()
                        .getColor(R.color.gray5));
                type2_TV.setBackgroundResource(R.drawable.sel_up_bg);
                type2_TV.setTextColor(getResources()
                        .getColor(R.color.gray5));
                type3_TV.setBackgroundResource(R.drawable.sel_up_bg);
                type3_TV.setTextColor(getResources()
                        .getColor(R.color.gray5));
                switch (arg0) {
                    case 0:
                        type1_TV.setBackgroundResource(R.drawable.sel_on_bg);
                        type1_TV.setTextColor(getResources().getColor(
                                android.R.color.white));
                        state = 1;
                        break;
                    case 1:
                        type2_TV.setBackgroundResource(R.drawable.sel_on_bg);
                        type2_TV.setTextColor(getResources().getColor(
                                android.R.color.white));
                        state = 3;
                        break;
                    case 2:
                        type3_TV.setBackgroundResource(R.drawable.sel_on_bg);
                        type3_TV.setTextColor(getResources().getColor(
                                android.R.color.white));
                        state = 4;
                        break;
                    default:
                        break;
                }
            }
        });
        type1_TV = (TextView) findViewById(R.id.type1_TV);
        type2_TV = (TextView) findViewById(R.id.type2_TV);
        type3_TV = (TextView) findViewById(R.id.type3_TV);

        type1_TV.setOnClickListener(this);
        type2_TV.setOnClickListener(this);
        type3_TV.setOnClickListener(this);
    }

    @Override
    void initHandler() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.type1_TV:
                // Each click checks that the adapter has that many pages before moving. state is
                // written here too, so it stays correct even if the pager sends no page-selected
                // callback for the page already shown.
                if (info_VP.getAdapter().getCount() >= 1) {
                    info_VP.setCurrentItem(0);
                    state = 1;
                }
                break;
            case R.id.type2_TV:
                if (info_VP.getAdapter().getCount() >= 2) {
                    info_VP.setCurrentItem(1);
                    state = 3;
                }
                break;
            case R.id.type3_TV:
                if (info_VP.getAdapter().getCount() >= 3) {
                    info_VP.setCurrentItem(2);
                    state = 4;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        MobclickAgent.onPageStart("MainDkqActivity");
        MobclickAgent.onResume(this);
        // The flag is cleared before use, so one resume consumes it. State 3 sends the hint to
        // type2_Ft, the page-1 list whose own state is 2, and state 4 sends it to type3_Ft.
        if (SXApplication.isResume == true) {
            SXApplication.isResume = false;
            if (state == 1) {
                type1_Ft.setUserVisibleHint(true);
            } else if (state == 3) {
                type2_Ft.setUserVisibleHint(true);
            } else if (state == 4) {
                type3_Ft.setUserVisibleHint(true);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        // The page end here pairs with the page start in onResume under the same name.
        MobclickAgent.onPageEnd("MainDkqActivity");
        MobclickAgent.onPause(this);
    }

}
