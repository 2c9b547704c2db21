/*
 * Reads the detail of one investment target from an encrypted response. sc decides between storing
 * general.mes and decrypting the body into id, title, rate, loanPeriod, residueAmount, balance
 * and, when present, investName. The decrypted body is logged through Test.showLog before parsing.
 * Failures return quietly with whatever fields were already set.
 */
package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Cryptos;
import com.lorretro.app.util.Test;

import org.json.JSONObject;

/**
 * 
 *	投资详情
 */
public class InvestDetails implements GsonCall{
	
	public static final String ID = "id";
	public static final String TITLE = "title";
	public static final String RATE = "rate";
	public static final String LOANPERIOD = "loanPeriod";
	public static final String RESIDUEAMOUNT = "residueAmount";
	public static final String BALANCE = "balance";
	public static final String ISPARTY = "isParty";
	public static final String INVESTNAME = "investName";
	
	
	
	/** 标id */
	public String id;
	/** 标名 */
	public String title;
	/** 年化 */
	public String rate;
	/** 借款期限 */
	public String loanPeriod;
	/** 剩余全部金额*/
	public String residueAmount;
	/** 用户余额 */
	public String balance;
	/** 用户投资金额 */
	public String investName;
	
	
	/**
	 * sc is set before any body work, so general.sc is the first thing to check; after invalid
	 * outer JSON it is still unset.
	 */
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
				
				Test.showLog(body);


			
				JSONObject joo = new JSONObject(body);
				
				// Each of these six keys is required, and the reads run in order: if "loanPeriod"
				// is missing, id, title and rate are set and the rest stay null.
				this.id = joo.getString(ID);
				this.title = joo.getString(TITLE);
				this.rate = joo.getString(RATE);
				this.loanPeriod = joo.getString(LOANPERIOD);
				this.residueAmount = joo.getString(RESIDUEAMOUNT);
				this.balance = joo.getString(BALANCE);
				
				// investName is optional: when the key is absent it stays null and parsing still
				// succeeds.
				if(joo.has(INVESTNAME)){
					this.investName = joo.getString(INVESTNAME);
				}
				
				
			}

		} catch (Exception e) {
			return;
		}
		
	}
	

}
