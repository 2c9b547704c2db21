/*
 * Empty subclass of the Umeng WeChat callback activity that inherits all of its behaviour.
 */
package com.lorretro.app.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
