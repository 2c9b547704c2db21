/*
 * Shows three HbList pages in a swipeable ViewPager, with a row of three tab labels above it. A
 * tab click moves the pager. Any page change restyles the labels and records the page in state, so
 * both paths keep the highlight and state in step. On resume, if the shared SXApplication.isResume
 * flag is set, it clears the flag and sends a visible hint only to the fragment of the current
 * page. Push and analytics tracking start in onResume and end in onPause.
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
import com.lorretro.app.fragment.HbList;
import com.lorretro.app.widget.SXApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MainHbactivity extends BaseFragmentActivity implements View.OnClickListener{

    private ImageView left;
    private TextView right,center;
    private LinearLayout status_bar;

    private ViewPager info_VP;

    private ArrayList<Fragment> fragmentList;

    private HbList type1_Ft,type2_Ft,type3_Ft;

    public TextView type1_TV,type2_TV,type3_TV;

    /**
     * Tab position of the shown page, 1 to 3, set by a tab click or a swipe (onPageSelected).
     * onResume uses it to pick which page to refresh.
     */
    private int state = 1;

    public String back_type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainhb);

        status_bar = (LinearLayout)this.findViewById(R.id.status_bar);
        // The status bar strip stays hidden unless the base class's iskitkat flag is set.
        if (iskitkat){
            status_bar.setVisibility(View.VISIBLE);
        }

        SXApplication.getInstance().addActivity(this);

        left = (ImageView)this.findViewById(R.id.left);
        right = (TextView)this.findViewById(R.id.right);
        center = (TextView)this.findViewById(R.id.center);
        center.setText("我的红包");

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        info_VP = (ViewPager)this.findViewById(R.id.info_VP);

        fragmentList = new ArrayList<>();

        // Each page gets its own HbList with a set number. The first two pages get 1 and 2 and the
        // third gets 4, while state uses 3 for that page, so the two numberings differ on the last
        // tab.
        type1_Ft = new HbList();
        type1_Ft.setState(1);
        type2_Ft = new HbList();
        type2_Ft.setState(2);
        type3_Ft = new HbList();
        type3_Ft.setState(4);

        fragmentList.add(type1_Ft);
        fragmentList.add(type2_Ft);
        fragmentList.add(type3_Ft);

        // The list order fixes the page order: indexes 0, 1 and 2 are the first, second and third
        // tab.
        info_VP.setAdapter(new MyViewPagerStateAdapter(getSupportFragmentManager(), fragmentList));

        // The listener reads the tab TextViews assigned further down. It only runs on later page
        // changes, by which time they are set.
        info_VP.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // All three tabs are reset to the unselected background and gray text first, so
                // only the one picked in the switch ends up highlighted.
                type1_TV.setBackgroundResource(R.drawable.sel_up_bg);
                type1_TV.setTextColor(getResources().getColor(R.color.gray5));
                type2_TV.setBackgroundResource(R.drawable.sel_up_bg);
                type2_TV.setTextColor(getResources().getColor(R.color.gray5));
                type3_TV.setBackgroundResource(R.drawable.sel_up_bg);
                type3_TV.setTextColor(getResources().getColor(R.color.gray5));
                // Position is zero-based and state is one-based, so position 2 sets state 3. Any
                // other position leaves every tab unselected and state unchanged.
                switch (position){
                    case 0:
                        type1_TV.setBackgroundResource(R.drawable.sel_on_bg);
                        type1_TV.setTextColor(getResources().getColor(android.R.color.white));
                        state = 1;
                        break;
                    case 1:
                        type2_TV.setBackgroundResource(R.drawable.sel_on_bg);
                        type2_TV.setTextColor(getResources().getColor(android.R.color.white));
                        state = 2;
                        break;
                    case 2:
                        type3_TV.setBackgroundResource(R.drawable.sel_on_bg);
                        type3_TV.setTextColor(getResources().getColor(android.R.color.white));
                        state = 3;
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        type1_TV = (TextView)this.findViewById(R.id.type1_TV);
        type2_TV = (TextView)this.findViewById(R.id.type2_TV);
        type3_TV = (TextView)this.findViewById(R.id.type3_TV);

        type1_TV.setOnClickListener(this);
        type2_TV.setOnClickListener(this);
        type3_TV.setOnClickListener(this);

    }

    /**
     * Nothing to set up for this screen.
     */
    @Override
    void initHandler() {

    }

    @Override
    public void onClick(View v) {
        // Each branch checks that the adapter holds enough pages before moving, and with three
        // fragments every check passes. Restyling the labels is left to onPageSelected, which the
        // pager calls when the shown page changes.
        switch (v.getId()){
            case R.id.type1_TV:
                if (info_VP.getAdapter().getCount() >= 1){
                    info_VP.setCurrentItem(0);
                    state = 1;
                }
                break;
            case R.id.type2_TV:
                if (info_VP.getAdapter().getCount() >= 2){
                    info_VP.setCurrentItem(1);
                    state = 2;
                }
                break;
            case R.id.type3_TV:
                if (info_VP.getAdapter().getCount() >= 3){
                    info_VP.setCurrentItem(2);
                    state = 3;
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        // onPageStart and onResume are paired with onPageEnd and onPause below, under the same
        // page name.
        MobclickAgent.onPageStart("MainHbactivity");
        MobclickAgent.onResume(this);

        // The flag is shared app-wide and cleared before use, so later resumes skip the refresh
        // until something sets it again. For example, after a swipe to the middle page state is 2,
        // so only type2_Ft gets the visible hint.
        if (SXApplication.isResume) {
            SXApplication.isResume = false;
            if (state == 1){
                type1_Ft.setUserVisibleHint(true);
            } else if (state == 2){
                type2_Ft.setUserVisibleHint(true);
            } else if (state == 3){
                type3_Ft.setUserVisibleHint(true);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPageEnd("MainHbactivity");
        MobclickAgent.onPause(this);

    }

}
