/*
 * Shows the detail page for one product type and lets a logged-in user invest in it. The screen
 * loads the type's purchase terms from a detail request into a pop-up list. Picking a term stores
 * its rate, period, id and minimum amount. Typing an amount then recomputes the expected return as
 * amount × yearly rate × months ÷ 12. The invest button checks the input, asks for confirmation
 * and posts the order. Both network replies reach the UI only through the shared handler: 0 means
 * details loaded, 1 means the investment succeeded, and -1 means any non-"200" reply.
 */
package com.lorretro.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorretro.app.adapter.QiquanSelectAdapter;
import com.lorretro.app.bean.General;
import com.lorretro.app.bean.ShanxingbaoDetail;
import com.lorretro.app.network.ApiRequest;
import com.lorretro.app.network.GsonCall;
import com.lorretro.app.network.GsonRequest;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Login;
import com.lorretro.app.util.MsgUtil;
import com.lorretro.app.util.StringUtil;
import com.lorretro.app.widget.CommonPopWindow;
import com.lorretro.app.widget.ElasticScrollView;
import com.lorretro.app.widget.ListViewWindow;
import com.lorretro.app.widget.LoadingWindow;
import com.lorretro.app.widget.SXApplication;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪信宝详情
 */
public class DetailShanxingbaoActivity extends BaseActivity
{
	private LinearLayout status_bar, content_LL;
	private ImageView left;
	private TextView title_TV, center, right;
	private EditText amount_ET;
	private TextView rate_TV, // 年利率
			shouyi_TV, // 收益
			loanPeriod_TV; // 期数
	/**
	 * These stay null until a term is picked from the list; the amount watcher multiplies by rate
	 * and loanPeriod, so it only runs its calculation once the term text is filled.
	 */
	private BigDecimal rate, // 年利率
			loanPeriod, // 期数
			amount;// 投资金额

	private CommonPopWindow investWindow;

	private ElasticScrollView mreflushSV;
	private LoadingWindow loadingWindow;
	private String detailId;
	private Button detail_BTN;
	private TextView issueNum_TV, creditNumber_TV, price_TV, bidType_TV,
			holdPrice_TV, repaymentWay_TV, dsbx_TV, balance_TV,
			mode_TV,name_TV,amount_TV;
	private ListViewWindow listvieWindow;
	/**
	 * The term chosen in the pop-up list, read again by the amount watcher to refill the title,
	 * period and mode views.
	 */
	ShanxingbaoDetail.ShanxingbaoDetailBean bean;
	private ArrayList<ShanxingbaoDetail.ShanxingbaoDetailBean> list;
	private QiquanSelectAdapter adapter;
	private ListView listView;
	private TextView str_TV;
	private String typeId;
	/**
	 * Minimum purchase amount, compared as a float in check1. It starts at "100" to match the hint
	 * set on refresh, and each selected term replaces it with that term's own floor.
	 */
	private String investFloor="100";
	/**
	 * Ensures the loading window is shown on first focus only, not on every later focus gain.
	 */
	boolean isFirst = true;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detailtrad);
		mreflushSV = (ElasticScrollView) findViewById(R.id.mreflushSV);
		SXApplication.getInstance().addActivity(this);
		View content_view = LayoutInflater
				.from(this)
				.inflate(
						R.layout.activity_detailshanxingbao_content, null);
		loadingWindow = new LoadingWindow(this, mreflushSV);

		// The detail content is inflated separately and hosted inside the elastic scroll view, so
		// pull-to-refresh wraps the whole page.
		mreflushSV.addChild(content_view);
		mreflushSV
				.setonRefreshListener(new ElasticScrollView.OnRefreshListener()
				{

					@Override
					public void onRefresh()
					{
						// A new refresh is started only when no request is pending; otherwise the
						// pull animation is just closed so requests don't stack.
						if (!isPulling)
						{
							loadingWindow.show();
							sxbaoDetails(true);
						} else
						{
							mreflushSV.onRefreshComplete();
						}
					}
				});
		status_bar = (LinearLayout) findViewById(R.id.status_bar);
		if (iskitkat)
		{
			status_bar.setVisibility(View.VISIBLE);
		}

		left = (ImageView) findViewById(R.id.left);
		right = (TextView) findViewById(R.id.right);
		center = (TextView) findViewById(R.id.center);
		center.setText("标的详情");
		left.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				DetailShanxingbaoActivity.this.onBackPressed();
			}
		});
		loanPeriod_TV = (TextView) findViewById(R.id.loanPeriod_TV);
		rate_TV = (TextView) findViewById(R.id.rate_TV);
		shouyi_TV = (TextView) findViewById(R.id.shouyi_TV);
		content_LL = (LinearLayout) findViewById(R.id.content_LL);
		name_TV=(TextView) findViewById(R.id.name_TV);
		amount_TV=(TextView) findViewById(R.id.amount_TV);
		mode_TV=(TextView) findViewById(R.id.mode_TV);
		balance_TV = (TextView) findViewById(R.id.balance_TV);
		// The "id" extra is the type id sent with every detail request.
		typeId = getIntent().getStringExtra("id");
		listvieWindow= new ListViewWindow(this, left, "请选择购买期限");
		list = new ArrayList<ShanxingbaoDetail.ShanxingbaoDetailBean>();
		listView=listvieWindow.getContent_LV();
		adapter=new QiquanSelectAdapter(this, list);
		listView.setAdapter(adapter);
		// This listener and the amount watcher use amount_ET and str_TV, which are assigned
		// further down; this works because the listeners fire only after onCreate has returned.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				bean=list.get(position);
				// Rate and period are parsed from the bean's strings into BigDecimal so the return
				// is computed without float rounding.
				rate = new BigDecimal(bean.getRate());
				loanPeriod = new BigDecimal(bean.getLoanPeriod());
				detailId=bean.getId();
				investFloor=bean.getInvestFloor();
				amount_ET.setHint("请输入购买金额,"+bean.getInvestFloor()+"元起");
				str_TV.setText(bean.getStrs());
				listvieWindow.dismiss();
				// If an amount was already typed, the summary is recomputed at once for the new
				// term; otherwise only the hint and term text change.
				if (!StringUtil.isEmpty(amount_ET))
				{
					if (content_LL.getVisibility() == View.GONE)
					{
						content_LL.setVisibility(View.VISIBLE);
					}
					amount = new BigDecimal(amount_ET.getText().toString()
							.trim());
					// The yearly rate arrives as a fraction and is shown as a percentage rounded
					// half-up, e.g. 0.085 becomes "8.50%".
					rate_TV.setText(rate.multiply(new BigDecimal(100))
							.setScale(2, BigDecimal.ROUND_HALF_UP).toString()
							+ "%");
					// Expected return: amount × rate × months ÷ 12, rounded half-up to 2 places.
					// For example, 10000 × 0.085 × 6 = 5100, and 5100 ÷ 12 = 425.00, shown as
					// "￥425.00".
					shouyi_TV.setText("￥"
							+amount
									.multiply(rate).multiply(loanPeriod).divide(new BigDecimal(12), 2,BigDecimal.ROUND_HALF_UP));
					str_TV.setText(bean.getStrs());
					loanPeriod_TV.setText(bean.getLoanPeriod() + "个月");
					name_TV.setText(bean.getTitle());
					amount_TV.setText(""+amount+"元");
					mode_TV.setText(bean.getMode());
				}
				
			}
		});
		amount_ET = (EditText) findViewById(R.id.amount_ET);
		str_TV=(TextView) findViewById(R.id.str_ET);
		str_TV.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				listvieWindow.show();
			}
		});
		amount_ET.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				// Recalculates on every keystroke. A non-empty term text stands for a selected
				// term, because rate, loanPeriod and bean are only set on selection.
				if (!StringUtil.isEmpty(amount_ET.getText().toString()))
				{
					if (!StringUtil.isEmpty(str_TV.getText().toString()))
					{
						amount = new BigDecimal(amount_ET.getText().toString()
								.trim());
						amount_TV.setText(""+amount+"元");
						// The divide already fixes the scale at 2 with half-up rounding, so the
						// trailing setScale(2) keeps the value unchanged.
						shouyi_TV.setText("￥" +amount.multiply(rate).multiply(loanPeriod)
								.divide(new BigDecimal(12), 2,BigDecimal.ROUND_HALF_UP).setScale(2));
						if (content_LL.getVisibility() == View.GONE)
						{
							content_LL.setVisibility(View.VISIBLE);
						}
						loanPeriod_TV.setText(bean.getLoanPeriod()
								+ "个月");
						name_TV.setText(bean.getTitle());
						mode_TV.setText(bean.getMode());
						rate_TV.setText(rate.multiply(new BigDecimal(100))
								.setScale(2, BigDecimal.ROUND_HALF_UP).toString()
								+ "%");
					}
				} else
				{
					// Clearing the amount resets only the return and amount figures; the summary
					// block stays visible with the previous term's details.
					shouyi_TV.setText("￥0.00");
					amount_TV.setText("0元");
				}

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
		detail_BTN = (Button) findViewById(R.id.detail_BTN);
		detail_BTN.setText("立即投资");
		detail_BTN.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (Login.isLogin(DetailShanxingbaoActivity.this))
				{
					// With no terms loaded, the tap does nothing, because there is nothing to
					// invest in.
					if(list.size()<=0)
					{
						
					}else
					{
						if(check1())
					{
						// The confirmation text reuses the displayed title and amount, so it
						// matches what the user sees in the summary.
						investWindow = new CommonPopWindow(
								DetailShanxingbaoActivity.this, left, false,
								"您是否确认投资("+name_TV.getText().toString().trim()+"),投资金额为￥"
										+ amount_TV.getText().toString().trim());
						investWindow.setBtn1(1);
						investWindow
								.setSureClickLinstener1(new View.OnClickListener()
								{

									@Override
									public void onClick(View v)
									{
										investWindow.dismiss();
									}
								});
						investWindow
								.setSureClickLinstener2(new View.OnClickListener()
								{

									@Override
									public void onClick(View v)
									{
										// The request is sent only after the second confirm
										// button. Its reply arrives as message 1 or -1 in the
										// handler, which closes the loading window.
										investWindow.dismiss();
										loadingWindow.show();
										invest();
									}
								});
						investWindow.show();
					}
					}
				} else
				{
					// A user who is not logged in is sent to login and this screen is finished, so
					// returning means reopening the detail page.
					Intent i = new Intent(DetailShanxingbaoActivity.this,
							LoginActivity.class);
					i.putExtra("type", "0");
					startActivityWithAnim(i);
					finish();
				}

			}
		});
		sxbaoDetails(false);
	}

	/**
	 * Posts the order with the typed amount, the selected term's id and the logged-in user's id
	 * and token. A "200" status becomes handler message 1 carrying the General result; any other
	 * status becomes message -1.
	 */
	private void invest()
	{
		ApiRequest Sendrequest = new ApiRequest()
		{

			@Override
			public GsonRequest Sendrequest(HashMap<String, String> params)
			{
				General general = new General();
				GsonRequest req = new GsonRequest(Request.Method.POST,
						ConstantValue.APP_URI + "/financing/sxbaoInvest.action",
						new Response.Listener<GsonCall>()
						{

							@Override
							public void onResponse(GsonCall gsonCall)
							{
								// The handler null check skips replies that arrive when no handler
								// exists.
								if (handler != null)
								{
									General result = (General) gsonCall;
									if (result.sc.equals("200"))
									{
										Message message = handler
												.obtainMessage(1);
										message.obj = result;
										handler.sendMessage(message);
									} else
									{
										Message message = handler
												.obtainMessage(-1);
										message.obj = result;
										handler.sendMessage(message);
									}
								}
							}
						}, new Response.ErrorListener()
						{

							@Override
							public void onErrorResponse(VolleyError error)
							{
								getErrMsg(error);
							}
						}, general, params);
				return req;
			}
		};
		business(true, Sendrequest,
				getparamMsg(amount_ET.getText()
						.toString().trim(),
						detailId,
						Login.getLoginUser(DetailShanxingbaoActivity.this)
								.getUserId(), Login
								.getLoginUser(DetailShanxingbaoActivity.this)
								.getToken()));
	}

	/**
	 * Builds the request body by string concatenation, then re-serialises it through JSONObject.
	 * If parsing throws, the exception is printed and the initially empty string is returned.
	 */
	private String getparamMsg(String money, String id, String userId, String token)
	{
		String msg = "{\"money\":\"" + money + "\","
				+ "\"id\":\"" + id + "\","
				+ "\"userId\":\"" + userId + "\","
				+ "\"token\":\"" + token + "\"}";
		String str = "";
		try
		{
			str = new JSONObject(msg).toString();
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return str;
	}

	private boolean check()
	{
		if (StringUtil.isEmpty(amount_ET))
		{
			return false;
		} else
		{
			return true;
		}
		
	}
	
	/**
	 * Checks run in a fixed order and only the first failure is toasted. With the default floor
	 * "100", an amount of "50" fails the second check even if no term is chosen yet.
	 */
	private boolean check1()
	{
		if (StringUtil.isEmpty(amount_ET))
		{
			MsgUtil.showToast(DetailShanxingbaoActivity.this, "购买金额不能为空！");
		} else if(Float.parseFloat(amount_ET.getText().toString().trim())<Float.parseFloat(investFloor))
		{
			MsgUtil.showToast(DetailShanxingbaoActivity.this, "您的购买金额小于最低购买金额");
		}
		else if(StringUtil.isEmpty(str_TV.getText().toString()))
		{
			MsgUtil.showToast(DetailShanxingbaoActivity.this, "购买期限不能为空");
		}
		else
		{
			return true;
		}
		return false;
		
	}

	/**
	 * Loads the purchase terms and sale status for typeId. A refresh first empties the inputs,
	 * hides the summary and clears the list, because the handler appends the reply's list instead
	 * of replacing it.
	 */
	private void sxbaoDetails(boolean isReflush)
	{
		if(isReflush)
		{
			amount_ET.setText("");
			str_TV.setText("");
			amount_ET.setHint("请输入购买金额,100元起");
			content_LL.setVisibility(View.GONE);
			list.clear();
			adapter.notifyDataSetChanged();
		}
		ApiRequest Sendrequest = new ApiRequest()
		{

			@Override
			public GsonRequest Sendrequest(HashMap<String, String> params)
			{
				params.put("typeId", typeId);
				// The user id is added only for a logged-in user; anonymous users get the same
				// request without it.
				if (Login.isLogin(DetailShanxingbaoActivity.this))
				{
					params.put("userId", Login
							.getLoginUser(DetailShanxingbaoActivity.this)
							.getUserId());
				}
				ShanxingbaoDetail shanxingbaoDetail = new ShanxingbaoDetail();
				GsonRequest req = new GsonRequest(Request.Method.POST,
						ConstantValue.APP_URI + "/financing/sxbaoDetails.action",
						new Response.Listener<GsonCall>()
						{

							@Override
							public void onResponse(GsonCall gsonCall)
							{
								if (handler != null)
								{
									ShanxingbaoDetail result = (ShanxingbaoDetail) gsonCall;
									// On a failed status only the embedded General is forwarded,
									// since the -1 handler case casts msg.obj to General.
									if (result.general.sc.equals("200"))
									{
										Message message = handler
												.obtainMessage(0);
										message.obj = result;
										handler.sendMessage(message);
									} else
									{
										Message message = handler
												.obtainMessage(-1);
										message.obj = result.general;
										handler.sendMessage(message);
									}
								}
							}
						}, new Response.ErrorListener()
						{

							@Override
							public void onErrorResponse(VolleyError error)
							{
								getErrMsg(error);
							}
						}, shanxingbaoDetail, params);
				return req;
			}
		};
		business(false, Sendrequest, null);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Shows the loading window once, the first time the window gains focus while a request is
		// still pending.
		if (hasFocus && isFirst && isPulling)
		{
			isFirst = false;
			loadingWindow.show();
		}
	}

	@Override
	void initHandler()
	{
		// Each case that ends a request clears isPulling, which lets the pull-to-refresh listener
		// start a new request.
		handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case -1:
					isPulling = false;
					mreflushSV.onRefreshComplete();
					loadingWindow.dismiss();
					General g = (General) msg.obj;
					// Status "1" sends the user to the login screen without finishing this
					// activity; any other failure shows the server's message as a toast.
					if (g.sc.equals("1"))
					{
						Intent i = new Intent(DetailShanxingbaoActivity.this,
								LoginActivity.class);
						i.putExtra("type", "0");
						startActivityWithAnim(i);
					} else
					{
						MsgUtil.showToast(DetailShanxingbaoActivity.this,
								g.mes);
					}
					break;
				case 0:
					ShanxingbaoDetail result = (ShanxingbaoDetail) msg.obj;
					// The remaining balance is shown only when the reply carries a non-empty
					// value; otherwise the label keeps its layout visibility.
					if (result.balance != null&&!result.balance.equals(""))
					{
						balance_TV.setVisibility(View.VISIBLE);
						balance_TV.setText("剩余金额：" + result.balance);
					}
					// Only the exact status "已停售" disables the invest button, greys it out and
					// shows the status as its text.
					if (result.status != null&&result.status.equals("已停售"))
					{
						detail_BTN.setText(result.status);
						detail_BTN.setEnabled(false);
						detail_BTN.setBackgroundResource(R.drawable.gray_btn);
					}
					list.addAll(result.list);
					adapter.notifyDataSetChanged();
					isPulling = false;
					mreflushSV.onRefreshComplete();
					loadingWindow.dismiss();
					break;
				case 1:
					loadingWindow.dismiss();
					isPulling = false;
					// Reuses the investWindow field for the success dialog. Its button opens the
					// creditor list with back_type "0" and does not finish this screen.
					investWindow = new CommonPopWindow(
							DetailShanxingbaoActivity.this, left, false,
							"恭喜您,投标成功!");
					investWindow.setBtn1(0);
					investWindow.setSureClickLinstener2(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							investWindow.dismiss();
							Intent intent = new Intent(
									DetailShanxingbaoActivity.this,
									MainCreditorListActivity.class);
							intent.putExtra("back_type", "0");
							startActivityWithAnim(intent);
						}
					});
					investWindow.show();
					break;
				}
			};
		};
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onPageStart("DetailShanxingbaoActivity");
		MobclickAgent.onResume(this);
		// The application-wide isResume flag is cleared once it has been read. The page therefore
		// reloads once per time the flag is set, not on every resume.
		if (SXApplication.isResume)
		{
			loadingWindow.show();
			SXApplication.isResume = false;
			sxbaoDetails(true);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("DetailShanxingbaoActivity");
		MobclickAgent.onPause(this);
	}


}
