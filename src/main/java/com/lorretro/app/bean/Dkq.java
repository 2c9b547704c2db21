/*
 * Parses a reply whose encrypted body holds a plain JSON array into a list of DkqBean records.
 * Each record keeps id, amount, startTime, endTime and ranges as strings. fromString sets
 * general.sc, then either decrypts the body and walks the array or, when sc is not "200", copies
 * mes. The class, its nested bean and General are all Serializable, so a filled instance can be
 * serialized whole.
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

public class Dkq implements GsonCall, Serializable {
    public General general = new General();
    public ArrayList<DkqBean> list = new ArrayList<>();
    public Dkq()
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
            // Unparseable input returns before sc is touched, so general keeps its earlier values.
            return;
        }
        try{
            general.sc = jo.getString("sc");
            if(general.sc.equals("200")) {
                String bodyDecode = Cryptos.aesDecrypt(jo.getString("body"), ConstantValue.AES_PASSWORD);
                Test.showLog(bodyDecode);
                JSONArray ja = new JSONArray(bodyDecode);

                // Items are appended in array order. An item missing any of the five keys throws,
                // the empty catch ends parsing, and the items before it stay in list.
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jooo = ja.getJSONObject(i);
                    DkqBean bean = new DkqBean();
                    bean.id = jooo.getString(DkqBean.ID);
                    bean.amount = jooo.getString(DkqBean.AMOUNT);
                    bean.startTime = jooo.getString(DkqBean.STARTTIME);
                    bean.endTime = jooo.getString(DkqBean.ENDTIME);
                    bean.ranges = jooo.getString(DkqBean.RANGES);
                    list.add(bean);
                }
            }
            else general.mes = jo.getString("mes");
        }catch (Exception e)
        {

        }
    }

    public static class DkqBean implements Serializable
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
