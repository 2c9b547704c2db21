/*
 * Parses an encrypted transaction list page: on sc "200" the body string is AES-decrypted with
 * ConstantValue.AES_PASSWORD, parsed as JSON, and its content array mapped into RecordBean rows,
 * with hasNext kept in general for paging. Other sc values store mes.
 */
package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Cryptos;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TradingRecord implements GsonCall {

	public General general = new General();
	/**
	 * Appended to on each successful parse and never cleared.
	 */
	public ArrayList<RecordBean> list = new ArrayList<RecordBean>();

	@Override
	public void fromString(String response) {
		JSONObject jo;
		try {
			jo = new JSONObject(response);
		} catch (Exception e) {
			return;
		}
		try {
			general.sc = jo.getString("sc");
			if (general.sc.equals("200")) {
				// Decryption must succeed before anything is read; any failure here or in the loop
				// is swallowed, leaving the rows added so far in list.
				String body = Cryptos.aesDecrypt(jo.getString("body"),
						ConstantValue.AES_PASSWORD);
				JSONObject joo = new JSONObject(body);
				JSONArray ja = joo.getJSONArray("content");
				general.hasNext = joo.getString("hasNext");
				JSONObject jooo;
				RecordBean recordBean;
				for (int i = 0; i < ja.length(); i++) {
					jooo = ja.getJSONObject(i);
					recordBean = new RecordBean();
					recordBean.id = jooo.getString(RecordBean.ID);
					recordBean.createTime = jooo
							.getString(RecordBean.CREATETIME);
					recordBean.type = jooo.getString(RecordBean.TYPE);
					recordBean.amount = jooo.getString(RecordBean.AMOUNT);
					list.add(recordBean);
				}
				return;
			}
			general.mes = jo.getString("mes");
		} catch (Exception e) {
		}
	}

	/**
	 * Its key constants double as the JSON names read in fromString.
	 */
	public static class RecordBean {
		public static final String ID = "id";
		public static final String CREATETIME = "createTime";
		public static final String TYPE = "type";
		public static final String AMOUNT = "amount";

		public String id;
		public String createTime;
		public String type;
		public String amount;
	}

}
