/*
 * Parses the advert list response, where body is a plain JSON array rather than an encrypted
 * string. Each element's picturePath, title and url become an AdvertBean in adverts, in server
 * order. A code other than "200" keeps only mes.
 */
package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;
import com.lorretro.app.util.Test;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Advert implements GsonCall {


    public General general = new General();
    public ArrayList<AdvertBean> adverts = new ArrayList<>();

    @Override
    public void fromString(String response) {
        // The raw response goes to Test.showLog before parsing, so it is logged even when parsing
        // fails.
        Test.showLog(response);

        try {
            JSONObject jo = new JSONObject(response);
            general.sc = jo.getString("sc");
            if (general.sc.equals("200")) {
                JSONArray ja = jo.getJSONArray("body");
                // A JSONException from any element stops the loop and leaves the earlier adverts
                // in place.
                for (int i = 0; i < ja.length(); i++) {
                    AdvertBean advert = new AdvertBean();
                    JSONObject joo = ja.getJSONObject(i);
                    advert.picturePath = joo.getString(AdvertBean.PICTUREPATH);
                    advert.title = joo.getString(AdvertBean.TITLE);
                    advert.url = joo.getString(AdvertBean.URL);
                    adverts.add(advert);
                }
            } else {
                general.mes = jo.getString("mes");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public static class AdvertBean {
        private static final String PICTUREPATH = "picturePath";
        private static final String TITLE = "title";
        private static final String  URL = "url";

        public String picturePath;
        public String title;
        public String url;
    }
}
