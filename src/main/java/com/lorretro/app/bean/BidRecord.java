/*
 * Parses a page of investment records. After an "sc" of "200", the "body" string is passed through
 * Cryptos.aesDecrypt with ConstantValue.AES_PASSWORD, and the result is parsed as JSON that holds
 * "content" and "hasNext".
 */
package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Cryptos;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BidRecord implements GsonCall {

	public General general = new General();
	public ArrayList<BidRecordBean> list = new ArrayList<BidRecordBean>();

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

				JSONObject joo = new JSONObject(decrypted);
				// content is fetched before hasNext, so a body without content leaves
				// general.hasNext unset; any exception is swallowed.
				JSONArray ja = joo.getJSONArray("content");
				general.hasNext = joo.getString("hasNext");
				for (int i = 0; i < ja.length(); i++) {

					JSONObject jooo = ja.getJSONObject(i);
					BidRecordBean bean = new BidRecordBean();
					bean.id = jooo.getString(BidRecordBean.ID);
					bean.title = jooo.getString(BidRecordBean.TITLE);
					bean.investPrice = jooo
							.getString(BidRecordBean.INVESTPRICE);
					bean.interest = jooo.getString(BidRecordBean.INTEREST);
					bean.repalyTime = jooo.getString(BidRecordBean.REPALYTIME);

					list.add(bean);
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * One record row as strings; the constants are its JSON keys, and the spelling "repalyTime"
	 * must match the decrypted payload exactly.
	 */
	public static class BidRecordBean {
		public static final String ID = "id", TITLE = "title",
				INVESTPRICE = "investPrice",
                INTEREST = "interest",
				REPALYTIME = "repalyTime";

		public String id, title, investPrice, interest, repalyTime;

	}

}
