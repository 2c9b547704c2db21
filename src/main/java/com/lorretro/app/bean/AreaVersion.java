package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a version check response: on sc "200" it reads version from a plain, unencrypted body
 * object, and otherwise it keeps the server message. version stays null whenever that read does
 * not happen.
 */
public class AreaVersion implements GsonCall {

    public General general = new General();
    public String version;

    @Override
    public void fromString(String response) {
        try {
            JSONObject jo = new JSONObject(response);
            general.sc = jo.getString("sc");
            if (!general.sc.equals("200")) {
                general.mes = jo.getString("mes");
            } else {
                JSONObject joo = jo.getJSONObject("body");
                version = joo.getString("version");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
