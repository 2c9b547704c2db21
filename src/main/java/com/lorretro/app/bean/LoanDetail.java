/*
 * Parses a paged list of per-period entries, each with bid, num, total, repayDate, status and
 * isPayment, from an encrypted response. When sc is exactly "200", the body is decrypted, logged
 * with a "======" prefix, and its content array and hasNext are read; otherwise general.mes is
 * stored. Errors end parsing silently, keeping the entries added before the failure.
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
public class LoanDetail implements GsonCall {

	public General general = new General();
	/**
	 * Entries keep the array's order, and the list is not cleared between calls.
	 */
	public ArrayList<LoanDetailBean> list = new ArrayList<LoanDetailBean>();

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
			
			if(general.sc.equals("200")){
				String body = Cryptos.aesDecrypt(jo.getString("body"), ConstantValue.AES_PASSWORD);
				Test.showLog("======" +body);
				
				// 解析body中内容
				JSONObject joo = new JSONObject(body);
				JSONArray ja = joo.getJSONArray("content");
				
				// hasNext is required: if it is absent, the exception comes after content was read
				// but before the loop, so list stays empty.
				general.hasNext = joo.getString("hasNext");
				
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jooo = ja.getJSONObject(i);
					
					// All six keys are required per entry; if the second of three entries lacks
					// "isPayment", only the first is kept.
					LoanDetailBean bean = new LoanDetailBean();
					bean.bid = jooo.getString(LoanDetailBean.BID);
					bean.num = jooo.getString(LoanDetailBean.NUM);
					bean.total = jooo.getString(LoanDetailBean.TOTAL);
					bean.repayDate = jooo.getString(LoanDetailBean.REPAYDATE);
					bean.status = jooo.getString(LoanDetailBean.STATUS);
					bean.isPayment = jooo.getString(LoanDetailBean.ISPAYMENT);
					
					
					list.add(bean);
				}
			}else{
				general.mes = jo.getString("mes");
			}
			
		} catch (Exception e) {
			return;
		}
		
	}
	
	/**
	 * Plain holder whose constants name the JSON keys read above.
	 */
	public static class LoanDetailBean{
	
		public static final String REPAYDATE = "repayDate";
		public static final String ISPAYMENT = "isPayment";
		public static final String TOTAL = "total";
		public static final String NUM = "num";
		public static final String BID = "bid";
		public static final String STATUS = "status";
		
		/** 还本日期 */
		public String repayDate;
		/** 结算状态 1未结算 */
		public String isPayment;
		/** 本期回款 */
		public String total;
		/** 期数 */
		public String num;
		/** 标号 */
		public String bid;
		/** 还款状态	29*/
		public String status;
		
		
		
	}

}
