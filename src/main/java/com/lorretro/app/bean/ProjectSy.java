/*
 * Reads obtainPrice from a response whose body is plain JSON text, with no decryption. The body is
 * fetched as a string and then parsed.
 */
package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;

import org.json.JSONException;
import org.json.JSONObject;

//返回的请求数据，基本都要有一个General类来存储返回信息
public class ProjectSy implements GsonCall {

	// 返回的响应码
	public General general = new General();

	public String obtainPrice;

	@Override
	public void fromString(String response) {
		
		try{
			JSONObject jo = new JSONObject(response);
	
	
			general.sc = jo.getString("sc");
	
			if (!general.sc.equals("200")) {
				// A fixed prompt replaces any server message for every code other than "200".
				general.mes = "请重新获取";
	
			} else {
				// Fetched as a string and parsed separately, so the body must be JSON text rather
				// than a nested object.
				String body = jo.getString("body");
				
				JSONObject jo2 = new JSONObject(body);
	
				this.obtainPrice = jo2.getString("obtainPrice");
			}
		}catch (JSONException e){
			// Only JSONException is caught and printed, so sc may be set while obtainPrice stays
			// null.
			e.printStackTrace();
		}
	}

}
