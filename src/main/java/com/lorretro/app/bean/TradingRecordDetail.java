/*
 * Parses one encrypted transaction record: on sc "200" the body is AES-decrypted, parsed, and six
 * string fields are read; otherwise mes is stored. A failure after the top-level parse goes to
 * general.decodeFailed instead of being dropped.
 */
package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Cryptos;

import org.json.JSONObject;

public class TradingRecordDetail implements GsonCall {
	public static final String ID = "id";
	public static final String INCOME = "income";
	public static final String EXPENDITURE = "expenditure";
	public static final String BALANCE = "balance";
	public static final String CREATETIME = "createTime";
	public static final String REMARK = "remark";

	public String id;
	public String income;
	public String expenditure;
	public String balance;
	public String createTime;
	public String remark;
	/**
	 * Not filled by fromString; no type key is read.
	 */
	public String type;

	public General general = new General();

	@Override
	public void fromString(String response) {
		JSONObject jo;
		try {
			jo = new JSONObject(response);
		} catch (Exception e) {
			// Text that is not JSON returns before sc is set, so decodeFailed is not reached.
			return;
		}
		try {
			general.sc = jo.getString("sc");
			if (!general.sc.equals("200")) {
				general.mes = jo.getString("mes");
			} else {
				String body = Cryptos.aesDecrypt(jo.getString("body"),
						ConstantValue.AES_PASSWORD);
				JSONObject joo = new JSONObject(body);
				id = joo.getString(ID);
				income = joo.getString(INCOME);
				expenditure = joo.getString(EXPENDITURE);
				balance = joo.getString(BALANCE);
				createTime = joo.getString(CREATETIME);
				remark = joo.getString(REMARK);
			}
		} catch (Exception e) {
			// Catches failures in decryption, in JSON parsing and from missing keys alike,
			// including a missing mes on an error reply.
			general.decodeFailed();
		}
	}

}
