/*
 * Parses a page of credit items. With status "200", the "body" string is decrypted with
 * ConstantValue.AES_PASSWORD, logged with a "======" prefix and read as an object: its "content"
 * array becomes CreditListBean entries and its "hasNext" string goes to general.hasNext. Each
 * entry carries a bid, a title and five key/value string pairs, all of them required. Any
 * exception is swallowed, so list keeps the beans built before it.
 */
package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Cryptos;
import com.lorretro.app.util.Test;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreditList implements GsonCall {
	public General general = new General();
	
	/**
	 * Grows across calls, because fromString never clears it.
	 */
	public ArrayList<CreditListBean> list = new ArrayList<CreditListBean>();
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
				// Read after content, so a missing content array leaves hasNext unset.
				general.hasNext = joo.getString("hasNext");
				
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jooo = ja.getJSONObject(i);
					CreditListBean bean = new CreditListBean();
					bean.bid = jooo.getString(CreditListBean.BID);
					bean.title = jooo.getString(CreditListBean.TITLE);
					bean.key_1 = jooo.getString(CreditListBean.KEY_1);
					bean.value_1 = jooo.getString(CreditListBean.VALUE_1);
					bean.key_2 = jooo.getString(CreditListBean.KEY_2);
					bean.value_2 = jooo.getString(CreditListBean.VALUE_2);
					bean.key_3 = jooo.getString(CreditListBean.KEY_3);
					bean.value_3 = jooo.getString(CreditListBean.VALUE_3);
					bean.key_4 = jooo.getString(CreditListBean.KEY_4);
					bean.value_4 = jooo.getString(CreditListBean.VALUE_4);
					bean.key_5 = jooo.getString(CreditListBean.KEY_5);
					bean.value_5 = jooo.getString(CreditListBean.VALUE_5);
					list.add(bean);
				}
			}
		} catch (Exception e) {

		}
	}
	
	 /**
	  * Holds one entry's bid, title and five key_n/value_n string pairs exactly as received; the
	  * constants are their JSON key names.
	  */
	 public static class CreditListBean{
		public static final String
			BID = "bid",
			TITLE = "title",
			KEY_1 = "key_1",
			VALUE_1 = "value_1",
			KEY_2 = "key_2",
			VALUE_2 = "value_2",
			KEY_3 = "key_3",
			VALUE_3 = "value_3",
			KEY_4 = "key_4",
			VALUE_4 = "value_4",
			KEY_5 = "key_5",
			VALUE_5 = "value_5";
		public String bid, 
			title,
			key_1,
			value_1,
			key_2,
			value_2,
			key_3,
			value_3,
			key_4,
			value_4,
			key_5,
			value_5;
			
	}

}
