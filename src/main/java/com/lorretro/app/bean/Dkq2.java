/*
 * Parses a reply whose encrypted body decrypts to a JSON array, appending one Dkq2Bean per
 * element. Each bean keeps id, amount, ranges, startTime and endTime as strings. fromString first
 * records general.sc. On "200" it decrypts the body with ConstantValue.AES_PASSWORD and walks the
 * array; otherwise it copies mes. Dkq2Bean is Serializable while the outer class is not, so single
 * records can be serialized on their own.
 */
package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Cryptos;
import com.lorretro.app.util.Test;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Dkq2 implements GsonCall {
    public General general = new General();
    public ArrayList<Dkq2Bean> list = new ArrayList<>();
    public Dkq2()
    {
    }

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
            // Every exception from here on lands in the empty catch, so a missing "sc", "mes" or
            // "body" key leaves the fields as they were, with no signal.
            general.sc = jo.getString("sc");
            if(general.sc.equals("200")) {
                String bodyDecode = Cryptos.aesDecrypt(jo.getString("body"), ConstantValue.AES_PASSWORD);
                Test.showLog(bodyDecode);
                JSONArray ja = new JSONArray(bodyDecode);

                // Example: an array of three objects in which the second lacks ranges yields one
                // bean, since the loop stops at that getString.
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jooo = ja.getJSONObject(i);
                    Dkq2Bean bean = new Dkq2Bean();
                    bean.id = jooo.getString(Dkq2Bean.ID);
                    bean.amount = jooo.getString(Dkq2Bean.AMOUNT);
                    bean.ranges = jooo.getString(Dkq2Bean.RANGES);
                    bean.startTime = jooo.getString(Dkq2Bean.STARTTIME);
                    bean.endTime = jooo.getString(Dkq2Bean.ENDTIME);
                    list.add(bean);
                }
            }
            else general.mes = jo.getString("mes");
        }catch (Exception e)
        {

        }
    }

    public static class Dkq2Bean implements Serializable
    {
        public static final String ID = "id";
        public static final String AMOUNT = "amount";
        public static final String STARTTIME = "startTime";
        public static final String ENDTIME = "endTime";
        public static final String RANGES = "ranges";

        public String id;
        public String amount;
        public String startTime;
        public String endTime;
        public String ranges;
    }

}
