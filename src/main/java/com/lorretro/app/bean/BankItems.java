/*
 * Fills this object from a JSON reply whose "sc" field is a status string: on "200" each element
 * of the plain "body" array becomes a BankItem with id, name and picUrl; otherwise only
 * general.mes is read.
 */
package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankItems implements Serializable, GsonCall {

	public ArrayList<BankItem> list = new ArrayList<BankItem>();
	public General general = new General();

	@Override
	public void fromString(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			general.sc = jo.getString("sc");
			if (!general.sc.equals("200")) {
				// fail
				general.mes = jo.getString("mes");
			} else {
				JSONArray ja = jo.getJSONArray("body");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jooo = ja.getJSONObject(i);
					BankItem bean = new BankItem();
					bean.id = jooo.getString(BankItem.ID);
					bean.name = jooo.getString(BankItem.NAME);
					bean.picUrl = jooo.getString(BankItem.PICURL);
					// Items are appended and never cleared, so a second fromString call adds to
					// the first call's entries.
					list.add(bean);
				}
			}

		} catch (Exception e) {

		}
	}

}
