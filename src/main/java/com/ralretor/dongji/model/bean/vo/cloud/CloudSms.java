/*
 * Adds no members to SmsBkData; it only declares the type Serializable.
 */
package com.ralretor.dongji.model.bean.vo.cloud;

import com.ralretor.dongji.model.bean.to.SmsBkData;

import java.io.Serializable;

public class CloudSms extends SmsBkData implements Serializable{
}
