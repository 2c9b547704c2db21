/*
 * Turns a server reply into label/value rows for one creditor detail screen. The caller sets type
 * first and then calls fromString with the raw reply. fromString stores the status code and
 * message in general. When sc is "200" it decrypts the body, records bid, and appends seven
 * BalancePaymentBean rows whose labels and source keys depend on type. Callers read general.sc to
 * tell success from failure, including the "803" that General.decodeFailed puts in place when the
 * body cannot be decoded.
 */
package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Cryptos;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 债权详情
 */
public class CreditorDetail implements GsonCall {

    /**
     * Status holder read by callers: sc and mes come from the reply, and hasNext is not set by
     * this class.
     */
    public General general = new General();


    /**
     * Set from the decrypted body before the type branches run, so it is filled even when type
     * matches none of "1", "2" or "3".
     */
    public String bid;

    /**
     * type chooses which rows fromString builds and must be set before fromString runs. With a
     * null type the equals call throws, sc becomes "803", and the list stays empty while bid is
     * already filled.
     */
    public String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    // rows shown for the detail, chosen by type "1", "2" or "3"
    public ArrayList<BalancePayment.BalancePaymentBean> balancePayments = new ArrayList<>();
    /**
     * Parses a response whose "body" is AES-encrypted JSON. Input that is not JSON leaves
     * everything untouched. A missing key or a failed decrypt stops parsing and turns a "200" sc
     * into "803", and rows added up to that point are kept. The list is never cleared, so a second
     * call appends a second set of rows.
     */
    @Override
    public void fromString(String result) {
        JSONObject jo;
        try
        {
            jo = new JSONObject(result);
        }catch (Exception e)
        {
            return;
        }
        try{
            // A reply without "sc" throws here. general.sc keeps its previous value (null on a
            // fresh object), so decodeFailed leaves it alone and nothing else changes.
            general.sc = jo.getString("sc");
            if(!general.sc.equals("200"))
            {
                // Example: {"sc":"500","mes":"busy"} sets sc to "500" and mes to "busy" and adds
                // no rows. If "mes" is missing, decodeFailed does nothing because sc is not "200",
                // and mes stays null.
                general.mes = jo.getString("mes");
            }
            else {
                String aesBody = jo.getString("body");
                // The body is a string that decrypts to JSON text. It is parsed into joo, and
                // every value below is read from that object with getString.
                String body = Cryptos.aesDecrypt(aesBody, ConstantValue.AES_PASSWORD);
                JSONObject joo = new JSONObject(body);
                bid = joo.getString("bid");
                // Type "1" reads title, bidNumber, buyingPrice, rate, loanPeriod, remainTime and
                // progress, in that order, one row per key.
                if(type.equals("1")) {
                    BalancePayment.BalancePaymentBean bean5 = new BalancePayment.BalancePaymentBean();
                    bean5.tip_TV = "标题";
                    // getString throws on an absent key, so every key of the chosen type must be
                    // present to get all seven rows.
                    bean5.val_TV = joo.getString("title");
                    balancePayments.add(bean5);
                    BalancePayment.BalancePaymentBean bean = new BalancePayment.BalancePaymentBean();
                    bean.tip_TV = "标编号";
                    bean.val_TV = joo.getString("bidNumber");
                    balancePayments.add(bean);
                    BalancePayment.BalancePaymentBean bean0 = new BalancePayment.BalancePaymentBean();
                    bean0.tip_TV = "原始投资金额";
                    bean0.val_TV = joo.getString("buyingPrice");
                    balancePayments.add(bean0);
                    BalancePayment.BalancePaymentBean bean1 = new BalancePayment.BalancePaymentBean();
                    bean1.tip_TV = "年利率";
                    bean1.val_TV = joo.getString("rate");
                    balancePayments.add(bean1);
                    BalancePayment.BalancePaymentBean bean2 = new BalancePayment.BalancePaymentBean();
                    bean2.tip_TV = "期限";
                    bean2.val_TV = joo.getString("loanPeriod");
                    balancePayments.add(bean2);
                    BalancePayment.BalancePaymentBean bean3 = new BalancePayment.BalancePaymentBean();
                    bean3.tip_TV = "剩余时间";
                    bean3.val_TV = joo.getString("remainTime");
                    balancePayments.add(bean3);
                    BalancePayment.BalancePaymentBean bean4 = new BalancePayment.BalancePaymentBean();
                    bean4.tip_TV = "进度";
                    bean4.val_TV = joo.getString("progress");
                    balancePayments.add(bean4);
                }else if(type.equals("2"))
                {
                    // Type "2" shares title, buyingPrice and rate with the other types, and also
                    // reads creditNumber, waitRecyclePrice, nextRepayDate and status.
                    BalancePayment.BalancePaymentBean bean5 = new BalancePayment.BalancePaymentBean();
                    bean5.tip_TV = "标题";
                    bean5.val_TV = joo.getString("title");
                    balancePayments.add(bean5);
                    BalancePayment.BalancePaymentBean bean = new BalancePayment.BalancePaymentBean();
                    bean.tip_TV = "债权编号";
                    bean.val_TV = joo.getString("creditNumber");
                    balancePayments.add(bean);
                    BalancePayment.BalancePaymentBean bean0 = new BalancePayment.BalancePaymentBean();
                    bean0.tip_TV = "原始投资金额";
                    bean0.val_TV = joo.getString("buyingPrice");
                    balancePayments.add(bean0);
                    BalancePayment.BalancePaymentBean bean1 = new BalancePayment.BalancePaymentBean();
                    bean1.tip_TV = "年利率";
                    bean1.val_TV = joo.getString("rate");
                    balancePayments.add(bean1);
                    BalancePayment.BalancePaymentBean bean2 = new BalancePayment.BalancePaymentBean();
                    bean2.tip_TV = "待收本息";
                    bean2.val_TV = joo.getString("waitRecyclePrice");
                    balancePayments.add(bean2);
                    BalancePayment.BalancePaymentBean bean3 = new BalancePayment.BalancePaymentBean();
                    bean3.tip_TV = "下个还款日";
                    bean3.val_TV = joo.getString("nextRepayDate");
                    balancePayments.add(bean3);
                    BalancePayment.BalancePaymentBean bean4 = new BalancePayment.BalancePaymentBean();
                    bean4.tip_TV = "状态 ";
                    bean4.val_TV = joo.getString("status");
                    balancePayments.add(bean4);
                }else if(type.equals("3"))
                {
                    // Type "3" differs from "2" only in its fifth and sixth rows, obtainPrice and
                    // closeOffTime. Example: if closeOffTime is missing, five rows are added
                    // before getString throws, and sc turns to "803".
                    BalancePayment.BalancePaymentBean bean5 = new BalancePayment.BalancePaymentBean();
                    bean5.tip_TV = "标题";
                    bean5.val_TV =  joo.getString("title");
                    balancePayments.add(bean5);
                    BalancePayment.BalancePaymentBean bean = new BalancePayment.BalancePaymentBean();
                    bean.tip_TV = "债权编号";
                    bean.val_TV = joo.getString("creditNumber");
                    balancePayments.add(bean);
                    BalancePayment.BalancePaymentBean bean0 = new BalancePayment.BalancePaymentBean();
                    bean0.tip_TV = "原始投资金额";
                    bean0.val_TV = joo.getString("buyingPrice");
                    balancePayments.add(bean0);
                    BalancePayment.BalancePaymentBean bean1 = new BalancePayment.BalancePaymentBean();
                    bean1.tip_TV = "年利率";
                    bean1.val_TV = joo.getString("rate");
                    balancePayments.add(bean1);
                    BalancePayment.BalancePaymentBean bean2 = new BalancePayment.BalancePaymentBean();
                    bean2.tip_TV = "已赚金额";
                    bean2.val_TV = joo.getString("obtainPrice");
                    balancePayments.add(bean2);
                    BalancePayment.BalancePaymentBean bean3 = new BalancePayment.BalancePaymentBean();
                    bean3.tip_TV = "结清日期";
                    bean3.val_TV = joo.getString("closeOffTime");
                    balancePayments.add(bean3);
                    BalancePayment.BalancePaymentBean bean4 = new BalancePayment.BalancePaymentBean();
                    bean4.tip_TV = "状态 ";
                    bean4.val_TV = joo.getString("status");
                    balancePayments.add(bean4);
                }
            }
        }catch (Exception e)
        {
            general.decodeFailed();
        }

    }
}
