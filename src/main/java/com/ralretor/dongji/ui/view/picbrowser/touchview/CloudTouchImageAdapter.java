/*
 * Pager adapter that builds one page per CloudImgItemVo: a FrameLayout holding a zoomable
 * TouchImageView, plus a ProgressBar when the item's showProgress flag is set. Glide loads the
 * downloaded original from disk when srcPicLoadOK and a path are both present; otherwise it loads
 * the thumbnail URL with userId and token headers. Because getItemPosition returns POSITION_NONE,
 * calling notifyDataSetChanged after changing an item's flags rebuilds the pages with their new
 * state.
 */
package com.ralretor.dongji.ui.view.picbrowser.touchview;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.secure.MD5Tool;
import com.ralretor.dongji.ui.activity.cloud.pic.CloudPicDetailActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 云端照片浏览页：原图已缓存时显示原图，否则显示缩略图，正在加载原图时显示进度；
 * 单击照片切换详情页的标题栏和底栏
 */
public class CloudTouchImageAdapter extends PagerAdapter {
    private Activity activity;
    private ArrayList<CloudImgItemVo> list;
    /**
     * Built once in the constructor, so thumbnails use the userId and token cached when the
     * adapter was created.
     */
    private LazyHeaders lazyHeaders;

    public CloudTouchImageAdapter(Activity activity, ArrayList<CloudImgItemVo> list) {
        this.activity = activity;
        this.list = list;
        lazyHeaders = new LazyHeaders.Builder()
                .addHeader("userId", CacheInfoTool.pickUserId())
                .addHeader("token", MD5Tool.getMD5(CacheInfoTool.pickUserSecureKey()))
                .build();
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return list == null ? 0 : list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object.
        return view == object;
    }

    /** notifyDataSetChanged 后重建页面，换上原图或进度 */
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager destroy and recreate each live page on
        // notifyDataSetChanged, which reloads their images.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CloudImgItemVo vo = list.get(position);
        FrameLayout page = new FrameLayout(activity);
        TouchImageView ivPic = new TouchImageView(activity);
        page.addView(ivPic, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Both the flag and a non-null path are required; otherwise the page falls back to the
        // thumbnail URL.
        if (vo.isSrcPicLoadOK() && vo.getSrcPicFilePath() != null) {
            Glide.with(activity).load(new File(vo.getSrcPicFilePath())).into(ivPic);
        } else {
            Glide.with(activity).load(new GlideUrl(vo.getThumbFileUrl(), lazyHeaders)).into(ivPic);
        }
        if (vo.isShowProgress()) {
            // Added after the image so it draws on top, centred by Gravity.CENTER.
            page.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        // The click handler casts activity to CloudPicDetailActivity, so a tap throws
        // ClassCastException under any other host.
        ivPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CloudPicDetailActivity) activity).setBarVisible();
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the FrameLayout that instantiateItem returned.
        container.removeView((View) object);
    }
}
