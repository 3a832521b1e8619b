/*
 * Pager adapter for local photos in which each page is a single TouchImageView. Glide loads the
 * original file and uses the thumbnail file as a quicker preview request. A tap calls
 * setBarVisible on the host, which must be a LocalPicDetailActivity. Pages are not rebuilt on
 * notifyDataSetChanged, because getItemPosition keeps its default.
 */
package com.ralretor.dongji.ui.view.picbrowser.touchview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.ralretor.dongji.ui.activity.local.pic.LocalPicDetailActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 本地照片浏览页：先显示缩略图（有的话），再显示原图；单击照片切换详情页的标题栏和底栏
 */
public class LocalTouchImageAdapter extends PagerAdapter {
    private Activity activity;
    private ArrayList<LocalImgItemVo> list;

    public LocalTouchImageAdapter(Activity activity, ArrayList<LocalImgItemVo> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return list == null ? 0 : list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LocalImgItemVo vo = list.get(position);
        TouchImageView ivPic = new TouchImageView(activity);
        // Both paths go straight into new File, so a null path throws NullPointerException here.
        Glide.with(activity)
                .load(new File(vo.getSrcPicFilePath()))
                .thumbnail(Glide.with(activity).load(new File(vo.getThumbFilePath())))
                .into(ivPic);

        // The handler casts activity to LocalPicDetailActivity, so any other host throws
        // ClassCastException on tap.
        ivPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LocalPicDetailActivity) activity).setBarVisible();
            }
        });
        // The image view itself is the page and the key that isViewFromObject compares.
        container.addView(ivPic, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return ivPic;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
