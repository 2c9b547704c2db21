/*
 * Shows two lists of creditor entries in a ViewPager, with two tab labels kept in step with the
 * page through onClick and the page-change listener. Page 0 holds a CreditorList set to type "2"
 * and page 1 one set to "1". The field type stores 1 or 2 for the page shown. A back_type extra of
 * "0" opens this screen on page 1 and makes both the back arrow and the back key open MainActivity
 * on its my tab before leaving.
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

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorretro.app.adapter.CreditorAdapter;
import com.lorretro.app.adapter.MyViewPagerStateAdapter;
import com.lorretro.app.bean.Creditor;
import com.lorretro.app.fragment.CreditorList;
import com.lorretro.app.widget.SXApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MainCreditorListActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    private LinearLayout status_bar;
    private ImageView left;
    private TextView right, center;

    /**
     * Read once from the launch intent: only "0" changes back navigation, while null and "0" each
     * pick a starting page in onCreate.
     */
    public String back_type;

    private PullToRefreshListView mPullRefreshListView;
    private ArrayList<Creditor.CreditorBean> list;

    private ViewPager info_VP;
    private ArrayList<Fragment> fragmentList;

    private CreditorList type1_Ft, type2_Ft;

    private TextView type1_TV, type2_TV;

    /**
     * Holds 1 for page 0 and 2 for page 1; onResume uses it to choose which fragment gets the
     * visibility hint.
     */
    private int type = 1;

    private CreditorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creditorlist);

        status_bar = (LinearLayout) findViewById(R.id.status_bar);
        if (iskitkat) {
            status_bar.setVisibility(View.VISIBLE);
        }

        SXApplication.getInstance().addActivity(this);

        left = (ImageView) findViewById(R.id.left);
        right = (TextView) findViewById(R.id.right);
        center = (TextView) findViewById(R.id.center);
        center.setText("我的投资");

        back_type = getIntent().getStringExtra("back_type");

        // With back_type "0", MainActivity is started with tab_type "2" and onBackPressed still
        // runs afterwards, so this screen closes and the main screen shows the my tab.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (back_type != null && back_type.equals("0")) {
                    Intent intent = new Intent(MainCreditorListActivity.this,
                            MainActivity.class);
                    intent.putExtra("tab_type", "2");
                    startActivityWithAnim(intent);
                }
                onBackPressed();
            }
        });

        info_VP = (ViewPager) findViewById(R.id.info_VP);
        fragmentList = new ArrayList<Fragment>();
        // The first page asks for type "2" and the second for "1", the reverse of the type field
        // values 1 and 2.
        type1_Ft = new CreditorList();
        type1_Ft.setType("2");
        type2_Ft = new CreditorList();
        type2_Ft.setType("1");
        fragmentList.add(type1_Ft);
        fragmentList.add(type2_Ft);
        info_VP.setAdapter(new MyViewPagerStateAdapter(
                getSupportFragmentManager(), fragmentList));
        // The listener uses type1_TV and type2_TV, which are looked up only a few lines below, so
        // no page change may be triggered before those assignments.
        info_VP.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Both labels are reset to the unselected look before the chosen one is lit, so
                // only one label appears selected for pages 0 and 1.
                type1_TV.setBackgroundResource(R.drawable.sel_up_bg);
                type1_TV.setTextColor(getResources()
                        .getColor(R.color.gray5));
                type2_TV.setBackgroundResource(R.drawable.sel_up_bg);
                type2_TV.setTextColor(getResources()
                        .getColor(R.color.gray5));
                switch (arg0) {
                    case 0:
                        type1_TV.setTextColor(getResources().getColor(
                                android.R.color.white));
                        type1_TV.setBackgroundResource(R.drawable.sel_on_bg);
                        type = 1;
                        break;
                    case 1:
                        type2_TV.setTextColor(getResources().getColor(
                                android.R.color.white));
                        type2_TV.setBackgroundResource(R.drawable.sel_on_bg);
                        type = 2;
                        break;
                    default:
                        break;
                }
            }
        });
        type1_TV = (TextView) findViewById(R.id.type1_TV);
        type2_TV = (TextView) findViewById(R.id.type2_TV);

        type1_TV.setOnClickListener(this);
        type2_TV.setOnClickListener(this);

        // A null back_type opens page 0 and "0" opens page 1. Any other value clicks nothing,
        // which leaves the pager on its first page and the labels as the layout draws them.
        if (back_type != null) {
            if (back_type.equals("0")) {
                type2_TV.performClick();
            }
        } else {
            type1_TV.performClick();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unlike MainActivity, this does not consume the key: after starting MainActivity it falls
        // through to super, so the default back handling goes on.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN
                && back_type != null && back_type.equals("0")) {
            Intent intent = new Intent(MainCreditorListActivity.this,
                    MainActivity.class);
            intent.putExtra("tab_type", "2");
            startActivityWithAnim(intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    void initHandler() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.type1_TV:
                // The count checks keep setCurrentItem within the adapter's pages. type is set
                // here as well as in onPageSelected, so it matches the chosen page even if no
                // page-change callback fires.
                if (info_VP.getAdapter().getCount() >= 1) {
                    info_VP.setCurrentItem(0);
                    type = 1;
                }
                break;
            case R.id.type2_TV:
                if (info_VP.getAdapter().getCount() >= 2) {
                    info_VP.setCurrentItem(1);
                    type = 2;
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
        MobclickAgent.onPageStart("MainCreditorListActivity");
        MobclickAgent.onResume(this);
        // isResume is a shared static flag, and clearing it first means only one resume acts on
        // it. The fragment of the current page then gets setUserVisibleHint(true); for example,
        // type 2 goes to type2_Ft.
        if (SXApplication.isResume == true) {
            SXApplication.isResume = false;
            if (type == 1) {
                type1_Ft.setUserVisibleHint(true);
            } else if (type == 2) {
                type2_Ft.setUserVisibleHint(true);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        // The page end here pairs with the page start in onResume under the same name.
        MobclickAgent.onPageEnd("MainCreditorListActivity");
        MobclickAgent.onPause(this);
    }

}
