/*
 * Extends a local video album directory with a selected flag that a settings list can toggle for
 * each entry.
 */
package com.ralretor.dongji.model.bean.vo.localvideo.dirsetting;

import com.ralretor.dongji.model.bean.vo.localvideo.LocalVideoAlbumDir;

public class SettingVideoAlbumDir extends LocalVideoAlbumDir {

    private boolean isSel; // 选中状态

    public boolean isSel() {
        return isSel;
    }

    public void setSel(boolean sel) {
        isSel = sel;
    }
}
