/*
 * Shows the app's list of local pictures in a swipeable pager, with a top bar for the name, a
 * bottom bar for the path and size, and a drawer for the photo's details. onCreate builds the
 * views and the map first, then initData turns CustomApp's picture list into pager items and opens
 * the page whose index came with the intent. selIndex and itemVos are shared: the page listener
 * updates selIndex, and setPicInfo reads both to fill the bars and call readPicFileInfo.
 * readPicFileInfo fills the drawer rows from EXIF tags and centers the map on the photo's GPS
 * point, or falls back to file dates when EXIF can't be read.
 */
package com.ralretor.dongji.ui.activity.local.pic;

import android.app.Activity;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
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
import com.example.lenovo.drawerlibrary.DrawerLayout;
import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.localpic.LocalPicVo;
import com.ralretor.dongji.ui.view.MenuPop;
import com.ralretor.dongji.ui.view.picbrowser.touchview.ExtendedViewPager;
import com.ralretor.dongji.ui.view.picbrowser.touchview.LocalImgItemVo;
import com.ralretor.dongji.ui.view.picbrowser.touchview.LocalTouchImageAdapter;
import com.ralretor.dongji.utils.AnimationUtils;
import com.ralretor.dongji.utils.FileSizeUtil;
import com.ralretor.dongji.utils.GPSUtils;
import com.ralretor.dongji.utils.TimeUtil;
import com.ralretor.dongji.utils.map.BaiduMapUtils;
import com.ralretor.dongji.utils.map.CoordinateConversion;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 本地文件的 图片 详细信息
 */
public class LocalPicDetailActivity extends Activity {

    /**
     * Holds this instance as the Context passed to the pager adapter, the popup menu and the map
     * style lookup.
     */
    private LocalPicDetailActivity activity;
    private ExtendedViewPager viewPager;
    private RelativeLayout rlTopBar;
    private ImageButton ibBack;
    private TextView tvTitle;
    private ImageButton ibMore;
    private LinearLayout llBottomBar;
    private TextView tvFilePath;
    private TextView tvFileSize;

    private DrawerLayout drawerLayout;
    private ImageView ivDrawerHandle;
    private LinearLayout llPicDate;
    private TextView tvPicDate;
    private TextView tvPicDateSub;
    private LinearLayout llPicPath;
    private TextView tvPicPath;
    private TextView tvPicPathSub;
    private LinearLayout llCamera;
    private TextView tvCameraBrand;
    private TextView tvCameraBrandSub;
    private LinearLayout llPicPosition;
    private TextView tvPicPosition;
    private TextView tvPicAltitude;
    private TextureMapView mapView;

    /**
     * Built in initData with one item per entry of CustomApp's local picture list, in the same
     * order, so a pager position indexes this list directly.
     */
    private ArrayList<LocalImgItemVo> itemVos;
    private LocalTouchImageAdapter adapter;
    /**
     * Index of the page whose info is shown. It starts from the "index" intent extra, is updated
     * by onPageSelected and is read by setPicInfo.
     */
    private int selIndex;

    private BaiduMap baiduMap;
    /**
     * Created once when the activity is constructed and reused for every marker that setMapInfo
     * adds; onDestroy recycles it.
     */
    private BitmapDescriptor posiBmp = BitmapDescriptorFactory
            .fromResource(R.drawable.positioning);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_pic_detail);
        activity = this;
        // initView must run before initData, because initData sets the pager's adapter and
        // setPicInfo writes into the views and may reach setMapInfo, which needs the baiduMap that
        // initMap assigns.
        initView();
        initData();
    }

    private void initData() {

        // Defaults to 0 when the extra is absent.
        selIndex = getIntent().getIntExtra("index", 0);

        ArrayList<LocalPicVo> localPics = CustomApp.getInstance().getLocalPics();
        // On a null or empty list this returns before the adapter and the page listener are set,
        // so the pager stays empty and no info is filled.
        if (localPics == null) return;
        if (localPics.size() == 0) return;

        String tmpPicPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dj/tmp/pic/";
        itemVos = new ArrayList<>();
        for (LocalPicVo vo : localPics) {
            String fileName = vo.getPicPath();
            String picName = vo.getPicName();
            // The thumbnail path is derived only from the picture name; for picName "a" it becomes
            // the temp pic directory followed by "txbf_thumb_a.jpg".
            String viewFileName = tmpPicPath + "txbf_thumb_" + picName + ".jpg";

            LocalImgItemVo imgItemVo = new LocalImgItemVo();
            imgItemVo.setPicName(picName);
            imgItemVo.setSrcPicFilePath(fileName);
            imgItemVo.setThumbFilePath(viewFileName);
            itemVos.add(imgItemVo);
        }

        adapter = new LocalTouchImageAdapter(activity, itemVos);
        viewPager.setAdapter(adapter);
        // The current item is set before setPicInfo, so the bars and the drawer describe the page
        // that is first shown.
        viewPager.setCurrentItem(selIndex);

        // The page listener is attached only after this, so the first page gets no callback and
        // its info has to be filled here directly.
        setPicInfo();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Only records the index; the views are refreshed once scrolling stops, in
                // onPageScrollStateChanged.
                selIndex = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // State 0 is ViewPager's idle state, so the EXIF read in setPicInfo runs once per
                // settled swipe and not for each page passed during a fling.
                if (i == 0) {
                    setPicInfo();
                }
            }
        });

    }

    private void initView() {
        findView();
        setListener();

        CustomApp.getInstance().getSysVerCode();

        drawerLayout.setInitialState(1);

        // initMap runs here, inside initView, so baiduMap is set before initData can place a
        // marker.
        initMap();
    }

    private void findView() {
        viewPager = findViewById(R.id.vp);

        rlTopBar = findViewById(R.id.rl_top_bar);
        ibBack = findViewById(R.id.ib_back);
        tvTitle = findViewById(R.id.tv_title);
        ibMore = findViewById(R.id.ib_more);
        llBottomBar = findViewById(R.id.ll_bottom_bar);
        tvFilePath = findViewById(R.id.tv_file_path);
        tvFileSize = findViewById(R.id.tv_file_size);

        drawerLayout = findViewById(R.id.dial_drawer);
        ivDrawerHandle = findViewById(R.id.drawerHandle);

        llPicDate = findViewById(R.id.ll_info_date);
        tvPicDate = findViewById(R.id.tv_info_date);
        tvPicDateSub = findViewById(R.id.tv_info_date_sub);

        llPicPath = findViewById(R.id.ll_info_pic);
        tvPicPath = findViewById(R.id.tv_info_path);
        tvPicPathSub = findViewById(R.id.tv_info_path_sub);

        llCamera = findViewById(R.id.ll_info_camera);
        tvCameraBrand = findViewById(R.id.tv_info_brand);
        tvCameraBrandSub = findViewById(R.id.tv_info_brand_sub);

        llPicPosition = findViewById(R.id.ll_info_position);
        tvPicPosition = findViewById(R.id.tv_info_position);
        tvPicAltitude = findViewById(R.id.tv_info_altitude);
        mapView = findViewById(R.id.map);
    }

    private void setListener(){
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        ibMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMore();
            }
        });
    }

    private void showMore() {
        // The menu has a single entry, so position 0 in the click handler is the details item.
        ArrayList<String> items = new ArrayList<>();
        items.add("详情");
        final MenuPop menuPop = new MenuPop(activity, items);
        menuPop.showMenu(ibMore);
        menuPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The popup is dismissed before the drawer opens, so both are not shown at once.
                menuPop.dismiss();
                if(i == 0) {
                    showPicDetailInfo();
                }
            }
        });
    }

    public void showPicDetailInfo(){
        // Opens the drawer that holds the date, path, camera and position rows filled by
        // readPicFileInfo.
        drawerLayout.openDrawer();
    }

    private void setPicInfo(){
        // Requires itemVos to be filled and selIndex to be a valid index into it.
        String fileName = itemVos.get(selIndex).getPicName();
        String filePath = itemVos.get(selIndex).getSrcPicFilePath();
        if (fileName != null) {
            tvTitle.setText(fileName);
        }
        if (filePath != null) {
            tvFilePath.setText(filePath);
        }
        // Whatever the helper returns is shown with a literal "MB" suffix.
        double fileSize = FileSizeUtil.getFileOrFilesSize(filePath, 3);
        tvFileSize.setText(fileSize + "MB");

        File file = new File(filePath);
        // A missing file is handled inside readPicFileInfo by hiding every info row.
        readPicFileInfo(file);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open drawer and consumes the key, so the activity stays open;
            // only a second press reaches back().
            if (drawerLayout.isOpened()){
                drawerLayout.closeDrawer();
                return true;
            }
            // After finish() the key event still goes on to super.onKeyDown.
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back(){
        finish();
    }

    /**
     * Uses the top bar's visibility as the toggle state and switches all three views together, so
     * they stay in step. Each view's visibility is set before its animation starts, with the same
     * value 80 passed for every animation.
     */
    public void setBarVisible(){
        if (rlTopBar.getVisibility() == View.VISIBLE) {
            rlTopBar.setVisibility(View.GONE);
            llBottomBar.setVisibility(View.GONE);
            ivDrawerHandle.setVisibility(View.GONE);

            AnimationUtils.showAndHiddenAnimation(rlTopBar, AnimationUtils.AnimationState.STATE_HIDDEN, 80);
            AnimationUtils.showAndHiddenAnimation(llBottomBar, AnimationUtils.AnimationState.STATE_HIDDEN, 80);
            AnimationUtils.showAndHiddenAnimation(ivDrawerHandle, AnimationUtils.AnimationState.STATE_HIDDEN, 80);
        } else {
            rlTopBar.setVisibility(View.VISIBLE);
            llBottomBar.setVisibility(View.VISIBLE);
            ivDrawerHandle.setVisibility(View.VISIBLE);

            AnimationUtils.showAndHiddenAnimation(rlTopBar, AnimationUtils.AnimationState.STATE_SHOW, 80);
            AnimationUtils.showAndHiddenAnimation(llBottomBar, AnimationUtils.AnimationState.STATE_SHOW, 80);
            AnimationUtils.showAndHiddenAnimation(ivDrawerHandle, AnimationUtils.AnimationState.STATE_SHOW, 80);
        }
    }

    /**
     * 忽略重复的菜单键事件
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only repeats of a held menu key are swallowed; the first press still goes to super.
        if (event.getRepeatCount() > 0 && event.getKeyCode() == KeyEvent.KEYCODE_MENU)
            return true;
        return super.dispatchKeyEvent(event);
    }

    /**
     * 读取图片的 Exif 属性（时间、分辨率、相机、位置）并显示；读取失败时退回到文件基本信息
     */
    private void readPicFileInfo(File n) {
        // INVISIBLE keeps each row's space in the layout, unlike the GONE used for single rows
        // further down.
        if (!n.exists()){
            llPicDate.setVisibility(View.INVISIBLE);
            llPicPath.setVisibility(View.INVISIBLE);
            llCamera.setVisibility(View.INVISIBLE);
            llPicPosition.setVisibility(View.INVISIBLE);
            return;
        }

        try {
            // If this constructor throws IOException, control jumps to the catch block, which
            // fills the rows from file metadata instead.
            ExifInterface exif = new ExifInterface(n.getAbsolutePath());
            ///////////////////// 获取照片时间
            String DateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
            String dateStr = "";
            if (DateTime!=null && DateTime.replace(":", "").replace(" ", "").replace("/", "").length() >= 12){
                // EXIF stores DateTime as "yyyy:MM:dd HH:mm:ss". Stripping ':', ' ' and '/' gives
                // a run of digits, e.g. "2019:05:03 14:22:10" becomes "20190503142210". The
                // substrings below then read the date at 0-8, the hour at 8-10 and the minute at
                // 10-12. A value shorter than 12 characters after stripping hides the date section.
                String picDateTimeStr = DateTime.replace(":", "").replace(" ", "").replace("/", "");
                String date = picDateTimeStr.substring(0, 8);
                // Only the first 8 digits (yyyyMMdd) go to the date formatter, while ssDateToWeek
                // receives the whole digit string.
                date = TimeUtil.formatDateAutoRemoveCurYear(date);
                tvPicDate.setText(date);
                date = TimeUtil.ssDateToWeek(picDateTimeStr);
                String h = picDateTimeStr.substring(8, 10);
                String m = picDateTimeStr.substring(10, 12);
                String timeStr = date + " " + h + ":" + m;
                tvPicDateSub.setText(timeStr);
                llPicDate.setVisibility(View.VISIBLE);
            } else {
                llPicDate.setVisibility(View.GONE);
            }

            ///////////////////// 快门速度
            String ExposureTime = exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
            String Flash = exif.getAttribute(ExifInterface.TAG_FLASH);
            String FocalLength = exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);

            ///////////////////// 分辨率
            String sImageHeight = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH); // 图像高度
            // TAG_IMAGE_LENGTH holds the height and TAG_IMAGE_WIDTH the width, so they are joined
            // as width×height below.
            String sImageWidth = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);  // 图像宽度

            String picFilePath = n.getAbsolutePath();
            tvPicPath.setText(picFilePath);
            String picFileSize = FileSizeUtil.formetFileSize(n.length());
            // Resolution is shown only when both tags exist and neither is "0". For example, width
            // "4000" and height "3000" give "4000×3000  " followed by the formatted size;
            // otherwise only the size is shown.
            if ((sImageWidth != null)
                    && (sImageHeight != null)
                    && (!sImageWidth.equals("0"))
                    && !(sImageHeight.equals("0"))) {
                dateStr = sImageWidth + "×" + sImageHeight + "  " + picFileSize;
                tvPicPathSub.setText(dateStr);
            } else {
                tvPicPathSub.setText(picFileSize);
            }
            // Whenever EXIF could be read, the path row and its sub line are shown, whatever the
            // resolution tags hold.
            tvPicPathSub.setVisibility(View.VISIBLE);
            llPicPath.setVisibility(View.VISIBLE);

            ///////////////////// 相机厂家
            String Make = exif.getAttribute(ExifInterface.TAG_MAKE);
            String Model = exif.getAttribute(ExifInterface.TAG_MODEL);
            ///////////////////// 光圈 + ISO
            String FNumber = exif.getAttribute(ExifInterface.TAG_F_NUMBER);
            String ISOSpeedRatings = exif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS);
            String Orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            String WhiteBalance = exif.getAttribute(ExifInterface.TAG_WHITE_BALANCE);
            // With neither tag present the camera row is hidden at once; otherwise the make and
            // model are joined into one label.
            if (Make == null && Model == null) {
                llCamera.setVisibility(View.GONE);
            } else {
                boolean flag = false;
                if (Make != null) {
                    flag = true;
                } else {
                    Make = "";
                }
                if (Model != null) {
                    // The two-space separator is added only when a non-empty make precedes the
                    // model, so make "X" with model "Y" gives "X  Y" and a null make gives just
                    // "Y".
                    if(flag && Make.length() != 0){
                        Make += "  ";
                    }
                    Make += Model;
                }
                if (Make.length() > 0) {
                    tvCameraBrand.setText(Make);
                    tvCameraBrand.setVisibility(View.VISIBLE);
                } else {
                    tvCameraBrand.setVisibility(View.GONE);
                }

                // Builds the sub line from aperture and ISO; FNumber "2.8" with ISO "100" gives
                // "f/2.8  ISO100", and ISO alone gives "ISO100".
                String tmpDate = "";
                if (FNumber != null) {
                    tmpDate = "f/" + FNumber;
                }
                if (ISOSpeedRatings != null) {
                    if (tmpDate.length() != 0) {
                        tmpDate += "  " + "ISO" + ISOSpeedRatings;
                    } else {
                        tmpDate += "ISO" + ISOSpeedRatings;
                    }
                }
                if (tmpDate.length() > 0) {
                    tvCameraBrandSub.setText(tmpDate);
                    tvCameraBrandSub.setVisibility(View.VISIBLE);
                } else {
                    tvCameraBrandSub.setVisibility(View.GONE);
                }

                // The row is hidden when both the label and the sub line came out empty, for
                // example when make and model are both empty strings.
                if (Make.length() == 0 && tmpDate.length() == 0){
                    llCamera.setVisibility(View.GONE);
                } else {
                    llCamera.setVisibility(View.VISIBLE);
                }
            }

            ///////////////////// 地理位置 + 海拔
            // 海拔
            String GPSAltitude = exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE);
            String GPSAltitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF);
            // 位置
            String GPSLatitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String GPSLatitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            String GPSLongitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String GPSLongitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
            // Stay 0.0 unless both GPS tags are present and converted.
            double longitude = 0.0;
            double latitude = 0.0;

            if (GPSLatitude != null && GPSLongitude != null){
                longitude = GPSUtils.convertToDegree(GPSLongitude);
                latitude = GPSUtils.convertToDegree(GPSLatitude);
                // A coordinate equal to exactly 0 is treated as absent: the position row is made
                // invisible and no marker is placed.
                if (latitude == 0 || longitude == 0){
                    llPicPosition.setVisibility(View.INVISIBLE);
                } else {
                    if (GPSLongitudeRef!=null && GPSLatitudeRef!=null){
                        // When both reference tags exist they are prefixed to the numbers, giving
                        // text such as "E116.3，N39.9"; otherwise only the two numbers are joined.
                        dateStr = GPSLongitudeRef + longitude + "，" + GPSLatitudeRef + latitude;
                    } else {
                        dateStr = longitude + "，" + latitude;
                    }
                    tvPicPosition.setText(dateStr);

                    if (GPSAltitude!=null) {
                        // Altitude is read only as a "numerator/denominator" string; "1500/10"
                        // parses to 1500.0 and 10.0 and truncates to 150, shown as "海拔150米". A
                        // parse failure hides the altitude line but keeps the position row.
                        if (GPSAltitude.contains("/")) {
                            int indexOf = GPSAltitude.indexOf("/");
                            try {
                                String temp1 = GPSAltitude.substring(0, indexOf);
                                String temp2 = GPSAltitude.substring(indexOf + 1);
                                // 海拔  单位：米
                                double v1 = Double.parseDouble(temp1);
                                double v2 = Double.parseDouble(temp2);
                                int i = (int) (v1 / v2);
                                tvPicAltitude.setText("海拔" + i +"米");
                                tvPicAltitude.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                                tvPicAltitude.setVisibility(View.GONE);
                            }
                        } else {
                            tvPicAltitude.setVisibility(View.GONE);
                        }
                    } else {
                        tvPicAltitude.setVisibility(View.GONE);
                    }
                    llPicPosition.setVisibility(View.VISIBLE);
                    // Longitude is passed first; setMapInfo swaps the order again when it builds
                    // the LatLng.
                    setMapInfo(longitude, latitude);
                }
            } else {
                llPicPosition.setVisibility(View.INVISIBLE);
            }
        } catch (IOException e) {
            // Only IOException is caught here; a fallback from file metadata then replaces the
            // EXIF-based rows.
            e.printStackTrace();
            readPicFileSampleInfo(n);
        }
    }

    /**
     * 初始化地图
     */
    private void initMap(){
        baiduMap = mapView.getMap();
        UiSettings uiSettings = baiduMap.getUiSettings();
        // With every gesture turned off, the map acts as a fixed preview that only setMapInfo can
        // move.
        uiSettings.setAllGesturesEnabled(false);
        uiSettings.setOverlookingGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setZoomGesturesEnabled(false);

        String customStyleFilePath = BaiduMapUtils.getCustomStyleFilePath(activity);
        // The custom style is applied only when BaiduMapUtils returns a path; otherwise the
        // default style stays.
        if(customStyleFilePath != null) {
            mapView.setMapCustomStylePath(customStyleFilePath);
            mapView.setMapCustomStyleEnable(true);
        }

        // The map view's child at index 1 is hidden only when it is an ImageView or ZoomControls;
        // any other type of child, or a missing one, is left as is.
        View child = mapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)){
            child.setVisibility(View.INVISIBLE);
        }
    }

    private void setMapInfo(double longitude, double latitude){
        //设置中心点
        LatLng latLng = CoordinateConversion.wgs_gcj_encrypts(latitude, longitude);

        //定义地图状态
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(latLng)
                .zoom(13)
                .build();
        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        //改变地图状态
        baiduMap.setMapStatus(mMapStatusUpdate);

        // An anchor of (0.5, 0.5) centers the icon on the point instead of standing it on its
        // bottom edge.
        MarkerOptions optionA = new MarkerOptions().position(latLng).icon(posiBmp)
                .perspective(false).anchor(0.5f, 0.5f).zIndex(7);
        // Clearing the map first removes the previous picture's marker, so only one marker is
        // shown at a time.
        baiduMap.clear();
        baiduMap.addOverlay(optionA);
    }

    /**
     * 读取图片最后修改时间
     */
    private void readPicFileSampleInfo(File n) {

        long mod = n.lastModified();
        // Formatting the modification time as yyyyMMddHHmmss gives the same 14-digit layout as the
        // stripped EXIF date, so the same substring offsets read date, hour and minute.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeStr = format.format(new Date(mod));
        long size = n.length();

        String date = timeStr.substring(0, 8);
        date = TimeUtil.formatDateAutoRemoveCurYear(date);
        // The date and time lines get labels here, which the EXIF path does not add.
        date = "创建日期：" + date;
        tvPicDate.setText(date);
        date = TimeUtil.ssDateToWeek(timeStr);
        String h = timeStr.substring(8, 10);
        String m = timeStr.substring(10, 12);
        String time = date + " " + h + ":" + m;
        tvPicDateSub.setText("创建时间：" + time);

        // The size text and the hidden sub line are applied only for a non-empty file; with size 0
        // these two views keep their earlier state.
        if(size > 0){
            tvPicPath.setText("原图：" + FileSizeUtil.formetFileSize(size));
            tvPicPathSub.setVisibility(View.GONE);
        }

        llPicDate.setVisibility(View.VISIBLE);
        llPicPath.setVisibility(View.VISIBLE);
        // The camera row is hidden and the position row made invisible, since without EXIF there
        // is nothing to fill them with.
        llCamera.setVisibility(View.GONE);
        llPicPosition.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The map view has to receive the activity's pause and resume calls to manage its own
        // lifecycle.
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mapView.onDestroy()，实现地图生命周期管理
        posiBmp.recycle();
        baiduMap.clear();
        mapView.onDestroy();
    }
}
