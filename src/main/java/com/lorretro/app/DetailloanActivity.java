/*
 * Lists the repayment entries of one loan, chosen by the "bid" intent extra, and lets the user
 * repay one entry. loanDetail posts bid, user id and token as a JSON string to the loanDetail
 * endpoint. A "200" reply reaches the handler as message 1, and its entries are appended to the
 * list behind LoanDetailAdapter. show stores an entry index and opens a confirmation pop-up;
 * confirming calls payment, which posts that entry's num to the payment endpoint. Success arrives
 * as message 2 and opens a pop-up whose button clears and reloads the list. A non-"200" status
 * from either request arrives as message -1.
 */
package com.lorretro.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorretro.app.adapter.LoanDetailAdapter;
import com.lorretro.app.bean.General;
import com.lorretro.app.bean.LoanDetail;
import com.lorretro.app.network.ApiRequest;
import com.lorretro.app.network.GsonCall;
import com.lorretro.app.network.GsonRequest;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Login;
import com.lorretro.app.util.MsgUtil;
import com.lorretro.app.widget.CommonPopWindow;
import com.lorretro.app.widget.LoadingWindow;
import com.lorretro.app.widget.SXApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailloanActivity extends BaseActivity {
	private ImageView left;
	private TextView nodata_TV;
	private TextView right, center;
	private LinearLayout status_bar;
	/**
	 * isLoanWindow confirms a charge; loansucWindow reports success and triggers a reload.
	 */
	private CommonPopWindow isLoanWindow,loansucWindow;
	private LoadingWindow loadingWindow;
	private ListView listView;
	private LoanDetailAdapter adapter;
	private ArrayList<LoanDetail.LoanDetailBean> list;
	private String bid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detailloan);
		status_bar=(LinearLayout)findViewById(R.id.status_bar);
		if(iskitkat){
			status_bar.setVisibility(View.VISIBLE);
		}
		SXApplication.getInstance().addActivity(this);
		left=(ImageView)findViewById(R.id.left);
		right=(TextView)findViewById(R.id.right);
		center=(TextView)findViewById(R.id.center);
		center.setText("还款详情");
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The back icon is the anchor view for the loading window and for both pop-ups.
		loadingWindow=new LoadingWindow(this, left);
		nodata_TV=(TextView)findViewById(R.id.nodata_TV);
		listView=(ListView)findViewById(R.id.all_LV);
		// bid identifies the loan for both the detail request and the payment request.
		bid=getIntent().getStringExtra("bid");
		// Backing list handed to the adapter; handler case 1 appends to it, and payment reads one
		// entry by postion.
		list=new ArrayList<LoanDetail.LoanDetailBean>();
		adapter=new LoanDetailAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		isLoanWindow=new CommonPopWindow(this, left, false, "还款确认", "温馨提示");
		isLoanWindow.btn1.setText("确定扣费");
		isLoanWindow.btn2.setText("取消");
		isLoanWindow.setBtn1(1);
		isLoanWindow.setSureClickLinstener1(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isLoanWindow.dismiss();
				// payment reads list.get(postion), so a charge starts only once the list holds
				// entries.
				if(list.size()>0&&list.size()>=postion){
					loadingWindow.show();
					payment();
				}
			}
		});
		isLoanWindow.setSureClickLinstener2(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isLoanWindow.dismiss();
			}
		});
		// Only btn2 is labelled here; its click dismisses the pop-up, shows the loading window and
		// reloads with isreflush true.
		loansucWindow=new CommonPopWindow(this, left, false, "恭喜你还款成功！", "温馨提示");
		loansucWindow.btn2.setText("确定");
		loansucWindow.setBtn1(0);
		loansucWindow.setSureClickLinstener2(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loansucWindow.dismiss();
				loadingWindow.show();
				loanDetail(true);
			}
		});
		loanDetail(false);
	}
	private boolean investSuc=false;
	/**
	 * Index into list that payment uses; it stays -1 until show is called.
	 */
	int postion=-1;
	/**
	 * Records which entry to pay, then asks for confirmation; nothing is charged until btn1 of
	 * isLoanWindow is clicked.
	 */
	public void show(int postion)
	{
		this.postion=postion;
		isLoanWindow.show();
	}
	/**
	 * With isreflush true the list is emptied first, because handler case 1 appends rather than
	 * replaces. For example, 4 loaded entries drop to 0, and then the server's list is added. The
	 * first load in onCreate passes false.
	 */
	private  void loanDetail(final boolean isreflush)
	{
		if(isreflush)
		{
			list.clear();
			adapter.notifyDataSetChanged();
		}
		business(true, new ApiRequest() {
			
			@Override
			public GsonRequest Sendrequest(HashMap<String, String> params) {
				LoanDetail loanDetail=new LoanDetail();
				GsonRequest req = new GsonRequest(Request.Method.POST, ConstantValue.APP_URI
						+ "/user/loanDetail.action",
						new Response.Listener<GsonCall>() {
							@Override
							public void onResponse(GsonCall gsonCall) {
								if (handler != null) {
									LoanDetail result = (LoanDetail) gsonCall;
									if (result.general.sc.equals("200")) {
										Message message=handler.obtainMessage(1);
										message.obj=result.list;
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
								getErrMsg(error);
							}
						}, loanDetail, params);
				return req;
			}
		}, getparamMsg(bid,Login.getLoginUser(DetailloanActivity.this).getUserId(), Login.getLoginUser(DetailloanActivity.this).getToken()));
	}
	/**
	 * String.valueOf turns a null argument into the text "null"; a JSONException leaves the empty
	 * string as the result.
	 */
	private String getparamMsg(String bid,String userId,String token) {
		String str = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("bid", String.valueOf(bid));
			jsonObject.put("userId", String.valueOf(userId));
			jsonObject.put("token", String.valueOf(token));
			str = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}
	private void payment() {
		business(true, new ApiRequest() {
			
			@Override
			public GsonRequest Sendrequest(HashMap<String, String> params) {
				General general=new General();
				GsonRequest req = new GsonRequest(Request.Method.POST, ConstantValue.APP_URI
						+ "/user/payment.action",
						new Response.Listener<GsonCall>() {
							@Override
							public void onResponse(GsonCall gsonCall) {
								if (handler != null) {
									// The payment reply is a bare General, so on failure the whole
									// object goes to case -1, where the loan request sends
									// result.general instead.
									General result = (General) gsonCall;
									if (result.sc.equals("200")) {
										Message message=handler.obtainMessage(2);
										message.obj=result;
										handler.sendMessage(message);
									} else {
										Message message=handler.obtainMessage(-1);
										message.obj=result;
										handler.sendMessage(message);
									}
									
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								getErrMsg(error);
							}
						}, general, params);
				return req;
			}
		}, getparamMsg(list.get(postion).num,bid,Login.getLoginUser(DetailloanActivity.this).getUserId(), Login.getLoginUser(DetailloanActivity.this).getToken()));
	}
	/**
	 * Overload for payment: the same as the three-argument version plus the entry's num, with the
	 * keys in argument order.
	 */
	private String getparamMsg(String num,String bid,String userId,String token) {
		String str = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("num", String.valueOf(num));
			jsonObject.put("bid", String.valueOf(bid));
			jsonObject.put("userId", String.valueOf(userId));
			jsonObject.put("token", String.valueOf(token));
			str = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}
	@Override
	void initHandler() {
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Message codes are -1 for failure, 1 for loan entries and 2 for payment success;
				// any other code is ignored.
				switch (msg.what) {
				// Shared failure path for both requests. It clears isPulling and the loading
				// window; then status "1" opens LoginActivity and any other status shows mes.
				case -1:
					isPulling=false;
					loadingWindow.dismiss();
					General g=(General)msg.obj;
					if(g.sc.equals("1")){
						Intent i=new Intent(DetailloanActivity.this,LoginActivity.class);
						i.putExtra("type", "0");
						startActivityWithAnim(i);
					}else{
						MsgUtil.showToast(DetailloanActivity.this, g.mes);
					}
					break;
				case 1:
					isPulling=false;
					loadingWindow.dismiss();
					// Unchecked cast of result.list; appending here is why loanDetail(true) clears
					// the list first.
					list.addAll((ArrayList<LoanDetail.LoanDetailBean>)msg.obj);
					adapter.notifyDataSetChanged();
					break;
				case 2:
					isPulling=false;
					loadingWindow.dismiss();
					loansucWindow.show();
					break;
				}
			}
		};	
	}
	boolean isFirst = true;
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Shows the loading window at most once, on the first focus gain while isPulling is set.
		if (hasFocus && isFirst && isPulling) {
			isFirst=false;
			loadingWindow.show();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(DetailloanActivity.this);
		MobclickAgent.onPageStart("DetailloanActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(DetailloanActivity.this);
		MobclickAgent.onPageEnd("DetailloanActivity");
		MobclickAgent.onPause(this);
	}
}
