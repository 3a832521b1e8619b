package com.ralretor.dongji.model.bean.to.respon.pic;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

/**
 * @Description: 把图片添加到相册回包
 * @Package: com.ralretor.dongji.model.bean.to.respon.pic
 */
public class AddToPicAlbumRespon  extends BaseRespon {
}
