/*
 * Adds one selection flag, false by default, to the inherited album directory; every other field
 * comes from the parent class.
 */
package com.ralretor.dongji.model.bean.vo.localpic.dirsetting;

import com.ralretor.dongji.model.bean.vo.localpic.LocalPicAlbumDir;

/**
 * 手动设置的要显示的相册目录实体类
 */

public class SettingPicAlbumDir extends LocalPicAlbumDir {

    private boolean isSel;

    public boolean isSel() {
        return isSel;
    }

    public void setSel(boolean sel) {
        isSel = sel;
    }

}
