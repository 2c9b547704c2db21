/*
 * Parses a startup image response: on sc "200" it reads showTime as a long plus url and version
 * from body; any other sc sets a fixed local message, not the server's mes.
 */
package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;

import org.json.JSONException;
import org.json.JSONObject;

public class StartImg implements GsonCall {
	public long showTime;
	public String url;
	public String version;
	public General general = new General();

	@Override
	public void fromString(String response) {
		try {
			JSONObject jo = new JSONObject(response);
			general.sc = jo.getString("sc");
			if (!general.sc.equals("200")) {
				general.mes = "请重新获取";
			} else {
				String body = jo.getString("body");
				JSONObject joo = new JSONObject(body);
				showTime = joo.getLong("showTime");
				url = joo.getString("url");
				version = joo.getString("version");
			}
		} catch (JSONException e) {
			// Only JSONException is caught; it is printed, and fields read before the failure keep
			// their values.
			e.printStackTrace();
		}

	}

}
