/*
 * Parses one page of a paged list reply into DkqsBean records. fromString records general.sc and
 * decrypts the body into an object. It then reads an optional count, the content array and the
 * hasNext flag, and appends one bean per array element. general.hasNext holds the page flag from
 * the body. count changes only when the body carries it, so an earlier value survives a page
 * without it.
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

public class Dkqs implements GsonCall {

    public General general = new General();
    /**
     * Total reported by the body; left unchanged when the key is absent.
     */
    public String count;
    public ArrayList<DkqsBean> list = new ArrayList<>();

    public Dkqs() {

    }


    @Override
    public void fromString(String result) {
        JSONObject jo;
        try {
            jo = new JSONObject(result);
        } catch (Exception e) {
            return;
        }
        try {
            general.sc = jo.getString("sc");
            if (general.sc.endsWith("200")) {
                String bodyDecode = Cryptos.aesDecrypt(jo.getString("body"), ConstantValue.AES_PASSWORD);
                Test.showLog(bodyDecode);
                JSONObject joo = new JSONObject(bodyDecode);
                // has guards only count; content and hasNext are required. getJSONArray runs
                // first, so a body without content also leaves hasNext unset.
                if(joo.has("count"))
                count = joo.getString("count");
                JSONArray ja = joo.getJSONArray("content");
                general.hasNext = joo.getString("hasNext");
                // Each element must carry all twelve keys read below. A missing one stops the loop
                // through the empty catch and keeps the beans already added. The list is not
                // cleared between calls, so parsing a second page appends after the first.
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jooo = ja.getJSONObject(i);
                    DkqsBean bean = new DkqsBean();
                    bean.id = jooo.getString(DkqsBean.ID);
                    bean.userName = jooo.getString(DkqsBean.USERNAME);
                    bean.bid = jooo.getString(DkqsBean.BID);
                    bean.state = jooo.getString(DkqsBean.STATE);
                    bean.source = jooo.getString(DkqsBean.SOURCE);
                    bean.type = jooo.getString(DkqsBean.TYPE);
                    bean.amount = jooo.getString(DkqsBean.AMOUNT);
                    bean.startTime = jooo.getString(DkqsBean.STARTTIME);
                    bean.endTime = jooo.getString(DkqsBean.ENDTIME);
                    bean.ranges = jooo.getString(DkqsBean.RANGES);
                    bean.stateName =  jooo.getString(DkqsBean.STATENAME);
                    bean.sourceName =  jooo.getString(DkqsBean.SOURCENAME);
                    list.add(bean);
                }
            } else general.mes = jo.getString("mes");
        } catch (Exception e) {
        }

    }

    /**
     * fromString above fills twelve of these fields. tzid, content, typeName and userId stay null
     * in the beans it builds, though their key constants exist.
     */
    public static class DkqsBean implements Serializable {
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
        public String tzid;
        public String userId;
        public String userName;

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
        public String ranges;
    }
}
