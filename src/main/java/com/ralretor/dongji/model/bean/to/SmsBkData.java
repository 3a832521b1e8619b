package com.ralretor.dongji.model.bean.to;

import com.ralretor.dongji.model.bean.po.SmsInfo;
import java.io.Serializable;

/**
 * 短信备份数据，字段同SmsInfo
 */
public class SmsBkData extends SmsInfo implements Serializable {
}
