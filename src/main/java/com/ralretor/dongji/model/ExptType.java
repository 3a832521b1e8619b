package com.ralretor.dongji.model;

/**
 * 是哪个列表的异常
 */
public class ExptType {
    /**
     * 联系人列表
     */
    public static final int CONTACT = 0;
    /**
     * 短信列表
     */
    public static final int SMS = 1;
    /**
     * 通话列表
     */
    public static final int CALLLOG = 2;
}
