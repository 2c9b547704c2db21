/*
 * Parses a paged list of letter summaries from an encrypted response. When sc is exactly "200",
 * the body is decrypted, hasNext goes to general, and each content entry becomes a LetterBean with
 * id, title, sendTime and status. Other codes store general.mes. Any error returns silently,
 * keeping entries parsed before it.
 */
package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Cryptos;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//返回的请求数据，基本都要有一个General类来存储返回信息
public class Letter implements GsonCall {

	public General general = new General();
	/**
	 * fromString appends without clearing, so reusing the object for another page adds to earlier
	 * results.
	 */
	public ArrayList<LetterBean> list = new ArrayList<LetterBean>();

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
				
				// 解析body中内容
				JSONObject joo = new JSONObject(body);
				JSONArray ja = joo.getJSONArray("content");
				// Read after the array, so a body missing content leaves hasNext unset too.
				general.hasNext = joo.getString("hasNext");
				
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jooo = ja.getJSONObject(i);
					
					LetterBean allInvestBean = new LetterBean();
					allInvestBean.id = jooo.getString(LetterBean.ID);
					allInvestBean.title = jooo.getString(LetterBean.TITLE);
					allInvestBean.sendTime = jooo.getString(LetterBean.SENDTIME);
					allInvestBean.status = jooo.getString(LetterBean.STATUS);
					
					list.add(allInvestBean);
				}
			}else{
				general.mes = jo.getString("mes");
			}
			
		} catch (Exception e) {
			return;
		}
		
	}

	/**
	 * Key constants and fields correspond one to one; the class holds no logic.
	 */
	public static class LetterBean{
		
		public static final String ID = "id";
		/** 标题 */
		public static final String TITLE = "title";
		/** 发送时间 */
		public static final String SENDTIME = "sendTime";
		/** 状态 24已启用*/
		public static final String STATUS = "status";
		
		/** id */
		public String id;
		/** 标题 */
		public String title;
		/** 发送时间 */
		public String sendTime;
		/** 状态 24已启用*/
		public String status;
		
	}

}
