/*
 * Parses a single notice into flat fields plus a list of KVBean entries. fromString sets
 * general.sc and either copies mes or reads the body. The body is taken as a string of JSON text
 * and parsed without decryption. fromString then copies nine strings and adds one KVBean per
 * element of the body's list array.
 */
package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GonggaoDetail implements GsonCall
{

    public General general = new General();
    public String id;
    public String title;
    public String content;
    public String createTime;
    public String jumpModule;
    public String jtype;
    public String sendCount;
    public String sendType;
    public String createId;
    public ArrayList<KVBean> list = new ArrayList<>();

    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String CREATETIME = "createTime";
    public static final String JUMPMODULE = "jumpModule";
    public static final String JTYPE = "jtype";
    public static final String SENDCOUNT = "sendCount";
    public static final String SENDTYPE = "sendType";
    public static final String CREATEID = "createId";


    public GonggaoDetail()
    {}
    @Override
    public void fromString(String str)
    {
        JSONObject jo;
        try
        {
            jo = new JSONObject(str);
        }catch (Exception e)
        {return;}
        try{
            general.sc = jo.getString("sc");
            if(general.sc.equals("200"))
            {
                // getString on "body" means the body is read as text. The nine keys that follow
                // are all required, and the first absent one stops parsing, leaving the later
                // fields null.
                JSONObject joo = new JSONObject(jo.getString("body"));
                id = joo.getString(ID);
                title = joo.getString(TITLE);
                content = joo.getString(CONTENT);
                createTime = joo.getString(CREATETIME);
                jumpModule = joo.getString(JUMPMODULE);
                jtype = joo.getString(JTYPE);
                sendCount = joo.getString(SENDCOUNT);
                sendType = joo.getString(SENDTYPE);
                createId = joo.getString(CREATEID);
                JSONArray ja = joo.getJSONArray("list");
                // Each entry needs key, value and id. The list grows across calls, and a bad entry
                // ends parsing in the empty catch with the earlier entries kept.
                for(int i = 0; i < ja.length(); i++)
                {
                    KVBean kvBean = new KVBean();
                    JSONObject jooo = ja.getJSONObject(i);
                    kvBean.key = jooo.getString("key");
                    kvBean.value = jooo.getString("value");
                    kvBean.id = jooo.getString("id");
                    list.add(kvBean);
                }

            }
            else
            {
                general.mes = jo.getString("mes");
            }

        }catch (Exception e)
        {}

    }
}
