/*
 * Parses an encrypted account summary reply: on sc "200" the body is AES-decrypted with
 * ConstantValue.AES_PASSWORD and thirteen string fields are read in a fixed order, mixing key
 * constants with literal key names; other sc values store mes. Any failure after the top-level
 * parse is swallowed, so callers can only tell from which fields are still null.
 */
package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Cryptos;

import org.json.JSONObject;

public class UserInfo implements GsonCall {
	public static final String USERID = "userId";
	public static final String LOGINNAME = "loginName";
	public static final String MOBILEPHONE = "mobilePhone";
	public static final String ACCOUNTASSET = "accountAsset";
	public static final String BALANCE = "balance";
	public static final String CURRENTDATELUCRE = "currentDateLucre";
	public static final String LUCRE = "lucre";
	public static final String REDPACKETNUM = "redPacketNum";
	public static final String ISAUTH = "isAuth";
	public static final String UNREAD = "unRead";

	private String userId;
	private String loginName;
	private String mobilePhone;
	private String accountAsset;
	private String balance;
	/**
	 * Not read by fromString; it changes only through setCurrentDateLucre.
	 */
	private String currentDateLucre;
	private String lucre;
	private String isAuth;
	private String unRead;
	/**
	 * freeze and the next four fields have no key constants; fromString reads them by literal
	 * names that match the field names.
	 */
	private String freeze;
	private String allInvest;
	private String allWaitInterestPrice; // 收益
	private String accountAssetZe; // 总资产
	private String allWaitSourcePrice; // 待收金额

	/**
	 * On a decryption failure it holds sc "200" while every user field stays null, so sc alone
	 * does not prove the fields were filled.
	 */
	public General general = new General();

	public String getFreeze() {
		return freeze;
	}

	public void setFreeze(String freeze) {
		this.freeze = freeze;
	}

	public String getAllWaitSourcePrice() {
		return allWaitSourcePrice;
	}

	public void setAllWaitSourcePrice(String allWaitSourcePrice) {
		this.allWaitSourcePrice = allWaitSourcePrice;
	}

	public String getAllInvest() {
		return allInvest;
	}

	public void setAllInvest(String allInvest) {
		this.allInvest = allInvest;
	}

	public String getAllWaitInterestPrice() {
		return allWaitInterestPrice;
	}

	public void setAllWaitInterestPrice(String allWaitInterestPrice) {
		this.allWaitInterestPrice = allWaitInterestPrice;
	}

	public String getAccountAssetZe() {
		return accountAssetZe;
	}

	public void setAccountAssetZe(String accountAssetZe) {
		this.accountAssetZe = accountAssetZe;
	}

	/**
	 * Overwrites fields on each call but does not clear those a later failing parse never reaches,
	 * so reusing an instance can mix values from two replies.
	 */
	@Override
	public void fromString(String response) {
		JSONObject jo;
		try {
			jo = new JSONObject(response);
		} catch (Exception e) {
			// Text that is not JSON returns before sc is set.
			return;
		}
		try {
			general.sc = jo.getString("sc");
			if (!general.sc.equals("200")) {
				general.mes = jo.getString("mes");
			} else {
				String body = Cryptos.aesDecrypt(jo.getString("body"),
						ConstantValue.AES_PASSWORD);
				// Keys are read one by one; e.g. if unRead is missing, userId through isAuth are
				// set while unRead, freeze, allInvest, allWaitInterestPrice, accountAssetZe and
				// allWaitSourcePrice stay null.
				JSONObject joo = new JSONObject(body);
				userId = joo.getString(USERID);
				loginName = joo.getString(LOGINNAME);
				mobilePhone = joo.getString(MOBILEPHONE);
				accountAsset = joo.getString(ACCOUNTASSET);
				balance = joo.getString(BALANCE);
				lucre = joo.getString(LUCRE);
				isAuth = joo.getString(ISAUTH);
				unRead = joo.getString(UNREAD);
				freeze = joo.getString("freeze");
				allInvest = joo.getString("allInvest");
				allWaitInterestPrice = joo.getString("allWaitInterestPrice");
				accountAssetZe = joo.getString("accountAssetZe");
				allWaitSourcePrice = joo.getString("allWaitSourcePrice");
			}
		} catch (Exception e) {
		}
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getAccountAsset() {
		return accountAsset;
	}

	public void setAccountAsset(String accountAsset) {
		this.accountAsset = accountAsset;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getCurrentDateLucre() {
		return currentDateLucre;
	}

	public void setCurrentDateLucre(String currentDateLucre) {
		this.currentDateLucre = currentDateLucre;
	}

	public String getLucre() {
		return lucre;
	}

	public void setLucre(String lucre) {
		this.lucre = lucre;
	}

	public String getIsAuth() {
		return isAuth;
	}

	public void setIsAuth(String isAuth) {
		this.isAuth = isAuth;
	}

	public String getUnRead() {
		return unRead;
	}

	public void setUnRead(String unRead) {
		this.unRead = unRead;
	}

}
