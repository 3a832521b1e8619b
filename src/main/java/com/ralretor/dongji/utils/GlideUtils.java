/*
 * Loads an avatar from a URL with request headers into an ImageView, showing the default avatar
 * while loading and on error.
 */
package com.ralretor.dongji.utils;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.ralretor.dongji.R;

/**
 * Glide 加载封装
 */
public class GlideUtils {

    /** 加载头像；换头像后地址可能不变，所以不走缓存 */
    public static void loadAvatar(Activity activity, ImageView ivAvatar, String url, LazyHeaders headers) {
        // With disk and memory caching both off, every call fetches again. GlideUrl sends the
        // headers with the request, and dontAnimate drops the transition from placeholder to
        // image.
        Glide.with(activity)
                .load(new GlideUrl(url, headers))
                .placeholder(R.drawable.def_avatar)
                .error(R.drawable.def_avatar)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .dontAnimate()
                .into(ivAvatar);
    }
}
