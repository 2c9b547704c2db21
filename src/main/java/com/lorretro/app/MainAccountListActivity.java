/*
 * Shows the payment details screen as a two-page ViewPager of AccountList fragments: the first is
 * built with type "2" and the second with type "1". Tab taps and page swipes both move the pager,
 * and both keep the type field in step with the visible page; onPageSelected restyles the two tab
 * labels. When SXApplication.isResume is set, onResume clears it and calls
 * setUserVisibleHint(true) on the fragment that matches the current type.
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
import com.lorretro.app.fragment.AccountList;
import com.lorretro.app.widget.SXApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MainAccountListActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private LinearLayout status_bar;
	private ImageView left;
	private TextView right;
	private TextView center;

	private TextView seltype1_TV;
	private TextView seltype2_TV;

	private ViewPager info_VP;
	/**
	 * Holds both fragments in page order, and the adapter receives this list. Index 0 therefore
	 * matches pager position 0, and index 1 matches position 1.
	 */
	ArrayList<Fragment> fragmentList;

	/**
	 * Holds the selected tab's AccountList type: 2 for page 0, 1 for page 1. It starts at 2
	 * because page 0 shows first. The tab taps in onClick and a swipe (onPageSelected) change it.
	 */
	private int type = 2;

	private AccountList seltype1_Ft;
	private AccountList seltype2_Ft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_accountlist);

		status_bar = (LinearLayout) findViewById(R.id.status_bar);
		if (iskitkat) {
			status_bar.setVisibility(View.VISIBLE);
		}

		SXApplication.getInstance().addActivity(this);
		left = (ImageView) findViewById(R.id.left);
		right = (TextView) findViewById(R.id.right);
		center = (TextView) findViewById(R.id.center);
		center.setText("收款明细");
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		seltype1_TV = (TextView) findViewById(R.id.seltype1_TV);
		seltype2_TV = (TextView) findViewById(R.id.seltype2_TV);
		seltype1_TV.setOnClickListener(this);
		seltype2_TV.setOnClickListener(this);

		info_VP = (ViewPager) findViewById(R.id.info_VP);
		fragmentList = new ArrayList<Fragment>();
		// Both fragments are also kept in fields, so onResume can reach them directly instead of
		// going through the adapter.
		seltype1_Ft = new AccountList();
		seltype1_Ft.setType("2");
		seltype2_Ft = new AccountList();
		seltype2_Ft.setType("1");
		fragmentList.add(seltype1_Ft);
		fragmentList.add(seltype2_Ft);

		info_VP.setAdapter(new MyViewPagerStateAdapter(getSupportFragmentManager(),
				fragmentList));
		info_VP.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Both tabs are reset to the unselected look first, then the tab for the new page is
			// highlighted and type follows the page. Any position other than 0 or 1 leaves both
			// unselected.
			public void onPageSelected(int position) {
				seltype1_TV.setBackgroundResource(R.drawable.sel_up_bg);
				seltype1_TV.setTextColor(getResources().getColor(R.color.gray5));
				seltype2_TV.setBackgroundResource(R.drawable.sel_up_bg);
				seltype2_TV.setTextColor(getResources().getColor(R.color.gray5));
				switch (position) {
				case 0:
					seltype1_TV.setBackgroundResource(R.drawable.sel_on_bg);
					seltype1_TV.setTextColor(getResources().getColor(
							android.R.color.white));
					type = 2;
					break;
				case 1:
					seltype2_TV.setBackgroundResource(R.drawable.sel_on_bg);
					seltype2_TV.setTextColor(getResources().getColor(
							android.R.color.white));
					type = 1;
					break;
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	/**
	 * This screen posts no messages, so the handler hook is left empty.
	 */
	@Override
	void initHandler() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.seltype1_TV:
			// Each count check stops setCurrentItem from being given a page the adapter lacks.
			// When the page actually changes, the pager also calls onPageSelected, which restyles
			// the tabs and sets type again.
			if (!(info_VP.getAdapter().getCount() < 1)) {
				info_VP.setCurrentItem(0);
				type = 2;
			}
			break;
		case R.id.seltype2_TV:
			if (!(info_VP.getAdapter().getCount() < 2)) {
				info_VP.setCurrentItem(1);
				type = 1;
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onPageStart("MainAccountListActivity");
		MobclickAgent.onResume(this);

		if (SXApplication.isResume) {
			SXApplication.isResume = false;
			// Only the fragment for the current type gets setUserVisibleHint(true). A type other
			// than 1 or 2 refreshes neither fragment.
			if (type == 1) {
				seltype2_Ft.setUserVisibleHint(true);
			} else if (type == 2) {
				seltype1_Ft.setUserVisibleHint(true);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("MainAccountListActivity");
		MobclickAgent.onPause(this);
	}

}
