/*
 * Cleans lists of phone numbers, messages and strings of repeats. Each static method builds a new
 * list or string, and a null input gives null back. Phone numbers are compared after spaces and
 * hyphens are removed.
 */
package com.ralretor.dongji.model;

import com.ralretor.dongji.model.bean.po.SmsInfo;
import com.ralretor.dongji.model.tool.PhoneNumFormatTool;

import java.util.ArrayList;
import java.util.HashSet;

public class RmvDuplTool {

    /**
     * Returns every repeat after the first sighting, in its normalized form, so an item seen three
     * times appears twice: ["138-1", "138 1", "1381"] gives ["1381", "1381"].
     */
    public static ArrayList<String> parseDuplItems(ArrayList<String> items){
        if (items == null) return null;

        HashSet<String> set = new HashSet<String>();
        ArrayList<String> duplItems = new ArrayList<String>();
        for (int i = 0; i < items.size(); i++) {
            String item = items.get(i);
            item = item.replace(" ", "");
            item = item.replace("-", "");
            if (set.contains(item))
                duplItems.add(item);
            else
                set.add(item);
        }

        return duplItems;
    }

    /**
     * Keeps the first of each set of equal messages, in input order, by checking every message
     * against all the ones already kept through isContainSms.
     */
    public static ArrayList<SmsInfo> rmvDuplSmsData(ArrayList<SmsInfo> smss){
        if (smss == null) return null;

        ArrayList<SmsInfo> smsInfos = new ArrayList<SmsInfo>();
        for (SmsInfo sms : smss) {
            if (!isContainSms(smsInfos, sms)) smsInfos.add(sms);
        }

        return smsInfos;
    }

    /**
     * Two messages are equal when their date, body and PhoneNumFormatTool.format result all match.
     * An exception inside the loop is printed, and the message then counts as not yet kept.
     */
    private static boolean isContainSms(ArrayList<SmsInfo> smsInfos, SmsInfo smsInfo){
        String targetDate = smsInfo.getDate();
        String targetPhoneNum = PhoneNumFormatTool.format(smsInfo.getPhoneNumber());
        String targetSmsbody = smsInfo.getSmsbody();

        try {
            for (SmsInfo si : smsInfos) {
                String date = si.getDate();
                String phoneNum = PhoneNumFormatTool.format(si.getPhoneNumber());
                String smsbody = si.getSmsbody();
                if (date.equals(targetDate) && phoneNum.equals(targetPhoneNum) && smsbody.equals(targetSmsbody))
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns the normalized numbers, not the caller's strings, so entries that differ only in
     * spaces or hyphens collapse to the first one.
     */
    public static ArrayList<String> rmvDuplContactData(ArrayList<String> datas){
        if (datas == null) return null;

        ArrayList<String> duplFreeDatas = new ArrayList<String>();
        for (int i = 0; i < datas.size(); i++) {
            String data = datas.get(i);
            data = data.replace("-", "");
            data = data.replace(" ", "");
            if (!duplFreeDatas.contains(data)) duplFreeDatas.add(data);
        }

        ArrayList<String> datas_ = new ArrayList<String>();
        for (int i = 0; i < duplFreeDatas.size(); i++) {
            String data = duplFreeDatas.get(i);
            if (data.length() == 11) {    //11位号码按 3-4-4 分段加空格
                // The second index counts the space already inserted: "13812345678" becomes "138
                // 12345678", then "138 1234 5678".
                data = new StringBuffer(data).insert(3, " ").insert(8, " ").toString();
            }
            datas_.add(data);
        }

        return datas_;
    }

    /**
     * Returns null when nothing is left but "null", ASCII or full-width semicolons and spaces, as
     * for "null; null". Otherwise only "null" is removed, so "Manager;null" gives "Manager;".
     */
    public static String rmvDuplOrgPostData(String strData){
        if (strData == null) return null;
        String stripped = strData.replace("null", "");
        stripped = stripped.replace(";", "");
        stripped = stripped.replace("；", "");
        stripped = stripped.replace(" ", "");
        if (stripped.equals("")) return null;
        return strData.replace("null", "");
    }

    /**
     * Drops nulls and exact repeats, keeps first-seen order, and does no normalization.
     */
    public static ArrayList<String> rmvDuplStrData(ArrayList<String> strs){
        if (strs == null) return null;

        ArrayList<String> strs_ = new ArrayList<String>();
        for (String str : strs) {
            if (str != null && !strs_.contains(str)) strs_.add(str);
        }

        return strs_;
    }
}
