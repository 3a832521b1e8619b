/*
 * Extends the download item with a completion time held as a long and a date held as a string; the
 * two are set separately, and nothing here keeps them in step.
 */
package com.ralretor.dongji.model.bean.vo.download;

public class DownloadCompletedFile extends DownloadFile {
    private long downTime;
    private String downDate;

    public String getDownDate() {
        return downDate;
    }

    public void setDownDate(String downDate) {
        this.downDate = downDate;
    }

    public long getDownTime() {
        return downTime;
    }

    public void setDownTime(long downTime) {
        this.downTime = downTime;
    }
}
