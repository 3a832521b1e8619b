/*
 * An empty subclass of BaseRespon, carrying only inherited members.
 */
package com.ralretor.dongji.model.bean.to.respon.wallpaper;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

public class UploadWallpaperRespon extends BaseRespon {

}
