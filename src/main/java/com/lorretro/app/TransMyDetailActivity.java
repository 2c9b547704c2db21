/*
 * Shows one creditor-assignment record, chosen by the intent extras "zqId" and "type", and for
 * some types lets the user transfer or cancel it. Detail, transfer and cancel each build a POST
 * request that is handed to the inherited business call together with a JSON parameter string.
 * Their responses come back to the UI as handler messages: 0 carries the loaded detail, 1 a
 * finished transfer, 2 a finished cancellation, and -1 any non-"200" status. The detail request
 * runs from onCreate, from pull-to-refresh and from onResume when the application-wide resume flag
 * is set, and each message case clears isPulling and hides the refresh and loading indicators.
 */
package com.lorretro.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.lorretro.app.bean.General;
import com.lorretro.app.bean.TransMyDetail;
import com.lorretro.app.network.ApiRequest;
import com.lorretro.app.network.GsonCall;
import com.lorretro.app.network.GsonRequest;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Login;
import com.lorretro.app.util.MsgUtil;
import com.lorretro.app.util.StringUtil;
import com.lorretro.app.widget.CommonPopWindow;
import com.lorretro.app.widget.ElasticScrollView;
import com.lorretro.app.widget.ElasticScrollView.OnRefreshListener;
import com.lorretro.app.widget.LoadingWindow;
import com.lorretro.app.widget.SXApplication;
import com.lorretro.app.widget.TransWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TransMyDetailActivity extends BaseActivity{
	private ElasticScrollView mreflushSV;
	private LoadingWindow loadingWindow;
	private LinearLayout status_bar;
	private ImageView left;
	private TextView right, title, center;
	/**
	 * Lets onWindowFocusChanged show the loading window only on the first focus gain.
	 */
	boolean isFirst = true;
	private String titles,zqId,type;
	private TextView  title_TV, creditNumber_TV, tip1_TV,  tip2_TV,  tip3_TV, tip4_TV,tip5_TV, tip1_Value_TV, 	tip2_Value_TV, tip3_Value_TV, tip4_Value_TV, tip5_Value_TV;
	private Button detail_BTN;
	private CommonPopWindow transferWindow;
	private TransWindow transWindow;
	/**
	 * Stays null until the first successful detail response, so the type "2" button can tell
	 * whether data has loaded.
	 */
	TransMyDetail result;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detailtrad);
		mreflushSV = (ElasticScrollView) findViewById(R.id.mreflushSV);
		// Registers this activity with the application singleton's activity list.
		SXApplication.getInstance().addActivity(this);
		// The detail layout is inflated on its own and placed inside the elastic scroll view,
		// which supplies the pull-to-refresh behaviour.
		View content_view=LayoutInflater.from(this).inflate(R.layout.activity_transmydetail, null);
		loadingWindow = new LoadingWindow(this, mreflushSV);
		mreflushSV.addChild(content_view);
		mreflushSV.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// While a request is already marked as pulling, a new pull only ends the refresh
				// animation and does not send a second detail request.
				if (!isPulling) {
					loadingWindow.show();
					creditorAssignmentDetail();
				} else {
					mreflushSV.onRefreshComplete();
				}
			}
		});
		status_bar = (LinearLayout) findViewById(R.id.status_bar);
		if (iskitkat) {
			status_bar.setVisibility(View.VISIBLE);
		}
		left = (ImageView) findViewById(R.id.left);
		right = (TextView) findViewById(R.id.right);
		center = (TextView) findViewById(R.id.center);
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The detail, transfer and cancel parameter strings all reuse these three extras.
		titles = getIntent().getStringExtra("title");
		zqId = getIntent().getStringExtra("zqId");
		type = getIntent().getStringExtra("type");
		center.setText(titles);
		title_TV=(TextView)findViewById(R.id.title_TV);
		creditNumber_TV=(TextView)findViewById(R.id.creditNumber_TV);
		tip1_TV=(TextView)findViewById(R.id.tip1_TV);
		tip1_Value_TV=(TextView)findViewById(R.id.tip1_Value_TV);
		tip2_TV=(TextView)findViewById(R.id.tip2_TV);
		tip2_Value_TV=(TextView)findViewById(R.id.tip2_Value_TV);
		tip3_TV=(TextView)findViewById(R.id.tip3_TV);
		tip3_Value_TV=(TextView)findViewById(R.id.tip3_Value_TV);
		tip4_TV=(TextView)findViewById(R.id.tip4_TV);
		tip4_Value_TV=(TextView)findViewById(R.id.tip4_Value_TV);
		tip5_TV=(TextView)findViewById(R.id.tip5_TV);
		tip5_Value_TV=(TextView)findViewById(R.id.tip5_Value_TV);
		detail_BTN=(Button)findViewById(R.id.detail_BTN);
		// The "type" extra must be present, because calling equals on a null type throws here; "2"
		// enables transfer, "1" enables cancellation, and any other value hides the action button.
		if(type.equals("2")){
			detail_BTN.setText("债权转让");
			detail_BTN.setVisibility(View.VISIBLE);
			// This popup is shown only after a successful transfer, and the handler replaces its
			// confirm listener in message case 1.
			transferWindow = new CommonPopWindow(this, left, false, "您的转让申请已经成功,请耐心等待审批");
			transferWindow.setBtn1(0);
			transWindow=new TransWindow(this, left, false);
			transWindow.setSureClickLinstener1(new OnClickListener() {//取消
				@Override
				public void onClick(View v) {
					transWindow.dismiss();
				}
			});
			transWindow.setSureClickLinstener2(new OnClickListener() {//确定
				@Override
				public void onClick(View v) {
					// The price dialog is closed first, so when check fails because the price is
					// empty, the user sees the toast and has to reopen the dialog.
					transWindow.dismiss();
					//接口请求
					if(check()){
						loadingWindow.show();
						transfer();
					}
				}
			});
		    detail_BTN.setOnClickListener(new OnClickListener() {//债权转让
				@Override
				public void onClick(View v) {
					// Transfer needs the loaded detail, because the dialog's value and fee text
					// are filled from it; without it the user is told to pull down to refresh.
					if(result!=null){
						transWindow.show();
					}else{
						MsgUtil.showToast(TransMyDetailActivity.this, "请下拉刷新数据");
					}
				}
			});
		}else if(type.equals("1")){
			detail_BTN.setText("取消转让");
			detail_BTN.setVisibility(View.VISIBLE);
			// For type "1" the same popup class serves as a yes/no confirmation before the cancel
			// request.
			transferWindow = new CommonPopWindow(this, left, false, "您是否取消转让");
			transferWindow.setBtn1(1);
			transferWindow.setSureClickLinstener1(new OnClickListener() {
				@Override
				public void onClick(View v) {
					transferWindow.dismiss();
				}
			});
			transferWindow.setSureClickLinstener2(new OnClickListener() {
				@Override
				public void onClick(View v) {
					transferWindow.dismiss();
					//接口发送
					loadingWindow.show();
					cancel();
				}
			});
			detail_BTN.setOnClickListener(new OnClickListener() {//取消转让
				@Override
				public void onClick(View v) {
					transferWindow.show();
					
				}
			});
		}else{
			detail_BTN.setVisibility(View.GONE);
		}
		//接口请求
		creditorAssignmentDetail();
	}
	
	private void creditorAssignmentDetail() {
		// Without a login the request is skipped, the login screen opens, and the pulling flag and
		// loading window are cleared so a later refresh can run.
		if (!Login.isLogin(this)) {
			isPulling = false;
			Intent i = new Intent(this, LoginActivity.class);
			i.putExtra("type", "0");
			startActivityWithAnim(i);
			loadingWindow.dismiss();
		} else {
			business(true, new ApiRequest() {
				@Override
				public GsonRequest Sendrequest(HashMap<String, String> params) {
					// An empty TransMyDetail carrying the current type is given to GsonRequest
					// along with the params map.
					TransMyDetail transMyDetail = new TransMyDetail();
					transMyDetail.setType(type);
					GsonRequest req = new GsonRequest(Request.Method.POST,
							ConstantValue.APP_URI
									+ "/account/creditorAssignmentDetail.action",
							new Listener<GsonCall>() {
								@Override
								public void onResponse(GsonCall gsonCall) {
									// Responses arriving with no handler are dropped.
									if (handler != null) {
										TransMyDetail result = (TransMyDetail) gsonCall;
										Message message;
										// Only status "200" counts as success; otherwise just the
										// nested General status object is forwarded, because the
										// handler's -1 case reads sc and mes from it.
										if (result.general.sc.equals("200")) {
											message = handler.obtainMessage(0);
											message.obj = result;
											handler.sendMessage(message);
										} else {
											message = handler.obtainMessage(-1);
											message.obj = result.general;
											handler.sendMessage(message);
										}
									}
								}
							}, new ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									getErrMsg(error);
								}
							}, transMyDetail, params);
					return req;
				}
			}, getparamMsg(zqId,type,Login.getLoginUser(this).getUserId(),Login.getLoginUser(this).getToken()));
		}
	}
	/**
	 * Produces the detail request body with zqId, type, userId and token; on a JSONException it
	 * returns an empty string.
	 */
	private String getparamMsg(String zqId,String type,String userId,String token) {
		String json="{\"zqId\":\""+zqId+"\",\"type\":\""+type+"\",\"userId\":\""+userId+"\",\"token\":\""+token+"\"}";
		String str = "";
		try {
			str = new JSONObject(json).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}
	private void cancel() {
		if (!Login.isLogin(this)) {
			isPulling = false;
			Intent i = new Intent(this, LoginActivity.class);
			i.putExtra("type", "0");
			startActivityWithAnim(i);
			loadingWindow.dismiss();
		} else {
			business(true, new ApiRequest() {
				@Override
				public GsonRequest Sendrequest(HashMap<String, String> params) {
					// Cancel and transfer both expect a plain General status object rather than a
					// detail bean.
					General general = new General();
					GsonRequest req = new GsonRequest(Request.Method.POST,
							ConstantValue.APP_URI
									+ "/account/cancel.action",
							new Listener<GsonCall>() {
								@Override
								public void onResponse(GsonCall gsonCall) {
									if (handler != null) {
										General result = (General) gsonCall;
										Message message;
										// Success here maps to message 2, which closes the screen;
										// failures share the -1 path with the other requests.
										if (result.sc.equals("200")) {
											message = handler.obtainMessage(2);
											message.obj = result;
											handler.sendMessage(message);
										} else {
											message = handler.obtainMessage(-1);
											message.obj = result;
											handler.sendMessage(message);
										}
									}
								}
							}, new ErrorListener() {
			
								@Override
								public void onErrorResponse(VolleyError error) {
									getErrMsg(error);
								}
							}, general, params);
					return req;
				}
			}, getparamMsg2(zqId,Login.getLoginUser(this).getUserId(),Login.getLoginUser(this).getToken()));
		}
	}
	/**
	 * Same as getparamMsg but without the type field, for the cancel request.
	 */
	private String getparamMsg2(String zqId,String userId,String token) {
		String json="{\"zqId\":\""+zqId+"\",\"userId\":\""+userId+"\",\"token\":\""+token+"\"}";
		String str = "";
		try {
			str = new JSONObject(json).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}
	/**
	 * Returns false both when the price field is empty and when no transfer dialog exists, so
	 * transfer never runs unless the user typed a price.
	 */
	private boolean check(){
		boolean isFine=false;
		if(transWindow!=null){
			if(!StringUtil.isEmpty(transWindow.getprice_ET())){
				isFine=true;
			}else{
				MsgUtil.showToast(this, "转让价格不能为空!");
			}
		}
		return isFine;
	}
	//接口调用
	private void transfer() {
		if (!Login.isLogin(this)) {
			isPulling = false;
			Intent i = new Intent(this, LoginActivity.class);
			i.putExtra("type", "0");
			startActivityWithAnim(i);
			loadingWindow.dismiss();
		} else {
			business(true, new ApiRequest() {
				@Override
				public GsonRequest Sendrequest(HashMap<String, String> params) {
					General general = new General();
					GsonRequest req = new GsonRequest(Request.Method.POST,
							ConstantValue.APP_URI
									+ "/account/transfer.action",
							new Listener<GsonCall>() {
								@Override
								public void onResponse(GsonCall gsonCall) {
									if (handler != null) {
										General result = (General) gsonCall;
										Message message;
										if (result.sc.equals("200")) {
											message = handler.obtainMessage(1);
											message.obj = result;
											handler.sendMessage(message);
										} else {
											message = handler.obtainMessage(-1);
											message.obj = result;
											handler.sendMessage(message);
										}
									}
								}
							}, new ErrorListener() {
			
								@Override
								public void onErrorResponse(VolleyError error) {
									getErrMsg(error);
								}
							}, general, params);
					return req;
				}
			}, getparamMsg1(zqId,type,Login.getLoginUser(this).getUserId(),Login.getLoginUser(this).getToken(),transWindow.getprice_ET()));
		}
	}
	/**
	 * String.valueOf turns a null argument into the text "null", so every key is always present in
	 * the body.
	 */
	private String getparamMsg1(String zqId,String type,String userId,String token,String price) {
		String str = "";
		try {
			// built field by field so the typed price cannot alter the JSON structure
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("zqId", String.valueOf(zqId));
			jsonObject.put("type", String.valueOf(type));
			jsonObject.put("userId", String.valueOf(userId));
			jsonObject.put("token", String.valueOf(token));
			jsonObject.put("price", String.valueOf(price));
			str = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Covers a load already in progress before the window first has focus, by showing the
		// loading window once that focus arrives.
		if (hasFocus && isFirst && isPulling) {
			isFirst = false;
			loadingWindow.show();
		}
	}

	@SuppressLint("HandlerLeak")
	@Override
	void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Error path: the refresh state is reset first, then status "1" sends the user to
				// the login screen, and any other status shows the server's mes text as a toast.
				case -1:
					isPulling = false;
					mreflushSV.onRefreshComplete();
					loadingWindow.dismiss();
					General g = (General) msg.obj;
					if (g.sc.equals("1")) {
						Intent i = new Intent(TransMyDetailActivity.this,
								LoginActivity.class);
						i.putExtra("type", "0");
						startActivityWithAnim(i);
					} else {
						MsgUtil.showToast(TransMyDetailActivity.this,
								g.mes);
					}
					break;
				case 0:
					// Saving the response here enables the transfer button check; the label and
					// value rows are filled differently for each type.
					result= (TransMyDetail) msg.obj;
					title_TV.setText("债权名称:"+titles);
					creditNumber_TV.setText("债权编号:"+result.creditNumber);
					if(type.equals("1")){
						tip1_TV.setText("剩余期数:");
						tip1_Value_TV.setText(result.issueNum);
						tip2_TV.setText("年利率:");
						tip2_Value_TV.setText(result.rate);
						tip3_TV.setText("债权价值:");
						tip3_Value_TV.setText(result.holdPrice);
						tip4_TV.setText("转让价格:");
						tip4_Value_TV.setText(result.price);
						tip5_TV.setText("状态:");
						tip5_Value_TV.setText(result.status);
					}else if(type.equals("2")){
						tip1_TV.setText("剩余期数:");
						tip1_Value_TV.setText(result.issueNum);
						tip2_TV.setText("下一还款日:");
						tip2_Value_TV.setText(result.nextRepayDate);
						tip3_TV.setText("年利率:");
						tip3_Value_TV.setText(result.rate);
						tip4_TV.setText("待收本息:");
						tip4_Value_TV.setText(result.dsbx);
						tip5_TV.setText("债权价值:");
						tip5_Value_TV.setText(result.holdPrice);
						if(transWindow!=null){
							// The fee is a fraction shown as a percentage, for example fee "0.5"
							// gives 0.5f*100 = 50.0, so "50.0" is passed to getNotEndZero and then
							// "%" is appended; a fee that is null or not a number makes parseFloat
							// throw.
							transWindow.setTextValue(result.holdPrice, StringUtil.getNotEndZero(Float.parseFloat(result.fee)*100+"")+"%");
						}
					}else if(type.equals("3")){
						tip1_TV.setText("交易金额:");
						tip1_Value_TV.setText(result.assignmentAmount);
						tip2_TV.setText("转出时债权价值:");
						tip2_Value_TV.setText(result.buyAmount);
						tip3_TV.setText("交易费用:");
						tip3_Value_TV.setText(result.assignmentFees);
						tip4_TV.setText("盈亏:");
						tip4_Value_TV.setText(result.outProfit);
						// Type "3" fills only four rows, so the fifth label and value are hidden.
						tip5_TV.setVisibility(View.GONE);
						tip5_Value_TV.setVisibility(View.GONE);
					}else if(type.equals("4")){
						tip1_TV.setText("剩余期数:");
						tip1_Value_TV.setText(result.issueNum);
						tip2_TV.setText("年利率:");
						tip2_Value_TV.setText(result.rate);
						tip3_TV.setText("转入时债权价值:");
						tip3_Value_TV.setText(result.buyAmount);
						tip4_TV.setText("交易金额:");
						tip4_Value_TV.setText(result.assignmentAmount);
						tip5_TV.setText("转入时间:");
						tip5_Value_TV.setText(result.buyTime);
					}
					isPulling = false;
					mreflushSV.onRefreshComplete();
					loadingWindow.dismiss();
					break;
				case 1://转让申请
					// After a successful transfer, confirming the popup returns RESULT_OK and
					// closes this screen, so the caller can react to the change.
					transferWindow.setSureClickLinstener2(new OnClickListener() {
						@Override
						public void onClick(View v) {
							transferWindow.dismiss();
							setResult(RESULT_OK);
							onBackPressed();
						}
					});
					transferWindow.show();
					isPulling = false;
					mreflushSV.onRefreshComplete();
					loadingWindow.dismiss();
					break;
				case 2://取消转让
					// setResult comes before onBackPressed so that the finishing activity delivers
					// RESULT_OK to its caller.
					setResult(RESULT_OK);
					onBackPressed();
					isPulling = false;
					mreflushSV.onRefreshComplete();
					loadingWindow.dismiss();
					break;
				default:
					break;
				}
			};
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The push SDK and the analytics page tracking are each paired with matching calls in
		// onPause.
		JPushInterface.onResume(this);
		MobclickAgent.onPageStart("TransMyDetailActivity");
		MobclickAgent.onResume(this);
		// The application-wide isResume flag makes the detail reload once on resume, and it is
		// cleared at once so later resumes do not reload again.
		if(SXApplication.isResume){
			loadingWindow.show();
			SXApplication.isResume=false;
			creditorAssignmentDetail();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("TransMyDetailActivity");
		MobclickAgent.onPause(this);
	}
}
