/*
 * Parses a transfer detail response whose body is a plain JSON object, not encrypted: on sc "200"
 * nine string fields are read by the key constants; otherwise mes is stored.
 */
package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;

import org.json.JSONObject;

public class TransDetail implements GsonCall {
	public static final String TITLE = "title";
	public static final String CREDITNUMBER = "creditNumber";
	public static final String ISSUENUM = "issueNum";
	public static final String HOLDPRICE = "holdPrice";
	public static final String PRICE = "price";
	public static final String DSBX = "dsbx";
	public static final String REPAYMENTWAY = "repaymentWay";
	public static final String RATE = "rate";
	public static final String BIDTYPE = "bidType";

	public String title;
	public String creditNumber;
	public String issueNum;
	public String holdPrice;
	public String price;
	public String dsbx;
	public String repaymentWay;
	public String rate;
	public String bidType;

	public General general = new General();

	@Override
	public void fromString(String response) {
		JSONObject jo;
		try {
			jo = new JSONObject(response);
		} catch (Exception e) {
			// Text that is not JSON returns with every public string field still null.
			return;
		}
		try {
			general.sc = jo.getString("sc");
			if (!general.sc.equals("200")) {
				general.mes = jo.getString("mes");
			} else {
				// Any missing key throws into the silent catch, leaving keys before it set and the
				// rest null; e.g. without dsbx, title through price are filled while dsbx,
				// repaymentWay, rate and bidType stay null.
				JSONObject joo = jo.getJSONObject("body");
				title = joo.getString(TITLE);
				creditNumber = joo.getString(CREDITNUMBER);
				issueNum = joo.getString(ISSUENUM);
				holdPrice = joo.getString(HOLDPRICE);
				price = joo.getString(PRICE);
				dsbx = joo.getString(DSBX);
				repaymentWay = joo.getString(REPAYMENTWAY);
				rate = joo.getString(RATE);
				bidType = joo.getString(BIDTYPE);
			}
		} catch (Exception e) {
		}
	}

}
