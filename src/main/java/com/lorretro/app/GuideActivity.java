/*
 * Guide screen that shows activity_guide, reveals the status bar spacer when BaseActivity's
 * iskitkat flag is set, registers itself with SXApplication, and goes back when the left image is
 * tapped.
 */
package com.lorretro.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretro.app.widget.SXApplication;

public class GuideActivity extends BaseActivity {
	private ImageView left;
	private TextView right,center;
	private LinearLayout status_bar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		status_bar = (LinearLayout)findViewById(R.id.status_bar);
		if(iskitkat){
			status_bar.setVisibility(View.VISIBLE);
		}
		SXApplication.getInstance().addActivity(this);
		left = (ImageView)findViewById(R.id.left);
		right = (TextView)findViewById(R.id.right);
		center = (TextView)findViewById(R.id.center);
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Empty override of BaseActivity's handler hook, since this screen posts no messages.
	 */
	@Override
	void initHandler() {
		

	}
}
