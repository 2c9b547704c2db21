/*
 * Holds one record decoded from a reply. fromString stores sc and mes in general. On "200" it
 * decrypts the body into a JSON object and copies twelve string fields, using the key constants
 * declared at the bottom of the class. Each constant matches its field's name, so each field is
 * read from the key of the same name.
 */
package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Cryptos;
import com.lorretro.app.util.Test;

import org.json.JSONObject;

public class DkqDetail implements GsonCall {
    public General general = new General();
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
                // Any exception from decryption onward ends in the empty catch, with sc already
                // set.
                String body = Cryptos.aesDecrypt(jo.getString("body"), ConstantValue.AES_PASSWORD);
                Test.showLog(body);
                JSONObject joo = new JSONObject(body);
                // Fields are assigned in this order, and getString throws on an absent key. A
                // missing key therefore leaves that field and every later one unset; for example,
                // no "state" leaves state through sourceName null while id and tzid are filled.
                id = joo.getString(ID);
                tzid = joo.getString(TZID);
                state = joo.getString(STATE);
                source = joo.getString(SOURCE);
                type = joo.getString(TYPE);
                amount = joo.getString(AMOUNT);
                startTime = joo.getString(STARTTIME);
                endTime = joo.getString(ENDTIME);
                ranges = joo.getString(RANGES);
                content = joo.getString(CONTENT);
                stateName = joo.getString(STATENAME);
                sourceName = joo.getString(SOURCENAME);

            }
        }catch (Exception e)
        {}

    }
    /**
     * fromString does not assign bid, typeName, userId or userName, so they stay null unless a
     * caller sets them.
     */
    public String tzid;
    public String bid;
    public String id;
    public String state;
    public String source;
    public String type;
    public String amount;
    public String startTime;
    public String endTime;
    public String content;
    public String stateName;
    public String sourceName;
    public String typeName;
    public String userId;
    public String userName;
    public String ranges;

    public static final String TZID = "tzid";
    public static final String ID = "id";
    public static final String STATE = "state";
    public static final String SOURCE = "source";
    public static final String TYPE = "type";
    public static final String AMOUNT = "amount";
    public static final String STARTTIME = "startTime";
    public static final String ENDTIME = "endTime";
    public static final String CONTENT = "content";
    public static final String STATENAME = "stateName";
    public static final String SOURCENAME = "sourceName";
    public static final String BID = "bid";
    public static final String USERID = "userId";
    public static final String USERNAME = "userName";
    public static final String TYPENAME = "typeName";
    public static final String RANGES= "ranges";

}
