/*
 * Parses one letter's full content. fromString records sc, and on exactly "200" it decrypts the
 * body and reads id, title, sendTime and content in that order; otherwise it stores general.mes. A
 * missing key stops parsing and leaves the later fields null, while invalid outer JSON leaves
 * everything unset.
 */
package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Cryptos;

import org.json.JSONObject;

/**
 * 
 *	信件内容
 */
public class LetterContent implements GsonCall{
	
	public static final String ID = "id";
	public static final String TITLE = "title";
	public static final String SENDTIME = "sendTime";
	public static final String CONTENT = "content";
	
	/** id*/
	public String id;
	/** 标题 */
	public String title;
	/** 发送时间 */
	public String sendTime;
	/** 内容 */
	public String content;
	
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
				this.id = joo.getString(ID);
				this.title = joo.getString(TITLE);
				this.sendTime = joo.getString(SENDTIME);
				this.content = joo.getString(CONTENT);
				
			}

		} catch (Exception e) {
			return;
		}
		
	}

}
