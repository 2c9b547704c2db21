package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Cryptos;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a paged list response. The outer JSON carries a status code sc and, on "200", an
 * AES-encrypted body that decrypts to JSON with a content array and a hasNext flag. Each content
 * entry becomes an AccountBean added to list, and hasNext is stored in general for paging. On any
 * other code only the server message is kept.
 */
public class Account implements GsonCall {

    public General general = new General();
    public ArrayList<AccountBean> list = new ArrayList<>();

    @Override
    public void fromString(String response) {
        try {
            JSONObject jo = new JSONObject(response);
            general.sc = jo.getString("sc");
            if (general.sc.equals("200")) {
                String body = Cryptos.aesDecrypt(jo.getString("body"), ConstantValue.AES_PASSWORD);

                JSONObject joo = new JSONObject(body);
                JSONArray ja = joo.getJSONArray("content");
                // hasNext is read before the loop, so it is set even when an entry later fails to
                // parse.
                general.hasNext=joo.getString("hasNext");
                // All eight keys are required: getString throws on a missing key and ends the
                // loop. For example, if entry 3 lacks creditId, list holds entries 0 to 2.
                for (int i = 0; i < ja.length(); i++) {
                    AccountBean accountBean=new AccountBean();
                    JSONObject jooo=ja.getJSONObject(i);
                    accountBean.id=jooo.getString(AccountBean.ID);
                    accountBean.reId=jooo.getString(AccountBean.REID);
                    accountBean.title=jooo.getString(AccountBean.TITLE);
                    accountBean.shouldDate=jooo.getString(AccountBean.SHOULDDATE);
                    accountBean.sumAmount=jooo.getString(AccountBean.SUMAMOUNT);
                    accountBean.creditId=jooo.getString(AccountBean.CREDITID);
                    accountBean.issue=jooo.getString(AccountBean.ISSUE);
                    accountBean.type=jooo.getString(AccountBean.TYPE);
                    list.add(accountBean);
                }

            } else {
                general.mes = jo.getString("mes");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Holds one entry's values as the strings sent. The key constants are private, so only this
     * class's parser uses them.
     */
    public static class AccountBean {
        public String id;
        public String reId;
        public String title;
        public String shouldDate;
        public String sumAmount;
        public String creditId;
        public String issue;
        public String type;

        private static final String ID="id";
        private static final String REID="reId";
        private static final String TITLE="title";
        private static final String SHOULDDATE="shouldDate";
        private static final String SUMAMOUNT="sumAmount";
        private static final String CREDITID="creditId";
        private static final String ISSUE="issue";
        private static final String TYPE="type";

    }
}
