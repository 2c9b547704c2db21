/*
 * Parses an encrypted reply carrying a user's id, login name, mobile phone and token. On sc "200"
 * the body is AES-decrypted with ConstantValue.AES_PASSWORD and the four keys are read in order;
 * other sc values store mes. Failures after the top-level parse go to general.decodeFailed.
 */
package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Cryptos;

import org.json.JSONObject;

public class User implements GsonCall {
	public static final String USERID = "userId";
	public static final String LOGINNAME = "loginName";
	public static final String MOBILEPHONE = "mobilePhone";
	public static final String TOKEN = "token";

	private String userId;
	private String loginName;
	private String mobilePhone;
	/**
	 * Filled only by a successful parse or by setToken.
	 */
	private String token;

	public General general = new General();

	@Override
	public void fromString(String response) {
		JSONObject jo;
		try {
			jo = new JSONObject(response);
		} catch (Exception e) {
			// Text that is not JSON returns before sc is set, so decodeFailed is not called.
			return;
		}
		// If sc is not "200", only sc and mes are set. A decryption or parse failure turns sc "200"
		// into "803" and leaves the user fields not yet read null.
		try {
			general.sc = jo.getString("sc");
			if (!general.sc.equals("200")) {
				general.mes = jo.getString("mes");
			} else {
				String body = Cryptos.aesDecrypt(jo.getString("body"),
						ConstantValue.AES_PASSWORD);
				JSONObject joo = new JSONObject(body);
				userId = joo.getString(USERID);
				loginName = joo.getString(LOGINNAME);
				mobilePhone = joo.getString(MOBILEPHONE);
				// Read last, so a missing key anywhere above leaves token null.
				token = joo.getString(TOKEN);
			}
		} catch (Exception e) {
			general.decodeFailed();
		}
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
