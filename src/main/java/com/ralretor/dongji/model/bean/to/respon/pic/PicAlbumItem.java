/*
 * Describes one picture album: its name, two long values named modified and len, and the cover
 * pictures listed for it. All four are filled through setters that do no checks.
 */
package com.ralretor.dongji.model.bean.to.respon.pic;

import com.ralretor.dongji.model.bean.to.respon.AlbumCoverPicItem;

import java.util.ArrayList;

/**
 * @Description: 图片相册数据
 * @Package: com.ralretor.dongji.model.bean.to.respon.pic
 */
public class PicAlbumItem {
    // 相册名
    private String albumName;
    /**
     * These are primitive longs, so modified and len read as 0 when never set rather than null.
     */
    private long modified;
    private long len;
    private ArrayList<AlbumCoverPicItem> coverPicItems;

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public long getLen() {
        return len;
    }

    public void setLen(long len) {
        this.len = len;
    }

    public ArrayList<AlbumCoverPicItem> getCoverPicItems() {
        return coverPicItems;
    }

    /**
     * Keeps the caller's list reference. Passing null leaves the album with no cover list.
     */
    public void setCoverPicItems(ArrayList<AlbumCoverPicItem> coverPicItems) {
        this.coverPicItems = coverPicItems;
    }
}
