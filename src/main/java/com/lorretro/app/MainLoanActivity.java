/*
 * Shows a single LoanList page in a ViewPager under a titled header with a back arrow. There are
 * no tabs, so type stays 1 and onResume always targets that one fragment. When
 * SXApplication.isResume is set, it clears the flag and sends that fragment a visible hint. Push
 * and analytics tracking run between onResume and onPause.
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

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorretro.app.adapter.CreditorAdapter;
import com.lorretro.app.adapter.MyViewPagerStateAdapter;
import com.lorretro.app.bean.Creditor;
import com.lorretro.app.fragment.LoanList;
import com.lorretro.app.widget.SXApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MainLoanActivity extends BaseFragmentActivity implements View.OnClickListener{

    private ImageView left;
    private TextView right,center;
    private LinearLayout status_bar;

    private ViewPager info_VP;

    private ArrayList<Fragment> fragmentList;

    private LoanList type1_Ft;

    private int type = 1;


    private CreditorAdapter adapter;
    private PullToRefreshListView mPullRefreshListView;
    private ArrayList<Creditor.CreditorBean> list;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainload);

        status_bar = (LinearLayout)this.findViewById(R.id.status_bar);
        if (iskitkat){
            status_bar.setVisibility(View.VISIBLE);
        }

        SXApplication.getInstance().addActivity(this);

        left = (ImageView)this.findViewById(R.id.left);
        right = (TextView)this.findViewById(R.id.right);
        center = (TextView)this.findViewById(R.id.center);
        center.setText("借款信息");

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        info_VP = (ViewPager)this.findViewById(R.id.info_VP);

        fragmentList = new ArrayList<>();

        type1_Ft = new LoanList();
        // The list is given the string "0", which goes to LoanList and is separate from the
        // activity's own int type field.
        type1_Ft.setType("0");

        fragmentList.add(type1_Ft);

        // The pager holds only one page, so there is nothing to swipe to.
        info_VP.setAdapter(new MyViewPagerStateAdapter(getSupportFragmentManager(), fragmentList));

    }

    @Override
    void initHandler() {

    }

    @Override
    public void onClick(View v) {
        // This activity never registers itself as a click listener, and the switch has only a
        // default branch.
        switch (v.getId()){
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        // The analytics page name here is "CreditorListActivity", and onPause must end the same
        // name for the pair to match.
        MobclickAgent.onPageStart("CreditorListActivity");
        MobclickAgent.onResume(this);

        // Clearing the flag first means later resumes skip the refresh until something sets it
        // again.
        if (SXApplication.isResume) {
            SXApplication.isResume = false;
            if (type == 1){
                type1_Ft.setUserVisibleHint(true);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPageEnd("CreditorListActivity");
        MobclickAgent.onPause(this);

    }

}
