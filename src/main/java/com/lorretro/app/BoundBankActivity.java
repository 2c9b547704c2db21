/*
 * Screen for binding a new bank card or editing or deleting an already bound one, for a logged-in
 * user. When a Bank.BankBean extra is passed it pre-fills the form and turns on deletion. Loading
 * is a chain of steps driven through the handler. query() fetches the user's name and ID number
 * (0), then areaVersion() compares the server's area version with the stored one (1), areaList()
 * downloads the area JSON if needed, then queryFile parses the saved file into allCity on a worker
 * thread (2). The address picker is three linked wheels that share the p, c, r and areid fields.
 * isPulling marks a running request chain for the refresh, focus and error paths.
 */
package com.lorretro.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorretro.app.bean.AllCity;
import com.lorretro.app.bean.AllCity.Area;
import com.lorretro.app.bean.AreaVersion;
import com.lorretro.app.bean.Bank;
import com.lorretro.app.bean.BankItem;
import com.lorretro.app.bean.CheckBound;
import com.lorretro.app.bean.General;
import com.lorretro.app.bean.QueryCard;
import com.lorretro.app.network.ApiRequest;
import com.lorretro.app.network.GsonCall;
import com.lorretro.app.network.GsonRequest;
import com.lorretro.app.network.asynthread.RequestCallBack;
import com.lorretro.app.network.asynthread.ThreadTask;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.FileMangerHelper;
import com.lorretro.app.util.Login;
import com.lorretro.app.util.MsgUtil;
import com.lorretro.app.util.SharedPreferencesUtil;
import com.lorretro.app.util.StringUtil;
import com.lorretro.app.util.Test;
import com.lorretro.app.wheel.adapter.AbstractWheelTextAdapter;
import com.lorretro.app.wheel.weight.OnWheelChangedListener;
import com.lorretro.app.wheel.weight.OnWheelScrollListener;
import com.lorretro.app.wheel.weight.WheelView;
import com.lorretro.app.widget.CommonPopWindow;
import com.lorretro.app.widget.ElasticScrollView;
import com.lorretro.app.widget.LoadingWindow;
import com.lorretro.app.widget.SXApplication;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定/修改银行卡
 * 
 */
public class BoundBankActivity extends BaseActivity implements OnClickListener{

	private LinearLayout status_bar;
	private ImageView left;
	private TextView right,center;
	
	private RelativeLayout selbank_RL,address_RL;//选择银行，所在地
	private Button save_BT;
	private EditText username_ET,//开户人名称
	card_ET,//开户人证件号码
	number_ET,//开户行卡号
	zhihang_ET;//开户行支行
	private TextView bankname_TV,//开户行
	address_TV,//开户行所在地
	cancel_TV,//滚轮取消按键
	sure_TV;//滚轮提交按键
	
	private PopupWindow popupWindow;
	private View cityView;
	
	private WheelView province_WC, city_WC, region_WC;
	//pcr=province_WC===city_WC===region_WC
	//p=province, c=city,r=region
	private ArrayList<String> arrProvinces = new ArrayList<String>();
	private ArrayList<String> arrCitys = new ArrayList<String>();
	private ArrayList<String> arrRegions = new ArrayList<String>();
	private AddressTextAdapter provinceAdapter;
	private AddressTextAdapter cityAdapter;
	private AddressTextAdapter regionAdapter;
	private int maxsize = 18;//滚轮选中字体size
	private int minsize = 14;//滚轮未选中字体size
	/**
	 * Current picker selection: province, city and region names plus the area id sent as areaId.
	 * These defaults are used in bind mode. In edit mode they are overwritten from the bound card.
	 */
	private String p = "北京市";//pcr记录
	private String c = "市辖区";
	private String r = "东城区";
	private String areid = "11011";
	/**
	 * Set in onClick before the popup opens and again on 确定. The dismiss listener reads it, so it
	 * is always non-null by the time the popup can close.
	 */
	private String[] pcra;//打开滚轮时的p、c、r、areid，未点确定关闭时恢复
	/**
	 * Set in handler case 1 from the areaVersion response. areaList() also passes it to
	 * FileMangerHelper.saveJsonFile, so it must be set before that download.
	 */
	private int newareversion;//服务器地区版本号
	/**
	 * Read from SharedPreferences in onCreate and compared with newareversion to decide whether
	 * the area file must be downloaded again.
	 */
	private int oldareversion;//本地地区版本号
	/**
	 * Stays null until queryFile.callInMain runs. Tapping the address row while it is null
	 * restarts the load chain instead of opening the picker.
	 */
	private AllCity allCity;
	private Bank.BankBean bankBean;//原有绑定银行卡
	/**
	 * Comes from bankBean.bank.id in edit mode or from BankNameListActivity's result. check()
	 * refuses to save while it is empty.
	 */
	private String bankId;//开户行id
	
	private ElasticScrollView mreflushSV;
	private LoadingWindow loadingWindow;
	private int textSize;
	
	/**
	 * Identity data from the idcard request. Handler case 0 fills the name and ID fields from it
	 * and locks them.
	 */
	QueryCard queryCard;//查询身份信息返回数据 
	
	ThreadTask task;
	private CommonPopWindow isdPopWindow;//显示警告
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reflush);
		mreflushSV=(ElasticScrollView) findViewById(R.id.mreflushSV);
		SXApplication.getInstance().addActivity(this);
		View content_view=LayoutInflater.from(this).inflate(R.layout.activity_boundbank,null);
		loadingWindow = new LoadingWindow(this, mreflushSV);
		mreflushSV.addChild(content_view);
		mreflushSV.setonRefreshListener(new ElasticScrollView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// isPulling is true while a request chain is running. A second pull then only ends
				// the refresh animation instead of starting another chain.
				if(!isPulling){
					loadingWindow.show();
					query();
				}else{
					mreflushSV.onRefreshComplete();
				}
			}
		});
		status_bar=(LinearLayout) findViewById(R.id.status_bar);
		if(iskitkat){
			status_bar.setVisibility(View.VISIBLE);
		}
		// Null means bind mode. Non-null means edit mode, which pre-fills the form and shows the
		// delete action (see the bankBean check below).
		bankBean = (Bank.BankBean) getIntent().getSerializableExtra("bankBean");
		left=(ImageView) findViewById(R.id.left);
		// Delete confirmation. Button 1 only closes it; button 2 closes it and deletes
		// bankBean.id. It is reachable only from the "删除" action, which exists only in edit mode,
		// so bankBean is set whenever button 2 runs.
		isdPopWindow = new CommonPopWindow(this, left, true, "解除银行卡绑定", "温馨提示");
		isdPopWindow.setBtn1(1);
		isdPopWindow.setSureClickLinstener1(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isdPopWindow.dismiss();
			}
		});
		isdPopWindow.setSureClickLinstener2(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isdPopWindow.dismiss();
				loadingWindow.show();
				delBankCard(bankBean.id);
			}
		});
		right=(TextView) findViewById(R.id.right);
		center=(TextView) findViewById(R.id.center);
		left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		textSize = getResources().getDimensionPixelSize(R.dimen.font18);
		// Local version of the cached area data. Handler case 1 compares it with the server
		// version.
		oldareversion=SharedPreferencesUtil.getAreaVersion(this);
		username_ET=(EditText) findViewById(R.id.username_ET);
		card_ET=(EditText) findViewById(R.id.card_ET);
		number_ET=(EditText) findViewById(R.id.number_ET);
		bankname_TV=(TextView) findViewById(R.id.bankname_TV);
		zhihang_ET=(EditText) findViewById(R.id.zhihang_ET);
		address_TV=(TextView) findViewById(R.id.address_TV);
		save_BT=(Button) findViewById(R.id.save_BT);
		save_BT.setOnClickListener(this);
		address_RL=(RelativeLayout) findViewById(R.id.address_RL);
		address_RL.setOnClickListener(this);
		selbank_RL=(RelativeLayout) findViewById(R.id.selbank_RL);
		selbank_RL.setOnClickListener(this);
		cityView = LayoutInflater.from(this).inflate(R.layout.popuwindow_allcity, null);
		// The popup is focusable and touchable outside, and it has a background drawable. So back,
		// outside taps and dismiss() all close it, and each of them reaches the dismiss listener
		// below.
		popupWindow = new PopupWindow(cityView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setAnimationStyle(R.style.windowfade);
		popupWindow.setFocusable(true);
		// Closing the picker without 确定 (cancel, a tap outside, back) drops what the wheels
		// changed, so p, c, r and areid match the shown address again.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				p = pcra[0];
				c = pcra[1];
				r = pcra[2];
				areid = pcra[3];
			}
		});
		cancel_TV=(TextView) cityView.findViewById(R.id.cancel_TV);
		sure_TV=(TextView) cityView.findViewById(R.id.sure_TV);
		cancel_TV.setOnClickListener(this);
		sure_TV.setOnClickListener(this);
		province_WC = (WheelView) cityView.findViewById(R.id.province_WC);
		city_WC = (WheelView) cityView.findViewById(R.id.city_WC);
		region_WC = (WheelView) cityView.findViewById(R.id.region_WC);
		//省改变
		province_WC.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Test.showLog("=======onChanged===========================");
				p = (String) provinceAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(p, provinceAdapter);
				ArrayList<String> c_list = allCity.cs.get(p);
				//市改变
				if(arrCitys.size()>0){
					arrCitys.clear();
				}
				arrCitys.addAll(c_list);
				// If scrolling cleared c to "", index 0 is used without searching. For example,
				// scrolling to a new province selects its first city.
				int cindex=0;
				if(!c.equals("")){
					cindex=getCindex(c);
				}
				cityAdapter = new AddressTextAdapter(BoundBankActivity.this, arrCitys, cindex, maxsize, minsize);
				city_WC.setVisibleItems(5);
				city_WC.setViewAdapter(cityAdapter);
				city_WC.setCurrentItem(cindex);
				// Reading the name back from the list also replaces the "市辖区" that getCindex
				// writes on a miss. So c always names a real entry.
				c = arrCitys.get(cindex);
				Test.showLog("pcr2==="+p+"==="+c+"===="+r);
				// The region table is keyed by "province-city", for example "北京市-市辖区". Both names
				// must match the file exactly.
				Area area = allCity.as.get(p+"-"+c);
				ArrayList<String> r_list = area.namelist;
				//区改变
				if(arrRegions.size()>0){
					arrRegions.clear();
				}
				arrRegions.addAll(r_list);
				int rindex=0;
				if(!r.equals("")){
					rindex=getRindex(r);
				}
				regionAdapter = new AddressTextAdapter(BoundBankActivity.this, arrRegions, rindex, maxsize, minsize);
				region_WC.setVisibleItems(5);
				region_WC.setViewAdapter(regionAdapter);
				region_WC.setCurrentItem(rindex);
				r = arrRegions.get(rindex);
				// idlist maps a region name to its area id. This keeps areid in step with the
				// region the wheel shows.
				areid = area.idlist.get(r);
				Test.showLog("pcr3==="+p+"==="+c+"===="+r);
			}
		});
		// Clearing c and r when a province scroll starts makes the change listener reset city and
		// region to their first entries, rather than trying to keep names from the old province.
		// When scrolling ends, the font sizes are reapplied to the settled item.
		province_WC.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				c="";
				r="";
				Test.showLog("=======滚动===========================");
			}
			public void onScrollingFinished(WheelView wheel) {
				Test.showLog("=======滚动tingzhi=================");
				String currentText = (String) provinceAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, provinceAdapter);
			}
		});
		// City change rebuilds only the region wheel. The province and p stay as they are.
		city_WC.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				c = (String) cityAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(c, cityAdapter);
				Area area = allCity.as.get(p+"-"+c);
				ArrayList<String> r_list = area.namelist;
				//区改变
				if(arrRegions.size()>0){
					arrRegions.clear();
				}
				arrRegions.addAll(r_list);
				int rindex=0;
				if(!r.equals("")){
					rindex=getRindex(r);
				}
				regionAdapter = new AddressTextAdapter(BoundBankActivity.this, arrRegions, rindex, maxsize, minsize);
				region_WC.setVisibleItems(5);
				region_WC.setViewAdapter(regionAdapter);
				region_WC.setCurrentItem(rindex);
				r = arrRegions.get(rindex);
				areid = area.idlist.get(r);
				Test.showLog("pcr9==="+p+"==="+c+"===="+r);
			}
		});
		// Only r is cleared here, so a new city starts at its first region while the province is
		// untouched.
		city_WC.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				r="";
			}
			public void onScrollingFinished(WheelView wheel) {
				String currentText = (String) cityAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, cityAdapter);
			}
		});
		// Region change keeps the same list and only updates r and the matching areid.
		region_WC.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				r = (String) regionAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(r, regionAdapter);
				Area area = allCity.as.get(p+"-"+c);
				areid = area.idlist.get(r);
			}
		});
		region_WC.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				
			}
			public void onScrollingFinished(WheelView wheel) {
				String currentText = (String) regionAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, regionAdapter);
			}
		});
		center.setText("绑定银行卡");
		// Edit mode. The card number cannot be changed. The branch, bank id and area come from the
		// bound card, so PCR() preselects that province, city and region when the picker opens.
		if(bankBean!=null){
			center.setText("修改银行卡");
			right.setText("删除");
			right.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					isdPopWindow.show();
				}
			});
			number_ET.setText(bankBean.number);
			number_ET.setEnabled(false);
			bankname_TV.setText(bankBean.bankName);
			p = bankBean.area.provinceName;
			c = bankBean.area.cityName;
			r = bankBean.area.countyName;
			address_TV.setText(p+c+r);
			zhihang_ET.setText(bankBean.openingName);
			areid = bankBean.area.id;
			bankId = bankBean.bank.id;
		}
		// Starts the load chain: identity, then area version, then area data.
		query();
		
	}
	/**
	 * Anchored to the window bottom through the left view. Any exception from showing or
	 * dismissing the popup is ignored.
	 */
	public void show(){
		try{
		popupWindow.showAtLocation(left, Gravity.BOTTOM, 0, 0);
		}catch(Exception e){}
	}
	public void dismiss(){
		try{
		popupWindow.dismiss();
		}catch(Exception e){}
	}
	/**
	 * Posts the card id with the user id and token through business(). sc "200" sends what 5,
	 * which closes the screen with RESULT_OK; any other code sends -1 with the General result. A
	 * logged-out user is sent to LoginActivity with type "0" instead.
	 */
	private void delBankCard(final String bankId){
		if(Login.isLogin(this)){
			business(true, new ApiRequest() {
				
				@Override
				public GsonRequest Sendrequest(HashMap<String, String> params) {
					General general = new General();
					GsonRequest req = new GsonRequest(Request.Method.POST,
							ConstantValue.APP_URI + "/account/delBankCard.action",
							new Response.Listener<GsonCall>() {

								@Override
								public void onResponse(GsonCall gsonCall) {
									if(handler!=null){
										General result = (General) gsonCall;
										if (result.sc.equals("200")) {
											Message message = handler.obtainMessage(5);
											message.obj = result;
											handler.sendMessage(message);
										} else {
											Message message = handler.obtainMessage(-1);
											message.obj = result;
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
			}, getparamMsg(bankId,Login.getLoginUser(this).getUserId(), Login.getLoginUser(this).getToken()));
		}else{
			isPulling=false;
			Intent i = new Intent(this, LoginActivity.class);
			i.putExtra("type", "0");
			startActivityWithAnim(i);
			loadingWindow.dismiss();
		}
	}
	/**
	 * Builds the JSON by string concatenation and then parses and re-serializes it with
	 * JSONObject. If parsing throws a JSONException, the stack trace is printed and "" is
	 * returned.
	 */
	private String getparamMsg(String id,String userId,String token) {
		//请求参数拼凑
				String msg = "{\"id\":\"" + id + "\",\"userId\":\"" + userId + "\",\"token\":\"" + token + "\"}";
				String str = "";
				try {
					JSONObject param = new JSONObject(msg);
					str = param.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return str;

	}
	private String getparamMsg(String money,String id,String userId,String token) {
		//请求参数拼凑
				String msg = "{\"money\":\"" + money + "\",\"id\":\"" + id + "\",\"userId\":\"" + userId + "\",\"token\":\"" + token + "\"}";
				String str = "";
				try {
					JSONObject param = new JSONObject(msg);
					str = param.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return str;

	}
	/**
	 * 获取服务器地区数据版本
	 */
	private void areaVersion(){
		isPulling=true;
		if(Login.isLogin(this)){
			AreaVersion av=new AreaVersion();
			final GsonRequest req=new GsonRequest(Method.POST,ConstantValue.APP_URI + "/server/areaVersion.action" , new Listener<GsonCall>() {

				@Override
				public void onResponse(GsonCall gsonCall) {
					if(handler!=null){
						AreaVersion result = (AreaVersion)gsonCall;
						if(result.general.sc.equals("200")){
							Message message = handler.obtainMessage(1);
							message.obj=result.version;
							handler.sendMessage(message);
						}else{
							Message message = handler.obtainMessage(-1);
							message.obj = result.general;
							handler.sendMessage(message);
						}
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					getErrMsg(error);
				}
			}, av, null);
			req.setRetryPolicy(GsonRequest.getDefaultRetryPolicy());
			SXApplication.getInstance().addToRequestQueue(req);
		}else{
			isPulling=false;
			Intent i=new Intent(this,LoginActivity.class);
			i.putExtra("type", "0");
			startActivityWithAnim(i);
			loadingWindow.dismiss();
		}
	}
	/**
	 * Asks for the user's verified identity. Success sends what 0, which fills the name and ID
	 * fields and continues with areaVersion().
	 */
	private void query(){
		isPulling=true;
		if(Login.isLogin(this)){
			business(true, new ApiRequest() {
				
				@Override
				public GsonRequest Sendrequest(HashMap<String, String> params) {
					QueryCard queryCard = new QueryCard();
					GsonRequest req = new GsonRequest(Request.Method.POST,
							ConstantValue.APP_URI + "/safeCertified/idcard.action",
							new Response.Listener<GsonCall>() {

								@Override
								public void onResponse(GsonCall gsonCall) {
									if(handler!=null){
										QueryCard result = (QueryCard) gsonCall;
										if (result.general.sc.equals("200")) {
											Message message = handler.obtainMessage(0);
											message.obj = result;
											handler.sendMessage(message);
										} else {
											Message message = handler.obtainMessage(-1);
											message.obj = result.general;
											handler.sendMessage(message);
										}
									}
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									getErrMsg(error);
								}
							}, queryCard, params);
					return req;
				}
			}, getparamMsg1(Login.getLoginUser(this).getUserId(), Login.getLoginUser(this).getToken()));
		}else{
			isPulling=false;
			Intent i = new Intent(this, LoginActivity.class);
			i.putExtra("type", "0");
			startActivityWithAnim(i);
			loadingWindow.dismiss();
		}
	}
	/**
	 * Same concatenate-then-parse scheme as getparamMsg, with only the user id and token.
	 */
	private String getparamMsg1(String userId,String token) {
		//请求参数拼凑
				String msg = "{\"userId\":\"" + userId + "\",\"token\":\"" + token + "\"}";
				String str = "";
				try {
					JSONObject param = new JSONObject(msg);
					str = param.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return str;

	}
	/**
	 * 服务器地址json
	 */
	private void areaList(){
		isPulling=true;
		if(Login.isLogin(this)){
			StringRequest req=new StringRequest(ConstantValue.APP_URI + "/server/areaList.action" , new Listener<String>() {
				
				@Override
				public void onResponse(String result) {
					if(handler!=null){
						if(!FileMangerHelper.isInitialized(BoundBankActivity.this)){
							FileMangerHelper.Initialize();
						}
						FileMangerHelper.saveJsonFile(result,newareversion);
						Message message = handler.obtainMessage(2);
						handler.sendMessage(message);
					}
				}
			}, new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					getErrMsg(error);
				}
			});
			req.setRetryPolicy(GsonRequest.getDefaultRetryPolicy());
			SXApplication.getInstance().addToRequestQueue(req);
		}else{
			isPulling=false;
			Intent i = new Intent(this, LoginActivity.class);
			i.putExtra("type", "0");
			startActivityWithAnim(i);
			loadingWindow.dismiss();
		}
	}
	/**
	 * 开户行银行卡处理
	 */
	private void opBankCard(){
		isPulling=true;
		if(Login.isLogin(this)){
			business(true, new ApiRequest() {
				
				@Override
				public GsonRequest Sendrequest(HashMap<String, String> params) {
					General general = new General();
					final GsonRequest req=new GsonRequest(Method.POST,ConstantValue.APP_URI + "/account/opBankCard.action" ,

							new Listener<GsonCall>() {
								
								@Override
								public void onResponse(GsonCall gsonCall) {
									if(handler!=null){
										General result = (General) gsonCall;
										if (result.sc.equals("200")) {
											Message message = handler.obtainMessage(3);
											message.obj = result;
											handler.sendMessage(message);
										} else {
											Message message = handler.obtainMessage(-1);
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
			}, getparamMsg2(bankId, areid, zhihang_ET.getText().toString().trim(), number_ET.getText().toString().trim(), bankBean!=null?bankBean.id:null, Login.getLoginUser(this).getUserId(), Login.getLoginUser(this).getToken()));
		}else{
			isPulling=false;
			Intent i = new Intent(this, LoginActivity.class);
			i.putExtra("type", "0");
			startActivityWithAnim(i);
			loadingWindow.dismiss();
		}
	}
	/**
	 * Unlike the other builders, this one uses JSONObject.put, so values need no escaping.
	 * String.valueOf turns a null argument into the text "null", while a null id is left out
	 * altogether.
	 */
	private String getparamMsg2(String bankId,String areaId,String openingName,String number,String id,String userId,String token) {
		//请求参数拼凑，id为空时不传
				String str = "";
				try {
					JSONObject param = new JSONObject();
					param.put("bankId", String.valueOf(bankId));
					param.put("areaId", String.valueOf(areaId));
					param.put("openingName", String.valueOf(openingName));
					param.put("number", String.valueOf(number));
					if(id!=null){
						param.put("id", id);
					}
					param.put("userId", String.valueOf(userId));
					param.put("token", String.valueOf(token));
					str = param.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return str;

	}
	private void addBankCard(){
		isPulling=true;
		if(Login.isLogin(this)){
			business(true, new ApiRequest() {
				
				@Override
				public GsonRequest Sendrequest(HashMap<String, String> params) {
					CheckBound checkBound=new CheckBound();
					final GsonRequest req=new GsonRequest(Method.POST,ConstantValue.APP_URI + "/account/addBankCard.action" ,

							new Listener<GsonCall>() {
								
								@Override
								public void onResponse(GsonCall gsonCall) {
									if(handler!=null){ 
										CheckBound result = (CheckBound)gsonCall;
										if(result.general.sc.equals("200")){
											Message message = handler.obtainMessage(4);
											message.obj = result;
											handler.sendMessage(message);
										}else{
											Message message = handler.obtainMessage(-1);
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
							}, checkBound, params);
					return req;
				}
			}, getparamMsg2(Login.getLoginUser(this).getUserId(),Login.getLoginUser(this).getToken()));
		}else{
			isPulling=false;
			Intent i = new Intent(this, LoginActivity.class);
			i.putExtra("type", "0");
			startActivityWithAnim(i);
			loadingWindow.dismiss();
		}
	}
	private String getparamMsg2(String userId,String token) {
		//请求参数拼凑
				String msg = "{\"userId\":\"" + userId + "\",\"token\":\"" + token + "\"}";
				String str = "";
				try {
					JSONObject param = new JSONObject(msg);
					str = param.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return str;

	}
	/**
	 * onCreate starts query() without showing the loading window. The first time the window gains
	 * focus while that chain is still running, the window is shown here, once.
	 */
	boolean isFirst = true;
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && isFirst && isPulling) {
			isFirst = false;
			loadingWindow.show();
		}
	}
	@Override
	void initHandler() {
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -1:
					isPulling=false;
					mreflushSV.onRefreshComplete();
					loadingWindow.dismiss();
					General g = (General) msg.obj;
					// sc "1" opens the login screen. Any other code shows the server's message.
					if(g.sc.equals("1")){
						Intent i = new Intent(BoundBankActivity.this, LoginActivity.class);
						i.putExtra("type", "0");
						startActivityWithAnim(i);
					}else{
						MsgUtil.showToast(BoundBankActivity.this, g.mes);
					}
					break;
				case 0:
					queryCard = (QueryCard) msg.obj;
					username_ET.setText(queryCard.name);
					card_ET.setText(queryCard.idCard);
					username_ET.setEnabled(false);
					card_ET.setEnabled(false);
					areaVersion();//得到服务器上地区数据版本
					break;
				case 1://版本号处理
					newareversion=Integer.parseInt((String)msg.obj);
					// For example, local version 3 and server version 5 trigger a download. Equal
					// versions skip straight to parsing the cached file (what 2).
					if(oldareversion<newareversion){//需要更新本地数据
						areaList();
					}else{
						Message message = handler.obtainMessage(2);
						handler.sendMessage(message);
					}
					break;
				case 2://得到json，处理json中地区信息
					// The area JSON is parsed off the main thread by queryFile. Its callInMain
					// step ends the loading state.
					task = new ThreadTask(queryFile);
					task.execute( "");
					break;
				case 3:
					isPulling=false;
					loadingWindow.dismiss();
					setResult(RESULT_OK);
					onBackPressed();
					break;
				case 5:
					isPulling=false;
					loadingWindow.dismiss();
					setResult(RESULT_OK);
					onBackPressed();
					break;
				}
			}
		};
	}
	/**
	 * Wheel adapter over one of the activity's shared lists. Those lists are cleared and refilled
	 * in place, so a new adapter is built after every refill to give the wheel a current item and
	 * fresh view set.
	 */
	private class AddressTextAdapter extends AbstractWheelTextAdapter {
		ArrayList<String> list;

		protected AddressTextAdapter(Context context, ArrayList<String> list, int currentItem,
				int maxsize, int minsize) {
			super(context, R.layout.item_birth_year, 0, currentItem, maxsize, minsize);
			this.list = list;
			setItemTextResource(R.id.tempValue);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return list.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Concatenating "" turns the list entry into a CharSequence, producing "null" for a
			// null entry.
			return list.get(index) + "";
		}
	}	
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onPageStart("BoundBankActivity");
		MobclickAgent.onResume(this);
		// SXApplication.isResume asks for one reload when the screen comes back. The flag is
		// cleared before query() runs so the reload happens only once.
		if(SXApplication.isResume){
			loadingWindow.show();
			SXApplication.isResume=false;
			query();
		}
	}
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("BoundBankActivity");
		MobclickAgent.onPause(this);
	}
	/**
	 * Checks in order bank, area, then branch name, and stops at the first failure with a toast.
	 */
	private boolean check(){
		if(StringUtil.isEmpty(bankId)){
			MsgUtil.showToast(this, "您未选择银行");
			return false;
		}
		if(StringUtil.isEmpty(areid)){
			MsgUtil.showToast(this, "请选择开户行所在地");
			return false;
		}
		if(StringUtil.isEmpty(zhihang_ET)){
			MsgUtil.showToast(this, "请输入开户行支行");
			return false;
		}
		return true;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selbank_RL:
			// Request code 0 is matched in onActivityResult to read the chosen bank.
			startActivityForResult(BankNameListActivity.class, 0);
			break;
		case R.id.address_RL:
			if(allCity!=null){
				// Snapshot taken before PCR(), because PCR may replace names it cannot find.
				// Closing without 确定 then restores what the address row showed.
				pcra = new String[]{p, c, r, areid};
				PCR();
				show();
			}else{
				loadingWindow.show();
				query();
			}
			break;
		case R.id.save_BT:
			if(check()){
				loadingWindow.show();
				opBankCard();
			}
			break;
		// Cancel only closes the popup; the dismiss listener restores p, c, r and areid.
		case R.id.cancel_TV:
			dismiss();
			break;
		case R.id.sure_TV:
			// The snapshot is updated before dismiss(), so the dismiss listener writes back the
			// confirmed values rather than the old ones.
			pcra = new String[]{p, c, r, areid};
			dismiss();
			address_TV.setText(p+c+r);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The worker thread reads the saved area file into a new AllCity. If reading throws an
	 * IOException, the object is returned without fromString having been applied. callInMain runs
	 * on the main thread, clears the loading state and publishes the result in allCity.
	 */
	RequestCallBack queryFile = new RequestCallBack(){
		
		@Override
		public Object callInThread(Object... params) {
			if(FileMangerHelper.isInitialized(BoundBankActivity.this) == false) {
				FileMangerHelper.Initialize();
			}
			GsonCall allCity = new AllCity();
			String serial;
			try {
				serial = FileMangerHelper.getFromFile(BoundBankActivity.this.openFileInput(FileMangerHelper.FILE_NAME));
				if(serial != null) {
					allCity.fromString(serial);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return allCity;
		}
		
		@Override
		public void callInMain(Object obj) {
			isPulling=false;
			mreflushSV.onRefreshComplete();
			loadingWindow.dismiss();
			allCity=(AllCity)obj;
		}
	};
	/**
	 * 处理省市区滚轮
	 */
	public void PCR(){
		Test.showLog("pcr0==="+p+"==="+c+"===="+r);
		//省改变
		if(arrProvinces.size()<=0){
			arrProvinces.addAll(allCity.ps);
		}
		int pindex=getPindex(p);
		provinceAdapter = new AddressTextAdapter(BoundBankActivity.this, arrProvinces, pindex, maxsize, minsize);
		province_WC.setVisibleItems(5);
		province_WC.setViewAdapter(provinceAdapter);
		province_WC.setCurrentItem(pindex);
		// Using allCity.ps at pindex matches p, because arrProvinces is a copy of ps and getPindex
		// resets p to entry 0 on a miss.
		ArrayList<String> c_list = allCity.cs.get(allCity.ps.get(pindex));
			//市改变
			if(arrCitys.size()>0){
				arrCitys.clear();
			}
			arrCitys.addAll(c_list);
			int cindex=0;
			if(!c.equals("")){
				cindex=getCindex(c);
			}
			cityAdapter = new AddressTextAdapter(BoundBankActivity.this, arrCitys, cindex, maxsize, minsize);
			city_WC.setVisibleItems(5);
			city_WC.setViewAdapter(cityAdapter);
			city_WC.setCurrentItem(cindex);
			c = arrCitys.get(cindex);
			Test.showLog("pcr2==="+p+"==="+c+"===="+r);
			Area area = allCity.as.get(p+"-"+c);
			ArrayList<String> r_list = area.namelist;
			//区改变
			if(arrRegions.size()>0){
				arrRegions.clear();
			}
			arrRegions.addAll(r_list);
			int rindex=0;
			if(r.equals("")==false){
				rindex=getRindex(r);
			}
			regionAdapter = new AddressTextAdapter(BoundBankActivity.this, arrRegions, rindex, maxsize, minsize);
			region_WC.setVisibleItems(5);
			region_WC.setViewAdapter(regionAdapter);
			region_WC.setCurrentItem(rindex);
			r = arrRegions.get(rindex);
			areid = area.idlist.get(r);
			Test.showLog("pcr3==="+p+"==="+c+"===="+r);
	}
	/**
	 * Linear search by exact name. On a miss, p is reset to the first province and 0 is returned,
	 * so the caller always gets a valid index and lookup key for a non-empty list.
	 */
	public int getPindex(String pname){
		boolean isexist = false;
		int size = arrProvinces.size();
		int i = 0;
		int cityIndex = 0;
		for(i = 0; i < size; i++){
			if(pname.equals(arrProvinces.get(i))){
				isexist = true;
				break;
			}else{
				cityIndex++;
			}
		}
		if(isexist){
			return cityIndex;
		}else{
			p = arrProvinces.get(0);
			return 0;
		}

	}
	/**
	 * Same exact-name search as getPindex. On a miss it writes "市辖区" into c and returns 0, and
	 * every caller then overwrites c with the entry at that index.
	 */
	public int getCindex(String cname){
		boolean isexist = false;
		int size = arrCitys.size();
		int i = 0;
		int cityIndex = 0;
		for(i = 0; i < size; i++){
			if(cname.equals(arrCitys.get(i))){
				isexist = true;
				break;
			}else{
				cityIndex++;
			}
		}
		if(isexist){
			return cityIndex;
		}else{
			c = "市辖区";
			return 0;
		}

	}
	/**
	 * Same search over the region list. On a miss it writes "东城区" into r and returns 0, and the
	 * callers then replace r with the region at index 0.
	 */
	public int getRindex(String rname){
		boolean isexist = false;
		int size = arrRegions.size();
		int i = 0;
		int cityIndex = 0;
		for(i = 0; i < size; i++){
			if(rname.equals(arrRegions.get(i))){
				isexist = true;
				break;
			}else{
				cityIndex++;
			}
		}
		if(isexist){
			return cityIndex;
		}else{
			r = "东城区";
			return 0;
		}

	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result of BankNameListActivity. The chosen BankItem supplies the bankId sent on save and
		// the name shown.
		if(requestCode==0&&resultCode==RESULT_OK){
			BankItem bean = (BankItem) data.getSerializableExtra("bankItem");
			bankId = bean.id;
			bankname_TV.setText(bean.name);
		}
	}
	//选中的设置大字体
	public void setTextviewSize(String curriteItemText, AddressTextAdapter adapter){
		ArrayList<View> arrayList = adapter.getTextViews();
		int size = arrayList.size();
		for(int i=0;i<size;i++){
			TextView textvew = (TextView) arrayList.get(i);
			String currentText = textvew.getText().toString();
			if(curriteItemText.equals(currentText)){
				textvew.setTextSize(maxsize);
			}else{
				textvew.setTextSize(minsize);
			}
		}
	}
	public void setTextviewSize(int i,AddressTextAdapter adapter){
		ArrayList<View> arrayList = adapter.getTextViews();
		TextView textvew = (TextView) arrayList.get(i);
		textvew.setTextSize(maxsize);
	}
}
