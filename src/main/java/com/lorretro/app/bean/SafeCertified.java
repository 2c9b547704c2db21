/*
 * Reads the account's verification states for card, mail, phone and money password, plus mail and
 * mobilePhone, from an encrypted response. When sc is exactly "200", the decrypted body must hold
 * all six keys; other codes store general.mes. Unlike the sibling parsers, a failure after the
 * outer JSON parses calls general.decodeFailed() before returning.
 */
package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Cryptos;

import org.json.JSONObject;

/**
 * 
 *	查询安全认证信息
 */
public class SafeCertified implements GsonCall{
	public static final String CARDSTAT = "cardStat";
	public static final String MAILSTAT = "mailStat";
	public static final String MAIL = "mail";
	public static final String PHONESTAT = "phoneStat";
	public static final String MOBILEPHONE = "mobilePhone";
	public static final String MONEYPASSSTAT = "moneyPassStat";
	
	/** 身份证状态9成功*/
	public String cardStat;
	/** 邮箱状态9成功*/
	public String mailStat;
	/** 邮箱*/
	public String mail;
	/** 手机状态9成功*/
	public String phoneStat;
	/** 手机号*/
	public String mobilePhone;
	/** 资金密码1设置，4 没设置*/
	public String moneyPassStat;
	
	public General general = new General();

	@Override
	public void fromString(String response) {
		JSONObject jo = null;

		try {
			jo = new JSONObject(response);
		} catch (Exception e) {
			// Invalid outer JSON returns here without calling decodeFailed, so general is left
			// untouched in that case.
			return;
		}

		try {
			
			general.sc = jo.getString("sc");
			
			if (!general.sc.equals("200")) {
				general.mes = jo.getString("mes");
			} else {

				String body = Cryptos.aesDecrypt(jo.getString("body"),
						ConstantValue.AES_PASSWORD);
				
			
				JSONObject joo = new JSONObject(body);
				// Read in order, so a missing key such as "phoneStat" leaves cardStat, mailStat
				// and mail set and the rest null.
				this.cardStat = joo.getString(CARDSTAT);
				this.mailStat = joo.getString(MAILSTAT);
				this.mail = joo.getString(MAIL);
				this.phoneStat = joo.getString(PHONESTAT);
				this.mobilePhone = joo.getString(MOBILEPHONE);
				this.moneyPassStat = joo.getString(MONEYPASSSTAT);
			}

		} catch (Exception e) {
			// Reached when mes, body, decryption or any key fails; fields assigned before the
			// failure keep their values.
			general.decodeFailed();
			return;
		}
		
	}

}
