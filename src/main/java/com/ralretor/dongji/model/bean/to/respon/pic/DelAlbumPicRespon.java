package com.ralretor.dongji.model.bean.to.respon.pic;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

/**
 * 从图集移除照片的响应
 */
public class DelAlbumPicRespon extends BaseRespon {
}
