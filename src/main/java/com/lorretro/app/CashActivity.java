/*
 * Runs the withdrawal screen: it fills the card and balance views from a Cash passed in the
 * intent, asks the server for the fee as the user types an amount, lets the user pick a coupon
 * that lowers that fee, and submits the withdrawal after a password prompt. Network replies with
 * code 200 are posted to handler under a message code (0 page data, 1 submit accepted, 2 password
 * status, 3 fee, 4 coupons), and other codes are posted as -1 with the General part. The text
 * watcher, the coupon picker and handler case 3 share the fields in, poundage, current_poundage,
 * dkq2bean and result, so each of them rebuilds the fee and total views from those fields. A
 * submit must pass check() first, and then the cached CheckBound decides whether the password
 * popup or the set-password prompt appears.
 */
package com.lorretro.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorretro.app.adapter.Dkq2Adapter;
import com.lorretro.app.bean.Bank;
import com.lorretro.app.bean.Cash;
import com.lorretro.app.bean.CheckBound;
import com.lorretro.app.bean.Dkq2;
import com.lorretro.app.bean.Dkq2.Dkq2Bean;
import com.lorretro.app.bean.General;
import com.lorretro.app.bean.Poundage;
import com.lorretro.app.network.ApiRequest;
import com.lorretro.app.network.GsonCall;
import com.lorretro.app.network.GsonRequest;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Login;
import com.lorretro.app.util.MsgUtil;
import com.lorretro.app.util.StringUtil;
import com.lorretro.app.util.Test;
import com.lorretro.app.widget.CommonEditPopWindow;
import com.lorretro.app.widget.CommonPopWindow;
import com.lorretro.app.widget.ElasticScrollView;
import com.lorretro.app.widget.ElasticScrollView.OnRefreshListener;
import com.lorretro.app.widget.ListPopWindow;
import com.lorretro.app.widget.ListPopWindow.SelinterListener;
import com.lorretro.app.widget.LoadingWindow;
import com.lorretro.app.widget.SXApplication;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现
 *
 */
public class CashActivity extends BaseActivity implements OnClickListener
{
    //头部布局
    private LinearLayout status_bar;
    private ImageView left;
    private TextView right;
    private TextView center;
    private Button save_BT;
    
    //内容布局
    private ElasticScrollView mreflushSV;
    /**
     * Card and amount views; poundage_TV and total_TV are reset to "0.00" when the amount is
     * empty, not numeric, under 100 or rejected by the server, and yh_TV shows the chosen coupon's
     * amount and opens the coupon list.
     */
    private TextView bankName_TV, number_TV, authName_TV, balance_TV, poundage_TV, total_TV,
            changebank_TV, yh_TV, cashTip_TV;
    private EditText cash_ET;
    private ImageView picUrl_IMG;
    
    /**
     * Adapter over the shared list field, shown inside listPopWindow; list is changed in place and
     * then notifyDataSetChanged is called, so the adapter never needs a new list.
     */
    private Dkq2Adapter dkq2Adapter;
    private ListPopWindow listPopWindow;
    
    private CommonPopWindow isMoneyPwdPopWindow;
    private CommonEditPopWindow editPopWindow;
    /**
     * Current page data: set from the intent in onCreate and replaced by each withdrawIndex reply;
     * its balance bounds the amount in the watcher and in check().
     */
    private Cash result;
    private LoadingWindow loadingWindow;
    /**
     * Password status cached from the addBankCard reply; it stays null until the first submit, and
     * onActivityResult marks it as set after the password screen succeeds.
     */
    private CheckBound checkBound;
    /**
     * Fee the server returned for the amount in; it stays null until the first fee reply, and the
     * coupon button does nothing while it is null.
     */
    private BigDecimal poundage;//手续费
    /**
     * Fee after the chosen coupon, floored at zero: for example, a fee of 3 with a coupon of 5
     * gives 0, and with a coupon of 2 gives 1.
     */
    private BigDecimal current_poundage;//当前手续费
    /**
     * Last numeric amount parsed in onTextChanged; fee replies are compared with its string form
     * so that only the reply for this amount reaches the screen.
     */
    private BigDecimal in;
    
    /**
     * Coupon entries backing dkq2Adapter; getDkList2 empties it before each fetch and handler case
     * 4 fills it, so the popup lists only the latest reply.
     */
    private List<Dkq2Bean> list;
    /**
     * Coupon picked in the list popup, or null; its id is sent as dkid on submit, and it is
     * cleared whenever the page data reloads.
     */
    Dkq2Bean dkq2bean;
    
    //传递参数
    private String bankCardId = "0";
    /**
     * Set by handler case 1 once a withdrawal is accepted; leaving the screen afterwards returns
     * RESULT_OK to the caller.
     */
    private boolean isCash = false;//是否提现成功
    /**
     * Lets onWindowFocusChanged show the loading window only once, on the first focus gain that
     * happens while a request is pending.
     */
    boolean isFirst = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout holds an ElasticScrollView; the real content is inflated separately and added
        // as its child so that the whole page can be pulled to refresh.
        setContentView(R.layout.activity_reflush);
        mreflushSV = (ElasticScrollView) findViewById(R.id.mreflushSV);
        SXApplication.getInstance().addActivity(this);
        
        //初始化内容布局
        View content_view = LayoutInflater.from(this).inflate(R.layout.activity_cash_content, null);
        loadingWindow = new LoadingWindow(this, mreflushSV);
        mreflushSV.addChild(content_view);
        // A pull reloads the page only when no request is pending (isPulling false); otherwise the
        // refresh is ended at once so that the pull spinner is not left showing.
        mreflushSV.setonRefreshListener(new OnRefreshListener()
        {
            
            @Override
            public void onRefresh()
            {
                if (!isPulling)
                {
                    loadingWindow.show();
                    withdrawIndex(bankCardId);
                }
                else
                {
                    mreflushSV.onRefreshComplete();
                }
            }
        });
        
        //初始化头部布局
        status_bar = (LinearLayout) findViewById(R.id.status_bar);
        // On devices flagged by iskitkat the status_bar spacer is made visible; elsewhere it keeps
        // its layout visibility.
        if (iskitkat)
        {
            status_bar.setVisibility(View.VISIBLE);
        }
        left = (ImageView) findViewById(R.id.left);
        right = (TextView) findViewById(R.id.right);
        center = (TextView) findViewById(R.id.center);
        center.setText("提现");
        left.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Same check as onBackPressed; a successful withdrawal makes the header back
                // button return RESULT_OK as well.
                if (isCash)
                {
                    setResult(Activity.RESULT_OK);
                }
                onBackPressed();
            }
        });
        
        save_BT = (Button) findViewById(R.id.save_BT);
        save_BT.setOnClickListener(this);
        
        //初始化设置交易密码弹出框
        isMoneyPwdPopWindow = new CommonPopWindow(this, left, false, "未设置提现密码", "温馨提示");
        isMoneyPwdPopWindow.btn2.setText("去设置");
        isMoneyPwdPopWindow.setBtn1(1);
        isMoneyPwdPopWindow.setSureClickLinstener1(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isMoneyPwdPopWindow.dismiss();
            }
        });
        isMoneyPwdPopWindow.setSureClickLinstener2(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isMoneyPwdPopWindow.dismiss();
                Intent moneyPassStat = new Intent(CashActivity.this,
                        MoneyPassEditActivity.class);
                moneyPassStat.putExtra("moneyPassStat_type", "0");
                startActivityForResult(moneyPassStat, 2);
            }
        });
        
        //初始化输入交易密码弹出框
        editPopWindow = new CommonEditPopWindow(this, left, false);
        editPopWindow.setSureClickLinstener1(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                editPopWindow.dismiss();
            }
        });
        editPopWindow.setSureClickLinstener2(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String pwd = editPopWindow.pwd_ET.getText().toString().trim();
                if (!pwd.equals(""))
                {
                    editPopWindow.dismiss();
                    loadingWindow.show();
                    // The amount is read again from the edit box at submit time, as typed text,
                    // and the popup is closed before the loading window appears.
                    withdrawApply(bankCardId, cash_ET.getText().toString().trim(), pwd);
                }
            }
        });
        
        //初始化主要内容布局
        picUrl_IMG = (ImageView) findViewById(R.id.picUrl_IMG);
        bankName_TV = (TextView) findViewById(R.id.bankName_TV);
        number_TV = (TextView) findViewById(R.id.number_TV);
        authName_TV = (TextView) findViewById(R.id.authName_TV);
        balance_TV = (TextView) findViewById(R.id.balance_TV);
        poundage_TV = (TextView) findViewById(R.id.poundage_TV);
        total_TV = (TextView) findViewById(R.id.total_TV);
        changebank_TV = (TextView) findViewById(R.id.changebank_TV);
        cashTip_TV = (TextView) findViewById(R.id.cashTip_TV);
        cashTip_TV.setOnClickListener(this);
        yh_TV = (TextView) findViewById(R.id.yh_TV);
        yh_TV.setOnClickListener(this);
        // The coupon popup is anchored under yh_TV; it is opened only from handler case 4, after
        // the coupon list has been fetched.
        listPopWindow = new ListPopWindow(this, yh_TV,true);
        list = new ArrayList<Dkq2Bean>();
        dkq2Adapter = new Dkq2Adapter(this, list);
        listPopWindow.setAdapter(dkq2Adapter);
        listPopWindow.setListener(new SelinterListener()
        {
            
            @Override
            public void selcall(AdapterView<?> arg0, View arg1, int postion,
                    long arg3)
            {
                // poundage is non-null here, because the list can only be opened after a fee reply
                // (see the yh_TV branch in onClick).
                dkq2bean = list.get(postion);
                yh_TV.setText(dkq2bean.amount);
                if(new BigDecimal(dkq2bean.amount).compareTo(poundage)>=0){
                    current_poundage=new BigDecimal(0);
                }else{
                    current_poundage = poundage.subtract(new BigDecimal(dkq2bean.amount));
                }
                poundage_TV.setText(current_poundage.toString());
                
                // If the balance left after the withdrawal exceeds the fee, the fee is taken from
                // that balance and the total stays the full amount; otherwise it comes out of the
                // amount. With balance 1000, amount 500 and fee 1 the total is 500; with balance
                // 500.5 the remainder 0.5 is not above 1, so the total is 499.
                if(new BigDecimal(result.balance).subtract(in).compareTo(current_poundage)>0){
                    total_TV.setText(""+String.valueOf(in));
                } else{
                    total_TV.setText(""+in.subtract(current_poundage));
                }     
                
                listPopWindow.dismiss();
            }
        });
        changebank_TV.setOnClickListener(this);
        cash_ET = (EditText) findViewById(R.id.cash_ET);
        
        cash_ET.addTextChangedListener(new TextWatcher()
        {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
                // Runs on every edit. Only a non-empty numeric amount with page data loaded is
                // parsed into in; other text zeroes the fee and total views.
                if (!StringUtil.isEmpty(cash_ET.getText().toString().trim())
                        && StringUtil.isNumber(cash_ET.getText().toString().trim()))
                {
                    if (result != null)
                    {
                        in = new BigDecimal(cash_ET.getText().toString().trim());
                        // Amounts above the balance get no fee request here, because
                        // afterTextChanged clears them. With a balance of 800, typing 50 shows
                        // 0.00, 150 asks for a fee, and 900 is wiped.
                        if (in.compareTo(new BigDecimal(result.balance))<=0)
                        {
                            if (in.compareTo(new BigDecimal(100))>=0)
                            { 
                                // Each keystroke that leaves a valid amount sends a request;
                                // replies for amounts that have since changed are dropped in
                                // withdrawUserLines.
                                withdrawUserLines(in+"");
                            }
                            else
                            {
                                poundage_TV.setText("0.00");
                                total_TV.setText("0.00");
                            }
                        }
                    }
                }
                else
                {
                    poundage_TV.setText("0.00");
                    total_TV.setText("0.00");
                }
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                // Runs after onTextChanged for the same edit. Clearing s fires the watcher again
                // with empty text, which resets the fee and total to 0.00 after the toast about
                // the balance.
                if (!StringUtil.isEmpty(cash_ET.getText().toString().trim())
                        && StringUtil.isNumber(cash_ET.getText().toString().trim()) && Float.parseFloat(result.balance) < Float.parseFloat(cash_ET.getText().toString().trim()))
                {
                    if (Float.parseFloat(result.balance) <= 0)
                    {
                        MsgUtil.showToast(CashActivity.this, "帐户余额为0,不能提现");
                    }
                    else
                    {
                        MsgUtil.showToast(CashActivity.this, "帐户余额不足,请重新输入提现金额");
                    }
                    s.clear();
                }
            }
        });
        
        //传递参数
        result = (Cash) getIntent().getSerializableExtra("cash");
        bankName_TV.setText(result.bankName);
        number_TV.setText(result.number);
        authName_TV.setText(result.authName);
        balance_TV.setText(result.balance);
        
        bankCardId = result.bankCardId;
        // Picasso loads the card's bank logo from picUrl into the header image.
        Picasso.with(this).load(result.picUrl).into(picUrl_IMG);
        
    }
    
    /**
     * 取中间过程提现手续费
     * 
     * @param amount
     */
    private void withdrawUserLines(final String amount )
    {
        // Unlike the other calls, this one passes a parameter map to GsonRequest and queues the
        // request itself instead of going through business with a JSON string.
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("amount", amount);
        params.put("userId", Login.getLoginUser(CashActivity.this).getUserId());
        Poundage poundage = new Poundage();
        GsonRequest req = new GsonRequest(Request.Method.POST, ConstantValue.APP_URI
                + "/account/withdrawUserLines.action",
                new Response.Listener<GsonCall>()
                {
                    
                    @Override
                    public void onResponse(GsonCall response)
                    {
                        // Network responses reach the screen only through handler. A null handler
                        // drops them, and so is a fee for an amount other than the last one typed (in).
                        if (handler != null && amount.equals(in + ""))
                        {
                            
                            Poundage result = (Poundage) response;
                            // Code "200" sends the fee to handler case 3; code "0" shows the
                            // server message and zeroes the views here; any other code is ignored.
                            if (result.general.sc.equals("200"))
                            {
                                Message message = handler.obtainMessage(3);
                                message.obj = result;
                                handler.sendMessage(message);
                            }
                            else if (result.general.sc.equals("0"))
                            {
                                MsgUtil.showToast(CashActivity.this, result.general.mes);
                                poundage_TV.setText("0.00");
                                total_TV.setText("0.00");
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
                }, poundage, params);
        // Uses the shared retry policy from GsonRequest before the request is queued on the
        // application's queue.
        req.setRetryPolicy(GsonRequest.getDefaultRetryPolicy());
        SXApplication.getInstance().addToRequestQueue(req);
    }
    
    private String getparamMsg(String amount, String userId)
    {
        String msg = "{\"amount\":\"" + amount + "\",\"userId\":\"" + userId + "}";
        String str = "";
        try
        {
            
            str = new JSONObject(msg).toString();
            
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        return str;
    }
    
    /**
     * 取提现首页数据
     */
    private void withdrawIndex(final String bankCardId)
    {
        // Without a login this opens LoginActivity with type "0", clears isPulling and closes the
        // loading window, and sends no request.
        if (!Login.isLogin(CashActivity.this))
        {//是否已经登录
            isPulling = false;
            Intent i = new Intent(CashActivity.this, LoginActivity.class);
            i.putExtra("type", "0");
            startActivityWithAnim(i);
            loadingWindow.dismiss();//退出登录页面时，关闭等待转圈，使圈不出现
            return;
        }
        
        // The body carries bankCardId, userId and token; a "200" reply goes to handler case 0,
        // which redraws the page, and any other code goes to case -1 with the General part.
        business(true, new ApiRequest()
        {
            @Override
            public GsonRequest Sendrequest(HashMap<String, String> params)
            {
                Cash cash = new Cash();
                GsonRequest req = new GsonRequest(Request.Method.POST, ConstantValue.APP_URI
                        + "/account/withdrawIndex.action",
                        new Response.Listener<GsonCall>()
                        {
                            
                            @Override
                            public void onResponse(GsonCall response)
                            {
                                if (handler != null)
                                {
                                    Cash result = (Cash) response;
                                    if (result.general.sc.equals("200"))
                                    {
                                        Message message = handler.obtainMessage(0);
                                        message.obj = result;
                                        handler.sendMessage(message);
                                    }
                                    else
                                    {
                                        Message message = handler.obtainMessage(-1);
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
                        }, cash, params);
                return req;
            }
        }, getparamMsg(bankCardId, Login.getLoginUser(CashActivity.this).getUserId(), Login.getLoginUser(CashActivity.this).getToken()));
        
    }
    
    /**
     * 请求参数
     * 
     * @param bankCardId
     * @param userId
     * @param token
     * @return
     */
    private String getparamMsg(String bankCardId, String userId, String token)
    {
        // The JSON is built by joining strings and then parsed back through JSONObject; a value
        // holding a double quote or backslash makes the parse fail, the exception is printed and
        // "" is returned.
        String msg = "{\"bankCardId\":\"" + bankCardId + "\",\"userId\":\"" + userId
                + "\",\"token\":\"" + token + "\"}";
        String str = "";
        try
        {
            
            str = new JSONObject(msg).toString();
            
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        return str;
    }
    
    /**
     * 本地验证
     * 
     * @return
     */
    public boolean check()
    {
        // Checks run in a fixed order and each failure shows one toast: card id, amount present,
        // numeric, not above the balance, at least 100, at most 200000. With a balance of 300,
        // "400" fails on the balance, "50" fails on the minimum and "250" passes; with no page
        // data it returns false without a toast.
        boolean b = false;
        if (result != null)
        {
            if (StringUtil.isEmpty(bankCardId))
            {
                MsgUtil.showToast(CashActivity.this, "请先选择提现银行卡");
            }
            else
            {
                if (StringUtil.isEmpty(cash_ET))
                {
                    MsgUtil.showToast(CashActivity.this, "请输入提现金额");
                }
                else
                {
                    if (StringUtil.isNumber(cash_ET.getText().toString().trim()))
                    {
                        if(Float.parseFloat(result.balance)<Float.parseFloat(cash_ET.getText().toString().trim())){
                            MsgUtil.showToast(CashActivity.this, "余额不足，请重新输入提现金额");
                        }else if(Float.parseFloat(cash_ET.getText().toString().trim())<100){
                            MsgUtil.showToast(CashActivity.this, "提现金额大于100");
                        }else if(Float.parseFloat(cash_ET.getText().toString().trim())>200000){
                            MsgUtil.showToast(CashActivity.this, "提现金额小于20万");
                        }else{
                            b = true;
                        }
                        
                    }
                    else
                    {
                        MsgUtil.showToast(CashActivity.this, "提现金额格式不正确");
                    }
                }
            }
        }
        return b;
    }
    
    /**
     * 取优惠券列表
     */
    private void getDkList2()
    {
        // The old entries are removed and the adapter is told before the fetch, so handler case 4
        // can simply append the new reply.
        if(list.size()>0){
            list.clear();
            dkq2Adapter.notifyDataSetChanged();
        }
        if (!Login.isLogin(CashActivity.this))
        {//是否已经登录
            isPulling = false;
            Intent i = new Intent(CashActivity.this, LoginActivity.class);
            i.putExtra("type", "0");
            startActivityWithAnim(i);
            loadingWindow.dismiss();//退出登录页面时，关闭等待转圈，使圈不出现
            return;
        }
        
        // The body carries only userId and token; a "200" reply goes to handler case 4, which
        // fills the list and opens the popup.
        business(true, new ApiRequest()
        {
            @Override
            public GsonRequest Sendrequest(HashMap<String, String> params)
            {
                Dkq2 dkq2 = new Dkq2();
                GsonRequest req = new GsonRequest(Request.Method.POST, ConstantValue.APP_URI
                        + "/account/getDkList2.action",
                        new Response.Listener<GsonCall>()
                        {
                            
                            @Override
                            public void onResponse(GsonCall response)
                            {
                                if (handler != null)
                                {
                                    Dkq2 result = (Dkq2) response;
                                    if (dkq2.general.sc.equals("200"))
                                    {
                                        Message message = handler.obtainMessage(4);
                                        message.obj = result;
                                        handler.sendMessage(message);
                                    }
                                    else
                                    {
                                        Message message = handler.obtainMessage(-1);
                                        message.obj = dkq2.general;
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
                        }, dkq2, params);
                return req;
            }
        }, getparamMsg2(Login.getLoginUser(CashActivity.this).getUserId(), Login.getLoginUser(CashActivity.this).getToken()));
        
    }
    
    /**
     * 提交提现申请
     * 
     * @param bankCardId
     * @param amount
     * @param withdrawPsd
     */
    private void withdrawApply(final String bankCardId, final String amount,
            final String withdrawPsd)
    {
        // Same login gate as withdrawIndex: with no login nothing is sent, and the loading window
        // that the password popup opened is closed.
        if (!Login.isLogin(CashActivity.this))
        {//是否已经登录
            isPulling = false;
            Intent i = new Intent(CashActivity.this, LoginActivity.class);
            i.putExtra("type", "0");
            startActivityWithAnim(i);
            loadingWindow.dismiss();//退出登录页面时，关闭等待转圈，使圈不出现
            return;
        }
        
        // The body comes from the five-argument getparamMsg, so it includes dkid when a coupon was
        // picked; a "200" reply goes to handler case 1.
        business(true, new ApiRequest()
        {
            @Override
            public GsonRequest Sendrequest(HashMap<String, String> params)
            {
                General general = new General();
                GsonRequest req = new GsonRequest(Request.Method.POST, ConstantValue.APP_URI
                        + "/account/withdrawApply.action",
                        new Response.Listener<GsonCall>()
                        {
                            
                            @Override
                            public void onResponse(GsonCall response)
                            {
                                if (handler != null)
                                {
                                    General result = (General) response;
                                    if (general.sc.equals("200"))
                                    {
                                        Message message = handler.obtainMessage(1);
                                        message.obj = result;
                                        handler.sendMessage(message);
                                    }
                                    else
                                    {
                                        Message message = handler.obtainMessage(-1);
                                        message.obj = general;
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
        }, getparamMsg(bankCardId, amount, withdrawPsd, Login.getLoginUser(CashActivity.this).getUserId(), Login.getLoginUser(CashActivity.this).getToken()));
        
    }
    
    /**
     * 请求参数
     * 
     * @param bankCardId
     * @param amount
     * @param withdrawPsd
     * @param userId
     * @param token
     * @return
     */
    private String getparamMsg(String bankCardId, String amount,
            String withdrawPsd, String userId, String token)
    {
        // Unlike the other builders, this one fills the object with put, so JSONObject escapes the
        // password and the other values itself.
        String str = "";
        try
        {
            JSONObject js = new JSONObject();
            // 是否使用代金券
            if(dkq2bean!=null){
                js.put("dkid", dkq2bean.id);
            }
            js.put("bankCardId", bankCardId);
            js.put("amount", amount);
            js.put("withdrawPsd", withdrawPsd);
            js.put("userId", userId);
            js.put("token", token);
            str = js.toString();
            
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        return str;
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // isFirst is cleared only when a request is pending at focus time, so later focus gains
        // keep checking until that happens once.
        if (hasFocus&&isFirst)
        {
            if (isPulling)
            {
                isFirst = false;
                loadingWindow.show();
            }
        }
    }
    
    @Override
    public void onBackPressed()
    {
        /**
         * 如果提现成功，返回即刷新
         */
        if (isCash)
        {
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
    }
    
    /**
     * 处理回调结果
     */
    @Override
    void initHandler()
    {
        // The Handler is created without a Looper argument, so it binds to the looper of the
        // thread that calls initHandler, and all view updates below run there.
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    // Fresh page data: the old Cash is replaced and the amount, fee, total and
                    // coupon views are reset, and clearing cash_ET also makes the watcher zero the
                    // fee and total.
                    case 0:
                        isPulling = false;
                        mreflushSV.onRefreshComplete();
                        loadingWindow.dismiss();
                        result = (Cash) msg.obj;
                        bankName_TV.setText(result.bankName);
                        number_TV.setText(result.number);
                        authName_TV.setText(result.authName);
                        balance_TV.setText(result.balance);
                        
                        bankCardId = result.bankCardId;
                        Picasso.with(CashActivity.this).load(result.picUrl)
                                .into(picUrl_IMG);
                        cash_ET.setText("");
                        poundage_TV.setText("0.00");
                        total_TV.setText("0.00");
                        yh_TV.setText("0.00");
                        // The chosen coupon is dropped with its display, so a later submit does
                        // not send a dkid the screen no longer shows.
                        if(dkq2bean!=null){
                            dkq2bean=null;
                        }
                        break;
                    
                    // The status is cached so that later submits go straight to the right popup
                    // without asking the server again.
                    case 2:
                        // 取是否已经设置交易密码的状态
                        isPulling = false;
                        loadingWindow.dismiss();
                        checkBound = (CheckBound) msg.obj;
                        if (checkBound.isMoneyPwd.equals("1"))
                        {
                            editPopWindow.clearEdit();
                            editPopWindow.show();
                        }
                        else
                        {// 未设置交易密码
                            isMoneyPwdPopWindow.show();
                        }
                        break;
                    // The withdrawal was accepted: isCash makes leaving return RESULT_OK, and the
                    // page reloads so that the balance shown is current.
                    case 1:
                        MsgUtil.showToast(CashActivity.this, "提现申请已提交，请耐心等待审核！");
                        isCash = true;
                        loadingWindow.show();
                        withdrawIndex(bankCardId);
                        break;
                    // Server-side failure for any call that posts -1: code "1" sends the user to
                    // LoginActivity, and any other code shows the server's message; the refresh
                    // and loading states are ended either way.
                    case -1:
                        isPulling = false;
                        mreflushSV.onRefreshComplete();
                        loadingWindow.dismiss();
                        General g = (General) msg.obj;
                        if (g.sc.equals("1"))
                        {
                            Intent i = new Intent(CashActivity.this, LoginActivity.class);
                            i.putExtra("type", "0");
                            startActivityWithAnim(i);
                        }
                        else
                        {
                            MsgUtil.showToast(CashActivity.this, g.mes);
                        }
                        break;
                    // Same rule as the coupon selection: the fee is reduced by any chosen coupon
                    // and floored at zero, and the total is the full amount unless the remaining
                    // balance does not exceed the fee. For example, with a fee of 2, no coupon,
                    // balance 600 and amount 600, the remainder 0 is not above 2, so the total is
                    // 598.
                    case 3:
                        isPulling = false;
                        Poundage p = (Poundage) msg.obj;
                        poundage=new BigDecimal(p.poundage);
                        if(dkq2bean!=null){
                            if(new BigDecimal(dkq2bean.amount).compareTo(poundage)>=0){
                                current_poundage=new BigDecimal(0);
                            }else{
                                current_poundage = poundage.subtract(new BigDecimal(dkq2bean.amount));
                            }
                            poundage_TV.setText(current_poundage.toString());
                            
                            if(new BigDecimal(result.balance).subtract(in).compareTo(current_poundage)>0){
                                total_TV.setText(""+String.valueOf(in));
                            }
                            else{
                                total_TV.setText(""+in.subtract(current_poundage));
                            }    
                        }else
                        {
                            poundage_TV.setText(""+String.valueOf(poundage));
                            
                            
                            if(new BigDecimal(result.balance).subtract(in).compareTo(poundage)>0){
                                total_TV.setText(""+String.valueOf(in));
                            } else{
                                total_TV.setText(""+in.subtract(poundage));
                            }  
                        }
                        break;
                    // The list was emptied in getDkList2, so addAll leaves only this reply's
                    // coupons before the popup opens.
                    case 4:
                        isPulling = false;
                        loadingWindow.dismiss();
                        Dkq2 dkq2 = (Dkq2) msg.obj;
                        Test.showLog("=========="+dkq2.list.size());
                        list.addAll(dkq2.list);
                        dkq2Adapter.notifyDataSetChanged();
                        listPopWindow.show();
                        break;
                    default:
                        break;
                }
                
            }
        };
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // JPush and MobclickAgent lifecycle calls, paired with the matching calls in onPause.
        JPushInterface.onResume(this);
        MobclickAgent.onPageStart("CashActivity");
        MobclickAgent.onResume(this);
        // SXApplication.isResume asks for one reload; the flag is cleared before the request so
        // that a later resume does not repeat it.
        if (SXApplication.isResume)
        {
            loadingWindow.show();
            SXApplication.isResume = false;
            withdrawIndex(bankCardId);
        }
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPageEnd("CashActivity");
        MobclickAgent.onPause(this);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // The first valid submit asks the server for the password status, and handler case 2
            // then opens the matching popup; later submits use the cached CheckBound.
            case R.id.save_BT:
                // 提交提现申请
                if (check())
                {
                    if (checkBound == null)
                    {
                        loadingWindow.show();
                        addBankCard();
                    }
                    else if (checkBound.isMoneyPwd.equals("1"))
                    {
                        editPopWindow.clearEdit();
                        editPopWindow.show();
                    }
                    else
                    {// 未设置提现密码
                        isMoneyPwdPopWindow.show();
                    }
                }
                break;
            // The current card id is passed to BankListActivity; the card it returns is applied in
            // onActivityResult under request code 0.
            case R.id.changebank_TV:
                // 修改绑定提现银行卡
                Intent i = new Intent(CashActivity.this, BankListActivity.class);
                i.putExtra("bankCardId", bankCardId);
                startActivityForResult(i, 0);
                break;
            // The coupon list opens only after a fee has arrived and while the amount is numeric;
            // a click made before any fee reply is ignored without a message.
            case R.id.yh_TV:
                if(poundage!=null){
                    if(!StringUtil.isEmpty(cash_ET.getText().toString().trim())&&StringUtil.isNumber(cash_ET.getText().toString().trim())){
                        if(isPulling){
                            MsgUtil.showToast(CashActivity.this, "请稍候...");
                        }else
                        {
                            loadingWindow.show();
                            getDkList2();
                        }
                    }else
                    {
                        MsgUtil.showToast(CashActivity.this, "请先输入提现金额");
                    }
                }
                
                break;
            // Opens HtmlActivity with a title and the rules page under APP_URI.
            case R.id.cashTip_TV:
                // 提现规则
                Intent intent_html = new Intent(CashActivity.this, HtmlActivity.class);
                intent_html.putExtra("text", "提现规则");
                intent_html.putExtra("url", ConstantValue.APP_URI + "/static/withdrawRule.html");
                startActivityWithAnim(intent_html);
                break;
            default:
                break;
        }
    }
    
    
    
    /**
     * 调用addBankCard.action查询是否绑定设置提现密码
     */
    private void addBankCard()
    {
        // isPulling is set before the login check, which holds off pull-to-refresh and the coupon
        // button until handler case 2 or -1 clears it again.
        isPulling = true;
        /**
         * 先判断登录状态
         */
        if (!Login.isLogin(CashActivity.this))
        {//是否已经登录
            isPulling = false;
            Intent i = new Intent(CashActivity.this, LoginActivity.class);
            i.putExtra("type", "0");
            startActivityWithAnim(i);
            loadingWindow.dismiss();//退出登录页面时，关闭等待转圈，使圈不出现
            return;
        }
        /**
         * 具体业务实现，绑定handler回调处理
         */
        business(true, new ApiRequest()
        {
            @Override
            public GsonRequest Sendrequest(HashMap<String, String> params)
            {
                // A "200" reply carries the password status to handler case 2; any other code goes
                // to case -1.
                CheckBound checkBound = new CheckBound();
                GsonRequest req = new GsonRequest(Request.Method.POST, ConstantValue.APP_URI
                        + "/account/addBankCard.action",
                        new Response.Listener<GsonCall>()
                        {
                            
                            @Override
                            public void onResponse(GsonCall response)
                            {
                                if (handler != null)
                                {
                                    CheckBound result = (CheckBound) response;
                                    if (result.general.sc.equals("200"))
                                    {
                                        // addBankCard查询是否设置提现密码的回调状态
                                        Message message = handler.obtainMessage(2);
                                        message.obj = result;
                                        handler.sendMessage(message);
                                    }
                                    else
                                    {
                                        Message message = handler.obtainMessage(-1);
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
                        }, checkBound, params);
                return req;
            }
        }, getparamMsg2(Login.getLoginUser(CashActivity.this).getUserId(), Login.getLoginUser(CashActivity.this).getToken()));
        
    }
    
    /**
     * 请求参数
     * 
     * @param userId
     * @param token
     * @return {\"userId\":\"1\",\"token\":\"00000\"}
     */
    private String getparamMsg2(String userId, String token)
    {
        // Joins userId and token into JSON text and parses it back; a failed parse prints the
        // exception and returns "".
        String msg = "{\"userId\":\"" + userId + "\",\"token\":\"" + token + "\"}";
        String str = "";
        try
        {
            
            str = new JSONObject(msg).toString();
            
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        return str;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 returns a Bank.BankBean under "bankBean"; its id becomes the selected
        // card and the page reloads to show that card's details.
        if (resultCode == Activity.RESULT_OK && requestCode == 0)
        {
            Bank.BankBean bankBean = (Bank.BankBean) data.getSerializableExtra("bankBean");
            bankCardId = bankBean.id;
            loadingWindow.show();
            withdrawIndex(bankCardId);
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == 2)
        {// 设置交易密码成功
            // When the status has not been fetched yet, nothing is changed, and the next submit
            // fetches it through addBankCard; otherwise the next submit opens the password popup
            // directly.
            if (checkBound != null)
                checkBound.isMoneyPwd = "1";
        }
    }
}
