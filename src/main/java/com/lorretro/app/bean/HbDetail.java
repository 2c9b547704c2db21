/*
 * Parses the detail of one Hb entry from a response whose decrypted body is a single JSON object,
 * copying its keys into this object's public fields. fromString reads sc, and only an exact "200"
 * leads to decryption and field reads; any other code stores general.mes instead. Parse failures
 * return silently, so a caller checks general.sc and which fields are null.
 */
package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Cryptos;

import org.json.JSONObject;

/**
 * 
 *	红包详情
 */
public class HbDetail implements GsonCall{
	/**
	 * Key names of the body object; fromString does not fill bid, userId or userName, so they stay
	 * null after parsing.
	 */
	public static final String ID = "id";
	public static final String TZID = "tzid";
	public static final String USERID = "userId";
	public static final String STATE = "state";
	public static final String SOURCE = "source";
	public static final String TYPE = "type";
	public static final String AMOUNT = "amount";
	public static final String STARTTIME = "startTime";
	public static final String ENDTIME = "endTime";
	public static final String RANGES = "ranges";
	public static final String CONTENT = "content";
	public static final String STATENAME = "stateName";
	public static final String SOURCENAME = "sourceName";
	public static final String BID = "bid";
	public static final String USERNAME = "userName";
	
	/** 红包id */
	public String id;
	/** 投资id */
	public String tzid;
	/** 使用状态
	 * 可使用15
	 * 已使用17
	 * 已过期19*/
	public String state;
	/** 获得来源18 */
	public String source;
	/** 红包类型20 */
	public String type;
	/** 金额(元) */
	public String amount;
	/** 过期时间 */
	public String endTime;
	/** 描述余额，满多少。。可投标 */
	public String ranges;
	
	/** 内容*/
	public String content;
	
	/** 状态名称 */
	public String stateName;
	/** 来源名称 */
	public String sourceName;
	
	/** 标id */
	public String bid;
	
	/** 开始时间 */
	public String startTime;
	
	/** 用户id */
	public String userId;
	/** 用户名 */
	public String userName;
	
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

			// Exact comparison, unlike the suffix test in Hb, so the whole code string must be
			// "200".
			if (!general.sc.equals("200")) {
				general.mes = jo.getString("mes");
			} else {

				String body = Cryptos.aesDecrypt(jo.getString("body"),
						ConstantValue.AES_PASSWORD);
				JSONObject joo = new JSONObject(body);
				
				// Assignments run in order, so a missing key leaves the earlier fields set and the
				// later ones null. For example, without "endTime" the fields id through startTime
				// hold values, while ranges, content, stateName and sourceName stay null.
				this.id = joo.getString(ID);
				this.tzid = joo.getString(TZID);
				this.state = joo.getString(STATE);
				this.source = joo.getString(SOURCE);
				this.type = joo.getString(TYPE);
				this.amount = joo.getString(AMOUNT);
				this.startTime = joo.getString(STARTTIME);
				this.endTime = joo.getString(ENDTIME);
				this.ranges = joo.getString(RANGES);
				this.content = joo.getString(CONTENT);
				this.stateName = joo.getString(STATENAME);
				this.sourceName = joo.getString(SOURCENAME);
				
			}

		} catch (Exception e) {
			// Also reached when decryption fails or the body is not a JSON object; sc keeps the
			// value read above.
			return;
		}
	}

}
