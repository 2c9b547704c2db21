/*
 * Parses a paged list of bank cards from an AES-encrypted body holding a content array and a
 * hasNext flag. Each card entry must carry its own fields plus a nested bank object and a nested
 * area object. These become BankInfo and Area and are attached to the BankBean before it is added
 * to list. A response that isn't JSON returns at once, and any later exception is swallowed,
 * leaving the cards parsed so far.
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

public class Bank implements GsonCall {

    public General general = new General();
    public ArrayList<BankBean> list = new ArrayList<>();

    @Override
    public void fromString(String response) {
        JSONObject jo = null;
        try {
            jo = new JSONObject(response);
        } catch (Exception e) {
            return;
        }
        try {
            // sc is read inside the catch-all try, so a reply without sc leaves general.sc unset
            // by this method.
            general.sc = jo.getString("sc");
            if (general.sc.equals("200")) {
                String body = Cryptos.aesDecrypt(jo.getString("body"), ConstantValue.AES_PASSWORD);
                // The decrypted body is passed to Test.showLog before it is parsed.
                Test.showLog(body);
                JSONObject joo = new JSONObject(body);
                JSONArray ja = joo.getJSONArray("content");
                // hasNext is stored before the loop, so paging state is set even if an entry
                // fails.
                general.hasNext = joo.getString("hasNext");
                // Each bean is added only after all its fields and both nested objects are read,
                // so list never holds a half-filled card. A bad entry ends the loop, and later
                // entries are lost.
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jooo = ja.getJSONObject(i);
                    BankBean bean = new BankBean();
                    bean.id = jooo.getString(BankBean.ID);
                    bean.bankName = jooo.getString(BankBean.BANKNAME);
                    bean.number = jooo.getString(BankBean.NUMBER);
                    bean.openingName = jooo.getString(BankBean.OPENINGNAME);

                    // A card without a bank object, or with one missing any of its five keys,
                    // throws here and stops parsing.
                    JSONObject bank = jooo.getJSONObject("bank");
                    bean.bank = new BankInfo();
                    bean.bank.id = bank.getString(BankInfo.ID);
                    bean.bank.name = bank.getString(BankInfo.NAME);
                    bean.bank.status = bank.getString(BankInfo.STATUS);
                    bean.bank.code = bank.getString(BankInfo.CODE);
                    bean.bank.picUrl = bank.getString(BankInfo.PICURL);

                    // All nine area keys are required, including the province, city and county ids
                    // and names.
                    JSONObject area = jooo.getJSONObject("area");
                    bean.area = new Area();
                    bean.area.id = area.getString(Area.ID);
                    bean.area.provinceId = area.getString(Area.PROVINCEID);
                    bean.area.cityId = area.getString(Area.CITYID);
                    bean.area.countyId = area.getString(Area.COUNTYID);
                    bean.area.name = area.getString(Area.NAME);
                    bean.area.provinceName = area.getString(Area.PROVINCENAME);
                    bean.area.cityName = area.getString(Area.CITYNAME);
                    bean.area.countyName = area.getString(Area.COUNTYNAME);
                    bean.area.level = area.getString(Area.LEVEL);
                    list.add(bean);
                }
            } else {
                general.mes = jo.getString("mes");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Serializable, as are BankInfo and Area; default serialization needs every field type
     * serializable, so any nested type added here must implement it too.
     */
    public static class BankBean implements Serializable {
        public static final String ID = "id";
        public static final String BANKNAME = "bankName";
        public static final String NUMBER = "number";
        public static final String OPENINGNAME = "openingName";

        public String id;
        public String bankName;
        public String number;
        public String openingName;
        public BankInfo bank;
        public Area area;
    }

    /**
     * Bank details attached to each card. Its id, name and picUrl keys match those of BankItem.
     */
    public static class BankInfo implements Serializable {
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String STATUS = "status";
        public static final String CODE = "code";
        public static final String PICURL = "picUrl";

        public String id;
        public String name;
        public String status;
        public String code;
        public String picUrl;
    }

    /**
     * A separate type from AllCity.Area: it holds one location's ids, names and level as single
     * strings rather than lists of names.
     */
    public static class Area implements Serializable {
        public static final String ID = "id";
        public static final String PROVINCEID = "provinceId";
        public static final String CITYID = "cityId";
        public static final String COUNTYID = "countyId";
        public static final String NAME = "name";
        public static final String PROVINCENAME = "provinceName";
        public static final String CITYNAME = "cityName";
        public static final String COUNTYNAME = "countyName";
        public static final String LEVEL = "level";

        public String id;
        public String provinceId;
        public String cityId;
        public String countyId;
        public String name;
        public String provinceName;
        public String cityName;
        public String countyName;
        public String level;
    }
}
