/*
 * Parses a paged list of MyTransBean entries whose field set depends on a type chosen by the
 * caller. setType must be called before fromString, because fromString branches on getType() to
 * decide which keys each content entry must supply. As in the other list parsers, an sc ending in
 * "200" triggers decryption, logging and reading of hasNext, and other codes store general.mes.
 * Failures return silently, keeping entries added so far.
 */
package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Cryptos;
import com.lorretro.app.util.Test;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//返回的请求数据，基本都要有一个General类来存储返回信息
public class MyTrans implements GsonCall {

	public General general = new General();
	/**
	 * Not cleared by fromString, so each call appends to the entries already held.
	 */
	public ArrayList<MyTransBean> list = new ArrayList<MyTransBean>();
	
	/** 产品类型*/
	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void fromString(String response) {
		JSONObject jo = null;

		try {
			jo = new JSONObject(response);
		} catch (Exception e) {
			return;
		}

		try {
			
			general.sc = jo.getString("sc");
			
			if(general.sc.endsWith("200")){
				String body = Cryptos.aesDecrypt(jo.getString("body"), ConstantValue.AES_PASSWORD);
				Test.showLog(body);
				
				// 解析body中内容
				JSONObject joo = new JSONObject(body);
				JSONArray ja = joo.getJSONArray("content");
				general.hasNext = joo.getString("hasNext");
				
				// Every branch reads zqId, title and creditNumber; only the last two keys differ.
				// For type 1 these are holdPrice and createTime, so a type 1 entry missing
				// holdPrice ends parsing at that entry.
				if(getType() == 1){
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jooo = ja.getJSONObject(i);
						
						MyTransBean bean = new MyTransBean();
						bean.zqId = jooo.getString(MyTransBean.ZQID);
						bean.title = jooo.getString(MyTransBean.TITLE);
						bean.creditNumber = jooo.getString(MyTransBean.CREDITNUMBER);
						bean.holdPrice = jooo.getString(MyTransBean.HOLDPRICE);
						bean.createTime = jooo.getString(MyTransBean.CREATETIME);
						
						list.add(bean);
					}
				}else if(getType() == 2){
					// Type 2 needs jkPeriod and dsbx, so holdPrice and createTime stay null on
					// these beans.
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jooo = ja.getJSONObject(i);
						
						MyTransBean bean = new MyTransBean();
						bean.zqId = jooo.getString(MyTransBean.ZQID);
						bean.title = jooo.getString(MyTransBean.TITLE);
						bean.creditNumber = jooo.getString(MyTransBean.CREDITNUMBER);
						bean.jkPeriod = jooo.getString(MyTransBean.JKPERIOD);
						bean.dsbx = jooo.getString(MyTransBean.DSBX);
						
						list.add(bean);
					}
				}else if(getType() == 3){
					// Type 3 reads buyTime, then outProfit.
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jooo = ja.getJSONObject(i);
						
						MyTransBean bean = new MyTransBean();
						bean.zqId = jooo.getString(MyTransBean.ZQID);
						bean.title = jooo.getString(MyTransBean.TITLE);
						bean.creditNumber = jooo.getString(MyTransBean.CREDITNUMBER);
						bean.buyTime = jooo.getString(MyTransBean.BUYTIME);
						bean.outProfit = jooo.getString(MyTransBean.OUTPROFIT);
						
						list.add(bean);
					}
					
					
				}else if(getType() == 4){
					// Type 4 reads intoProfit, then buyTime, so buyTime is shared with type 3
					// while the profit field differs.
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jooo = ja.getJSONObject(i);
						
						MyTransBean bean = new MyTransBean();
						bean.zqId = jooo.getString(MyTransBean.ZQID);
						bean.title = jooo.getString(MyTransBean.TITLE);
						bean.creditNumber = jooo.getString(MyTransBean.CREDITNUMBER);
						bean.intoProfit = jooo.getString(MyTransBean.INTOPROFIT);
						bean.buyTime = jooo.getString(MyTransBean.BUYTIME);
						
						list.add(bean);
					}
				}
				
				
			}else{
				general.mes = jo.getString("mes");
			}
			
		} catch (Exception e) {
			return;
		}
		
	}
	
	/**
	 * One bean class serves all four types; fields not read for a given type stay null, so only
	 * the fields of the matching type carry values.
	 */
	public static class MyTransBean{

	
		/** 债权id */
		public static final String ZQID = "zqId";
		/** 债权标题 */
		public static final String TITLE = "title";
		/** 期数 */
		public static final String CREDITNUMBER = "creditNumber";
		/** 持有金额 */
		public static final String HOLDPRICE = "holdPrice";
		/** 到期时间 */
		public static final String CREATETIME = "createTime";
		/** 剩余金额 */
		public static final String JKPERIOD = "jkPeriod";
		/** 待收本息*/
		public static final String DSBX = "dsbx";
		/** 买入时间*/
		public static final String BUYTIME = "buyTime";
		/** 转出收益*/
		public static final String OUTPROFIT = "outProfit";
		/** 转入收益*/
		public static final String INTOPROFIT = "intoProfit";
		
		
		
		/** 债权id */
		public String zqId;
		/** 债权标题 */
		public String title;
		/** 期数 */
		public String creditNumber;
		/** 持有金额 */
		public String holdPrice;
		/** 到期时间 */
		public String createTime;
		/** 剩余金额 */
		public String jkPeriod;
		/** 待收本息*/
		public String dsbx;
		/** 买入时间*/
		public String buyTime;
		/** 转出收益*/
		public String outProfit;
		/** 转入收益*/
		public String intoProfit;
	}

}
