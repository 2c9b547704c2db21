/*
 * Reads the recharge screen's data. When "sc" is "200", the "body" is decrypted with
 * ConstantValue.AES_PASSWORD, logged via Test.showLog and parsed for the balance, the status
 * flags, the charge limits, the rate and the maximum poundage.
 */
package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Cryptos;
import com.lorretro.app.util.Test;

import java.io.Serializable;

import org.json.JSONObject;

public class ChargeIndex implements Serializable, GsonCall {

	public String balance, phoneStat, cardStat, isParty,CHARGE_MIN_AMOUNT,CHARGE_MAX_AMOUNT,CHARGE_RATE,CHARGE_MAX_POUNDAGE;
	/**
	 * Each _S constant is the JSON key for the instance field of the same name without the suffix;
	 * the suffix lets the fields carry the keys' own names.
	 */
	public static final String BALANCE = "balance",PHONESTAT = "phoneStat",CARDSTAT = "cardStat",ISPARTY = "isParty",CHARGE_MIN_AMOUNT_S = "CHARGE_MIN_AMOUNT",CHARGE_MAX_AMOUNT_S = "CHARGE_MAX_AMOUNT",CHARGE_RATE_S = "CHARGE_RATE",CHARGE_MAX_POUNDAGE_S = "CHARGE_MAX_POUNDAGE";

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

				Test.showLog(decrypted);
				JSONObject joo = new JSONObject(decrypted);
				balance = joo.getString(BALANCE);
				phoneStat = joo.getString(PHONESTAT);
				cardStat = joo.getString(CARDSTAT);
				isParty = joo.getString(ISPARTY);
				CHARGE_MIN_AMOUNT = joo.getString(CHARGE_MIN_AMOUNT_S);
				CHARGE_MAX_AMOUNT = joo.getString(CHARGE_MAX_AMOUNT_S);
				CHARGE_RATE = joo.getString(CHARGE_RATE_S);
				// The fields are read in order, so a missing key throws, the exception is
				// swallowed, and that field and every later one stay null.
				CHARGE_MAX_POUNDAGE = joo.getString(CHARGE_MAX_POUNDAGE_S);
			}
		} catch (Exception e) {

		}
	}
}
