package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Cryptos;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Turns an encrypted account summary into a fixed list of label/value pairs for display. The
 * decrypted body must hold eight keys, and each becomes one BalancePaymentBean whose tip_TV is a
 * fixed label and val_TV is the server string. Entries are added in a fixed order, starting with
 * credits and ending with accountAsset, so the list order is the same on every successful parse.
 */
public class BalancePayment implements GsonCall {

    public General general = new General();
    public ArrayList<BalancePaymentBean> balancePayments = new ArrayList<>();

    @Override
    public void fromString(String response) {
        // A response that isn't JSON returns at once, leaving general untouched and the list
        // empty.
        JSONObject jo = null;
        try {
            jo = new JSONObject(response);
        } catch (Exception e) {
            return;
        }
        // Every other exception, from a missing key to a decryption failure, is swallowed. The
        // list then holds only the entries added before the failure; for example, a body without
        // lucre yields just the credits and balance entries.
        try {
            general.sc = jo.getString("sc");
            if (!general.sc.equals("200")) {
                general.mes = jo.getString("mes");
            } else {
                String body = Cryptos.aesDecrypt(jo.getString("body"), ConstantValue.AES_PASSWORD);
                JSONObject joo = new JSONObject(body);
                BalancePaymentBean bean6 = new BalancePaymentBean();
                bean6.tip_TV = "我的积分";
                bean6.val_TV = joo.getString("credits");
                balancePayments.add(bean6);

                BalancePaymentBean bean1 = new BalancePaymentBean();
                bean1.tip_TV = "可用余额(元)";
                bean1.val_TV = joo.getString("balance");
                balancePayments.add(bean1);

                BalancePaymentBean bean2 = new BalancePaymentBean();
                bean2.tip_TV = "累计收益(元)";
                bean2.val_TV = joo.getString("lucre");
                balancePayments.add(bean2);

                BalancePaymentBean bean0 = new BalancePaymentBean();
                bean0.tip_TV = "冻结金额(元)";
                bean0.val_TV = joo.getString("freeze");
                balancePayments.add(bean0);

                BalancePaymentBean bean4 = new BalancePaymentBean();
                bean4.tip_TV = "待收本金(元)";
                bean4.val_TV = joo.getString("allWaitSourcePrice");
                balancePayments.add(bean4);

                BalancePaymentBean bean3 = new BalancePaymentBean();
                bean3.tip_TV = "累计投资(元)";
                bean3.val_TV = joo.getString("allInvest");
                balancePayments.add(bean3);

                BalancePaymentBean bean5 = new BalancePaymentBean();
                bean5.tip_TV = "待收收益(元)";
                bean5.val_TV = joo.getString("allWaitInterestPrice");
                balancePayments.add(bean5);

                BalancePaymentBean bean = new BalancePaymentBean();
                bean.tip_TV = "资产总额(元)";
                bean.val_TV = joo.getString("accountAsset");
                balancePayments.add(bean);
            }
        } catch (Exception e) {
        }
    }

    /**
     * tip_TV holds the display label and val_TV the raw value string. Both are stored as given,
     * with no number parsing.
     */
    public static class BalancePaymentBean {
        public static final String TIP_TV = "tip_TV";
        public static final String VAL_TV = "val_TV";

        public String tip_TV;
        public String val_TV;
    }
}
