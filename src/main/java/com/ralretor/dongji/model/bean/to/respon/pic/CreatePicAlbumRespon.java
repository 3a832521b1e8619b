/*
 * Response to creating a picture album: the inherited code and message, the album's name, a
 * modified value kept as a long, and the resulting list of PicAlbumItem entries.
 */
package com.ralretor.dongji.model.bean.to.respon.pic;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;
import java.util.ArrayList;

public class CreatePicAlbumRespon extends BaseRespon {

    private String albumName;
    /**
     * A long, unlike the String times used by the detail items in this package, and it reads 0
     * until set.
     */
    private long modified;
    private ArrayList<PicAlbumItem> albumList;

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

    public ArrayList<PicAlbumItem> getAlbumList() {
        return albumList;
    }

    public void setAlbumList(ArrayList<PicAlbumItem> albumList) {
        this.albumList = albumList;
    }
}
