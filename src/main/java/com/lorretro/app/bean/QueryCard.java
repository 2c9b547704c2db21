/*
 * Reads name and idCard from an encrypted response. When sc is exactly "200", the body is
 * decrypted and both keys are required; other codes store general.mes. A failure after sc is set
 * returns silently, so name may be set while idCard stays null.
 */
package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Cryptos;

import org.json.JSONObject;

/**
 * 
 *	查询身份证信息
 */
public class QueryCard implements GsonCall{
	public static final String NAME = "name";
	public static final String IDCARD = "idCard";
	
	/** 姓名*/
	public String name;
	/** 身份证*/
	public String idCard;
	
	public General general = new General();

	@Override
	public void fromString(String response) {
		JSONObject jo = null;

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

				String body = Cryptos.aesDecrypt(jo.getString("body"),
						ConstantValue.AES_PASSWORD);
				
			
				JSONObject joo = new JSONObject(body);
				this.name = joo.getString(NAME);
				this.idCard = joo.getString(IDCARD);
				
			}

		} catch (Exception e) {
			return;
		}
		
	}

}
