/*
 * Parses an update check reply whose body is a plain JSON object: on sc "200" seven string fields
 * are read by the key constants; otherwise mes is stored.
 */
package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;
import com.lorretro.app.util.Test;

import org.json.JSONObject;

public class Version implements GsonCall {
	public static final String ID = "id";
	public static final String VERSIONCODE = "versionCode";
	public static final String VERSIONNAME = "versionName";
	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	public static final String URL = "url";
	public static final String ISUPDATE = "isUpdate";

	public String id;
	public String versionCode;
	public String versionName;
	public String title;
	public String content;
	public String url;
	public String isUpdate;

	public General general = new General();

	@Override
	public void fromString(String response) {
		// Logs the raw response through Test.showLog before any parsing, so even text that is not
		// JSON is passed to it.
		Test.showLog(response);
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
				// body is read directly as a nested object, with no decryption step.
				JSONObject joo = jo.getJSONObject("body");
				id = joo.getString(ID);
				versionCode = joo.getString(VERSIONCODE);
				versionName = joo.getString(VERSIONNAME);
				title = joo.getString(TITLE);
				content = joo.getString(CONTENT);
				url = joo.getString(URL);
				isUpdate = joo.getString(ISUPDATE);
			}
		} catch (Exception e) {
		}
	}

}
