package com.ralretor.dongji.model.bean.vo.cloud;

import com.ralretor.dongji.model.bean.vo.CallRec;

/**
 * 云端通话记录列表项：与本地列表项相同，新建时选中
 */
public class CloudCalllog extends CallRec {
}
