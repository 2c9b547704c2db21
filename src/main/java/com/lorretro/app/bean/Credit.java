/*
 * Parses a credit summary. On status "200" the decrypted "body" supplies four money amounts as
 * strings, and the decrypted text is also written to the Android error log under the tag "test".
 */
package com.lorretro.app.bean;

import android.util.Log;

import com.lorretro.app.network.GsonCall;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Cryptos;

import org.json.JSONObject;

public class Credit implements GsonCall {
	public String countMoney,//待还
			overdueMoney,//逾期
			repayMoney,//已还
			newRepayMoney;
	public static final String COUNTMONEY = "countMoney",
			OVERDUEMONEY = "overdueMoney",
			REPAYMONEY = "repayMoney",
			NEWREPAYMONEY = "newRepayMoney";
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
				String decrypted = 	Cryptos.aesDecrypt(jo.getString("body"),ConstantValue.AES_PASSWORD);
				JSONObject joo = new JSONObject(decrypted);
				Log.e("test",decrypted);
				// A missing key throws here, and the empty catch leaves that field and every one
				// after it null.
				countMoney = joo.getString(COUNTMONEY);
				overdueMoney = joo.getString(OVERDUEMONEY);
				repayMoney = joo.getString(REPAYMONEY);
				newRepayMoney = joo.getString(NEWREPAYMONEY);
			}
		} catch (Exception e) {

		}
	}

}
