/*
 * Stand-in for the Umeng social SDK's WeChat callback screen (not part of the app): a plain
 * Activity that closes itself, as there is no WeChat client to answer.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
