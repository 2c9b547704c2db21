/*
 * Parses a bid-list reply into general and bids: the status string "sc" selects between reading
 * the error text "mes" and walking the unencrypted "body" array, turning each element into a
 * BidBean. A JSONException anywhere, such as a missing required key, stops parsing and is printed;
 * beans added before it stay in bids.
 */
package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bid implements GsonCall {

	public General general = new General();
	public ArrayList<BidBean> bids = new ArrayList<>();

	@Override
	public void fromString(String response) {
		try {
			JSONObject jo = new JSONObject(response);
			general.sc = jo.getString("sc");
			if (!general.sc.equals("200")) {
				// fail
				general.mes = jo.getString("mes");
			} else {
				JSONArray ja = jo.getJSONArray("body");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject joo = ja.getJSONObject(i);
					BidBean bid = new BidBean();
					bid.id = joo.getString(BidBean.ID);
					bid.title = joo.getString(BidBean.TITLE);
					bid.rate = joo.getString(BidBean.RATE);
					bid.loanPeriod = joo.getString(BidBean.LOANPERIOD);
					bid.amount = joo.getString(BidBean.AMOUNT);
					bid.status = joo.getString(BidBean.STATUS);
					bid.type = joo.getString(BidBean.TYPE);
					// type "2" carries no safeType
					if (!bid.type
							.equals("2")) {
						bid.safeType = joo.getString(BidBean.SAFETYPE);
					}
					// Only investName is checked with has(), so its absence leaves the field null
					// instead of aborting the loop.
					if (joo.has(BidBean.INVESTNAME)) {
						//这些状态可能存在
						bid.investName = joo.getString(BidBean.INVESTNAME);
					}
					bid.statusButton = joo.getString(BidBean.STATUSBUTTON);
					bid.mode = joo.getString(BidBean.MODE);
					bids.add(bid);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds one bid as strings exactly as received; the constants are the JSON keys that both Bid
	 * and BidInfo read.
	 */
	public static class BidBean {
		public static final String ID = "id",
				TITLE = "title", RATE = "rate",
				LOANPERIOD = "loanPeriod",
				AMOUNT = "amount",
				STATUS = "status",
				TYPE = "type",
				SAFETYPE = "safeType",
				INVESTNAME = "investName",
				STATUSBUTTON = "statusButton",
				MODE = "mode";
		public String id,
				title,
				rate,
				loanPeriod,
				amount,
				status,
				type,
				safeType,
				investName,
				statusButton,
				mode;
	}
}
