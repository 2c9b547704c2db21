/*
 * Fills a list of Hb.HbBean from a response whose decrypted body is a bare JSON array rather than
 * an object with content and hasNext. fromString uses the same sc test as Hb, a code ending in
 * "200", and stores general.mes otherwise. Failures return silently and keep the beans added so
 * far.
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

public class HbSel implements GsonCall, Serializable{
	public String count;
	
	public General general = new General();
	/**
	 * Beans here get only id, state, source, type, amount, startTime, endTime and ranges, so
	 * stateName and sourceName stay null, unlike entries built by Hb.
	 */
	public ArrayList<Hb.HbBean> list = new ArrayList<Hb.HbBean>();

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
				JSONArray ja = new JSONArray(body);
				// The body must itself be an array: an object body throws before this loop and
				// leaves list empty.
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jooo = ja.getJSONObject(i);
					
					Hb.HbBean bean = new Hb.HbBean();
					bean.id = jooo.getString(Hb.HbBean.ID);
					bean.state = jooo.getString(Hb.HbBean.STATE);
					bean.source = jooo.getString(Hb.HbBean.SOURCE);
					bean.type = jooo.getString(Hb.HbBean.TYPE);
					bean.amount = jooo.getString(Hb.HbBean.AMOUNT);
					bean.startTime = jooo.getString(Hb.HbBean.STARTTIME);
					bean.endTime = jooo.getString(Hb.HbBean.ENDTIME);
					bean.ranges = jooo.getString(Hb.HbBean.RANGES);
					
					list.add(bean);
				}
			}else{
				general.mes = jo.getString("mes");
			}
			
		} catch (Exception e) {
			return;
		}
		
	}

	

}
