/*
 * Parses an encrypted transfer investment detail: on sc "200" the body is AES-decrypted with
 * ConstantValue.AES_PASSWORD and seven string fields are read; other sc values store mes.
 */
package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Cryptos;

import org.json.JSONObject;

public class TransInvestDetails implements GsonCall {
	public static final String CREDITNUMBER = "creditNumber";
	public static final String HOLDPRICE = "holdPrice";
	public static final String DSBX = "dsbx";
	public static final String PRICE = "price";
	public static final String ISSUENUM = "issueNum";
	public static final String REPAYMENTWAY = "repaymentWay";
	/**
	 * These key constants are also the JSON names read by fromString.
	 */
	public static final String BALANCE = "balance";

	public String creditNumber;
	public String holdPrice;
	public String dsbx;
	public String price;
	public String issueNum;
	public String repaymentWay;
	public String balance;
	public General general = new General();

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
			if (!general.sc.equals("200")) {
				general.mes = jo.getString("mes");
			} else {
				// If decryption or parsing fails, every field stays null and general holds only
				// sc, since the catch below is empty.
				String body = Cryptos.aesDecrypt(jo.getString("body"),
						ConstantValue.AES_PASSWORD);
				JSONObject joo = new JSONObject(body);
				creditNumber = joo.getString(CREDITNUMBER);
				holdPrice = joo.getString(HOLDPRICE);
				dsbx = joo.getString(DSBX);
				price = joo.getString(PRICE);
				issueNum = joo.getString(ISSUENUM);
				repaymentWay = joo.getString(REPAYMENTWAY);
				// Read last: a missing key anywhere above leaves balance null too.
				balance = joo.getString(BALANCE);
			}
		} catch (Exception e) {
		}
	}

}
