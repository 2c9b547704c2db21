/*
 * Shows the last screen of a password recovery flow, where the "type" extra picks the title and
 * button text. The button finishes the screen and the back arrow calls onBackPressed. onResume and
 * onPause pair the push and analytics calls under the same page name.
 */
package com.lorretro.app;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lorretro.app.widget.SXApplication;
import com.umeng.analytics.MobclickAgent;

public class MoneyPassThreeActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout status_bar;//透明状态栏
	private ImageView left;
	private TextView right;
	private TextView center;
	private Button next_BT;
	String type="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moneypassthree);
        status_bar=(LinearLayout)findViewById(R.id.status_bar);
	   	 // Shows the translucent status bar spacer only when the inherited iskitkat flag is set;
	   	 // otherwise the layout's own visibility stays.
	   	 if (iskitkat) {
	   	    status_bar.setVisibility(View.VISIBLE);
	   	 }
        SXApplication.getInstance().addActivity(this);
        left=(ImageView)findViewById(R.id.left);
        right=(TextView)findViewById(R.id.right);
        center=(TextView)findViewById(R.id.center);
        left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
        type=getIntent().getStringExtra("type");
        next_BT=(Button)findViewById(R.id.next_BT);
        next_BT.setOnClickListener(this);
        // Type "1" labels the screen for the withdrawal password and "2" for the login password;
        // any other string leaves the layout's text unchanged.
        if (type.equals("1")) {//找回提现密码
        	next_BT.setText("找回提现密码成功");
        	center.setText("找回提现密码");
		}else if (type.equals("2")) {
			next_BT.setText("找回密码成功");
			center.setText("找回密码");
		}
       
	}

	@Override
	void initHandler() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_BT:
			// MoneyPassTwoActivity finishes itself right after opening this screen, so finishing
			// here skips the password form and returns to whatever lies below it.
			this.finish();
			break;

		default:
			break;
		}
		
	} 
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onPageStart("MoneyPassThreeActivity"); // 手动统计页面
		MobclickAgent.onResume(this); // 友盟统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("MoneyPassThreeActivity"); // 手动统计页面
		MobclickAgent.onPause(this); // 统计时长
	}
}
