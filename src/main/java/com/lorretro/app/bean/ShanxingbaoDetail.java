/*
 * Parses a product detail response: on sc "200" it reads optional balance and status strings from
 * body, then turns each entry of the required configs array into a ShanxingbaoDetailBean with six
 * string fields. Any other sc stores mes in general. Each bean can then build a one-line display
 * label through getStrs.
 */
package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShanxingbaoDetail implements GsonCall {

	public General general = new General();
	/**
	 * Grows across calls; fromString never empties it.
	 */
	public ArrayList<ShanxingbaoDetailBean> list = new ArrayList<ShanxingbaoDetailBean>();
	/**
	 * Stays null when body has no balance key, since it is read only after a has check.
	 */
	public String balance;
	public String status;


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
				JSONObject joo = jo.getJSONObject("body");
				// balance and status are optional, but configs below is not: a missing configs
				// throws, and the catch leaves list empty while balance and status keep what was
				// already read.
				if (joo.has("balance")) {
					balance = joo.getString("balance");
				}
				if (joo.has("status")) {
					status = joo.getString("status");
				}
				JSONArray ja = joo.getJSONArray("configs");
				JSONObject jooo;
				ShanxingbaoDetailBean shanxingbaoDetailBean;
				for (int i = 0; i < ja.length(); i++) {
					jooo = ja.getJSONObject(i);
					shanxingbaoDetailBean = new ShanxingbaoDetailBean();
					shanxingbaoDetailBean.setId(jooo.getString("id"));
					shanxingbaoDetailBean.setTitle(jooo.getString("title"));
					shanxingbaoDetailBean.setRate(jooo.getString("rate"));
					shanxingbaoDetailBean.setInvestFloor(jooo.getString("investFloor"));
					shanxingbaoDetailBean.setLoanPeriod(jooo.getString("loanPeriod"));
					shanxingbaoDetailBean.setMode(jooo.getString("mode"));
					list.add(shanxingbaoDetailBean);
				}
				return;
			}
			// Reached only for a non-"200" sc; a missing mes key is swallowed by the catch below.
			general.mes = jo.getString("mes");
		} catch (Exception e) {
		}
	}


	/**
	 * An inner, non-static class, so each bean holds a reference to the ShanxingbaoDetail instance
	 * that created it.
	 */
	public class ShanxingbaoDetailBean {

		private String id;
		private String title;
		private String rate;
		private String investFloor;
		private String loanPeriod;
		private String mode;
		/**
		 * Overwritten by getStrs each time before it is returned.
		 */
		private String strs;

		/**
		 * Rebuilds strs on every call. Example: title "A", loanPeriod "6", rate "0.085" gives
		 * "A,6个月,年利率8.50%". rate must be set; the percentage is rounded half-up to two decimals,
		 * e.g. "0.08125" gives "8.13%".
		 */
		public String getStrs() {
			strs = title + "," + loanPeriod + "个月" + "," + "年利率" +( new BigDecimal (rate).multiply(new BigDecimal(100)).setScale(2, BigDecimal.ROUND_HALF_UP))+ "%";
			return strs;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getRate() {
			return rate;
		}

		public void setRate(String rate) {
			this.rate = rate;
		}

		public String getInvestFloor() {
			return investFloor;
		}

		public void setInvestFloor(String investFloor) {
			this.investFloor = investFloor;
		}

		public String getLoanPeriod() {
			return loanPeriod;
		}

		public void setLoanPeriod(String loanPeriod) {
			this.loanPeriod = loanPeriod;
		}

		public String getMode() {
			return mode;
		}

		public void setMode(String mode) {
			this.mode = mode;
		}

	}
}
