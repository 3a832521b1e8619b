/*
 * Glide URL model whose four constructors hand a URL or a string, with or without headers, to the
 * matching GlideUrl constructor, so an instance goes wherever Glide takes a GlideUrl.
 */
package com.ralretor.dongji.net.http;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.LazyHeaders;

import java.net.URL;

public class TokenUrl extends GlideUrl {

    public TokenUrl(URL url) {
        super(url);
        Headers headers = new LazyHeaders.Builder().addHeader("token", "").build();
    }

    public TokenUrl(String url) {
        super(url);
    }


    public TokenUrl(URL url, Headers headers) {
        super(url, headers);
    }

    public TokenUrl(String url, Headers headers) {
        super(url, headers);
    }
}
