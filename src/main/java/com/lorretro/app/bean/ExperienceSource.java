/*
 * Parses one page of source records from a reply. On sc "200" the body is decrypted into an object
 * whose content array yields one ExperienceSourceBean per element, holding source, operateTime and
 * money as strings. The object's hasNext flag goes to general. Otherwise mes is copied into
 * general.
 */
package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Cryptos;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExperienceSource implements GsonCall {
    public General general = new General();
    public ArrayList<ExperienceSourceBean> list = new ArrayList<>();
    public ExperienceSource()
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
            general.sc = jo.getString("sc");
            if(general.sc.equals("200")) {
                String bodyDecode = Cryptos.aesDecrypt(jo.getString("body"), ConstantValue.AES_PASSWORD);
                JSONObject joo = new JSONObject(bodyDecode);

                // content is read before hasNext, so a body lacking content leaves hasNext
                // untouched and adds nothing.
                JSONArray ja = joo.getJSONArray("content");
                general.hasNext = joo.getString("hasNext");

                // Rows append after any left from an earlier call. An item missing one of its
                // three keys stops the loop through the empty catch, keeping the rows already
                // added.
                for(int i = 0; i < ja.length(); i++)
                {
                    JSONObject jooo = ja.getJSONObject(i);
                    ExperienceSourceBean bean = new ExperienceSourceBean();
                    bean.source = jooo.getString(ExperienceSourceBean.SOURCE);
                    bean.operateTime = jooo.getString(ExperienceSourceBean.OPERATETIME);
                    bean.money = jooo.getString(ExperienceSourceBean.MONEY);
                    list.add(bean);
                }
            }
            else general.mes = jo.getString("mes");
        }catch (Exception e)
        {
        }

    }
    public static class ExperienceSourceBean
    {
        public static final String MONEY = "money";
        public static final String SOURCE = "source";
        public static final String OPERATETIME = "operateTime";

        public String source;
        public String operateTime;
        public String money;
    }
}
