/*
 * Reads a single linkUrl from an encrypted response. When sc is exactly "200", the decrypted body
 * must contain linkUrl; otherwise the server text goes to general.mes. Any parse or decryption
 * failure returns silently and leaves linkUrl null.
 */
package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Cryptos;

import org.json.JSONObject;

//返回的请求数据，基本都要有一个General类来存储返回信息
public class OpChargeApply implements GsonCall {

	public static final String LINKURL = "linkUrl";
	
	/** url*/
	public String linkUrl;
	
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
				this.linkUrl = joo.getString(LINKURL);
				
				
			}

		} catch (Exception e) {
			return;
		}
		
	}
	
}
