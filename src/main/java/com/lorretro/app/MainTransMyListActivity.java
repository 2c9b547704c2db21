/*
 * Shows four TransMyList pages in a ViewPager with four tab labels, opening on the tab given by
 * the "type" intent extra. Tab clicks move the pager, and page changes restyle the labels and
 * update type, keeping type in step with the shown page. When the screen is launched with
 * back_type "0", leaving by the header arrow or the hardware back key first starts MainActivity
 * with tab_type "2". OK results from child screens switch tabs, and onResume refreshes the current
 * tab's fragment once each time SXApplication.isResume is set.
 */
package com.lorretro.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lorretro.app.adapter.MyViewPagerStateAdapter;
import com.lorretro.app.fragment.TransMyList;
import com.lorretro.app.widget.SXApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MainTransMyListActivity extends BaseFragmentActivity implements View.OnClickListener{

    private ImageView left;
    private TextView right,center;
    private LinearLayout status_bar;

    private ViewPager info_VP;

    private ArrayList<Fragment> fragmentList;

    private TransMyList type1_Ft,type2_Ft,type3_Ft,type4_Ft;

    private TextView type1_TV,type2_TV,type3_TV,type4_TV;

    /**
     * Current tab, 1 to 4. It is set from the "type" extra, then changed by tab clicks and by
     * swipes.
     */
    private int type;

    public String back_type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transmylist);

        status_bar = (LinearLayout)this.findViewById(R.id.status_bar);
        if (iskitkat){
            status_bar.setVisibility(View.VISIBLE);
        }

        SXApplication.getInstance().addActivity(this);

        left = (ImageView)this.findViewById(R.id.left);
        right = (TextView)this.findViewById(R.id.right);
        center = (TextView)this.findViewById(R.id.center);
        center.setText("我的转让");

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check covers a launch without a back_type extra. MainActivity is
                // started before onBackPressed runs as usual. onKeyDown repeats this same step for
                // the hardware key, so the two must change together.
                if (back_type != null && back_type.equals("0")){
                    Intent i = new Intent(MainTransMyListActivity.this, MainActivity.class);
                    i.putExtra("tab_type", "2");
                    startActivityWithAnim(i);
                }
                onBackPressed();
            }
        });

        // A missing extra defaults to the first tab. back_type is read after the arrow's listener
        // is set, but the listener reads it only when tapped, so it sees the value read here.
        type = getIntent().getIntExtra("type",1);
        back_type = getIntent().getStringExtra("back_type");

        info_VP = (ViewPager)this.findViewById(R.id.info_VP);

        fragmentList = new ArrayList<>();

        // Each page's TransMyList gets its own number, 1 to 4, matching the type value used for
        // that tab.
        type1_Ft = new TransMyList();
        type1_Ft.setType(1);
        type2_Ft = new TransMyList();
        type2_Ft.setType(2);
        type3_Ft = new TransMyList();
        type3_Ft.setType(3);
        type4_Ft = new TransMyList();
        type4_Ft.setType(4);

        fragmentList.add(type1_Ft);
        fragmentList.add(type2_Ft);
        fragmentList.add(type3_Ft);
        fragmentList.add(type4_Ft);

        info_VP.setAdapter(new MyViewPagerStateAdapter(getSupportFragmentManager(), fragmentList));

        // As with the tab clicks, positions 0 to 3 map to types 1 to 4, so a swipe to the last
        // page sets type 4. The TextViews it styles are assigned further down, before any page
        // change can fire.
        info_VP.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // All four tabs are reset to unselected first, so only the matched case ends up
                // highlighted.
                type1_TV.setBackgroundResource(R.drawable.sel_up_bg);
                type1_TV.setTextColor(getResources().getColor(R.color.gray5));
                type2_TV.setBackgroundResource(R.drawable.sel_up_bg);
                type2_TV.setTextColor(getResources().getColor(R.color.gray5));
                type3_TV.setBackgroundResource(R.drawable.sel_up_bg);
                type3_TV.setTextColor(getResources().getColor(R.color.gray5));
                type4_TV.setBackgroundResource(R.drawable.sel_up_bg);
                type4_TV.setTextColor(getResources().getColor(R.color.gray5));
                switch (position){
                    case 0:
                        type1_TV.setBackgroundResource(R.drawable.sel_on_bg);
                        type1_TV.setTextColor(getResources().getColor(android.R.color.white));
                        type = 1;
                        break;
                    case 1:
                        type2_TV.setBackgroundResource(R.drawable.sel_on_bg);
                        type2_TV.setTextColor(getResources().getColor(android.R.color.white));
                        type = 2;
                        break;
                    case 2:
                        type3_TV.setBackgroundResource(R.drawable.sel_on_bg);
                        type3_TV.setTextColor(getResources().getColor(android.R.color.white));
                        type = 3;
                        break;
                    case 3:
                        type4_TV.setBackgroundResource(R.drawable.sel_on_bg);
                        type4_TV.setTextColor(getResources().getColor(android.R.color.white));
                        type = 4;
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
        type4_TV = (TextView)this.findViewById(R.id.type4_TV);

        type1_TV.setOnClickListener(this);
        type2_TV.setOnClickListener(this);
        type3_TV.setOnClickListener(this);
        type4_TV.setOnClickListener(this);

        // The simulated click must come after the listeners and TextViews are set up. It runs
        // onClick, which moves the pager, and the resulting page change styles the tabs. A type
        // outside 1 to 4 clicks nothing, so the pager stays on page 0 while type keeps the
        // out-of-range value, and onResume then refreshes no fragment.
        if (type == 1){
            type1_TV.performClick();
        } else if (type == 2){
            type2_TV.performClick();
        } else if (type == 3){
            type3_TV.performClick();
        } else if (type == 4){
            type4_TV.performClick();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key's down event triggers the MainActivity launch. The event is still
        // passed to super, so normal back handling follows.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            if (back_type != null && back_type.equals("0")){
                Intent i = new Intent(MainTransMyListActivity.this,MainActivity.class);
                i.putExtra("tab_type","2");
                startActivityWithAnim(i);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    void initHandler() {

    }

    @Override
    public void onClick(View v) {
        // Each branch guards on the adapter count, and with four pages every guard passes. type is
        // set here as well as in onPageSelected, so it is set even when the pager reports no new
        // selection.
        switch (v.getId()){
            case R.id.type1_TV:
                if (info_VP.getAdapter().getCount() >= 1){
                    info_VP.setCurrentItem(0);
                    type = 1;
                }
                break;
            case R.id.type2_TV:
                if (info_VP.getAdapter().getCount() >= 2){
                    info_VP.setCurrentItem(1);
                    type = 2;
                }
                break;
            case R.id.type3_TV:
                if (info_VP.getAdapter().getCount() >= 3){
                    info_VP.setCurrentItem(2);
                    type = 3;
                }
                break;
            case R.id.type4_TV:
                if (info_VP.getAdapter().getCount() >= 4){
                    info_VP.setCurrentItem(3);
                    type = 4;
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK counts: request 1 switches to the second tab and request 2 to the first.
        // Any other request code, or a cancelled result, leaves the tab as it is.
        if (resultCode == RESULT_OK){
            if (requestCode == 1){
                type2_TV.performClick();
            } else if (requestCode == 2){
                type1_TV.performClick();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        // The page name "TransMyListActivity" must match the onPageEnd call in onPause.
        MobclickAgent.onPageStart("TransMyListActivity");
        MobclickAgent.onResume(this);

        // The flag is cleared before use. For example, with type 3 only type3_Ft gets the visible
        // hint.
        if (SXApplication.isResume) {
            SXApplication.isResume = false;
            if (type == 1){
                type1_Ft.setUserVisibleHint(true);
            } else if (type == 2){
                type2_Ft.setUserVisibleHint(true);
            } else if (type == 3){
                type3_Ft.setUserVisibleHint(true);
            } else if (type == 4){
                type4_Ft.setUserVisibleHint(true);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPageEnd("TransMyListActivity");
        MobclickAgent.onPause(this);

    }

}
