/*
 * Reads poundage from a response whose body is a plain nested JSON object, with no decryption
 * step, unlike most of these parsers.
 */
package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;

import org.json.JSONException;
import org.json.JSONObject;

//返回的请求数据，基本都要有一个General类来存储返回信息
public class Poundage implements GsonCall {

	// 返回的响应码
	public General general = new General();

	public String poundage;

	@Override
	public void fromString(String response) {
		
		try{
			JSONObject jo = new JSONObject(response);
	
	
			general.sc = jo.getString("sc");
	
			if (!general.sc.equals("200")) {
				general.mes = jo.getString("mes");
	
			} else {
				// body must be a JSON object here, not a string; otherwise a JSONException ends
				// parsing with poundage null.
				this.poundage = jo.getJSONObject("body").getString("poundage");
			}
		}catch (JSONException e){
			// Only JSONException is caught and printed; fields set before it, such as sc, keep
			// their values.
			e.printStackTrace();
		}
	}

}
