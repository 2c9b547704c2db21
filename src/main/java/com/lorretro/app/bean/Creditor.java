/*
 * Parses a page of creditor entries. On status "200", the encrypted "body" is decrypted with
 * ConstantValue.AES_PASSWORD, logged with a "======" prefix and read for a "content" array and a
 * "hasNext" string. Each element needs id, title, obtainPrice, buyingPrice and publishTime, while
 * bid, bidNumber and creditNumber are read only when present. Any exception triggers
 * general.decodeFailed().
 */
package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Cryptos;
import com.lorretro.app.util.Test;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Creditor implements GsonCall {
	public General general = new General();
	
	public ArrayList<CreditorBean> list = new ArrayList<CreditorBean>();
	@Override
	public void fromString(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			general.sc = jo.getString("sc");
			if (!general.sc.equals("200")) {
				// fail
				general.mes = jo.getString("mes");
			} else {
				String decrypted = Cryptos
						.aesDecrypt(jo.getString("body"),ConstantValue.AES_PASSWORD);
				
				Test.showLog("======"+decrypted);
				JSONObject joo = new JSONObject(decrypted);
				JSONArray ja = joo.getJSONArray("content");
				general.hasNext = joo.getString("hasNext");
				
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jooo = ja.getJSONObject(i);
					CreditorBean bean = new CreditorBean();
					
					bean.id = jooo.getString(CreditorBean.ID);
					bean.title = jooo.getString(CreditorBean.TITLE);
					bean.obtainPrice = jooo.getString(CreditorBean.OBTAINPRICE);
					bean.buyingPrice = jooo.getString(CreditorBean.BUYINGPRICE);
					bean.publishTime = jooo.getString(CreditorBean.PUBLISHTIME);
					
					// Absent optional keys leave bid, bidNumber and creditNumber null instead of
					// aborting the page.
					if(jooo.has(CreditorBean.BID)){
						bean.bid = jooo.getString(CreditorBean.BID);
					}
					if(jooo.has(CreditorBean.BIDNUMBER)){
						bean.bidNumber = jooo.getString(CreditorBean.BIDNUMBER);
					}
					if(jooo.has(CreditorBean.CREDITNUMBER)){
						bean.creditNumber = jooo.getString(CreditorBean.CREDITNUMBER);
					}
					
					list.add(bean);
				}
			}
		} catch (Exception e) {
			// It runs after sc, mes or hasNext may already have been set, and it does not remove
			// beans already appended to list.
			general.decodeFailed();
		}
	}
	
	 public static class CreditorBean{
		 
		 public static final String
			ID = "id",
			TITLE = "title",
			OBTAINPRICE = "obtainPrice",
			BUYINGPRICE = "buyingPrice",
			PUBLISHTIME = "publishTime",
			BID = "bid",
			BIDNUMBER = "bidNumber",
			CREDITNUMBER = "creditNumber";
		public String 
					id, 
			title,
			obtainPrice,
			buyingPrice,
			publishTime,
			bid,
			bidNumber,
			creditNumber;
			
	}

}
