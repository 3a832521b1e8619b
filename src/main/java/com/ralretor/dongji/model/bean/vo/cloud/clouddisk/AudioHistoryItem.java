/*
 * Holds one batch of audio entries as a list of CloudAudioVo plus a separate count, with plain
 * accessors and no logic of its own.
 */
package com.ralretor.dongji.model.bean.vo.cloud.clouddisk;

import com.ralretor.dongji.model.bean.vo.cloud.audio.CloudAudioVo;

import java.util.ArrayList;

public class AudioHistoryItem
{
    private ArrayList<CloudAudioVo> audioFileSummaryVos;
    /**
     * Defaults to 0 and is set on its own; nothing here derives it from audioFileSummaryVos, so
     * the count and the list's size can differ.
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
    
    public ArrayList<CloudAudioVo> getAudioFileSummaryVos()
    {
        return audioFileSummaryVos;
    }
    
    public void setAudioFileSummaryVos(ArrayList<CloudAudioVo> audioFileSummaryVos)
    {
        this.audioFileSummaryVos = audioFileSummaryVos;
    }
}
