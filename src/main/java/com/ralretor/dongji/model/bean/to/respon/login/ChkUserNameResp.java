/*
 * Subclass of BaseRespon adding no members; it carries only inherited state.
 */
package com.ralretor.dongji.model.bean.to.respon.login;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

public class ChkUserNameResp extends BaseRespon {
}
