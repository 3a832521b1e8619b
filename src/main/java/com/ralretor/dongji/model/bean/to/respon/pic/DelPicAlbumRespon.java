package com.ralretor.dongji.model.bean.to.respon.pic;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

/**
 * @Description: 删除相册回包
 * @Package: com.ralretor.dongji.model.bean.to.respon.pic
 */
public class DelPicAlbumRespon extends BaseRespon  {
}
