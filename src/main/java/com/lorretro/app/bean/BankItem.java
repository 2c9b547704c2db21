package com.lorretro.app.bean;

import java.io.Serializable;

/**
 * Serializable bank entry using the same id, name and picUrl keys as Bank.BankInfo.
 */
public class BankItem implements Serializable {
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String PICURL = "picUrl";

    public String id;
    public String name;
    public String picUrl;
}
