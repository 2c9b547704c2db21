package com.lorretro.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Pages of a ViewPager, one per fragment in list, in list order.
 */
public class MyViewPagerStateAdapter extends FragmentStatePagerAdapter {
	private ArrayList<Fragment> list;

	public MyViewPagerStateAdapter(FragmentManager fm, ArrayList<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
