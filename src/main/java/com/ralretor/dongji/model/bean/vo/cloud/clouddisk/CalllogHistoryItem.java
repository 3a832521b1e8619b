/*
 * Carries phone-number strings in two lists, a full one and a summary one, plus a stored count.
 * The accessors only store and return references, so a caller shares any list it passes in or gets
 * back.
 */
package com.ralretor.dongji.model.bean.vo.cloud.clouddisk;

import java.util.ArrayList;

public class CalllogHistoryItem
{
    private ArrayList<String> contactPhoneNumList;
    /**
     * Defaults to 0 and is never computed from either list; whoever fills this object sets it
     * separately.
     */
    private int contactPhoneNumListSize;
    /**
     * Null until set, like the full list; nothing here requires it to be a subset of
     * contactPhoneNumList.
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
