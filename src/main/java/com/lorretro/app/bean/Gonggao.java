/*
 * Parses one page of notices, each a GonggaoBean, from a reply whose body is a JSON object rather
 * than an encrypted string. For every item in body.content it copies eight common strings, then
 * extra data chosen by jtype. "2" fills the bean's map from a list of key/value objects, "3" reads
 * url, and other values add nothing more. general gets sc, plus hasNext on success or mes
 * otherwise.
 */
package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gonggao implements GsonCall
{
    public ArrayList<GonggaoBean> list = new ArrayList<>();
    public General general = new General();

    public Gonggao()
    {
    }
    @Override
    public void fromString(String result)
    {
        // A single try covers the whole parse. Invalid input or any missing key raises
        // JSONException, which is printed and ends parsing, keeping whatever was set so far.
        try
        {

            JSONObject jo = new JSONObject(result);
            general.sc = jo.getString("sc");
            if(general.sc.equals("200"))
            {
                JSONObject joo = jo.getJSONObject("body");

                JSONArray ja = joo.getJSONArray("content");
                general.hasNext = joo.getString("hasNext");

                for(int i = 0; i < ja.length(); i++)
                {
                    GonggaoBean bean = new GonggaoBean();
                    JSONObject jooo = ja.getJSONObject(i);
                    bean.id = jooo.getString(GonggaoBean.ID);
                    bean.title = jooo.getString(GonggaoBean.TITLE);
                    bean.jumpModule = jooo.getString(GonggaoBean.JUMPMODULE);
                    bean.createTime = jooo.getString(GonggaoBean.CREATETIME);
                    bean.jtype = jooo.getString(GonggaoBean.JTYPE);
                    bean.sendType = jooo.getString(GonggaoBean.SENDTYPE);
                    bean.createId = jooo.getString(GonggaoBean.CREATEID);
                    bean.content = jooo.getString(GonggaoBean.CONTENT);
                    // Example: entries {key:"a",value:"1"} and {key:"a",value:"2"} leave one
                    // mapping, a to "2", because HashMap.put overwrites the earlier value.
                    if(bean.jtype.equals("2"))
                    {
                        JSONArray jaa = jooo.getJSONArray("list");
                        for(int j = 0; j < jaa.length(); j++)
                        {
                            new KVBean();
                            JSONObject joooo = jaa.getJSONObject(j);
                            bean.map.put(joooo.getString("key"),joooo.getString("value"));
                        }
                    }
                    // jtype "3" requires url. Without it, the JSONException stops the loop before
                    // this bean is added.
                    if(bean.jtype.equals("3"))
                    {
                        bean.url = jooo.getString(GonggaoBean.URL);

                    }
                    list.add(bean);
                }
            }
            else
            {
                general.mes = jo.getString("mes");
            }

        }catch (JSONException e)
        {
            e.printStackTrace();
        }

    }
    /**
     * Notice record. For any jtype other than "2" map stays empty, and for any jtype other than
     * "3" url stays null.
     */
    public static class GonggaoBean
    {
        public String id;
        public String title;
        public String createTime;
        public String createId;
        public String content;
        public String jumpModule;
        public String jtype;
        public String sendType;
        // key/value pairs from "list", filled when jtype is "2"
        public HashMap<String,String> map = new HashMap<>();

        // filled when jtype is "3"
        public String url;

        private static final String ID = "id";
        private static final String TITLE = "title";
        private static final String CREATETIME = "createTime";
        private static final String CREATEID = "createId";
        private static final String CONTENT = "content";
        private static final String JUMPMODULE = "jumpModule";
        private static final String JTYPE = "jtype";
        private static final String SENDTYPE = "sendType";
        private static final String URL = "url";



    }
}
