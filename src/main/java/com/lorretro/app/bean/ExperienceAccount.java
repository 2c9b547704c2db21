/*
 * Reads an account summary from a reply. sc and mes go to general, and on "200" the body is
 * decrypted and its balance and investMoney strings are copied into the fields of the same names.
 */
package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Cryptos;

import org.json.JSONObject;

public class ExperienceAccount implements GsonCall {

    public General general = new General();
    public String balance;
    public String investMoney;

    public static final String BALANCE = "balance";
    public static final String INVESTMONEY = "investMoney";
    public ExperienceAccount()
    {}

    @Override
    public void fromString(String str) {
        JSONObject jo;
        try
        {
            jo = new JSONObject(str);
        }catch (Exception e)
        {
            return;
        }
        try{
            general.sc = jo.getString("sc");
            if(!general.sc.equals("200"))
            {
                general.mes = jo.getString("mes");
            }
            else {
                String aesBody = jo.getString("body");
                String body = Cryptos.aesDecrypt(aesBody, ConstantValue.AES_PASSWORD);
                JSONObject joo = new JSONObject(body);
                // balance is read first, so a body without it leaves both fields null. Failures
                // end in the empty catch.
                balance = joo.getString(BALANCE);
                investMoney = joo.getString(INVESTMONEY);
            }
        }catch (Exception e)
        {}

    }
}
