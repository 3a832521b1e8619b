/*
 * Declares nothing of its own; it is BaseRespon under its own type.
 */
package com.ralretor.dongji.model.bean.to.respon;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

public class FeedbackRespon extends BaseRespon {
}
