/*
 * Decodes the reply of a binding check. When "sc" is "200", the encrypted "body" is decrypted with
 * ConstantValue.AES_PASSWORD, logged under a "cash:" prefix and read for the required name, idCard
 * and isMoneyPwd strings; otherwise only "mes" is kept.
 */
package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Cryptos;
import com.lorretro.app.util.Test;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckBound implements GsonCall, Serializable {

	public String name, idCard, isMoneyPwd;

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
				String decrypted = Cryptos.aesDecrypt(
						jo.getString("body"),
						ConstantValue.AES_PASSWORD);
				Test.showLog("cash:" + decrypted);
				JSONObject jooo = new JSONObject(decrypted);
				name = jooo.getString("name");
				idCard = jooo.getString("idCard");
				isMoneyPwd = jooo.getString("isMoneyPwd");
			}
		} catch (JSONException e) {
			// Only JSONException is caught and printed; other exceptions propagate.
			e.printStackTrace();
		}
	}

}
