/*
 * Shows a first-run guide of coloured pages in a ViewPager, with one indicator dot per page and an
 * open button on the last page only. The page views are built once from colors and reused by the
 * pager adapter. onPageSelected and the initial setPage(0) keep the dots and the button in step
 * with the pager. Tapping open records that the guide was seen, starts MainActivity and finishes
 * this screen.
 */
package com.lorretro.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.lorretro.app.util.SharedPreferencesUtil;
import com.lorretro.app.widget.SXApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 首次使用引导页。iv1~iv4 为页码圆点，最后一页显示 open 按钮，点击后不再显示引导页并进入首页。
 */
public class Welcome extends BaseActivity {
	private ViewPager contentPager;
	private ImageView[] dots;
	private Button open;
	private ArrayList<View> pages;
	/** 引导页底色 */
	private int[] colors = { android.R.color.holo_blue_light, android.R.color.holo_green_light,
			android.R.color.holo_orange_light, android.R.color.holo_purple };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcomeroot1);
		SXApplication.getInstance().addActivity(this);
		contentPager = (ViewPager) findViewById(R.id.contentPager);
		dots = new ImageView[] { (ImageView) findViewById(R.id.iv1), (ImageView) findViewById(R.id.iv2),
				(ImageView) findViewById(R.id.iv3), (ImageView) findViewById(R.id.iv4) };
		open = (Button) findViewById(R.id.open);
		open.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferencesUtil.setNotFirst(Welcome.this);
				startActivityWithAnim(MainActivity.class);
				// Finishing here means back from MainActivity does not return to the guide.
				finish();
			}
		});

		pages = new ArrayList<View>();
		// Each page is a plain ImageView filled with one colour resource.
		for (int i = 0; i < colors.length; i++) {
			ImageView page = new ImageView(this);
			page.setBackgroundColor(getResources().getColor(colors[i]));
			pages.add(page);
		}
		contentPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself, so an identity check is the right
				// match.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same view objects are added and removed as the pager scrolls; they are never
				// recreated.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		contentPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setPage(position);
			}
		});
		// ViewPager does not call onPageSelected for the initial page, so the first state is set
		// by hand.
		setPage(0);
	}

	/**
	 * 当前页圆点高亮；只有最后一页显示 open 按钮
	 */
	private void setPage(int position) {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setImageResource(i == position ? R.drawable.page_indicator_focused
					: R.drawable.page_indicator_unfocused);
		}
		// With four pages, only position 3 shows open.
		if (position == pages.size() - 1) {
			open.setVisibility(View.VISIBLE);
		} else {
			open.setVisibility(View.GONE);
		}
	}

	/**
	 * 引导页不发请求，不设 handler
	 */
	@Override
	void initHandler() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onPageStart("Welcome");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("Welcome");
		MobclickAgent.onPause(this);
	}
}
