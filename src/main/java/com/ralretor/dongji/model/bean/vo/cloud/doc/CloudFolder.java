package com.ralretor.dongji.model.bean.vo.cloud.doc;

/**
 * 移动文件时的目录列表项，fileType同CloudDocFileVo.FileType
 */
public class CloudFolder extends CloudDocFileVo {
}
