/*
 * Shows the details of one creditor-assignment transfer, chosen by the "zqApplyId" intent extra,
 * and leads on to investing in it. creditorAssignmentDetail posts that id to the
 * creditorAssignmentDetail endpoint. Its Volley listener passes a "200" reply to the handler as
 * message 0 carrying the TransDetail, and any other status as message -1 carrying the General
 * part. The handler built in initHandler either fills the text views and keeps the reply in
 * result, or sends the user to login or shows a toast. Both cases clear isPulling and close the
 * refresh and loading views. The load runs in onCreate, on refresh, and in onResume when
 * SXApplication.isResume is set.
 */
package com.lorretro.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorretro.app.bean.General;
import com.lorretro.app.bean.TransDetail;
import com.lorretro.app.network.ApiRequest;
import com.lorretro.app.network.GsonCall;
import com.lorretro.app.network.GsonRequest;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Login;
import com.lorretro.app.util.MsgUtil;
import com.lorretro.app.widget.ElasticScrollView;
import com.lorretro.app.widget.LoadingWindow;
import com.lorretro.app.widget.SXApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class DetailTransActivity extends BaseActivity {
	private ImageView left;
	private TextView right, center;
	private LinearLayout status_bar;
	private ElasticScrollView mreflushSV;
	private LoadingWindow loadingWindow;
	
	private TextView title_TV;
	private TextView creditNumber_TV;
	private TextView holdPrice_TV;
	private TextView dsbx_TV;
	private TextView price_TV;
	private TextView issueNum_TV;
	private TextView repaymentWay_TV;
	private TextView bidType_TV;
	private TextView rate_TV;
	private Button detail_BTN;
	private String zqApplyId;
	TransDetail result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detailtrad);
		mreflushSV=(ElasticScrollView)findViewById(R.id.mreflushSV);
		SXApplication.getInstance().addActivity(this);
		View content_view=LayoutInflater.from(this).inflate(R.layout.activity_detailtrad_content, null);
		// Anchored on the scroll view, and created before the refresh listener is set because
		// onRefresh shows it.
		loadingWindow=new LoadingWindow(this, mreflushSV);
    	mreflushSV.addChild(content_view);
    	mreflushSV.setonRefreshListener(new ElasticScrollView.OnRefreshListener() {    		
			@Override
			public void onRefresh() {
				// Both handler cases clear isPulling; while it is still set, a refresh just closes
				// without sending a second request.
				if(!isPulling){
					loadingWindow.show();
					creditorAssignmentDetail();
				}else{
					mreflushSV.onRefreshComplete();
				}
			}
		});
		status_bar=(LinearLayout)findViewById(R.id.status_bar);
		if(iskitkat){
			status_bar.setVisibility(View.VISIBLE);
		}
		left=(ImageView)findViewById(R.id.left);
		right=(TextView)findViewById(R.id.right);
		center=(TextView)findViewById(R.id.center);
		center.setText("转让详情");
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		title_TV=(TextView)findViewById(R.id.title_TV);
		creditNumber_TV=(TextView)findViewById(R.id.creditNumber_TV);
		holdPrice_TV=(TextView)findViewById(R.id.holdPrice_TV);
		dsbx_TV=(TextView)findViewById(R.id.dsbx_TV);
		price_TV=(TextView)findViewById(R.id.price_TV);
		issueNum_TV=(TextView)findViewById(R.id.issueNum_TV);
		repaymentWay_TV=(TextView)findViewById(R.id.repaymentWay_TV);
		bidType_TV=(TextView)findViewById(R.id.bidType_TV);
		rate_TV=(TextView)findViewById(R.id.rate_TV);
		// Read here, before the load at the end of onCreate, because both the request and the
		// detail button send this id.
		zqApplyId=getIntent().getStringExtra("zqApplyId");
		
		detail_BTN=(Button)findViewById(R.id.detail_BTN);
		detail_BTN.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// result is the last successful reply, stored by handler case 0; its title is
				// passed on with the id, so nothing opens until a reply has arrived.
				if(Login.isLogin(DetailTransActivity.this)){
					if(result==null){
						return;
					}
					Intent i=new Intent(DetailTransActivity.this,TransInvestActivity.class);
					i.putExtra("zqApplyId", zqApplyId);
					i.putExtra("title", result.title);
					startActivityWithAnim(i);
				}else{
					// When not logged in, this opens LoginActivity and closes this screen, unlike
					// the handler's login path, which leaves it open.
					Intent i=new Intent(DetailTransActivity.this,LoginActivity.class);
					i.putExtra("type", "0");
					startActivityWithAnim(i);
					finish();
				}
			}
		});
		creditorAssignmentDetail();
	}
	private void creditorAssignmentDetail() {
		business(false, new ApiRequest() {	
			@Override
			public GsonRequest Sendrequest(HashMap<String, String> params) {
				// Only the transfer id is added to the params map passed in.
				params.put("zqApplyId", zqApplyId);
				TransDetail transDetail = new TransDetail();	
				GsonRequest req = new GsonRequest(Request.Method.POST, ConstantValue.APP_URI
						+ "/financing/creditorAssignmentDetail.action",new Response.Listener<GsonCall>() {

							@Override
							public void onResponse(GsonCall gsonCall) {
								// Replies are dropped when no handler exists; a Handler built with
								// no arguments runs handleMessage on the thread that created it.
								if (handler != null) {
									// This local shadows the result field, which only handler case
									// 0 assigns.
									TransDetail result = (TransDetail) gsonCall;
									if (result.general.sc.equals("200")) {
										Message message=handler.obtainMessage(0);
										message.obj=result;
										handler.sendMessage(message);
									} else {
										Message message=handler.obtainMessage(-1);
										message.obj=result.general;
										handler.sendMessage(message);
									}
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// Transport failures go to getErrMsg, not through the handler
								// messages.
								getErrMsg(error);
							}
						}, transDetail, params);
				return req;
			}
		}, null);
	}
	/**
	 * Guards onWindowFocusChanged so the loading window is shown at most once, on the first focus
	 * gain while isPulling is set.
	 */
	boolean isFirst = true;
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && isFirst && isPulling) {
			isFirst=false;
			loadingWindow.show();
		}
	}
	@Override
	void initHandler() {
		handler= new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// Each successful reply replaces the previous one, including after a refresh.
					result=(TransDetail)msg.obj;
					title_TV.setText(result.title);
					creditNumber_TV.setText(result.creditNumber);
					holdPrice_TV.setText(result.holdPrice);
					dsbx_TV.setText(result.dsbx);
					price_TV.setText(result.price);
					issueNum_TV.setText(result.issueNum);
					repaymentWay_TV.setText(result.repaymentWay);
					bidType_TV.setText(result.bidType);
					rate_TV.setText(result.rate);
					// Resetting isPulling here lets the next refresh send a new request.
					isPulling=false;
					mreflushSV.onRefreshComplete();
					loadingWindow.dismiss();
					break;
				case -1:
					isPulling=false;
					mreflushSV.onRefreshComplete();
					loadingWindow.dismiss();
					General g=(General)msg.obj;
					// Status "1" opens LoginActivity with type "0" and leaves this screen open;
					// any other status shows its mes text as a toast.
					if(g.sc.equals("1")){
						Intent i=new Intent(DetailTransActivity.this,LoginActivity.class);
						i.putExtra("type", "0");
						startActivityWithAnim(i);
					}else{
						MsgUtil.showToast(DetailTransActivity.this, g.mes);
					}
					break;
				default:
					break;
				}
				
			}
		};
	}
	@Override
	protected void onResume() {
		super.onResume();
		// JPush and Umeng page tracking start here and stop in onPause under the same page name.
		JPushInterface.onResume(DetailTransActivity.this);
		MobclickAgent.onPageStart("DetailTransActivity");
		MobclickAgent.onResume(this);
		// SXApplication.isResume is a static flag; clearing it after one reload means later
		// resumes skip the request until it is set again.
		if (SXApplication.isResume) {
			loadingWindow.show();
			SXApplication.isResume = false;
			creditorAssignmentDetail();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(DetailTransActivity.this);
		MobclickAgent.onPageEnd("DetailTransActivity");
		MobclickAgent.onPause(this);
	}

}
