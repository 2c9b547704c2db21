/*
 * Parses a paged list response into Hb.HbBean entries plus status data in general. fromString
 * first parses the outer JSON and records the status code sc. When sc ends in "200" it decrypts
 * the body with Cryptos.aesDecrypt and ConstantValue.AES_PASSWORD, logs it, and reads count,
 * hasNext and the content array; any other code stores the server message in general.mes. Errors
 * are swallowed by returning, so callers inspect general and list rather than expect an exception.
 */
package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Cryptos;
import com.lorretro.app.util.Test;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//返回的请求数据，基本都要有一个General类来存储返回信息
public class Hb implements GsonCall {
	/**
	 * Stays null when the decrypted body has no "count" key, because it is read only if present.
	 */
	public String count;
	
	public General general = new General();
	/**
	 * fromString never clears this list, so parsing a second response into the same object appends
	 * to the entries already here.
	 */
	public ArrayList<HbBean> list = new ArrayList<HbBean>();

	@Override
	public void fromString(String response) {
		JSONObject jo = null;

		try {
			jo = new JSONObject(response);
		} catch (Exception e) {
			// Unparseable input returns before sc is set, leaving general as freshly constructed.
			return;
		}

		try {
			
			general.sc = jo.getString("sc");
			
			if(general.sc.endsWith("200")){
				String body = Cryptos.aesDecrypt(jo.getString("body"), ConstantValue.AES_PASSWORD);
				Test.showLog(body);
				
				// 解析body中内容
				JSONObject joo = new JSONObject(body);
				
				if(joo.has("count")){
					count = joo.getString("count");
				}
				
				// Unlike count, content and hasNext are required: a missing key throws and ends
				// parsing with the list still empty.
				JSONArray ja = joo.getJSONArray("content");
				general.hasNext = joo.getString("hasNext");
				
				
				
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jooo = ja.getJSONObject(i);
					
					// Only ten of the bean's fields are filled here, so tzid, bid, userName and
					// userId stay null. Every listed key must exist: if the third entry lacks
					// "ranges", the first two beans remain in list and the rest are dropped.
					HbBean bean = new HbBean();
					bean.id = jooo.getString(HbBean.ID);
					bean.state = jooo.getString(HbBean.STATE);
					bean.source = jooo.getString(HbBean.SOURCE);
					bean.type = jooo.getString(HbBean.TYPE);
					bean.amount = jooo.getString(HbBean.AMOUNT);
					bean.startTime = jooo.getString(HbBean.STARTTIME);
					bean.endTime = jooo.getString(HbBean.ENDTIME);
					bean.ranges = jooo.getString(HbBean.RANGES);
					bean.stateName = jooo.getString(HbBean.STATENAME);
					bean.sourceName = jooo.getString(HbBean.SOURCENAME);
					
					list.add(bean);
				}
			}else{
				general.mes = jo.getString("mes");
			}
			
		} catch (Exception e) {
			// Returning here keeps whatever was assigned before the failure, such as sc, hasNext
			// and earlier beans.
			return;
		}
		
	}

	/**
	 * The constants name the JSON keys that both Hb and HbSel use to fill these fields.
	 */
	public static class HbBean implements Serializable{
		public static final String CONTENT = "content";
		public static final String ID = "id";
		public static final String TZID = "tzid";
		public static final String USERID = "userId";
		public static final String STATE = "state";
		public static final String SOURCE = "source";
		public static final String TYPE = "type";
		public static final String AMOUNT = "amount";
		public static final String STARTTIME = "startTime";
		public static final String ENDTIME = "endTime";
		public static final String RANGES = "ranges";
		public static final String BID = "bid";
		public static final String USERNAME = "userName";
		public static final String STATENAME = "stateName";
		public static final String SOURCENAME = "sourceName";
		
		
		/** 红包id */
		public String id;
		/** 投资id */
		public String tzid;
		/** 使用状态
		 * 可使用15
		 * 已使用17
		 * 已过期19*/
		public String state;
		/** 获得来源18 */
		public String source;
		/** 红包类型20 */
		public String type;
		/** 金额(元) */
		public String amount;
		/** 过期时间 */
		public String endTime;
		/** 描述余额，满多少。。可投标 */
		public String ranges;
		
		
		/** 状态名称 */
		public String stateName;
		/** 来源名称 */
		public String sourceName;
		
		
		
		
		/** 标id */
		public String bid;
		
		/** 开始时间 */
		public String startTime;
		
		
		/** 用户名 */
		public String userName;
		/** 用户id */
		public String userId;
		
		
	}

}
