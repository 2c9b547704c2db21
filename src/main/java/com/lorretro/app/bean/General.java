package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;
import com.lorretro.app.util.Test;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Status part shared by the response classes. hasNext is set only by the parsers of paged bodies.
 */
public class General implements GsonCall,Serializable
{
    public String hasNext;

    public String getHasNext() {
        return hasNext;
    }

    public void setHasNext(String hasNext) {
        this.hasNext = hasNext;
    }

    public String getSc() {
        return sc;
    }

    public void setSc(String sc) {
        this.sc = sc;
    }

    public String getMes() {
        return mes;
    }

    public void setMes(String mes) {
        this.mes = mes;
    }

    public String sc;
    public String mes;
    /**
     * mes is optional here: the has() check keeps a missing mes from throwing. Input that is not
     * JSON, or has no "sc", leaves both fields unchanged.
     */
    @Override
    public void fromString(String result) {
        Test.showLog("General" + result);
        try {
            JSONObject jo = new JSONObject(result);
            sc = jo.getString("sc");
            if(jo.has("mes"))
            mes = jo.getString("mes");
        } catch (Exception e) {
        }
    }

    /**
     * Called when a reply's body fails to decrypt or lacks a key: a success sc becomes the data
     * error "803" (as a ParseError is), so callers do not take it for success.
     */
    public void decodeFailed() {
        if ("200".equals(sc)) {
            sc = "803";
            mes = "数据转换错误";
        }
    }
}
