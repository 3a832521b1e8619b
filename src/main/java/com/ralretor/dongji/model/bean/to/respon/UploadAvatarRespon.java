/*
 * Response to an avatar upload: the inherited code and message plus the URL of the stored avatar.
 */
package com.ralretor.dongji.model.bean.to.respon;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

public class UploadAvatarRespon extends BaseRespon {

    private String avatarUrl;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
