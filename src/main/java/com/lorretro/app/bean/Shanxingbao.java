/*
 * Parses a paged list response: a top-level JSON object whose sc status, when "200", comes with a
 * body holding hasNext and a content array of items, each copied into a ShanxingbaoBean of four
 * string fields. Any other sc leaves list untouched and stores the server's mes text in general
 * instead.
 */
package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Shanxingbao implements GsonCall {

	public General general = new General();
	/**
	 * Appended to by fromString and never cleared, so parsing a second page into the same instance
	 * adds to the earlier items.
	 */
	public ArrayList<ShanxingbaoBean> list = new ArrayList<ShanxingbaoBean>();

	@Override
	public void fromString(String response) {
		JSONObject jo;
		try {
			jo = new JSONObject(response);
		} catch (Exception e) {
			// Text that is not JSON returns with general and list as they were.
			return;
		}
		try {
			general.sc = jo.getString("sc");
			if (general.sc.equals("200")) {
				JSONObject joo = jo.getJSONObject("body");
				general.hasNext = joo.getString("hasNext");
				JSONArray ja = joo.getJSONArray("content");
				JSONObject jooo;
				ShanxingbaoBean shanxingbaoBean;
				for (int i = 0; i < ja.length(); i++) {
					jooo = ja.getJSONObject(i);
					shanxingbaoBean = new ShanxingbaoBean();
					shanxingbaoBean.setId(jooo.getString("id"));
					shanxingbaoBean.setName(jooo.getString("name"));
					shanxingbaoBean.setSellStatus(jooo.getString("sellStatus"));
					shanxingbaoBean.setTotalAmount(jooo
							.getString("totalAmount"));
					list.add(shanxingbaoBean);
				}
				// Returning here means a successful reply does not also need a mes key.
				return;
			}
			general.mes = jo.getString("mes");
		} catch (Exception e) {
		}
	}

	public class ShanxingbaoBean {
		private String id;
		private String name;
		private String totalAmount;
		private String sellStatus;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getSellStatus() {
			return sellStatus;
		}

		public void setSellStatus(String sellStatus) {
			this.sellStatus = sellStatus;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getTotalAmount() {
			return totalAmount;
		}

		public void setTotalAmount(String totalAmount) {
			this.totalAmount = totalAmount;
		}

	}
}
