/*
 * Parses a paged bid reply into general and bids, reusing Bid.BidBean and the same per-element
 * rules as Bid. Here "body" is an object: its "hasNext" string goes to general.hasNext and its
 * "content" array holds the bids. Any exception is swallowed, which leaves every field and bean
 * that was set before it.
 */
package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BidInfo implements GsonCall {

	public General general = new General();
	public ArrayList<Bid.BidBean> bids = new ArrayList<>();

	@Override
	public void fromString(String response) {
		try {
			JSONObject jo = new JSONObject(response);
			general.sc = jo.getString("sc");

			if (!general.sc.equals("200")) {
				// fail
				general.mes = jo.getString("mes");
			} else {
				JSONObject joo = jo.getJSONObject("body");
				// hasNext is read before the array, so it stays set even when a later element
				// fails to parse.
				general.hasNext = joo.getString("hasNext");
				JSONArray ja = joo.getJSONArray("content");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jooo = ja.getJSONObject(i);
					Bid.BidBean bid = new Bid.BidBean();
					bid.id = jooo.getString(Bid.BidBean.ID);
					bid.title = jooo.getString(Bid.BidBean.TITLE);
					bid.rate = jooo.getString(Bid.BidBean.RATE);
					bid.loanPeriod = jooo.getString(Bid.BidBean.LOANPERIOD);
					bid.amount = jooo.getString(Bid.BidBean.AMOUNT);
					bid.status = jooo.getString(Bid.BidBean.STATUS);
					bid.type = jooo.getString(Bid.BidBean.TYPE);
					if (!bid.type
							.equals("2")) {
						bid.safeType = jooo.getString(Bid.BidBean.SAFETYPE);
					}
					if (jooo.has(Bid.BidBean.INVESTNAME)) {
						bid.investName = jooo.getString(Bid.BidBean.INVESTNAME);
					}
					bid.statusButton = jooo.getString(Bid.BidBean.STATUSBUTTON);
					bid.mode = jooo.getString(Bid.BidBean.MODE);
					bids.add(bid);
				}
			}

		} catch (Exception e) {

		}
	}
}
