package com.ralretor.dongji.model;

/**
 * 联系人来源 <br/>
 * 1、手机联系人 <br/>
 * 2、SIM联系人 <br/>
 */
public class ContactSrc {

    /** 手机联系人 */
    public static final int PHONE = 0;

    /** SIM联系人 */
    public static final int SIM = 1;
}
