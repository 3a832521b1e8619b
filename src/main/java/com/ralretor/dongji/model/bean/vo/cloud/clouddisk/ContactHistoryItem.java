/*
 * Carries contact names in a full list and a summary list, plus a stored count, with accessors
 * that keep and return the same list references.
 */
package com.ralretor.dongji.model.bean.vo.cloud.clouddisk;

import java.util.ArrayList;

public class ContactHistoryItem
{
    private ArrayList<String> contactNameList;
    /**
     * Defaults to 0 and is not derived from contactNameList or contactNameSummaryList, so it can
     * disagree with both.
     */
    private int contactNameListSize;
    private ArrayList<String> contactNameSummaryList;
    
    public int getContactNameListSize()
    {
        return contactNameListSize;
    }
    
    public void setContactNameListSize(int contactNameListSize)
    {
        this.contactNameListSize = contactNameListSize;
    }
    
    public ArrayList<String> getContactNameSummaryList()
    {
        return contactNameSummaryList;
    }
    
    public void setContactNameSummaryList(ArrayList<String> contactNameSummaryList)
    {
        this.contactNameSummaryList = contactNameSummaryList;
    }
    
    public ArrayList<String> getContactNameList()
    {
        return contactNameList;
    }
    
    public void setContactNameList(ArrayList<String> contactNameList)
    {
        this.contactNameList = contactNameList;
    }
}
