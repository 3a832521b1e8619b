/*
 * Shows a swipeable viewer over the cloud photo list held by CustomApp, with a drawer that
 * describes the selected photo's date, size, camera and GPS position on a static map. When the
 * pager settles, selIndex names the current item, and setPicInfo fills the drawer from the EXIF of
 * a locally saved original or else from the item's server metadata. The view-original button
 * downloads the full file through Glide in SrcPicCacheAsyncTask, using the headers built in
 * initData, moves it into the photo folder and records it for back()'s result. The more menu opens
 * the drawer, or deletes the photo, or removes it from an album when album_name was passed.
 */
package com.ralretor.dongji.ui.activity.cloud.pic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import androidx.viewpager.widget.ViewPager;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.target.Target;
import com.example.lenovo.drawerlibrary.DrawerLayout;
import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.Const;
import com.ralretor.dongji.model.bean.to.respon.pic.DelAlbumPicRespon;
import com.ralretor.dongji.model.bean.to.respon.pic.DelPicRespon;
import com.ralretor.dongji.model.bean.to.respon.pic.PicExif;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.common.Common;
import com.ralretor.dongji.model.module.local.pic.CloudPicCacheDataTool;
import com.ralretor.dongji.model.secure.MD5Tool;
import com.ralretor.dongji.model.service.download.DownloadMgr;
import com.ralretor.dongji.net.FileSvrRequestParamBuilder;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.address.FileServerInterface;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.view.MenuPop;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.dialog.CommonDialog;
import com.ralretor.dongji.ui.view.picbrowser.touchview.CloudImgItemVo;
import com.ralretor.dongji.ui.view.picbrowser.touchview.CloudTouchImageAdapter;
import com.ralretor.dongji.ui.view.picbrowser.touchview.ExtendedViewPager;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.AnimationUtils;
import com.ralretor.dongji.utils.FileHelper;
import com.ralretor.dongji.utils.FileSizeUtil;
import com.ralretor.dongji.utils.GPSUtils;
import com.ralretor.dongji.utils.TimeUtil;
import com.ralretor.dongji.utils.map.BaiduMapUtils;
import com.ralretor.dongji.utils.map.CoordinateConversion;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Runs on the UI thread except for Glide's blocking download inside SrcPicCacheAsyncTask, whose
 * result is applied back in onPostExecute.
 */
public class CloudPicDetailActivity extends Activity {

    /**
     * Self reference for anonymous listeners and the inner task, where this would name the
     * listener instead of the activity.
     */
    private CloudPicDetailActivity activity;

    /**
     * The list object returned by CustomApp.getCloudImgItemVos is used directly. Flags such as
     * showProgress and srcPicLoadOK are set on its items and read back by the adapter after
     * notifyDataSetChanged.
     */
    private ArrayList<CloudImgItemVo> itemVos;
    private CloudTouchImageAdapter adapter;
    /**
     * Index of the page that the drawer, delete and view-original actions act on. It starts from
     * the index extra and is updated by onPageSelected.
     */
    private int selIndex;

    /**
     * Encode names of originals that SrcPicCacheAsyncTask downloaded and moved successfully;
     * back() returns them only when the list is non-empty.
     */
    private ArrayList<String> downloadSucPicEncodeNameList;

    private ExtendedViewPager viewPager;
    private Button btnScanSrc;
    private RelativeLayout rlTopBar;
    private RelativeLayout rlBottomBar;
    private ImageButton ibBack;
    private TextView tvTitle;
    private ImageButton ibMore;
    private TextView tvFileSize;

    private DrawerLayout drawerLayout;
    private ImageView ivDrawerHandle;

    private TextView tvUploadTime;
    private LinearLayout llPicDate;
    private TextView tvPicDate;
    private TextView tvPicDateSub;
    private LinearLayout llPicInfo;
    private TextView tvPicName;
    private TextView tvPicSize;
    private LinearLayout llCamera;
    private TextView tvCameraBrand;
    private TextView tvCameraBrandSub;
    private LinearLayout llPicPosition;
    private TextView tvPicPosition;
    private TextView tvPicAltitude;
    private TextureMapView mapView;
    private BaiduMap baiduMap;
    /**
     * Marker icon created once, when the activity object is constructed. Every setMapInfo call
     * reuses it, and onDestroy recycles it.
     */
    private BitmapDescriptor posiBmp = BitmapDescriptorFactory.fromResource(R.drawable.positioning);

    // 图片文件存储路径
    private String picFileDir;
    /**
     * Set only when the launching intent carries album_name. A non-null value switches the delete
     * menu entry to album removal instead of deletion.
     */
    private String albumName;

    /**
     * Built in initData and attached to each original-image request, so the file server receives
     * userId and, as token, the MD5 of the stored secure key.
     */
    private LazyHeaders lazyHeaders;

    /**
     * initView must run first: initData sets the pager adapter and calls setPicInfo, and both need
     * the views found and the map set up.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_pic_detail);

        activity = this;

        // Created before initData, so download tasks and back() find a list even when initData
        // returns early.
        downloadSucPicEncodeNameList = new ArrayList<String>();

        initView();
        initData();
    }

    private void initData() {
        String apiKey = CacheInfoTool.pickUserSecureKey();
        String inputKey = MD5Tool.getMD5(apiKey);
        String userId = CacheInfoTool.pickUserId();
        lazyHeaders = new LazyHeaders.Builder()
                .addHeader("userId", userId)
                .addHeader("token",inputKey)
                .build();

        // Originals live in a fixed two-level folder under the external storage root. The
        // existence checks and isInsidePicDir both resolve file names against this path.
        picFileDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "东极云盘" + File.separator + "照片";
        Intent intent = getIntent();
        selIndex = intent.getIntExtra("index", 0); //第一次初始化位置
        if (intent.hasExtra("album_name")) {
            albumName = intent.getStringExtra("album_name");
        }

        // With a null or empty list the method returns before an adapter is set, so the pager
        // stays empty and no info is drawn.
        itemVos = CustomApp.getInstance().getCloudImgItemVos();
        if (itemVos == null) {
            return;
        }
        if (itemVos.size() == 0) {
            return;
        }

        adapter = new CloudTouchImageAdapter(activity, itemVos);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(selIndex);
        // The page listener is added only after the initial setCurrentItem, so info for the first
        // page is loaded by this direct call.
        setPicInfo();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                // Only records the index. The drawer is refreshed later, once the scroll settles,
                // and not on every page flip.
                selIndex = index;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // Loading info only when the pager goes idle reads EXIF and moves the map once,
                // for the page the swipe settled on, rather than for pages merely passed through.
                if (arg0 == 0) { //SCROLL_STATE_IDLE
                    setPicInfo();
                }
            }
        });
    }

    private void initView() {

        // findView must come before setListener and initMap, because both dereference the views it
        // finds.
        findView();
        setListener();

        CustomApp.getInstance().getSysVerCode();
        drawerLayout.setInitialState(1);
        initMap();
    }

    private void findView() {
        viewPager = (ExtendedViewPager) findViewById(R.id.vp);
        rlTopBar = (RelativeLayout) findViewById(R.id.rl_top_bar);
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        rlBottomBar = (RelativeLayout) findViewById(R.id.rl_bottom_bar);
        ibMore = (ImageButton) findViewById(R.id.ib_more);
        btnScanSrc = (Button) findViewById(R.id.btn_scan_src);
        tvFileSize = (TextView) findViewById(R.id.tv_file_size);

        drawerLayout = (DrawerLayout) findViewById(R.id.dial_drawer);
        ivDrawerHandle = (ImageView) findViewById(R.id.drawerHandle);

        tvUploadTime = (TextView) findViewById(R.id.tv_info_upload_time);
        llPicDate = (LinearLayout) findViewById(R.id.ll_info_date);
        tvPicDate = (TextView) findViewById(R.id.tv_info_date);
        tvPicDateSub = (TextView) findViewById(R.id.tv_info_date_sub);
        llPicInfo = (LinearLayout) findViewById(R.id.ll_info_pic);
        tvPicName = (TextView) findViewById(R.id.tv_info_name);
        tvPicSize = (TextView) findViewById(R.id.tv_info_size);
        llCamera = (LinearLayout) findViewById(R.id.ll_info_camera);
        tvCameraBrand = (TextView) findViewById(R.id.tv_info_brand);
        tvCameraBrandSub = (TextView) findViewById(R.id.tv_info_brand_sub);
        llPicPosition = (LinearLayout) findViewById(R.id.ll_info_position);
        tvPicPosition = (TextView) findViewById(R.id.tv_info_position);
        tvPicAltitude = (TextView) findViewById(R.id.tv_info_altitude);
        mapView = (TextureMapView) findViewById(R.id.map);
    }

    private void setListener() {

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        ibMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMore();
            }
        });

        btnScanSrc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanSrcPic();
            }
        });

        // While the drawer is open the view-original button ignores clicks; it accepts them again
        // when the drawer closes.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void drawerOpened() {
                btnScanSrc.setClickable(false);
            }

            @Override
            public void drawerClosed() {
                btnScanSrc.setClickable(true);
            }

            @Override
            public void dragging() {
            }
        });
    }

    /**
     * Menu positions follow insertion order: 0 opens the details drawer and 1 starts the delete or
     * remove flow. The popup is dismissed before either one runs.
     */
    private void showMore() {
        ArrayList<String> menuList = new ArrayList<String>();
        menuList.add("详情");
        menuList.add("删除照片");

        final MenuPop menuPop = new MenuPop(activity, menuList);
        menuPop.showMenu(ibMore);
        menuPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                menuPop.dismiss();
                if (position == 0) {
                    showPicDetailInfo();
                } else if (position == 1) {
                    showDelPicDlg();
                }
            }
        });
    }

    public void showPicDetailInfo() {
        drawerLayout.openDrawer();
    }

    /**
     * Works on the item at selIndex. If the original already exists inside picFileDir, it is shown
     * at once and its EXIF is read. Otherwise a progress indicator is shown and a download task
     * starts. The task captures selIndex, so the result lands on that item even if the user swipes
     * away.
     */
    private void scanSrcPic() {
        String picOriginalName = itemVos.get(selIndex).getPicOriginalName();
        String picEncodeName = itemVos.get(selIndex).getPicEncodeName();

        File srcPicFile = new File(picFileDir, picOriginalName);
        // The canonical-path check rejects names such as ../x.jpg, which would resolve outside
        // picFileDir.
        if (srcPicFile.exists() && isInsidePicDir(srcPicFile)) { //已经加载到,使用缓存加载
            itemVos.get(selIndex).setSrcPicFilePath(srcPicFile.getAbsolutePath());
            itemVos.get(selIndex).setShowProgress(false);
            itemVos.get(selIndex).setSrcPicLoadOK(true);
            adapter.notifyDataSetChanged();

            resetScanBtnShow(selIndex);

            readPicFileInfo(srcPicFile);
        } else { //没有加载到,先加载网络url,再存储到原图地址
            itemVos.get(selIndex).setShowProgress(true);
            itemVos.get(selIndex).setSrcPicLoadOK(false);
            adapter.notifyDataSetChanged();

            String srcPicFileUrl = itemVos.get(selIndex).getSrcPicFileUrl();
            SrcPicCacheAsyncTask picCacheAsyncTask = new SrcPicCacheAsyncTask(this, selIndex, picOriginalName, picEncodeName);
            picCacheAsyncTask.execute(srcPicFileUrl);
        }
    }

    /**
     * Two flows share one menu entry. With albumName set, the photo is only removed from that
     * album. Without it, the photo is deleted, but not while DownloadMgr reports its original URL
     * as downloading.
     */
    private void showDelPicDlg() {
        if (albumName != null) {
            CommonDialog dialog = new CommonDialog(activity, R.style.dialog, "从相册中移除该照片？", new CommonDialog.OnPositiveListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();
                    removePic();
                }
            });
            dialog.setTitle("提示").setPositiveButton("移除").show();
        } else {
            String curPicFileUrl = itemVos.get(selIndex).getSrcPicFileUrl();
            boolean isDownloading = DownloadMgr.getImpl().isDownloading(curPicFileUrl);
            if (isDownloading) { // 当前文件正在下载无法删除
                Toaster.show(activity, R.string.file_can_not_delete);
                return;
            }

            CommonDialog dialog = new CommonDialog(activity, R.style.dialog, "确认删除照片？", new CommonDialog.OnPositiveListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();
                    delPic();
                }
            });
            dialog.setTitle("提示").setPositiveButton("删除").show();
        }
    }

    /**
     * Posts a one-element list to the album-removal endpoint. On retCode 0 it returns RESULT_OK
     * with the photo's encode name and finishes; on any other code it shows the server message and
     * stays open.
     */
    private void removePic() {
        String delPicEncodeName = itemVos.get(selIndex).getPicEncodeName();
        ArrayList<String> picEncodeNameList = new ArrayList<String>();
        picEncodeNameList.add(delPicEncodeName);

        ProgressDlg.getInstance().show(activity, "正在移除照片...", true);

        String params = FileSvrRequestParamBuilder.buildDelAlbumPicParams(albumName, picEncodeNameList);
        String url = FileServerInterface.getDelAlbumPicAddr();
        RequestHttpClient.post(activity, url, params, new HttpResponseCallback() {
            @Override
            public void onSuccess(String responContent) {
                // Each callback returns early once the activity is finishing, so nothing is shown
                // on a closing screen.
                if (isFinishing()) {
                    return;
                }

                // A null body shows nothing and leaves the progress dialog for onFinish to
                // dismiss.
                if (responContent == null) {
                    return;
                }

                DelAlbumPicRespon delAlbumRepon = ResponseParser.parseDelAlbumPicRespon(responContent);
                int retCode = delAlbumRepon.getRetCode();
                if (retCode == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("file_encode_name", itemVos.get(selIndex).getPicEncodeName());
                    setResult(Activity.RESULT_OK, intent);
                    Toaster.show(activity, "已移除");
                    // Dismissed here, before finish(), because onFinish skips its own dismiss once
                    // isFinishing() is true.
                    ProgressDlg.getInstance().dismiss();
                    finish();
                } else {
                    // Concatenating with an empty string turns a null retMsg into the text null
                    // instead of passing null to Toaster.
                    String msg = delAlbumRepon.getRetMsg();
                    Toaster.show(activity, "" + msg);
                }
            }

            @Override
            public void onFailure(String errString) {
                if (isFinishing()) {
                    return;
                }
                Toaster.show(activity, errString);
            }

            @Override
            public void onFinish() {
                if (isFinishing()) {
                    return;
                }
                ProgressDlg.getInstance().dismiss();
            }
        });
    }

    /**
     * Deletes the photo on the server. On success it sets RESULT_OK with the encode name, stores
     * the returned used capacity, prunes the cached cloud list and appends the name to
     * Common.deletedPicFileEncodeNames before finishing.
     */
    private void delPic() {
        String delPicEncodeName = itemVos.get(selIndex).getPicEncodeName();
        ArrayList<String> picEncodeNameList = new ArrayList<String>();
        picEncodeNameList.add(delPicEncodeName);

        ProgressDlg.getInstance().show(activity, "正在删除照片...", true);

        String params = FileSvrRequestParamBuilder.buildDelPicParams(picEncodeNameList);
        String url = FileServerInterface.getDelPicAddr();
        RequestHttpClient.post(activity, url, params, new HttpResponseCallback() {
            @Override
            public void onSuccess(String responContent) {
                if (isFinishing()) {
                    return;
                }

                if (responContent == null) {
                    return;
                }

                DelPicRespon delPicRespon = ResponseParser.parseDelPicRespon(responContent);
                int retCode = delPicRespon.getRetCode();
                if (retCode == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("file_encode_name", itemVos.get(selIndex).getPicEncodeName());
                    setResult(Activity.RESULT_OK, intent);

                    Toaster.show(activity, "照片已删除");

                    long usedCapacity = delPicRespon.getUsedCapacity();
                    CustomApp.getInstance().setPicUsedCapacity(usedCapacity);

                    // When the server reports 0 used capacity the whole cached picture list is
                    // dropped; otherwise only this photo's entry is removed from the cache.
                    if (usedCapacity == 0) {
                        CacheInfoTool.removeCloudPicListCacheData();
                    } else {
                        CloudPicCacheDataTool.removeCloudPicListCacheData(picEncodeNameList);
                    }

                    // Created on first use. Each successful delete appends one encode name to this
                    // shared static list.
                    if (Common.deletedPicFileEncodeNames == null) {
                        Common.deletedPicFileEncodeNames = new ArrayList<String>();
                    }
                    Common.deletedPicFileEncodeNames.add(itemVos.get(selIndex).getPicEncodeName());
                    // Same ordering as in removePic: the dialog must be dismissed before finish(),
                    // because onFinish then skips its dismiss.
                    ProgressDlg.getInstance().dismiss();
                    finish();
                } else {
                    String msg = delPicRespon.getRetMsg();
                    Toaster.show(activity, "" + msg);
                }
            }

            @Override
            public void onFailure(String errString) {
                if (isFinishing()) {
                    return;
                }
                Toaster.show(activity, errString);
            }

            @Override
            public void onFinish() {
                if (isFinishing()) {
                    return;
                }
                ProgressDlg.getInstance().dismiss();
            }
        });
    }

    /**
     * Linear search by original-image URL. It returns the first matching item, or null when none
     * matches; equals is called on each item's URL, so those URLs must be non-null.
     */
    private CloudImgItemVo findCloudImgItemVo(String srcPicFileUrl) {
         for (int i=0; i<itemVos.size(); i++) {
             if (itemVos.get(i).getSrcPicFileUrl().equals(srcPicFileUrl)) {
                 return itemVos.get(i);
             }
         }
         return null;
    }

    /**
     * The separator is appended before the prefix test, so a sibling folder whose name starts with
     * the same text does not count as inside. Example: with base /s/A/B/, /s/A/B/p.jpg is
     * accepted, while /s/A/B2/p.jpg and /s/A/B/../p.jpg (which resolves to /s/A/p.jpg) are
     * rejected. An IOException during canonicalisation also counts as outside.
     */
    private boolean isInsidePicDir(File file) {
        try {
            String basePath = new File(picFileDir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The view-original button stays visible until the item's original has been marked loaded.
     */
    private void resetScanBtnShow(int index) {
        if (itemVos.get(index).isSrcPicLoadOK()) {
            btnScanSrc.setVisibility(View.GONE);
        } else {
            btnScanSrc.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes the title, size label and button for selIndex. It then fills the drawer from the
     * local original's EXIF when that file exists inside picFileDir, and from server metadata
     * otherwise. A fileLen of zero or less leaves the size label unchanged.
     */
    private void setPicInfo() {
        String originPicFileName = itemVos.get(selIndex).getPicOriginalName();
        itemVos.get(selIndex).getPicEncodeName();
        long originPicFileLen = itemVos.get(selIndex).getFileLen();

        tvTitle.setText(originPicFileName);
        if (originPicFileLen > 0) {
            tvFileSize.setText("原图：" + FileSizeUtil.formetFileSize(originPicFileLen));
        }

        resetScanBtnShow(selIndex);

        File file = new File(picFileDir, originPicFileName);
        if (file.exists() && isInsidePicDir(file)) {
            readPicFileInfo(file);
        } else {
            readServerPicInfo();
        }
    }

    /**
     * Fills the drawer from fields the server supplied with the item. Without picExif it relies on
     * modifiedTime being a 14-digit yyyyMMddHHmmss string, shows the date and file rows, and hides
     * the camera and position rows.
     */
    private void readServerPicInfo() {
        if (itemVos.get(selIndex) == null) {
            return;
        }

        String originPicFileName = itemVos.get(selIndex).getPicOriginalName();
        itemVos.get(selIndex).getPicEncodeName();
        String uploadTime = itemVos.get(selIndex).getUploadTime();
        String pictureTime = itemVos.get(selIndex).getModifiedTime(); //"20171226135533"
        long originPicFileLen = itemVos.get(selIndex).getFileLen();
        PicExif picExif = itemVos.get(selIndex).getPicExif();

        String formatUploadTime = TimeUtil.formatUniversalTimeWithoutSecond(uploadTime);
        tvUploadTime.setText("上传于" + formatUploadTime);

        if (picExif == null) {
            // Example: 20190805090700 gives the date part 20190805, and the sub line is the
            // weekday from TimeUtil.ssDateToWeek followed by 09:07.
            String picDate = pictureTime.substring(0, 8); // 20180202134922
            tvPicDate.setText(TimeUtil.formatDateAutoRemoveCurYear(picDate));

            String picTime = TimeUtil.ssDateToWeek(pictureTime);
            picTime += " " + pictureTime.substring(8, 10) + ":" + pictureTime.substring(10, 12);
            tvPicDateSub.setText(picTime);

            if (originPicFileLen > 0) {
                tvPicName.setText(originPicFileName);
                String picSize = FileSizeUtil.formetFileSize(originPicFileLen);
                tvPicSize.setText(picSize);
            }
            llPicDate.setVisibility(View.VISIBLE);
            llPicInfo.setVisibility(View.VISIBLE);
            llCamera.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the position block's space in the drawer layout.
            llPicPosition.setVisibility(View.INVISIBLE);
        } else {
            String picDate = "";
            String time = picExif.getDateTime(); //2017:03:22 11:22:15.000
            // Separators are stripped, and at least 12 digits are required so the date (first 8)
            // and the hour and minute (next 4) can be sliced. For example, 2019/08/05 09:07
            // becomes 201908050907, giving 20190805 and 09:07. A shorter or missing value hides
            // the date row.
            if (time != null && time.replace(":", "").replace(" ", "").replace("/", "").length() >= 12) {
                time = time.replace(":", "");
                time = time.replace(" ", "");
                time = time.replace("/", "");
                //20160102025800
                picDate = time.substring(0, 8);

                picDate = TimeUtil.formatDateAutoRemoveCurYear(picDate);
                tvPicDate.setText(picDate);

                String picTime = TimeUtil.ssDateToWeek(time);
                picTime += " " + time.substring(8, 10) + ":" + time.substring(10, 12);
                tvPicDateSub.setText(picTime);

                llPicDate.setVisibility(View.VISIBLE);
            } else {
                llPicDate.setVisibility(View.GONE);
            }

            // Dimensions are turned into strings, so a zero width or height appears as 0 and the
            // ratio prefix is skipped. Otherwise 4032 and 3024 give 4032×3024, then two spaces and
            // the formatted size.
            String originPicHeightStr = "" + picExif.getPicHeight();
            String originPicWidthStr = "" + picExif.getPicWidth();
            tvPicName.setText(originPicFileName);
            if (originPicWidthStr != null && originPicHeightStr != null & !originPicWidthStr.equals("0") && !originPicHeightStr.equals("0")) {
                String picRatio = originPicWidthStr + "×" + originPicHeightStr;
                String picSize = FileSizeUtil.formetFileSize(originPicFileLen);
                picSize = picRatio + "  " + picSize;
                tvPicSize.setText(picSize);
            } else {
                String picSize = FileSizeUtil.formetFileSize(originPicFileLen);
                tvPicSize.setText(picSize);
            }
            tvPicSize.setVisibility(View.VISIBLE);
            llPicInfo.setVisibility(View.VISIBLE);

            String deviceMake = picExif.getDeviceMake();
            String deviceModel = picExif.getDeviceModel();
            String aperture = picExif.getAperture();
            String iso = picExif.getIso();

            // Make and model are joined with two spaces when both exist, for example Canon and EOS
            // R give Canon  EOS R. Aperture and ISO are joined the same way, for example 2.8 and
            // 200 give 2.8  ISO200, with no f/ prefix on this path. The row hides when both lines
            // end up empty.
            if (deviceMake == null && deviceModel == null) {
                llCamera.setVisibility(View.GONE);
            } else {
                deviceMake = (deviceMake == null ? "" : deviceMake);
                if (deviceModel != null) {
                    deviceModel = (deviceMake.length() > 0 ? (deviceMake + "  " + deviceModel) : deviceModel);
                } else {
                    deviceModel = deviceMake;
                }
                if (deviceModel.length() > 0) {
                    tvCameraBrand.setText(deviceModel);
                    tvCameraBrand.setVisibility(View.VISIBLE);
                } else {
                    tvCameraBrand.setVisibility(View.GONE);
                }

                aperture = (aperture == null ? "" : aperture);
                if (iso != null) {
                    aperture = (aperture.length() > 0 ? (aperture + "  ISO" + iso) : ("ISO" + iso));
                }
                if (aperture.length() > 0) {
                    tvCameraBrandSub.setText(aperture);
                    tvCameraBrandSub.setVisibility(View.VISIBLE);
                } else {
                    tvCameraBrandSub.setVisibility(View.GONE);
                }

                if (deviceModel.length() == 0 && aperture.length() == 0) {
                    llCamera.setVisibility(View.GONE);
                } else {
                    llCamera.setVisibility(View.VISIBLE);
                }
            }

            String altitude = picExif.getAltitude();
            String latitude = picExif.getLatitude();
            String latitudeRef = picExif.getLatitudeRef();
            String longitude = picExif.getLongitude();
            String longitudeRef = picExif.getLongitudeRef();

            // Server coordinates are decimal strings parsed directly with Double.parseDouble. A
            // zero in either axis is treated as no position.
            if (latitude != null && longitude != null) {
                double dLatitude = Double.parseDouble(latitude);
                double dLongitude = Double.parseDouble(longitude);

                if (dLatitude == 0 || dLongitude == 0) {
                    llPicPosition.setVisibility(View.INVISIBLE);
                } else {
                    if (longitudeRef != null && latitudeRef != null) {
                        // With both refs present, each ref is placed before its number, for
                        // example E116.4，N39.9. Longitude comes first in both forms.
                        tvPicPosition.setText(longitudeRef + dLongitude + "，" + latitudeRef + dLatitude);
                    } else {
                        tvPicPosition.setText(dLongitude + "，" + dLatitude);
                    }

                    if (altitude != null) {
                        try {
                            // Altitude must be an integer string here. A decimal such as 52.5
                            // fails to parse, and the altitude line is hidden.
                            int altitudeInt = Integer.parseInt(altitude);
                            tvPicAltitude.setText("海拔" + altitudeInt + "米");
                            tvPicAltitude.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            tvPicAltitude.setVisibility(View.GONE);
                        }
                    } else {
                        tvPicAltitude.setVisibility(View.GONE);
                    }
                    llPicPosition.setVisibility(View.VISIBLE);

                    // The map call takes longitude before latitude, matching setMapInfo's
                    // parameter order.
                    setMapInfo(dLongitude, dLatitude);
                }
            } else {
                llPicPosition.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Makes the map a static preview. Every gesture is disabled, a custom style is applied when
     * BaiduMapUtils returns a file path, and the map view's second child is hidden if it is an
     * ImageView or ZoomControls.
     */
    private void initMap() {
        baiduMap = mapView.getMap();

        UiSettings ui = baiduMap.getUiSettings();
        ui.setAllGesturesEnabled(false);
        ui.setOverlookingGesturesEnabled(false);
        ui.setRotateGesturesEnabled(false);
        ui.setZoomGesturesEnabled(false);

        String filePath = BaiduMapUtils.getCustomStyleFilePath(activity);
        if (filePath != null) {
            mapView.setMapCustomStylePath(filePath);
            mapView.setMapCustomStyleEnable(true);
        }

        // 隐藏地图上的logo或缩放控件
        View baiduLogoView = mapView.getChildAt(1);
        if (baiduLogoView != null && (baiduLogoView instanceof ImageView || baiduLogoView instanceof ZoomControls)) {
            baiduLogoView.setVisibility(View.INVISIBLE);
        }
    }

    private void setMapInfo(double longitude, double latitude) {
        // Passes the coordinates through CoordinateConversion.wgs_gcj_encrypts, latitude first,
        // then centres the map on the result at zoom 13 and draws one marker anchored at its
        // centre.
        LatLng cloudLatLng = CoordinateConversion.wgs_gcj_encrypts(latitude, longitude);

        MapStatus mapStatus = new MapStatus.Builder()
                .target(cloudLatLng)
                .zoom(13)
                .build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        baiduMap.setMapStatus(mapStatusUpdate);

        MarkerOptions option = new MarkerOptions()
                .position(cloudLatLng)
                .icon(posiBmp)
                .perspective(false)
                .anchor(0.5f, 0.5f) // 锚点
                .zIndex(7);
        // clear() first removes the previous photo's marker, so only the current one shows.
        // Overlay errors are printed and ignored, and the map stays centred even without a marker.
        try {
            baiduMap.clear();
            baiduMap.addOverlay(option);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads EXIF from a local original and fills the same drawer sections as readServerPicInfo. A
     * missing file makes all four sections INVISIBLE. An IOException from ExifInterface falls back
     * to the server metadata for selIndex.
     */
    private void readPicFileInfo(File file) {
        if (!file.exists()) {
            llPicDate.setVisibility(View.INVISIBLE);
            llPicInfo.setVisibility(View.INVISIBLE);
            llCamera.setVisibility(View.INVISIBLE);
            llPicPosition.setVisibility(View.INVISIBLE);
        } else {
            try {
                // Upload time comes from the item at selIndex, not from the file.
                String uploadTime = itemVos.get(selIndex).getUploadTime();
                String formatUploadTime = TimeUtil.formatUniversalTimeWithoutSecond(uploadTime);
                tvUploadTime.setText("上传于" + formatUploadTime);

                ExifInterface exifInterface = new ExifInterface(file.getAbsolutePath());

                String picDate = "";
                String time = exifInterface.getAttribute(ExifInterface.TAG_DATETIME); //2017:03:22 11:22:15.000
                if (time != null && time.replace(":", "").replace(" ", "").replace("/", "").length() >= 12) {
                    time = time.replace(":", "");
                    time = time.replace(" ", "");
                    time = time.replace("/", "");
                    //20160102025800
                    picDate = time.substring(0, 8);

                    picDate = TimeUtil.formatDateAutoRemoveCurYear(picDate);
                    tvPicDate.setText(picDate);

                    String picTime = TimeUtil.ssDateToWeek(time);
                    picTime += " " +time.substring(8, 10) + ":" + time.substring(10, 12);
                    tvPicDateSub.setText(picTime);

                    llPicDate.setVisibility(View.VISIBLE);
                } else {
                    llPicDate.setVisibility(View.GONE);
                }

                exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
                exifInterface.getAttribute(ExifInterface.TAG_FLASH);
                exifInterface.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
                String picRatioHeight = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
                String picRatioWidth = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);

                tvPicName.setText(file.getName());
                // The size uses the real length of the file on disk, not the item's fileLen as the
                // server path does.
                String picSize = FileSizeUtil.formetFileSize(file.length());
                if (picRatioWidth != null && picRatioHeight != null & !picRatioWidth.equals("0") && !picRatioHeight.equals("0")) {
                    picSize = picRatioWidth + "×" + picRatioHeight + "  " + picSize;
                    tvPicSize.setText(picSize);
                } else {
                    tvPicSize.setText(picSize);
                }
                tvPicSize.setVisibility(View.VISIBLE);
                llPicInfo.setVisibility(View.VISIBLE);

                String make = exifInterface.getAttribute(ExifInterface.TAG_MAKE);
                String model = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
                String fNumber = exifInterface.getAttribute(ExifInterface.TAG_F_NUMBER);
                String iso = exifInterface.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS);
                exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
                exifInterface.getAttribute(ExifInterface.TAG_WHITE_BALANCE);

                if (make == null && model == null) {
                    llCamera.setVisibility(View.GONE);
                } else {
                    make = (make == null ? "" : make);
                    if (model != null) {
                        model = (make.length() > 0 ? (make + "  " + model) : model);
                    } else {
                        model = make;
                    }
                    if (model.length() > 0) {
                        tvCameraBrand.setText(model);
                        tvCameraBrand.setVisibility(View.VISIBLE);
                    } else {
                        tvCameraBrand.setVisibility(View.GONE);
                    }

                    // On this path the aperture is prefixed with f/: for example, 2.8 and ISO 100
                    // give f/2.8  ISO100. With only ISO present the text is ISO100.
                    fNumber = (fNumber == null ? "" : "f/" + fNumber);
                    if (iso != null) {
                        fNumber = (fNumber.length() > 0 ? (fNumber + "  ISO" + iso) : ("ISO" + iso));
                    }
                    if (fNumber.length() > 0) {
                        tvCameraBrandSub.setText(fNumber);
                        tvCameraBrandSub.setVisibility(View.VISIBLE);
                    } else {
                        tvCameraBrandSub.setVisibility(View.GONE);
                    }

                    if (model.length() == 0 && fNumber.length() == 0) {
                        llCamera.setVisibility(View.GONE);
                    } else {
                        llCamera.setVisibility(View.VISIBLE);
                    }
                }

                String altitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE); //10370/29
                exifInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF);
                String latitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE); //40/1,5/1,1547/64
                String latitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF); //N,S
                String longitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                String longitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF); //E,W

                if (latitude != null && longitude != null) {
                    // EXIF coordinates are degree, minute and second rationals, and
                    // GPSUtils.convertToDegree turns them into single numbers. A zero in either
                    // axis hides the position row.
                    double dLatitude = GPSUtils.convertToDegree(latitude);
                    double dLongitude = GPSUtils.convertToDegree(longitude);

                    if (dLatitude == 0 || dLongitude == 0) {
                        llPicPosition.setVisibility(View.INVISIBLE);
                    } else {
                        if (longitudeRef != null && latitudeRef != null) {
                            tvPicPosition.setText(longitudeRef + dLongitude + "，" + latitudeRef + dLatitude);
                        } else {
                            tvPicPosition.setText(dLongitude + "，" + dLatitude);
                        }

                        // Altitude is a numerator/denominator rational, and the quotient is
                        // truncated to whole metres. For example, 1250/10 gives 125, and 10370/29
                        // ≈ 357.6 gives 357. A value without a slash, or with parts that do not
                        // parse, hides the altitude line.
                        if (altitude != null && altitude.contains("/")) {
                            int tpos = altitude.indexOf("/");
                            try {
                                // 分数形式：分子/分母
                                String numerator = altitude.substring(0, tpos);
                                String denominator = altitude.substring(tpos + 1);
                                int altitudeInt = (int) (Double.parseDouble(numerator) / Double.parseDouble(denominator));
                                tvPicAltitude.setText("海拔" + altitudeInt + "米");
                                tvPicAltitude.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                                tvPicAltitude.setVisibility(View.GONE);
                            }
                        } else {
                            tvPicAltitude.setVisibility(View.GONE);
                        }
                        llPicPosition.setVisibility(View.VISIBLE);

                        setMapInfo(dLongitude, dLatitude);
                    }
                } else {
                    llPicPosition.setVisibility(View.INVISIBLE);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // On an EXIF read error the server metadata is used instead, so the drawer still
                // shows the item's details.
                readServerPicInfo();
            }
        }
    }

    /**
     * Back first closes an open drawer and consumes the key. Otherwise back() sets any download
     * result and finishes, and the event is still passed to super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawerLayout.isOpened()) {
                drawerLayout.closeDrawer();
                return true;
            }
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * downloadSucPicEncodeNameList is filled only in SrcPicCacheAsyncTask, after a successful
     * move.
     */
    private void back() {
        if (downloadSucPicEncodeNameList != null && downloadSucPicEncodeNameList.size() > 0) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("file_encode_name_list", downloadSucPicEncodeNameList);
            // Result code DATA_DOWNLOAD_SUC tells the caller which originals were downloaded here;
            // it is set only when at least one move succeeded, otherwise the finish carries no
            // result.
            setResult(Const.CustomResult.DATA_DOWNLOAD_SUC, intent);
        }
        finish();
    }

    /**
     * Toggles the top bar, bottom bar and drawer handle together, using the top bar's current
     * visibility as the state for all three. It then runs AnimationUtils in the matching direction
     * with 80 as the duration argument.
     */
    public void setBarVisible() {
        if (rlTopBar.getVisibility() == View.VISIBLE) { //当前为显示, 点击将其隐藏
            rlTopBar.setVisibility(View.GONE);
            rlBottomBar.setVisibility(View.GONE);
            ivDrawerHandle.setVisibility(View.GONE);

            AnimationUtils.showAndHiddenAnimation(rlTopBar, AnimationUtils.AnimationState.STATE_HIDDEN, 80);
            AnimationUtils.showAndHiddenAnimation(rlBottomBar, AnimationUtils.AnimationState.STATE_HIDDEN, 80);
            AnimationUtils.showAndHiddenAnimation(ivDrawerHandle, AnimationUtils.AnimationState.STATE_HIDDEN, 80);
        } else { //当前为不显示, 点击将其显示
            rlTopBar.setVisibility(View.VISIBLE);
            rlBottomBar.setVisibility(View.VISIBLE);
            ivDrawerHandle.setVisibility(View.VISIBLE);

            AnimationUtils.showAndHiddenAnimation(rlTopBar, AnimationUtils.AnimationState.STATE_SHOW, 80);
            AnimationUtils.showAndHiddenAnimation(rlBottomBar, AnimationUtils.AnimationState.STATE_SHOW, 80);
            AnimationUtils.showAndHiddenAnimation(ivDrawerHandle, AnimationUtils.AnimationState.STATE_SHOW, 80);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only repeated MENU events are swallowed; the first press and all other keys go through
        // normally.
        if (event.getRepeatCount() > 0) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                return true; // 屏蔽menu键的重复按下
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onPause() {
        // The map view is given the activity's pause and resume so it follows the activity
        // lifecycle.
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the marker bitmap, clears the overlays and destroys the map view. posiBmp must
        // not be used after this.
        super.onDestroy();
        posiBmp.recycle();
        baiduMap.clear();
        mapView.onDestroy();
    }

    /**
     * Fetches an original in the background, then on the UI thread moves it into picFileDir under
     * the photo's original name. It keeps the page index, original name and encode name from
     * launch, so a finished download updates the right item even after the user swipes.
     */
    private class SrcPicCacheAsyncTask extends AsyncTask<String, Void, File> {

        private int curIndex;
        private String originalName;
        private String encodeName;
        private final Context context;

        public SrcPicCacheAsyncTask(Context context, int index, String originalName, String encodeName) {
            this.context = context;
            this.curIndex = index;
            this.originalName = originalName;
            this.encodeName = encodeName;
        }

        @Override
        protected File doInBackground(String... arg) {
            String srcPicFileUrl = arg[0];
            try {
                GlideUrl glideUrl = new GlideUrl(srcPicFileUrl, lazyHeaders);
                return Glide.with(context).load(glideUrl)
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(File result) {
            // A null result clears the spinner and leaves the item unloaded, so the view-original
            // button remains.
            if (result == null) {
                itemVos.get(curIndex).setShowProgress(false);
                itemVos.get(curIndex).setSrcPicLoadOK(false);
                adapter.notifyDataSetChanged();
                return;
            }

            String saveFilePath = picFileDir + File.separator + originalName;
            File destFile = new File(saveFilePath);
            // The destination must resolve inside picFileDir. Otherwise the item is reset exactly
            // as on a failed download.
            if (!isInsidePicDir(destFile)) {
                itemVos.get(curIndex).setShowProgress(false);
                itemVos.get(curIndex).setSrcPicLoadOK(false);
                adapter.notifyDataSetChanged();
                return;
            }
            FileHelper fileHelper = new FileHelper();
            boolean isFileMoved = fileHelper.moveFile(result, destFile);

            // Checked after the move, so a download that finishes while the activity closes is
            // still saved, but the UI is not touched.
            if (isFinishing()) {
                return;
            }

            // The item is marked loaded and the button hidden. The toast, the drawer refresh and
            // the entry in downloadSucPicEncodeNameList happen only when moveFile reported
            // success.
            itemVos.get(curIndex).setSrcPicFilePath(saveFilePath);
            itemVos.get(curIndex).setShowProgress(false);
            itemVos.get(curIndex).setSrcPicLoadOK(true);
            adapter.notifyDataSetChanged();
            resetScanBtnShow(curIndex);

            if (isFileMoved) {
                Toaster.show(activity, "已保存至：" + picFileDir);
                // The drawer is refreshed only if the user is still on the downloaded page, since
                // the drawer describes the selected page.
                if (curIndex == selIndex) {
                    readPicFileInfo(destFile);
                }
                downloadSucPicEncodeNameList.add(encodeName);
            }
        }
    }
}
