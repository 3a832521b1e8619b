/*
 * Shows the pictures of one album folder as a three-column grid, using picture paths passed in the
 * launching intent. onCreate inflates the layout, then initView sets up the grid and initData
 * reads the title and path list from the intent extras. initData builds one LocalPicVo per path
 * from the file's name, size and modification time, sorts them through ObjSortTool and hands the
 * list to LocalAlbumPicListAdapter. An absent or empty path list shows the empty placeholder
 * instead. The back button, the back key and the back gesture all end in back(), which only
 * finishes.
 */
package com.ralretor.dongji.ui.activity.local.pic.dirsetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.ObjSortTool;
import com.ralretor.dongji.model.bean.vo.localpic.LocalPicVo;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.adapter.localpic.dirsetting.LocalAlbumPicListAdapter;
import com.ralretor.dongji.ui.decoration.GridSpacingItemDecoration;

import java.io.File;
import java.util.ArrayList;

public class LocalAlbumPicActivity extends BaseGestureActivity {
    private LocalAlbumPicActivity activity;
    private ImageButton ibBack;
    private TextView tvTitle;
    private ImageView ivEmpty;
    private TextView tvEmpty;
    private RecyclerView rvPic;
    private String dirPath;
    private String dirName;
    private ArrayList<LocalPicVo> picList;
    private LocalAlbumPicListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_album_pic);
        activity = this;
        initView();
        initData();
    }

    private void initView() {
        // Runs after setContentView in onCreate, so the toolbar id resolves inside the inflated
        // layout.
        immersionBar.titleBar(R.id.toolbar).init();
        findView();
        setListener();
        // One variable feeds both the decoration and the layout manager, so the spacing and the
        // column count always agree.
        int horizontalCount = 3;
        int spacing = 6;
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(horizontalCount, spacing, false);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, horizontalCount);
        rvPic.setLayoutManager(gridLayoutManager);
        // Turns off the default item animations, so adapter updates redraw cells without the
        // change fade.
        rvPic.setItemAnimator(null);
        rvPic.addItemDecoration(itemDecoration);
    }

    private void findView() {
        ibBack = findViewById(R.id.ib_back);
        tvTitle = findViewById(R.id.tv_title);
        ivEmpty = findViewById(R.id.iv_empty);
        tvEmpty = findViewById(R.id.tv_empty);
        rvPic = findViewById(R.id.rv_pic);
    }

    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    private void showEmpty() {
        ivEmpty.setVisibility(View.VISIBLE);
        tvEmpty.setVisibility(View.VISIBLE);
    }

    private void hideEmpty() {
        ivEmpty.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so all keys are consumed here and only back does anything.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return true;
    }

    private void initData() {
        Intent dataIntent = getIntent();
        // Without this extra the title keeps whatever text the layout gives it.
        if (dataIntent.hasExtra("file_dir")) {
            dirName = dataIntent.getStringExtra("file_dir");
            tvTitle.setText(dirName);
        }
        if (dataIntent.hasExtra("file_path")) {
            dirPath = dataIntent.getStringExtra("file_path");
        }
        ArrayList<String> picImgList = null;
        if (dataIntent.hasExtra("file_path_list")) {
            picImgList = dataIntent.getStringArrayListExtra("file_path_list");
        }
        // Both an absent extra and an empty list return before an adapter is set, so the grid
        // stays blank under the placeholder.
        if (picImgList == null || picImgList.size() == 0) {
            showEmpty();
            return;
        }
        hideEmpty();
        picList = new ArrayList<>();
        LocalPicVo localPicVo = null;
        // java.io.File reports 0 for the length and modification time of a path that no longer
        // exists, so such a picture is still listed with zero values.
        for (String path : picImgList) {
            File file = new File(path);
            long lastModified = file.lastModified();
            long fileLen = file.length();
            localPicVo = new LocalPicVo();
            localPicVo.setLastModified(lastModified);
            localPicVo.setPicName(file.getName());
            localPicVo.setPicPath(path);
            localPicVo.setUploadStatus(0);
            localPicVo.setFileLen(fileLen);
            localPicVo.setShowChk(true);
            localPicVo.setFileLen(file.length());
            picList.add(localPicVo);
        }
        if (picList == null) {
            showEmpty();
            return;
        }
        // Sorts picList in place before the adapter receives it; the direction of the order is set
        // inside ObjSortTool.
        ObjSortTool.sortPicListByLastModified(picList);
        adapter = new LocalAlbumPicListAdapter(activity, picList);
        rvPic.setAdapter(adapter);
    }

    /**
     * Finishes without calling setResult, so the launching activity receives RESULT_CANCELED from
     * this path.
     */
    private void back() {
        finish();
    }

    @Override
    protected void onBackPreviousGesture() {
        back();
    }
}
