/*
 * Adds nothing to BaseRespon; it only gives that type a distinct name.
 */
package com.ralretor.dongji.model.bean.to.respon.wallpaper;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

public class DelWallpaperRespon extends BaseRespon {

}
