/*
 * Declares a single no-argument callback, onSuccess, that implementers supply.
 */
package com.ralretor.dongji.model.module;

/**
 * Description:导入监听器.
 */
public interface ImportListener {
	void onSuccess();
}
