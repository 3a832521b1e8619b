/*
 * A setting row that adds nothing to its parent's type, title and icon fields.
 */
package com.ralretor.dongji.model.bean.vo.setting;

public class NoneSubItem extends SettingItem {
}
