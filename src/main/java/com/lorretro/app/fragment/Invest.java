/*
 * Hosts the invest tab as a ViewPager whose only page is an InvestAll fragment, served by
 * MyViewPagerStateAdapter. The Handler hook and the tip_TV click handler have empty bodies. Umeng
 * page timing is paired across onResume and onPause.
 */
package com.lorretro.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.adapter.MyViewPagerStateAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class Invest extends BaseFragment implements View.OnClickListener{
	private TextView tip_TV;
	private ViewPager info_VP;
	private InvestAll investAll;
	ArrayList<Fragment> fragmentList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_invest, null);
		initView(v);
		initHandler();
		initData();
		return v;
	}

	private void initView(View v) {
		info_VP=(ViewPager) v.findViewById(R.id.info_VP);
		tip_TV=(TextView) v.findViewById(R.id.tip_TV);
		tip_TV.setOnClickListener(this);
	}

	private void initData() {
		investAll=new InvestAll();
		fragmentList=new ArrayList<Fragment>();
		fragmentList.add(investAll);
		// getChildFragmentManager nests the InvestAll page's lifecycle under this fragment instead
		// of the activity.
		info_VP.setAdapter(new MyViewPagerStateAdapter(getChildFragmentManager(), fragmentList));
	}

	@Override
	void initHandler() {

	}

	@Override
	public void onClick(View v) {

	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Invest");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Invest");
	}
}
