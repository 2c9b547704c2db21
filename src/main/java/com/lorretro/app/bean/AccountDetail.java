package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Cryptos;

import org.json.JSONObject;

/**
 * Parses a single-record response. sc is read first, then either the server message or an
 * AES-decrypted body holding seven string fields that are copied into this object. Every
 * exception, including a decryption failure, ends in general.decodeFailed.
 */
public class AccountDetail implements GsonCall {

    public General general = new General();
    public String title;
    public String issue;
    public String jkrLoginName;
    public String typeMx;
    public String shouldDate;
    public String status;
    public String sumAmount;

    /**
     * These key names are public, unlike the private keys in Account.AccountBean, and are the
     * exact JSON keys the parser reads.
     */
    public static final String TITLE = "title";
    public static final String ISSUE = "issue";
    public static final String JKRLOGINNAME = "jkrLoginName";
    public static final String TYPEMX = "typeMx";
    public static final String SHOULDDATE = "shouldDate";
    public static final String STATUS = "status";
    public static final String SUMAMOUNT = "sumAmount";


    @Override
    public void fromString(String response) {
        // On failure the fields not yet read stay null; a success reply that fails to decrypt or
        // parse gets sc "803", so callers tell failure from general.sc.
        try {
            JSONObject jo = new JSONObject(response);
            general.sc = jo.getString("sc");
            // Any code other than "200" reads only mes, so all seven detail fields stay null.
            if (!general.sc.equals("200")) {
                general.mes = jo.getString("mes");
            } else {
                String body = Cryptos.aesDecrypt(jo.getString("body"), ConstantValue.AES_PASSWORD);
                JSONObject joo = new JSONObject(body);
                // Keys are read in this order. A body missing status, for example, leaves status
                // and sumAmount null while the first five are set.
                title = joo.getString(TITLE);
                issue = joo.getString(ISSUE);
                jkrLoginName = joo.getString(JKRLOGINNAME);
                typeMx = joo.getString(TYPEMX);
                shouldDate = joo.getString(SHOULDDATE);
                status = joo.getString(STATUS);
                sumAmount = joo.getString(SUMAMOUNT);
            }

        } catch (Exception e) {
            general.decodeFailed();
        }
    }
}
