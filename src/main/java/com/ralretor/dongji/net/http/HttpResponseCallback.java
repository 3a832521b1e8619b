/*
 * Callback contract for an HTTP call: response body on success, message on failure, plus a finish
 * hook.
 */
package com.ralretor.dongji.net.http;

public interface HttpResponseCallback{
	public void onSuccess(String responseBody);
	public void onFailure(final String message);
	public void onFinish();
}
