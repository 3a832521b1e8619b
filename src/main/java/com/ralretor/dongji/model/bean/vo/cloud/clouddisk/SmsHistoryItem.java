/*
 * Carries phone-number strings in a full list and a summary list, plus a stored count. The
 * accessors keep and return the same list references the caller uses.
 */
package com.ralretor.dongji.model.bean.vo.cloud.clouddisk;

import java.util.ArrayList;

public class SmsHistoryItem
{
    private ArrayList<String> contactPhoneNumList;
    /**
     * Defaults to 0 and is never computed from either list; whoever fills this object sets it
     * separately.
     */
    private int contactPhoneNumListSize;
    /**
     * Null until set; nothing here requires it to be drawn from contactPhoneNumList.
     */
    private ArrayList<String> contactPhoneNumSummaryList;
    
    public int getContactPhoneNumListSize()
    {
        return contactPhoneNumListSize;
    }
    
    public void setContactPhoneNumListSize(int contactPhoneNumListSize)
    {
        this.contactPhoneNumListSize = contactPhoneNumListSize;
    }
    
    public ArrayList<String> getContactPhoneNumSummaryList()
    {
        return contactPhoneNumSummaryList;
    }
    
    public void setContactPhoneNumSummaryList(ArrayList<String> contactPhoneNumSummaryList)
    {
        this.contactPhoneNumSummaryList = contactPhoneNumSummaryList;
    }
    
    public ArrayList<String> getContactPhoneNumList()
    {
        return contactPhoneNumList;
    }
    
    public void setContactPhoneNumList(ArrayList<String> contactPhoneNumList)
    {
        this.contactPhoneNumList = contactPhoneNumList;
    }
}
