/*
 * A navigation-only screen: it inflates the front layout and sends taps on its register, login and
 * more labels, and on a test button, to the matching activities. Every route goes through the
 * inherited startActivityWithAnim, and the screen sends no requests.
 */
package com.lorretro.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorretro.app.DetailTransActivity;
import com.lorretro.app.LoginActivity;
import com.lorretro.app.MoreActivity;
import com.lorretro.app.R;
import com.lorretro.app.RegistActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 前台
 */

public class Front extends BaseFragment implements View.OnClickListener {

	private TextView reg_TV;
	private TextView more_TV;
	private TextView login_TV;
	private Button test;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated fresh on each onCreateView, so every field below is rebound each time.
		View v = inflater.inflate(R.layout.fragment_front, null);
		initView(v);
		return v;
	}

	/**
	 * @Method: initView
	 * @Description: 初始化view<br/>
	 * @param v
	 */

	private void initView(View v) {
		reg_TV = (TextView) v.findViewById(R.id.reg_TV);
		reg_TV.setOnClickListener(this);
		more_TV = (TextView) v.findViewById(R.id.more_TV);
		more_TV.setOnClickListener(this);
		login_TV = (TextView) v.findViewById(R.id.login_TV);
		login_TV.setOnClickListener(this);
		test = (Button) v.findViewById(R.id.test);
		// The test button has its own listener and is not handled by the onClick switch.
		test.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityWithAnim(DetailTransActivity.class);
			}
		});

	}

	/**
	 * Left empty because this screen sends no requests and needs no Handler.
	 */
	@Override
	void initHandler() {
	}

	@Override
	public void onClick(View v) {
		// The three labels share this listener, which chooses a target by view id.
		switch (v.getId()) {
		case R.id.reg_TV:
			startActivityWithAnim(RegistActivity.class);
			break;
		case R.id.login_TV:
			Intent i = new Intent(mainActivity, LoginActivity.class);
			// Login is opened here with type "1", while the list pages pass "0" when no session
			// exists.
			i.putExtra("type", "1");
			startActivityWithAnim(i);
			break;
		case R.id.more_TV:
			startActivityWithAnim(MoreActivity.class);
			break;
		default:
			break;
		}

	}

	@Override
	public void onResume() {
		// The page name must match the one passed in onPause so each visit is paired.
		super.onResume();
		// umeng 统计方法
		MobclickAgent.onPageStart("Front");
	}

	@Override
	public void onPause() {
		super.onPause();
		// umeng 统计方法
		MobclickAgent.onPageEnd("Front");
	}

}
