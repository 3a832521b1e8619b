/*
 * Wraps one shared async HTTP client so callers can send GET requests or JSON POST bodies and
 * receive the response as a UTF-8 string through HttpResponseCallback. Each request gets its own
 * handler, which decodes the bytes, replaces missing or long error bodies with a fixed
 * network-error message and then forwards onFinish. With a null callback, the request still runs
 * and the handlers do nothing.
 */
package com.ralretor.dongji.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralretor.dongji.net.http.HttpResponseCallback;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;

public class RequestHttpClient {
    /**
     * One client shared by every call; post changes its timeout and retry settings, so those
     * settings also hold for any later get.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(Context ctx, String url,
                           final HttpResponseCallback httpResponseCallback) {
        client.get(ctx, url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                if (httpResponseCallback == null) {
                    return;
                }
                // A missing success body is passed on as null rather than as an empty string.
                if (responseBody == null) {
                    httpResponseCallback.onSuccess(null);
                    return;
                }
                String str = null;
                try {
                    str = new String(responseBody, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                httpResponseCallback.onSuccess(str);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                if (httpResponseCallback == null) {
                    return;
                }
                // A failure without a body is reported with the fixed network-error message
                // instead of null.
                if (responseBody == null) {
                    httpResponseCallback
                            .onFailure("网络异常，请稍后重试");
                    return;
                }
                String str = null;
                try {
                    str = new String(responseBody, "utf-8");
                    // Error bodies longer than 120 characters are replaced with the fixed message
                    // so the caller gets short text; example: a 500-character body becomes the
                    // network-error text.
                    if (str.length() > 120) {
                        str = "网络异常，请稍后重试";
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                httpResponseCallback.onFailure(str);
            }

            // Forwarded after either outcome, so callers can put shared cleanup in one place.
            public void onFinish() {
                if (httpResponseCallback == null) {
                    return;
                }
                httpResponseCallback.onFinish();
            }
        });
    }

    public static void post(Context ctx, String url, String jsonStr,
                            final HttpResponseCallback httpResponseCallback) {
        // Defaults to a 10-second timeout.
        post(ctx, url, jsonStr, httpResponseCallback, 10);
    }

    public static void post(Context ctx, String url, String jsonStr,
                            final HttpResponseCallback httpResponseCallback, int timeOutSecond) {
        // The string is sent as given, so the caller must pass already-serialized JSON to match
        // the content type below.
        StringEntity entity = new StringEntity(jsonStr, "UTF-8");
        // Sets 2 retries and a retry timeout of timeOutSecond × 1000 ms; example: 10 becomes
        // 10000.
        client.setMaxRetriesAndTimeout(2, timeOutSecond * 1000);
        // Set on the shared client, so a later call with a different value replaces it for every
        // request that follows.
        client.setTimeout(timeOutSecond * 1000);
        client.post(ctx, url, entity, "application/json;charset=UTF-8",
                new AsyncHttpResponseHandler() {

                    // Same decoding as get: a null body passes null, and otherwise the bytes are
                    // read as UTF-8.
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        if (httpResponseCallback == null) {
                            return;
                        }
                        if (responseBody == null) {
                            httpResponseCallback.onSuccess(null);
                            return;
                        }
                        String str = null;
                        try {
                            str = new String(responseBody, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        httpResponseCallback.onSuccess(str);
                    }

                    ;

                    // Same fallback as get: missing error bodies, and those over 120 characters,
                    // become the fixed network-error message.
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        if (httpResponseCallback == null) {
                            return;
                        }
                        if (responseBody == null) {
                            httpResponseCallback
                                    .onFailure("网络异常，请稍后重试");
                            return;
                        }
                        String str = null;
                        try {
                            str = new String(responseBody, "utf-8");
                            if (str.length() > 120) {
                                str = "网络异常，请稍后重试";
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        httpResponseCallback.onFailure(str);
                    }

                    ;

                    public void onFinish() {
                        if (httpResponseCallback == null) {
                            return;
                        }
                        httpResponseCallback.onFinish();
                    }

                    ;
                });
    }

}
