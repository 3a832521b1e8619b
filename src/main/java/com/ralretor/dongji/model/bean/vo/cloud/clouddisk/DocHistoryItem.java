/*
 * Holds one batch of document entries as a list of CloudDocFileVo plus a separately stored count,
 * with accessors only.
 */
package com.ralretor.dongji.model.bean.vo.cloud.clouddisk;

import com.ralretor.dongji.model.bean.vo.cloud.doc.CloudDocFileVo;

import java.util.ArrayList;

public class DocHistoryItem
{
    private ArrayList<CloudDocFileVo> docFileSummaryVos;
    /**
     * Set on its own; nothing here keeps it equal to the size of docFileSummaryVos.
     */
    private int fileListSize;
    
    public int getFileListSize()
    {
        return fileListSize;
    }
    
    public void setFileListSize(int fileListSize)
    {
        this.fileListSize = fileListSize;
    }
    
    public ArrayList<CloudDocFileVo> getDocFileSummaryVos()
    {
        return docFileSummaryVos;
    }
    
    public void setDocFileSummaryVos(ArrayList<CloudDocFileVo> docFileSummaryVos)
    {
        this.docFileSummaryVos = docFileSummaryVos;
    }
}
