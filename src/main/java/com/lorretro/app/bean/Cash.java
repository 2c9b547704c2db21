/*
 * Loads the withdrawal screen's data. The reply's status "sc" yields either the error text "mes"
 * or an encrypted "body", which is decrypted with ConstantValue.AES_PASSWORD, logged through
 * Test.showLog and read into the flat string fields. Every field, including the upper-case
 * withdrawal limits and fee settings, is required: the first missing key raises a JSONException,
 * which is printed and leaves the later fields null.
 */
package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Cryptos;
import com.lorretro.app.util.Test;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Cash implements GsonCall, Serializable {

	/**
	 * All values are kept as strings exactly as received; none is converted to a number here.
	 */
	public String count, cardStat, phoneStat, isMoneyPwd,isParty, balance,
			bankCardId, number, bankName, picUrl, authName,
			//提现下限
			WITHDRAW_MIN_FUNDS,
			//提现上限
			WITHDRAW_MAX_FUNDS,
			//手续费方式
			WITHDRAW_POUNDAGE_WAY,
			//比例费率
			WITHDRAW_POUNDAGE_PROPORTION,
			//至少收取手续费
			WITHDRAW_POUNDAGE_MIN,
			WITHDRAW_POUNDAGE_1_5,
			WITHDRAW_POUNDAGE_5_20,
			WITHDRAW_ED_FUNDS;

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
				count = jooo.getString("count");
				cardStat = jooo.getString("cardStat");
				phoneStat = jooo.getString("phoneStat");

				isMoneyPwd = jooo.getString("isMoneyPwd");
				isParty = jooo.getString("isParty");
				balance = jooo.getString("balance");
				bankCardId = jooo.getString("bankCardId");
				number = jooo.getString("number");
				bankName = jooo.getString("bankName");
				picUrl = jooo.getString("picUrl");
				authName = jooo.getString("authName");
				WITHDRAW_MIN_FUNDS = jooo.getString("WITHDRAW_MIN_FUNDS");
				WITHDRAW_MAX_FUNDS = jooo.getString("WITHDRAW_MAX_FUNDS");
				WITHDRAW_POUNDAGE_WAY = jooo.getString("WITHDRAW_POUNDAGE_WAY");
				WITHDRAW_POUNDAGE_PROPORTION = jooo
						.getString("WITHDRAW_POUNDAGE_PROPORTION");
				WITHDRAW_POUNDAGE_MIN = jooo
						.getString("WITHDRAW_POUNDAGE_MIN");
				WITHDRAW_POUNDAGE_1_5 = jooo.getString("WITHDRAW_POUNDAGE_1_5");
				WITHDRAW_POUNDAGE_5_20 = jooo
						.getString("WITHDRAW_POUNDAGE_5_20");
				WITHDRAW_ED_FUNDS = jooo.getString("WITHDRAW_ED_FUNDS");
			}
		} catch (JSONException e) {
			// Only JSONException is caught, so any other exception thrown while decrypting leaves
			// this method.
			e.printStackTrace();
		}
	}

}
