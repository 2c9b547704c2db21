/*
 * Shows the logged-in user's bank cards and lets the user add, edit or delete them. When the
 * screen is opened with a "bankCardId" extra, the user instead picks one card, which is returned
 * to the caller. Each load clears the list, checks login, and then posts the paging values, user
 * id and token to the card list endpoint through business. The Volley listener turns the reply
 * into a handler message, and the handler fills the adapter or reports the error. Deleting a card
 * goes through a long press, a confirm popup and a second endpoint; its success message starts a
 * fresh load.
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
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorretro.app.adapter.BankAdapter;
import com.lorretro.app.bean.Bank;
import com.lorretro.app.bean.General;
import com.lorretro.app.bean.PageBean;
import com.lorretro.app.network.ApiRequest;
import com.lorretro.app.network.GsonCall;
import com.lorretro.app.network.GsonRequest;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Login;
import com.lorretro.app.util.MsgUtil;
import com.lorretro.app.widget.BoundDialog;
import com.lorretro.app.widget.CommonPopWindow;
import com.lorretro.app.widget.ListViewForScrollView;
import com.lorretro.app.widget.LoadingWindow;
import com.lorretro.app.widget.SXApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BankListActivity extends BaseActivity implements View.OnClickListener{

	private ImageView left;
	private TextView center, right;
	private ListViewForScrollView listView;
	private ArrayList<Bank.BankBean> list;
	private BankAdapter adapter;
	private PageBean bean;
	private LoadingWindow loadingWindow;
	private LinearLayout nodata_LL,addbank_LL;
	private BoundDialog boundDialog;
	private CommonPopWindow isdPopWindow;
	private LinearLayout status_bar;
	private String bankCardId;//如果是选择银行卡就是有值的，用来判断是普通银行卡列表还是选择银行卡列表
	private boolean hasNext=true;//是否有更多
	/**
	 * Card picked by the last long press. The popup's second button deletes it, and nothing here
	 * clears it, so a confirm always targets the most recently long-pressed card.
	 */
	Bank.BankBean bean_del;
	/**
	 * Lets onWindowFocusChanged show the loading window at most once: on the first focus gained
	 * while a request is still pending.
	 */
	boolean isFirst=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banklist);
		status_bar= (LinearLayout) findViewById(R.id.status_bar);
		if (iskitkat) {
			status_bar.setVisibility(View.VISIBLE);
		}
		SXApplication.getInstance().addActivity(this);
		left=(ImageView) findViewById(R.id.left);
		right=(TextView) findViewById(R.id.right);
		center=(TextView) findViewById(R.id.center);
		center.setText("银行卡管理");
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		loadingWindow=new LoadingWindow(BankListActivity.this, left);
		
		boundDialog=new BoundDialog(BankListActivity.this);
		// The dialog is offered when a load returns no cards. Its button opens the bind screen
		// with request code 0, so a successful bind reloads the list.
		boundDialog.setOnClickListener1(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(BankListActivity.this,BoundBankActivity.class);
				startActivityForResult(i, 0);
				boundDialog.dismiss();
			}
		});
		
		
		isdPopWindow = new CommonPopWindow(BankListActivity.this, left, true,"解除银行卡绑定",
				"温馨提示");
		isdPopWindow.setBtn1(1);
		isdPopWindow.setSureClickLinstener1(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isdPopWindow.dismiss();
			}
		});
		// The second button confirms the unbind. The null check skips the request when no card has
		// been long-pressed yet.
		isdPopWindow.setSureClickLinstener2(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isdPopWindow.dismiss();
				if (bean_del!=null) {
					loadingWindow.show();
					delBankCard(bean_del.id);
				}
			}
		});
		
		bankCardId=getIntent().getStringExtra("bankCardId");
		
		addbank_LL= (LinearLayout) findViewById(R.id.addbank_LL);
		addbank_LL.setOnClickListener(this);
		
		nodata_LL= (LinearLayout) findViewById(R.id.nodata_LL);
		nodata_LL.setOnClickListener(this);
		bean=new PageBean();
		listView=(ListViewForScrollView) findViewById(R.id.all_LV);
		list=new ArrayList<Bank.BankBean>();
		adapter=new BankAdapter(BankListActivity.this,list);
		listView.setAdapter(adapter);
		
		if (bankCardId!=null) {//判断是否是选择界面，如果是，就隐藏添加银行卡，并改变标题
			addbank_LL.setVisibility(View.GONE);
			center.setText("银行卡选择");
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bank.BankBean bean=list.get(position);
				if (bankCardId!=null) {//判断是否是选择界面
					Intent i=new Intent();	
					i.putExtra("bankBean", bean);
					setResult(RESULT_OK, i);
					finish();
				}else {
				// Normal mode opens the card for editing with request code 0. The list reloads
				// only if that screen ends with RESULT_OK.
				Intent i=new Intent(BankListActivity.this,BoundBankActivity.class);
				i.putExtra("bankBean", bean);
				startActivityForResult(i, 0);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				bean_del=list.get(position);
				isdPopWindow.show();
				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}
		});
		// Initial load. A refresh empties the list first, so the reply replaces the rows rather
		// than adding to them.
		bankCardList(true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is shared by the bind dialog, the add row and the item click, so any of
		// them ending with RESULT_OK triggers a full reload.
		if (requestCode==0&&resultCode==RESULT_OK) {
			loadingWindow.show();
			bankCardList(true);
		}
	}
	
	/**
	 * Applies the results posted by the Volley listeners. Message 0 appends a page of cards, 1
	 * reloads after a delete, and -1 carries the server's General status.
	 */
	void initHandler() {
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:
					// Appends because bankCardList(true) already emptied the list before sending.
					// A call with false would add this page after the existing cards.
					list.addAll((ArrayList<Bank.BankBean>) msg.obj);
					adapter.notifyDataSetChanged();
					listView.postInvalidate();
					isPulling = false;
					loadingWindow.dismiss();
					// An empty result attaches nodata_LL as the list's empty view once and offers
					// the bind dialog. Tapping nodata_LL later retries the load.
					if (list.size()<=0) {
						if (listView.getEmptyView()==null) {
							listView.setEmptyView(nodata_LL);
						}
						boundDialog.show();
					}
					break;
				case 1://删除银行卡成功后刷新列表
					bankCardList(true);
					break;
				case -1:
					isPulling = false;
					loadingWindow.dismiss();
					General g = (General) msg.obj;
					if (g.sc.equals("1")) {// 过期后需要登陆
						Intent i = new Intent(BankListActivity.this,LoginActivity.class);
						i.putExtra("type", "0");
						startActivityWithAnim(i);
					} else {
						MsgUtil.showToast(BankListActivity.this, g.mes);
					}
					break;
				}
			};
		};
	}
	/**
	 * With isReflush true, the list and adapter are cleared before requesting; with false, the
	 * current rows stay and the reply is appended. Login is checked before the user's id and token
	 * are read for the parameters.
	 */
	private void bankCardList(boolean isReflush){
		if (isReflush) {//判断是刷新还是加载更多
			list.clear();
			adapter.notifyDataSetChanged();
			listView.postInvalidate();
		}
		if (!Login.isLogin(BankListActivity.this)) {// 如果当前未登录就跳转登陆界面
			// No request is sent on this path and no reply will reach the handler, so the pending
			// flag and loading window are reset here.
			isPulling = false;
			Intent i = new Intent(BankListActivity.this, LoginActivity.class);
			i.putExtra("type", "0");
			startActivityWithAnim(i);
			loadingWindow.dismiss();
			return;
		}
		business(true, new ApiRequest() {
			
			@Override
			public GsonRequest Sendrequest(HashMap<String, String> params) {
				Bank bank=new Bank();
				GsonRequest gsonRequest = new GsonRequest(Request.Method.POST,
						ConstantValue.APP_URI+"/account/bankCardList.action",
						new Response.Listener<GsonCall>() {
							@Override
							public void onResponse(GsonCall gsonCall) {
								if (null == handler) {
									return;
								}
								Bank bank = (Bank) gsonCall;
								// Status "200" sends the card list in message 0; any other code
								// passes general to the -1 branch.
								if(bank.general.sc.equals("200")){
									// Any value other than "1" marks the last page.
									if (bank.general.hasNext.equals("1")) {
										hasNext=true;
									}else {
										hasNext=false;
									}
									Message message = handler.obtainMessage(0);
									message.obj = bank.list;
									handler.sendMessage(message);
								}else {
									Message message = handler.obtainMessage(-1);
									message.obj = bank.general;
									handler.sendMessage(message);
								}
								
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								getErrMsg(error);
							}
						}, bank, params);
				return gsonRequest;
			}
		},getparamMsg(bean.size+"",bean.page+"",Login.getLoginUser(BankListActivity.this).getUserId(),
				Login.getLoginUser(BankListActivity.this).getToken()));
	}
	/**
	 * Builds the list request body by string concatenation and round-trips it through JSONObject.
	 * For example, size "10", page "1", userId "7" and token "t" give an object with those four
	 * string fields. A value holding a double quote makes the text invalid JSON; the exception is
	 * printed and an empty string is returned.
	 */
	private String getparamMsg(String size,String page,String userId,String token){
		String msg = "{\"size\":\"" + size + "\",\"page\":\"" + page + "\","
				+ "\"userId\":\"" + userId + "\",\"token\":\"" + token
				+ "\"}";
		String str = "";
		try {
			str=new JSONObject(msg).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**删除银行卡*/
	private void delBankCard(final String bankId){
		if (!Login.isLogin(BankListActivity.this)) {// 如果当前未登录就跳转登陆界面
			isPulling = false;
			Intent i = new Intent(BankListActivity.this, LoginActivity.class);
			i.putExtra("type", "0");
			startActivityWithAnim(i);
			loadingWindow.dismiss();
			return;
		}
		business(true, new ApiRequest() {
			
			@Override
			public GsonRequest Sendrequest(HashMap<String, String> params) {
				General g=new General();
				GsonRequest gsonRequest = new GsonRequest(Request.Method.POST,
						ConstantValue.APP_URI+"/account/delBankCard.action",
						new Response.Listener<GsonCall>() {
							@Override
							public void onResponse(GsonCall gsonCall) {
								if (null == handler) {
									return;
								}
								General g = (General) gsonCall;
								if(g.sc.equals("200")){
									Message message = handler.obtainMessage(1);
									message.obj = g;
									handler.sendMessage(message);
								}else {
									Message message = handler.obtainMessage(-1);
									message.obj = g;
									handler.sendMessage(message);
								}
								
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								getErrMsg(error);
							}
						}, g, params);
				return gsonRequest;
			}
		},getparamMsg(bankId,Login.getLoginUser(BankListActivity.this).getUserId(),
				Login.getLoginUser(BankListActivity.this).getToken()));
	}
	/**
	 * Same scheme as the paging overload, but for the delete body, carrying only id, userId and
	 * token.
	 */
	private String getparamMsg(String id,String userId,String token){
		String msg = "{\"id\":\"" + id + "\","
				+ "\"userId\":\"" + userId + "\",\"token\":\"" + token
				+ "\"}";
		String str = "";
		try {
			str=new JSONObject(msg).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Shows the loading window on the first focus gain while a load is still pending. Clearing
		// isFirst stops it from reappearing on later focus changes.
		if (hasFocus&&isFirst&&isPulling) {
			isFirst=false;
			loadingWindow.show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onPageStart("BankListActivity");
		MobclickAgent.onResume(this);
		// SXApplication.isResume acts as a one-shot flag. It is cleared before the reload, so the
		// next resume does not reload again unless something sets it.
		if (SXApplication.isResume) {
			loadingWindow.show();
			SXApplication.isResume=false;
			bankCardList(true);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("BankListActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the empty view retries the load.
		case R.id.nodata_LL:
			loadingWindow.show();
			bankCardList(true);
			break;
		case R.id.addbank_LL:
			Intent i=new Intent(BankListActivity.this,BoundBankActivity.class);
			startActivityForResult(i, 0);
			break;
		default:
			break;
		}
	}
}
