/*
 * Parses an encrypted detail of the user's own transfer, where the caller's type chooses which
 * keys are read from the decrypted body. type must be set through setType before fromString;
 * values "1" to "4" each read a different set of fields, and any other value reads none. A
 * non-"200" sc stores mes instead.
 */
package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Cryptos;

import org.json.JSONObject;

public class TransMyDetail implements GsonCall {

	public static final String TYPE = "type";
	public static final String CREDITNUMBER = "creditNumber";
	public static final String ISSUENUM = "issueNum";
	public static final String RATE = "rate";
	public static final String HOLDPRICE = "holdPrice";
	public static final String PRICE = "price";
	public static final String STATUS = "status";
	public static final String NEXTREPAYDATE = "nextRepayDate";
	public static final String DSBX = "dsbx";
	public static final String FEE = "fee";
	public static final String ASSIGNMENTAMOUNT = "assignmentAmount";
	public static final String BUYAMOUNT = "buyAmount";
	public static final String ASSIGNMENTFEES = "assignmentFees";
	public static final String OUTPROFIT = "outProfit";
	public static final String BUYTIME = "buyTime";

	public String creditNumber;
	public String holdPrice;
	public String rate;
	public String price;
	public String outProfit;
	public String assignmentAmount;
	public String buyAmount;
	public String assignmentFees;
	/**
	 * Set by the caller, not by the parse; it selects the branch in fromString and must not be
	 * null when sc is "200".
	 */
	public String type;
	public String status;
	public String nextRepayDate;
	public String dsbx;
	public String fee;
	public String buyTime;
	public String issueNum;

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
				String body = Cryptos.aesDecrypt(jo.getString("body"),
						ConstantValue.AES_PASSWORD);
				JSONObject joo = new JSONObject(body);
				// A null type throws here into the empty catch, so after sc "200" no body field is
				// set. Example: type "3" reads creditNumber, assignmentAmount, buyAmount,
				// assignmentFees and outProfit, leaving issueNum, rate and the rest null.
				if (type.equals("1")) {
					creditNumber = joo.getString(CREDITNUMBER);
					issueNum = joo.getString(ISSUENUM);
					rate = joo.getString(RATE);
					holdPrice = joo.getString(HOLDPRICE);
					price = joo.getString(PRICE);
					status = joo.getString(STATUS);
				} else if (type.equals("2")) {
					creditNumber = joo.getString(CREDITNUMBER);
					issueNum = joo.getString(ISSUENUM);
					nextRepayDate = joo.getString(NEXTREPAYDATE);
					rate = joo.getString(RATE);
					dsbx = joo.getString(DSBX);
					holdPrice = joo.getString(HOLDPRICE);
					fee = joo.getString(FEE);
				} else if (type.equals("3")) {
					creditNumber = joo.getString(CREDITNUMBER);
					assignmentAmount = joo.getString(ASSIGNMENTAMOUNT);
					buyAmount = joo.getString(BUYAMOUNT);
					assignmentFees = joo.getString(ASSIGNMENTFEES);
					outProfit = joo.getString(OUTPROFIT);
				} else if (type.equals("4")) {
					creditNumber = joo.getString(CREDITNUMBER);
					issueNum = joo.getString(ISSUENUM);
					rate = joo.getString(RATE);
					buyAmount = joo.getString(BUYAMOUNT);
					assignmentAmount = joo.getString(ASSIGNMENTAMOUNT);
					buyTime = joo.getString(BUYTIME);
				}
			}
		} catch (Exception e) {
		}
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
