/*
 * Runs the cloud-disk home screen. It shows tiles that open cloud categories, a slide-in panel of
 * local categories to upload from, and a paged list of upload history fetched from the file
 * server. onCreateView builds the view once through initView and initData, and initData picks
 * between maintenance mode (file tiles disabled, list hidden) and normal mode (cached history
 * shown at once, then refreshed). loadUploadHistory posts the query and dealHistoryData turns the
 * reply into UploadHistoryItem rows: it rebuilds them when the start date is null and appends them
 * when the date comes from scroll-to-end paging. The fields isItemsShowAll, offsetPx and pxCount
 * track whether the second tile row is shown, and pxCount is applied as the top margin of rlRecs.
 * The public goto* methods open detail or per-date pages; the list adapter is constructed with
 * this fragment.
 */
package com.ralretor.dongji.ui.frgmt.clouddisk;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.Const;
import com.ralretor.dongji.model.bean.to.respon.audio.AudioDetailDataItem;
import com.ralretor.dongji.model.bean.to.respon.doc.DocFileDetailItem;
import com.ralretor.dongji.model.bean.to.respon.pic.PicDetailDataItem;
import com.ralretor.dongji.model.bean.to.respon.uploadrec.DateRecRespItem;
import com.ralretor.dongji.model.bean.to.respon.uploadrec.UploadRecResp;
import com.ralretor.dongji.model.bean.to.respon.video.VideoDetailDataItem;
import com.ralretor.dongji.model.bean.to.respon.wallpaper.WallpaperDataItem;
import com.ralretor.dongji.model.bean.vo.cloud.audio.CloudAudioVo;
import com.ralretor.dongji.model.bean.vo.cloud.clouddisk.AudioHistoryItem;
import com.ralretor.dongji.model.bean.vo.cloud.clouddisk.CalllogHistoryItem;
import com.ralretor.dongji.model.bean.vo.cloud.clouddisk.ContactHistoryItem;
import com.ralretor.dongji.model.bean.vo.cloud.clouddisk.DocHistoryItem;
import com.ralretor.dongji.model.bean.vo.cloud.clouddisk.PicHistoryItem;
import com.ralretor.dongji.model.bean.vo.cloud.clouddisk.SmsHistoryItem;
import com.ralretor.dongji.model.bean.vo.cloud.clouddisk.UploadHistoryItem;
import com.ralretor.dongji.model.bean.vo.cloud.clouddisk.VideoHistoryItem;
import com.ralretor.dongji.model.bean.vo.cloud.clouddisk.WallpaperHistoryItem;
import com.ralretor.dongji.model.bean.vo.cloud.doc.CloudDocFileVo;
import com.ralretor.dongji.model.bean.vo.cloud.pic.CloudPicVo;
import com.ralretor.dongji.model.bean.vo.cloud.video.CloudVideoVo;
import com.ralretor.dongji.model.bean.vo.cloudwallpaper.CloudWallpaperVo;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.common.Common;
import com.ralretor.dongji.model.module.LoginStatusMgr;
import com.ralretor.dongji.net.FileSvrRequestParamBuilder;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.address.FileServerInterface;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.cloud.acc.UserCenterActivity;
import com.ralretor.dongji.ui.activity.cloud.audio.CloudAudioListActivity;
import com.ralretor.dongji.ui.activity.cloud.audio.CloudAudioSummaryActivity;
import com.ralretor.dongji.ui.activity.cloud.calllog.CloudCalllogActivity;
import com.ralretor.dongji.ui.activity.cloud.contact.CloudContactActivity;
import com.ralretor.dongji.ui.activity.cloud.file.CloudDocSummaryActivity;
import com.ralretor.dongji.ui.activity.cloud.file.CloudFileListActivity;
import com.ralretor.dongji.ui.activity.cloud.file.CloudFileRecListActivity;
import com.ralretor.dongji.ui.activity.cloud.pic.CloudPicActivity;
import com.ralretor.dongji.ui.activity.cloud.pic.CloudPicDetailActivity;
import com.ralretor.dongji.ui.activity.cloud.pic.CloudPicRecActivity;
import com.ralretor.dongji.ui.activity.cloud.sms.CloudSmsActivity;
import com.ralretor.dongji.ui.activity.cloud.video.CloudVideoActivity;
import com.ralretor.dongji.ui.activity.cloud.video.CloudVideoRecActivity;
import com.ralretor.dongji.ui.activity.cloud.video.CloudVideoSummaryActivity;
import com.ralretor.dongji.ui.activity.cloud.wallpaper.CloudWallpaperActivity;
import com.ralretor.dongji.ui.activity.cloud.wallpaper.CloudWallpaperListActivity;
import com.ralretor.dongji.ui.activity.home.HomeActivity;
import com.ralretor.dongji.ui.activity.local.audio.LocalAudioListActivity;
import com.ralretor.dongji.ui.activity.local.calllog.LocalCalllogActivity;
import com.ralretor.dongji.ui.activity.local.contact.LocalContactActivity;
import com.ralretor.dongji.ui.activity.local.doc.LocalDocActivity;
import com.ralretor.dongji.ui.activity.local.pic.LocalPicListActivity;
import com.ralretor.dongji.ui.activity.local.sms.LocalSmsActivity;
import com.ralretor.dongji.ui.activity.local.video.LocalVideoListActivity;
import com.ralretor.dongji.ui.activity.local.wallpaper.LocalWallpaperActivity;
import com.ralretor.dongji.ui.adapter.cloud.clouddisk.UploadHistoryListAdapter;
import com.ralretor.dongji.ui.view.picbrowser.touchview.CloudImgItemVo;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.AnimationUtils;
import com.ralretor.dongji.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 云盘Fragment
 */
public class CloudDiskFrgmt extends Fragment {

    /**
     * Host activity, reassigned on every onCreateView; it must be a HomeActivity because the code
     * calls gotoLoadListPage and isShowTransferRedDot on it and starts some activities through it
     * for results.
     */
    private HomeActivity activity;
    /**
     * Kept across onCreateView calls so that views, listeners and loaded data are built only the
     * first time; later calls just detach and return the same tree.
     */
    private View rootView;
    private RelativeLayout rlArr;
    private ImageView ivArr;
    /**
     * True while the second tile row is revealed. It is saved in onDestroy and restored in
     * initData, and maintenance mode forces it to true.
     */
    private boolean isItemsShowAll = false;
    private RelativeLayout rlRecs;
    /**
     * Layout params of rlRecs, captured once in initView; resetLayout rewrites their top margin to
     * pxCount and reassigns them to move the block below the tiles.
     */
    private RelativeLayout.LayoutParams recsLayoutParams;

    /**
     * Fallback expand distance in dp, converted to pixels in initData; onWindowFocusChanged may
     * later replace the result with the measured height of the second row.
     */
    private final int OFF_SET_DP = 72;// dp
    /**
     * Target top margin in pixels when fully expanded; the expand animation stops once pxCount
     * reaches it.
     */
    private int offsetPx = 0;// px
    /**
     * Current top margin of rlRecs in pixels, kept between 0 and offsetPx. The animation threads
     * change it in steps of 4, and each UI-thread post reads whatever value it holds when it runs.
     */
    private int pxCount = 0;

    /**
     * List header and footer, inflated in initView and attached to lvUploadHistory only on the
     * first non-empty history reply.
     */
    private View headerView;
    private View footerView;

    private ImageView ivAdd;

    private ImageView ivAddBottom;

    private RelativeLayout rlTitleBar;
    private RelativeLayout rlMainLayout;

    /**
     * Prefix joined to every relative path to build pic, video, audio, wallpaper and doc URLs; it
     * is assigned only in the normal-mode branch of initData.
     */
    private String fileServerDownloadAddr;


    // 云盘
    private LinearLayout llCloudPic;
    private LinearLayout llCloudVideo;
    private LinearLayout llCloudAudio;
    private LinearLayout llCloudFile;
    private LinearLayout llCloudContact;
    private LinearLayout llCloudSms;
    private LinearLayout llCloudCalllog;
    private LinearLayout llCloudWallpaper;
    private LinearLayout llSecRow;

    // 上传
    private RelativeLayout rlUploadLayout;
    private ImageButton ibCloseUploadLayout;

    private LinearLayout llLocalPic;
    private LinearLayout llLocalVideo;
    private LinearLayout llLocalAudio;
    private LinearLayout llLocalDoc;
    private LinearLayout llLocalContact;
    private LinearLayout llLocalSms;
    private LinearLayout llLocalCalllog;
    private LinearLayout llLocalWallpaper;

    // 列表
    private SwipeRefreshLayout srlLoading;
    private ListView lvUploadHistory;
    private ImageView ivTransList;
    private ImageView ivRedDot;
    private RelativeLayout rlEmptyTip;

    /**
     * One entry per upload date, newest page first. A refresh replaces it, load-more appends to
     * it, and the date of its last entry is the cursor for the next page.
     */
    private ArrayList<UploadHistoryItem> historyItems;
    private UploadHistoryListAdapter listAdapter;
    private ProgressBar footerViewPb;
    /**
     * The footer's text does double duty: the scroll listener compares it with the finished text
     * to decide whether another page may be requested.
     */
    private TextView footerViewTxt;
    /**
     * Set by the scroll listener before a paging request and cleared in onFinish only for dated
     * requests, so at most one load-more is in flight.
     */
    private boolean isLoadingMore = false;

    /**
     * Each animator is non-null only while its fade runs; onAnimationEnd resets it to null so the
     * next scroll-state change can start a fresh one.
     */
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;

    // 账户不在有效期
    private RelativeLayout rlOutOfActiveTime;
    private TextView tvOutOfActiveTimeTip;

    // 云盘Item
    private TextView tvCloudPicTitle;
    private TextView tvCloudAudioTitle;
    private TextView tvCloudVideoTitle;
    private TextView tvCloudFileTitle;
    private TextView tvCloudContactTitle;
    private TextView tvCloudSmsTitle;
    private TextView tvCloudCalllogTitle;
    private TextView tvCloudWallpaperTitle;

    // 本地Item
    private TextView tvLocalPicTitle;
    private TextView tvLocalAudioTitle;
    private TextView tvLocalVideoTitle;
    private TextView tvLocalDocTitle;
    private TextView tvLocalContactTitle;
    private TextView tvLocalSmsTitle;
    private TextView tvLocalCalllogTitle;
    private TextView tvLocalWallpaperTitle;

    // 系统维护
    private RelativeLayout rlMaintenance;
    private TextView tvMaintenanceInfo;

    /**
     * Reuses the cached rootView so initView and initData run only on the first call. The view is
     * detached from any previous parent before it is returned, because a View can have only one
     * parent and the fragment container adds the returned view again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Refreshed each time because the fragment may be re-attached; later calls use it for
        // intents, toasts and the red-dot query.
        activity = (HomeActivity) getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frgmt_cloud_disk, null);
            initView();
            initData();// onCreateView第一次调用时加载资源
        }
        // Without this removal, adding the reused view to the new container would throw an
        // IllegalStateException for a child that already has a parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();// 获得他的行布局
        if (parent != null) {// 存在了就在这个布局里面删除，将view对象从布局中删除
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Lets the four second-row tiles (contact, sms, wallpaper, calllog) take taps only while the
     * row is expanded, so a tap on the partly hidden row opens nothing. It runs after every toggle
     * and at the end of initData.
     */
    private void resetSecondRowClickAble() {
        if (isItemsShowAll) {// 目前显示的是全部,必须允许点击
            llCloudContact.setClickable(true);
            llCloudSms.setClickable(true);
            llCloudWallpaper.setClickable(true);
            llCloudCalllog.setClickable(true);
        } else {// 目前是部分显示,禁止点击
            llCloudContact.setClickable(false);
            llCloudSms.setClickable(false);
            llCloudWallpaper.setClickable(false);
            llCloudCalllog.setClickable(false);
        }
    }

    /**
     * 是否正显示上传层
     *
     * @return
     */
    public boolean isUploadLayoutShow() {
        // Judged only by the visibility flag, which showFileUploadLayout sets to VISIBLE and
        // hideFileUploadLayout sets to GONE.
        return rlUploadLayout.getVisibility() == View.VISIBLE;
    }

    public void hideFileUploadLayou() {
        // Public entry for hiding the upload panel from outside; it passes true so the hide
        // animation plays, the same as the close button.
        hideFileUploadLayout(true);
    }

    private void initView() {
        // Header and footer are inflated before findView because findView reads the footer's
        // progress bar and text, which do not belong to rootView.
        headerView = LayoutInflater.from(activity).inflate(R.layout.header_lv_cloud_disk_padding, null);
        footerView = LayoutInflater.from(activity).inflate(R.layout.footer_lv, null);
        // findView must run before setListener and before recsLayoutParams is read, because both
        // dereference the looked-up views.
        findView();
        setListener();
        // 默认部分显示
        ivArr.setImageResource(R.drawable.bt_arrow_down);
        isItemsShowAll = false;
        recsLayoutParams = (RelativeLayout.LayoutParams) rlRecs.getLayoutParams();

        // Pull-to-refresh stays disabled until the first history request finishes, when onFinish
        // in loadUploadHistory enables it.
        srlLoading.setEnabled(false);
        srlLoading.setColorSchemeResources(R.color.blue);

        CustomApp.getInstance().getSysVerCode();

    }

    /**
     * Most views come from rootView. The footer's progress bar and text come from footerView,
     * which is not yet part of the list, so looking them up through rootView would find nothing.
     */
    private void findView() {
        rlArr = (RelativeLayout) rootView
                .findViewById(R.id.rl_arr);
        ivArr = (ImageView) rootView
                .findViewById(R.id.iv_arr);
        rlRecs = (RelativeLayout) rootView
                .findViewById(R.id.rl_recs);
        ivAdd = (ImageView) rootView
                .findViewById(R.id.iv_add);
        ivTransList = (ImageView) rootView.findViewById(R.id.iv_trans);
        ivRedDot = (ImageView) rootView.findViewById(R.id.iv_dot_red);
        ivAddBottom = (ImageView) rootView
                .findViewById(R.id.iv_add_bottom);
        rlTitleBar = (RelativeLayout) rootView.findViewById(R.id.rl_title_bar);
        rlMainLayout = (RelativeLayout) rootView.findViewById(R.id.rl_main);

        rlUploadLayout = (RelativeLayout) rootView.findViewById(R.id.rl_upload_layout);
        ibCloseUploadLayout = (ImageButton) rootView.findViewById(R.id.ib_close);

        llCloudPic = (LinearLayout) rootView.findViewById(R.id.ll_pic);
        llCloudVideo = (LinearLayout) rootView.findViewById(R.id.ll_video);
        llCloudAudio = (LinearLayout) rootView.findViewById(R.id.ll_audio);
        llCloudFile = (LinearLayout) rootView.findViewById(R.id.ll_file);
        llCloudContact = (LinearLayout) rootView.findViewById(R.id.ll_contact);
        llCloudSms = (LinearLayout) rootView.findViewById(R.id.ll_sms);
        llCloudCalllog = (LinearLayout) rootView.findViewById(R.id.ll_calllog);
        llCloudWallpaper = (LinearLayout) rootView.findViewById(R.id.ll_wallpaper);
        llSecRow = (LinearLayout) rootView.findViewById(R.id.ll_second_row);

        llLocalPic = (LinearLayout) rootView.findViewById(R.id.ll_upload_layout_pic);
        llLocalVideo = (LinearLayout) rootView.findViewById(R.id.ll_upload_layout_video);
        llLocalAudio = (LinearLayout) rootView.findViewById(R.id.ll_upload_layout_audio);
        llLocalDoc = (LinearLayout) rootView.findViewById(R.id.ll_upload_layout_doc);
        llLocalContact = (LinearLayout) rootView.findViewById(R.id.ll_upload_layout_contact);
        llLocalSms = (LinearLayout) rootView.findViewById(R.id.ll_upload_layout_sms);
        llLocalCalllog = (LinearLayout) rootView.findViewById(R.id.ll_upload_layout_calllog);
        llLocalWallpaper = (LinearLayout) rootView.findViewById(R.id.ll_upload_layout_wallpaper);

        srlLoading = (SwipeRefreshLayout) rootView.findViewById(R.id.srl_loading);
        lvUploadHistory = (ListView) rootView.findViewById(R.id.lv_history);
        rlEmptyTip = (RelativeLayout) rootView.findViewById(R.id.rl_empty);
        footerViewPb = (ProgressBar) footerView.findViewById(R.id.pb_load);
        footerViewTxt = (TextView) footerView.findViewById(R.id.tv_load);

        rlOutOfActiveTime = (RelativeLayout) rootView.findViewById(R.id.rl_out_of_active_time);
        tvOutOfActiveTimeTip = (TextView) rootView.findViewById(R.id.tv_out_of_active_time_tip);

        tvCloudPicTitle = (TextView) rootView.findViewById(R.id.tv_cloud_pic_title);
        tvCloudAudioTitle = (TextView) rootView.findViewById(R.id.tv_cloud_audio_title);
        tvCloudVideoTitle = (TextView) rootView.findViewById(R.id.tv_cloud_video_title);
        tvCloudFileTitle = (TextView) rootView.findViewById(R.id.tv_cloud_file_title);
        tvCloudContactTitle = (TextView) rootView.findViewById(R.id.tv_cloud_contact_title);
        tvCloudSmsTitle = (TextView) rootView.findViewById(R.id.tv_cloud_sms_title);
        tvCloudCalllogTitle = (TextView) rootView.findViewById(R.id.tv_cloud_calllog_title);
        tvCloudWallpaperTitle = (TextView) rootView.findViewById(R.id.tv_cloud_wallpaper_title);

        tvLocalPicTitle = (TextView) rootView.findViewById(R.id.tv_local_pic_title);
        tvLocalAudioTitle = (TextView) rootView.findViewById(R.id.tv_local_audio_title);
        tvLocalVideoTitle = (TextView) rootView.findViewById(R.id.tv_local_video_title);
        tvLocalDocTitle = (TextView) rootView.findViewById(R.id.tv_local_doc_title);
        tvLocalContactTitle = (TextView) rootView.findViewById(R.id.tv_local_contact_title);
        tvLocalSmsTitle = (TextView) rootView.findViewById(R.id.tv_local_sms_title);
        tvLocalCalllogTitle = (TextView) rootView.findViewById(R.id.tv_local_calllog_title);
        tvLocalWallpaperTitle = (TextView) rootView.findViewById(R.id.tv_local_wallpaper_title);

        rlMaintenance = (RelativeLayout) rootView.findViewById(R.id.rl_maintenance);
        tvMaintenanceInfo = (TextView) rootView.findViewById(R.id.tv_maintenance_info);
    }

    /**
     * Public hook that recalibrates the expand distance from the laid-out second row. It acts only
     * until layoutAutoReseted is set, and the flag is set even when the row is missing or measures
     * 0, so only one attempt is made. For example, a row measuring 220 px replaces the 216 px that
     * 72 dp gives at density 3; if the row is already expanded, it is re-applied without animation
     * at the new height.
     */
    public void onWindowFocusChanged() {
        if (!layoutAutoReseted) {
            if (llSecRow != null) {
                int llSecRowHeight = llSecRow.getMeasuredHeight();
                if (llSecRowHeight > 0) {
                    // 以第二行实际高度作为展开偏移量
                    offsetPx = llSecRowHeight;
                    if (isItemsShowAll) {
                        showAllItems(false);
                    }
                }
            }
            layoutAutoReseted = true;
        }
    }

    /**
     * Set after the first onWindowFocusChanged so the measured offset is applied only once.
     */
    private boolean layoutAutoReseted = false;

    private void setListener() {

        // Starts the move before flipping isItemsShowAll, then updates second-row clickability to
        // match the new state.
        rlArr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isItemsShowAll) {
                    showPartItems();
                    isItemsShowAll = false;
                } else {
                    showAllItems(true);
                    isItemsShowAll = true;
                }
                resetSecondRowClickAble();
            }
        });
        // The top and bottom add buttons behave alike: outside the account's active time they
        // pulse the expiry banner instead of opening the upload panel.
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LoginStatusMgr.getInstance().isInActiveTime()) {
                    shakeOutOfActiveTimeLayout();
                    return;
                }
                showFileUploadLayout();
            }
        });
        // The transfer list page is opened by the host activity rather than by this fragment.
        ivTransList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.gotoLoadListPage();
            }
        });
        ivAddBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LoginStatusMgr.getInstance().isInActiveTime()) {
                    shakeOutOfActiveTimeLayout();
                    return;
                }
                showFileUploadLayout();
            }
        });
        // 隐藏上传层
        ibCloseUploadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFileUploadLayout(true);
            }
        });
        // The panel itself is clickable while shown, so a tap on its background closes it the same
        // way the close button does.
        rlUploadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFileUploadLayout(true);
            }
        });
        // 云盘-照片入口
        llCloudPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CacheInfoTool.pickIsMaintenance()) {
                    Toaster.show(activity, R.string.file_server_is_maintenance);
                    return;
                }
                Intent intent = new Intent(activity, CloudPicActivity.class);
                // Started through the activity, so the result for request code 20002 goes to the
                // host activity's onActivityResult, not to this fragment's.
                activity.startActivityForResult(intent, 20002);
            }
        });
        // 云盘-视频入口
        llCloudVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CacheInfoTool.pickIsMaintenance()) {
                    Toaster.show(activity, R.string.file_server_is_maintenance);
                    return;
                }
                Intent intent = new Intent(activity, CloudVideoActivity.class);
                startActivity(intent);
            }
        });
        // 云盘-音频入口
        llCloudAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CacheInfoTool.pickIsMaintenance()) {
                    Toaster.show(activity, R.string.file_server_is_maintenance);
                    return;
                }
                Intent intent = new Intent(activity, CloudAudioListActivity.class);
                startActivity(intent);
            }
        });

        // 云盘-文件入口
        llCloudFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CacheInfoTool.pickIsMaintenance()) {
                    Toaster.show(activity, R.string.file_server_is_maintenance);
                    return;
                }
                Intent intent = new Intent(activity, CloudFileListActivity.class);
                startActivity(intent);
            }
        });
        // 云盘-通讯录入口
        llCloudContact.setOnClickListener(new View.OnClickListener() {
            // The contact, sms and calllog tiles have no maintenance check, which matches initData
            // keeping their titles enabled in maintenance mode.
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CloudContactActivity.class);
                startActivity(intent);
            }
        });

        // 云盘-短信入口
        llCloudSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CloudSmsActivity.class);
                startActivity(intent);
            }
        });

        // 云盘-通话入口
        llCloudCalllog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CloudCalllogActivity.class);
                startActivity(intent);
            }
        });
        // 云盘-壁纸入口
        llCloudWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CacheInfoTool.pickIsMaintenance()) {
                    Toaster.show(activity, R.string.file_server_is_maintenance);
                    return;
                }
                Intent intent = new Intent(activity, CloudWallpaperListActivity.class);
                startActivity(intent);
            }
        });

        // 上传-照片入口
        llLocalPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CacheInfoTool.pickIsMaintenance()) {
                    Toaster.show(activity, R.string.file_server_is_maintenance);
                    return;
                }
                Intent intent = new Intent(activity, LocalPicListActivity.class);
                // Launched through the host activity with REQ_CODE_CHOOSE_PIC, so the picker's
                // result is delivered to HomeActivity.
                activity.startActivityForResult(intent, Const.RequestCode.REQ_CODE_CHOOSE_PIC);
            }
        });
        // 上传-视频入口
        llLocalVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CacheInfoTool.pickIsMaintenance()) {
                    Toaster.show(activity, R.string.file_server_is_maintenance);
                    return;
                }
                Intent intent = new Intent(activity, LocalVideoListActivity.class);
                startActivity(intent);
            }
        });
        // 上传-音频入口
        llLocalAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CacheInfoTool.pickIsMaintenance()) {
                    Toaster.show(activity, R.string.file_server_is_maintenance);
                    return;
                }
                Intent intent = new Intent(activity, LocalAudioListActivity.class);
                startActivity(intent);
            }
        });
        // 上传-文档入口
        llLocalDoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CacheInfoTool.pickIsMaintenance()) {
                    Toaster.show(activity, R.string.file_server_is_maintenance);
                    return;
                }
                Intent intent = new Intent(activity, LocalDocActivity.class);
                startActivity(intent);
            }
        });
        // 上传-通讯录入口
        llLocalContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, LocalContactActivity.class);
                startActivity(intent);
            }
        });

        // 上传-短信入口
        llLocalSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, LocalSmsActivity.class);
                startActivity(intent);
            }
        });

        // 上传-通话入口
        llLocalCalllog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, LocalCalllogActivity.class);
                startActivity(intent);
            }
        });
        // 上传-壁纸入口
        llLocalWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CacheInfoTool.pickIsMaintenance()) {
                    Toaster.show(activity, R.string.file_server_is_maintenance);
                    return;
                }
                Intent intent = new Intent(activity, LocalWallpaperActivity.class);
                startActivity(intent);
            }
        });

        // Fades the bottom add button while the list is dragged and restores it when scrolling
        // stops. On idle it also requests the next page when the last adapter position is visible.
        lvUploadHistory.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_TOUCH_SCROLL:// 拖动中
                        hideBottomAddImg();
                        break;
                    case SCROLL_STATE_IDLE://闲置状态
                        showBottomAddImg();
                        // Positions count the header and footer. For example, a header, 10 rows
                        // and a footer give a count of 12, so a visible footer at position 11
                        // meets the test.
                        int lastVisibleItem = view.getLastVisiblePosition();
                        int count = view.getCount();
                        if (lastVisibleItem == count - 1) {
                            CharSequence text = footerViewTxt.getText();
                            // The footer reads the finished text once dealHistoryData has seen a
                            // short or empty page; only otherwise is another page requested.
                            if (!text.toString().equals("加载完毕")) {
                                int size = historyItems.size();
                                // The oldest date shown is passed as the start date for the next
                                // page.
                                UploadHistoryItem uploadHistoryItem = historyItems.get(size - 1);
                                String date = uploadHistoryItem.getDate();
                                if (!isLoadingMore) {
                                    isLoadingMore = true;
                                    loadUploadHistory(date);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        // Pull-to-refresh goes through refreshData, which may only scroll to the top instead of
        // reloading.
        srlLoading.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        rlOutOfActiveTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, UserCenterActivity.class);
                // Opens the user center with is_expend_capacity set to false.
                intent.putExtra("is_expend_capacity", false);
                startActivity(intent);
            }
        });
    }

    /**
     * Draws attention to the expiry banner by pulsing its alpha between 0.4 and 1: one 400 ms pass
     * plus five reversed repeats, about 2.4 s in all.
     */
    private void shakeOutOfActiveTimeLayout() {
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alpha = new AlphaAnimation(0.4f, 1);
        alpha.setDuration(400);
        alpha.setRepeatCount(5);
        alpha.setRepeatMode(Animation.REVERSE);
        alpha.setFillAfter(true);
        animationSet.addAnimation(alpha);
        rlOutOfActiveTime.startAnimation(animationSet);
    }

    /**
     * Shows the upload panel with a 160 ms fade and switches off clicks on the title bar and main
     * layout behind it; hideFileUploadLayout switches them back on.
     */
    private void showFileUploadLayout() {
        rlUploadLayout.setVisibility(View.VISIBLE);
        rlUploadLayout.setClickable(true);
        rlTitleBar.setClickable(false);
        rlMainLayout.setClickable(false);
        AnimationUtils.showAndHiddenAnimation(rlUploadLayout, AnimationUtils.AnimationState.STATE_SHOW, 160);
    }

    /**
     * Hides the panel at once and restores clicks on the layouts behind it. The hide animation
     * plays only for user actions; onResume passes false so the panel is simply gone on return.
     */
    private void hideFileUploadLayout(boolean isUserCloseAction) {
        rlUploadLayout.setVisibility(View.GONE);
        rlUploadLayout.setClickable(false);
        rlTitleBar.setClickable(true);
        rlMainLayout.setClickable(true);
        if (isUserCloseAction) {
            AnimationUtils.showAndHiddenAnimation(rlUploadLayout, AnimationUtils.AnimationState.STATE_HIDDEN, 160);
        }
    }

    /**
     * Expands the second row by raising pxCount toward offsetPx. With animation, a worker thread
     * adds 4 px about every 2 ms and posts each step to the UI thread; for example, offsetPx 216
     * takes 54 steps, roughly 108 ms plus scheduling. It starts from the current pxCount, so a
     * toggle in mid-collapse continues from there.
     */
    private void showAllItems(boolean animation) {
        ivArr.setImageResource(R.drawable.bt_arrow_up);
        if (animation) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // resetLayout is posted before the increment, but the posted runnable reads
                    // pxCount when it runs on the UI thread, so the applied margin may already
                    // include later steps.
                    while (pxCount < offsetPx) {
                        resetLayout();
                        pxCount += 4;
                        // Clamping keeps the final margin exactly at offsetPx when it is not a
                        // multiple of 4, e.g. 218 rather than 220.
                        if (pxCount > offsetPx) {
                            pxCount = offsetPx;
                        }
                        try {
                            Thread.currentThread().sleep(2);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        } else {
            // The instant path used by initData and onWindowFocusChanged sets the full offset in
            // one layout change.
            pxCount = offsetPx;
            resetLayout();
        }
    }

    /**
     * Layout params may only be changed on the UI thread, so the animation threads post through
     * here; the margin used is pxCount at execution time.
     */
    private void resetLayout() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recsLayoutParams.setMargins(0, pxCount,
                        0, 0);
                rlRecs.setLayoutParams(recsLayoutParams);
            }
        });
    }

    /**
     * Collapses the second row from the current pxCount down to 0 in 4 px steps on a worker
     * thread; unlike showAllItems, it is always animated.
     */
    private void showPartItems() {
        ivArr.setImageResource(R.drawable.bt_arrow_down);
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (pxCount > 0) {
                    resetLayout();
                    pxCount -= 4;
                    // Clamps to 0 so a margin such as 2 does not overshoot to -2.
                    if (pxCount < 0) {
                        pxCount = 0;
                    }
                    try {
                        Thread.currentThread().sleep(2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Persists the expanded state so the next initData in normal mode can restore it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        CacheInfoTool.saveCloudDiskItemsIsShowAll(isItemsShowAll);
    }

    /**
     * On every return, a panel still shown from before is hidden without animation, and the expiry
     * banner is refreshed from the current login status.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (rlUploadLayout.getVisibility() == View.VISIBLE) {
            hideFileUploadLayout(false);
        }
        // 账户不在有效期
        if (LoginStatusMgr.getInstance().isInActiveTime()) {
            rlOutOfActiveTime.setVisibility(View.GONE);
        } else {
            rlOutOfActiveTime.setVisibility(View.VISIBLE);
            // When the clear-data tip flag is on, the banner is red with the clear message if any
            // cloud storage is still used, and green with the pay message otherwise. For example,
            // pic 0 plus video 5,000,000 gives a total above 0, so it is red.
            if (Common.isShowOutActiveTimeClrDataTip) {
                // 云端仍有文件时提示清理
                long cloudCapacity = CustomApp.getInstance().getPicUsedCapacity() +
                        CustomApp.getInstance().getVideoUsedCapacity() +
                        CustomApp.getInstance().getDocUsedCapacity() +
                        CustomApp.getInstance().getAudioUsedCapacity();
                if (cloudCapacity > 0) {
                    rlOutOfActiveTime.setBackgroundResource(R.drawable.sel_red_bg_btn);
                    tvOutOfActiveTimeTip.setText(R.string.out_active_time_clear);
                } else {
                    rlOutOfActiveTime.setBackgroundResource(R.drawable.sel_green_bg_btn);
                    tvOutOfActiveTimeTip.setText(R.string.out_active_time_pay);
                }
            } else {
                rlOutOfActiveTime.setBackgroundResource(R.drawable.sel_green_bg_btn);
                tvOutOfActiveTimeTip.setText(R.string.out_active_time_pay);
            }
        }
    }

    private void initData() {
        // dp-based default for the expand distance, used until onWindowFocusChanged measures the
        // real second row.
        offsetPx = DeviceUtil.dp2px(activity, OFF_SET_DP);

        // 是维护模式?
        if (CacheInfoTool.pickIsMaintenance()) {

            // 自动全展开
            isItemsShowAll = true;
            showAllItems(false);

            // 禁止文件类item
            tvCloudPicTitle.setEnabled(false);
            tvCloudAudioTitle.setEnabled(false);
            tvCloudVideoTitle.setEnabled(false);
            tvCloudFileTitle.setEnabled(false);
            tvCloudContactTitle.setEnabled(true);
            tvCloudSmsTitle.setEnabled(true);
            tvCloudCalllogTitle.setEnabled(true);
            tvCloudWallpaperTitle.setEnabled(false);

            tvLocalPicTitle.setEnabled(false);
            tvLocalAudioTitle.setEnabled(false);
            tvLocalVideoTitle.setEnabled(false);
            tvLocalDocTitle.setEnabled(false);
            tvLocalContactTitle.setEnabled(true);
            tvLocalSmsTitle.setEnabled(true);
            tvLocalCalllogTitle.setEnabled(true);
            tvLocalWallpaperTitle.setEnabled(false);

            // 隐藏列表
            srlLoading.setVisibility(View.GONE);
            rlMaintenance.setVisibility(View.VISIBLE);
            lvUploadHistory.setVisibility(View.GONE);

            // 显示系统维护信息
            if (Common.fileServerMaintenanceTip != null) {
                tvMaintenanceInfo.setText(Common.fileServerMaintenanceTip);
            }

        } else {
            // Only in this branch is the download prefix loaded, which every URL built in
            // dealHistoryData and gotoDocSummary depends on.
            fileServerDownloadAddr = CacheInfoTool.pickFileServerDownloadAddr();

            isItemsShowAll = CacheInfoTool.pickCloudDiskItemsIsShowAll();
            if (isItemsShowAll) {
                showAllItems(false);
            }

            // 解除所有item禁止
            tvCloudPicTitle.setEnabled(true);
            tvCloudAudioTitle.setEnabled(true);
            tvCloudVideoTitle.setEnabled(true);
            tvCloudFileTitle.setEnabled(true);
            tvCloudContactTitle.setEnabled(true);
            tvCloudSmsTitle.setEnabled(true);
            tvCloudCalllogTitle.setEnabled(true);
            tvCloudWallpaperTitle.setEnabled(true);

            tvLocalPicTitle.setEnabled(true);
            tvLocalAudioTitle.setEnabled(true);
            tvLocalVideoTitle.setEnabled(true);
            tvLocalDocTitle.setEnabled(true);
            tvLocalContactTitle.setEnabled(true);
            tvLocalSmsTitle.setEnabled(true);
            tvLocalCalllogTitle.setEnabled(true);
            tvLocalWallpaperTitle.setEnabled(true);

            // 显示列表
            srlLoading.setVisibility(View.VISIBLE);
            // Cached reply from the last full refresh, rendered at once through the refresh path
            // of dealHistoryData so the list is not blank while the network request runs.
            String uploadHistoryCacheData = CacheInfoTool.pickUploadHistoryCacheData();
            // 显示历史纪录缓存数据
            if (uploadHistoryCacheData != null &&
                    uploadHistoryCacheData.length() > 0) {
                dealHistoryData(uploadHistoryCacheData, null);
            }

            // Before the first layout pass the list has no child views, so refreshData's
            // scroll-to-top check passes and the request is sent.
            refreshData();
            // 传输红点
            if (activity.isShowTransferRedDot()) {
                showLoadingFlag();
            } else {
                hideLoadingFlag();
            }

            rlMaintenance.setVisibility(View.GONE);
            lvUploadHistory.setVisibility(View.VISIBLE);
        }

        // Runs after both branches so that tile clickability matches whichever expanded state was
        // chosen.
        resetSecondRowClickAble();
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        // When the list is not scrolled to its top, the first visible child sits partly above it;
        // this call then only jumps to the top and returns, so a further refresh is needed to
        // reload.
        if (historyItems != null && historyItems.size() > 0) {
            View firstView = lvUploadHistory.getChildAt(0);
            if (firstView != null && firstView.getTop() < 0) {// 不在列表头,先跑到头
                lvUploadHistory.setSelection(0);
                return;
            }
        }
        // Shows the spinner before the request; onFinish in loadUploadHistory always hides it
        // again.
        srlLoading.setRefreshing(true);
        loadUploadHistory(null);
    }

    /**
     * 加载云盘上传记录
     *
     * @param startDate 加载的起始日期，null表示从最新记录加载
     */
    private void loadUploadHistory(final String startDate) {
        // A null start date asks for the newest page; a date from the scroll listener asks for the
        // page after it.
        String uploadRecParams = FileSvrRequestParamBuilder.
                buildQueryUploadRecParams(startDate);

        String uploadRecAddr = FileServerInterface.getUploadRecAddr();
        RequestHttpClient.post(activity, uploadRecAddr, uploadRecParams, new
                HttpResponseCallback() {

                    @Override
                    public void onSuccess(String result) {
                        // Callbacks can arrive after the host is closing; skipping them avoids
                        // touching views of a finishing activity.
                        if (activity.isFinishing()) {
                            return;
                        }
                        if (result == null) {
                            return;
                        }
                        if (activity.isFinishing()) {
                            return;
                        }
                        // Only full refreshes are cached, so the cache always holds the newest
                        // page that initData shows on the next creation.
                        if (startDate == null) {
                            CacheInfoTool.saveUploadHistoryCacheData(result);
                        }
                        dealHistoryData(result, startDate);
                    }

                    @Override
                    public void onFailure(String error) {
                    }

                    @Override
                    public void onFinish() {
                        // Clears the spinner and enables pull-to-refresh after success or failure,
                        // and releases the load-more guard only for paging requests, since
                        // refreshes never set it.
                        if (activity.isFinishing()) {
                            return;
                        }
                        srlLoading.setRefreshing(false);
                        srlLoading.setEnabled(true);
                        if (startDate != null) {
                            isLoadingMore = false;
                        }
                    }
                });
    }

    /**
     * Parses one reply page and turns each date record into an UploadHistoryItem with per-category
     * summaries. Only retCode 0 changes anything; any other code leaves the list, footer and empty
     * tip as they were. The append path relies on historyItems and listAdapter created by an
     * earlier refresh.
     */
    private void dealHistoryData(String result, String startDate) {
        UploadRecResp uploadRecResp = ResponseParser.parseUploadRecRespon(result);
        int retCode = uploadRecResp.getRetCode();
        if (retCode == 0) {
            // Server page size; a page with fewer dates than this is treated as the last page.
            int pageSizeLimit = uploadRecResp.getPageSizeLimit();
            ArrayList<DateRecRespItem> dateRecRespItems = uploadRecResp.getDateRecRespItems();
            if (dateRecRespItems != null && dateRecRespItems.size() > 0) {
                hideRecEmpty();
                // A null start date means a full refresh, so the list is rebuilt from scratch. With
                // a date, new items are appended to the existing list and the adapter is only
                // notified. A failed or empty reply leaves the shown list to the branches below.
                if (startDate == null) {
                    historyItems = new ArrayList<UploadHistoryItem>();
                }
                for (int i = 0; i < dateRecRespItems.size(); i++) {
                    DateRecRespItem dateRecRespItem = dateRecRespItems.get(i);
                    // 日期
                    UploadHistoryItem historyItem = new UploadHistoryItem();
                    historyItem.setDate(dateRecRespItem.getDate());
                    // 联系人
                    ArrayList<String> contactNameList = dateRecRespItem.getContactNameList();
                    if (contactNameList != null && contactNameList.size() > 0) {
                        ContactHistoryItem contactHistoryItem = new ContactHistoryItem();
                        int contactSize = contactNameList.size();
                        ArrayList<String> summaryContactNameList = null;
                        // The summary keeps at most the first four names; a shorter list is used
                        // as is, sharing the same list object. For example, 6 names give a 4-name
                        // summary with a size of 6.
                        if (contactSize > 4) {
                            summaryContactNameList = new ArrayList<String>();
                            for (int j = 0; j < 4; j++) {
                                summaryContactNameList.add(contactNameList.get(j));
                            }
                        } else {
                            summaryContactNameList = contactNameList;
                        }
                        contactHistoryItem.setContactNameListSize(contactSize);
                        contactHistoryItem.setContactNameSummaryList(summaryContactNameList);
                        contactHistoryItem.setContactNameList(contactNameList);
                        historyItem.setContactHistoryItem(contactHistoryItem);
                    }
                    // 短信
                    ArrayList<String> smsContactPhoneNumList = dateRecRespItem.
                            getSmsContactPhoneNumList();
                    if (smsContactPhoneNumList != null && smsContactPhoneNumList.size() > 0) {
                        SmsHistoryItem smsHistoryItem = new SmsHistoryItem();
                        int smsContactSize = smsContactPhoneNumList.size();
                        ArrayList<String> summarySmsContactPhoneNumList = null;
                        // Same first-four rule as for contacts, applied to sms phone numbers.
                        if (smsContactSize > 4) {
                            summarySmsContactPhoneNumList = new ArrayList<String>();
                            for (int j = 0; j < 4; j++) {
                                summarySmsContactPhoneNumList.add(smsContactPhoneNumList.get(j));
                            }
                        } else {
                            summarySmsContactPhoneNumList = smsContactPhoneNumList;
                        }
                        smsHistoryItem.setContactPhoneNumListSize(smsContactSize);
                        smsHistoryItem.setContactPhoneNumSummaryList(summarySmsContactPhoneNumList);
                        smsHistoryItem.setContactPhoneNumList(smsContactPhoneNumList);
                        historyItem.setSmsHistoryItem(smsHistoryItem);
                    }
                    // 通话
                    ArrayList<String> calllogContactPhoneNumList = dateRecRespItem.
                            getCalllogContactPhoneNumList();
                    if (calllogContactPhoneNumList != null && calllogContactPhoneNumList.size()
                            > 0) {
                        CalllogHistoryItem calllogHistoryItem = new CalllogHistoryItem();
                        int calllogContactSize = calllogContactPhoneNumList.size();
                        ArrayList<String> summaryCalllogContactPhoneNumList = null;

                        // 取前四个号码作摘要，重复的只保留一个
                        boolean noCommon = true;
                        if (calllogContactSize > 4) {
                            summaryCalllogContactPhoneNumList = new ArrayList<String>();
                            for (int j = 0; j < 4; j++) {
                                String calllogContact = calllogContactPhoneNumList.get(j);
                                noCommon = true;
                                for (int k = 0; k < summaryCalllogContactPhoneNumList.size(); k++) {
                                    String str = summaryCalllogContactPhoneNumList.get(k);
                                    if (calllogContact.equals(str)) {
                                        noCommon = false;
                                        break;
                                    }
                                }
                                if (noCommon) {
                                    summaryCalllogContactPhoneNumList.add(calllogContact);
                                }
                            }
                        } else {
                            summaryCalllogContactPhoneNumList = calllogContactPhoneNumList;
                        }
                        calllogHistoryItem.setContactPhoneNumListSize(calllogContactSize);
                        calllogHistoryItem.setContactPhoneNumSummaryList
                                (summaryCalllogContactPhoneNumList);
                        calllogHistoryItem.setContactPhoneNumList(calllogContactPhoneNumList);
                        historyItem.setCalllogHistoryItem(calllogHistoryItem);
                    }
                    // 照片摘要
                    List<PicDetailDataItem> picFileList = dateRecRespItem.getPicFileList();
                    if (picFileList != null && picFileList.size() > 0) {
                        PicHistoryItem uploadPicHistoryItem = new PicHistoryItem();
                        // The displayed count comes from the server's total for that date, not
                        // from the length of the summary list, so it can exceed the number of
                        // thumbnails shown.
                        int picsTotalCount = dateRecRespItem.getPicFilesTotalCount();
                        ArrayList<CloudPicVo> summaryRecs = new ArrayList<CloudPicVo>();
                        for (PicDetailDataItem picDetailDataItem : picFileList) {
                            // Full and thumbnail URLs are the download prefix joined to the
                            // server's relative paths; every entry starts with download status 0.
                            String picUrl = fileServerDownloadAddr +
                                    picDetailDataItem.getRelativePath();
                            String thumbPicUrl = fileServerDownloadAddr +
                                    picDetailDataItem.getThumbRelativePath();
                            String modifiedTime = picDetailDataItem.getModifiedTime();
                            String uploadTime = picDetailDataItem.getUploadTime();
                            String fileOriginalName = picDetailDataItem.getFileOriginalName();
                            String fileEncodeName = picDetailDataItem.getFileEncodeName();

                            CloudPicVo cloudPicVo = new CloudPicVo();
                            cloudPicVo.setModifiedTime(modifiedTime);
                            cloudPicVo.setUploadTime(uploadTime);
                            cloudPicVo.setPicOriginalName(fileOriginalName);
                            cloudPicVo.setPicEncodeName(fileEncodeName);
                            cloudPicVo.setPicUrl(picUrl);
                            cloudPicVo.setThumbPicUrl(thumbPicUrl);
                            cloudPicVo.setDownloadStatus(0);
                            cloudPicVo.setFileLen(picDetailDataItem.getFileLen());
                            cloudPicVo.setPicExif(picDetailDataItem.getPicExif());
                            summaryRecs.add(cloudPicVo);
                        }
                        uploadPicHistoryItem.setFileListSize(picsTotalCount);
                        uploadPicHistoryItem.setPicFileSummaryVos(summaryRecs);
                        historyItem.setPicHistoryItem(uploadPicHistoryItem);
                    }
                    // 视频摘要
                    List<VideoDetailDataItem> videoFileList = dateRecRespItem.getVideoFileList();
                    if (videoFileList != null && videoFileList.size() > 0) {
                        VideoHistoryItem uploadVideoHistoryItem = new VideoHistoryItem();
                        int videosTotalCount = dateRecRespItem.getVideoFilesTotalCount();
                        ArrayList<CloudVideoVo> summaryRecs = new ArrayList<CloudVideoVo>();
                        for (VideoDetailDataItem videoDetailDataItem : videoFileList) {
                            // Video URLs and thumbnails are built the same way as pic URLs, from
                            // the download prefix and the relative paths.
                            String videoUrl = fileServerDownloadAddr + videoDetailDataItem.
                                    getVideoRelativePath();
                            String thumbPicUrl = fileServerDownloadAddr + videoDetailDataItem.
                                    getThumbRelativePath();

                            CloudVideoVo cloudVideoVo = new CloudVideoVo();
                            cloudVideoVo.setEncodeName(videoDetailDataItem.getFileEncodeName());
                            cloudVideoVo.setOriginalName(videoDetailDataItem.
                                    getFileOriginalName());
                            cloudVideoVo.setUploadTime(videoDetailDataItem.getUploadTime());
                            cloudVideoVo.setModifiedTime(videoDetailDataItem.getModifiedTime());
                            cloudVideoVo.setVideoUrl(videoUrl);
                            cloudVideoVo.setThumbPicUrl(thumbPicUrl);
                            cloudVideoVo.setDuration(videoDetailDataItem.getDuration());
                            cloudVideoVo.setDownloadStatus(0);
                            cloudVideoVo.setFileLen(videoDetailDataItem.getFileLen());
                            summaryRecs.add(cloudVideoVo);
                        }
                        uploadVideoHistoryItem.setFileListSize(videosTotalCount);
                        uploadVideoHistoryItem.setVideoFileSummaryVos(summaryRecs);
                        historyItem.setVideoHistoryItem(uploadVideoHistoryItem);
                    }
                    // 音频摘要
                    List<AudioDetailDataItem> audioFileList = dateRecRespItem.getAudioFileList();
                    if (audioFileList != null && audioFileList.size() > 0) {
                        AudioHistoryItem uploadAudioHistoryItem = new AudioHistoryItem();
                        int audiosTotalCount = dateRecRespItem.getAudioFilesTotalCount();
                        ArrayList<CloudAudioVo> summaryRecs = new ArrayList<CloudAudioVo>();
                        for (AudioDetailDataItem audioDetailDataItem : audioFileList) {
                            // Audio keeps only a full URL; there is no thumbnail path to join.
                            String audioUrl = fileServerDownloadAddr + audioDetailDataItem.
                                    getAudioRelativePath();
                            long duration = audioDetailDataItem.getDuration();

                            CloudAudioVo cloudAudioVo = new CloudAudioVo();
                            cloudAudioVo.setModifiedTime(audioDetailDataItem.getLastModifiedTime());
                            cloudAudioVo.setUploadTime(audioDetailDataItem.getUploadTime());
                            cloudAudioVo.setFileEncodeName(audioDetailDataItem.getFileEncodeName());
                            cloudAudioVo.setFileOriginalName(audioDetailDataItem.
                                    getFileOriginalName());
                            cloudAudioVo.setAudioUrl(audioUrl);
                            cloudAudioVo.setDuration(duration);
                            cloudAudioVo.setDownloadStatus(0);
                            cloudAudioVo.setFileLen(audioDetailDataItem.getFileLen());
                            summaryRecs.add(cloudAudioVo);
                        }
                        uploadAudioHistoryItem.setFileListSize(audiosTotalCount);
                        uploadAudioHistoryItem.setAudioFileSummaryVos(summaryRecs);
                        historyItem.setAudioHistoryItem(uploadAudioHistoryItem);
                    }
                    // 文档摘要
                    List<DocFileDetailItem> docFileList = dateRecRespItem.getDocFileList();
                    if (docFileList != null && docFileList.size() > 0) {
                        DocHistoryItem uploadDocHistoryItem = new DocHistoryItem();
                        int docsTotalCount = dateRecRespItem.getDocFilesTotalCount();
                        ArrayList<CloudDocFileVo> summaryRecs = new ArrayList<CloudDocFileVo>();
                        for (DocFileDetailItem docFileDetailItem : docFileList) {
                            long len = docFileDetailItem.getLen();
                            String docRelativePath = docFileDetailItem.getDocRelativePath();

                            CloudDocFileVo cloudDocFileVo = new CloudDocFileVo();
                            // Type 2 marks these as documents; gotoDocSummary ignores anything
                            // else. The relative path is stored without the prefix, which
                            // gotoDocSummary adds when the document is opened.
                            cloudDocFileVo.setFileType(2);
                            cloudDocFileVo.setFileEncodeName(docFileDetailItem.getFileEncodeName());
                            cloudDocFileVo.setFileOriginalName(docFileDetailItem.getFileOriginalName());
                            cloudDocFileVo.setDocRelativePath(docRelativePath);
                            cloudDocFileVo.setUploadTime(docFileDetailItem.getUploadTime());
                            cloudDocFileVo.setFileLen(len);
                            cloudDocFileVo.setLastModifiedTime(docFileDetailItem.getModifiedTime());
                            cloudDocFileVo.setSelect(true);
                            cloudDocFileVo.setShowChk(false);
                            cloudDocFileVo.setThumbRelativePath(docFileDetailItem.getThumbRelativePath());

                            summaryRecs.add(cloudDocFileVo);
                        }
                        uploadDocHistoryItem.setFileListSize(docsTotalCount);
                        uploadDocHistoryItem.setDocFileSummaryVos(summaryRecs);
                        historyItem.setDocHistoryItem(uploadDocHistoryItem);
                    }
                    // 壁纸摘要
                    List<WallpaperDataItem> wallpaperFileList = dateRecRespItem.getWallpaperFileList();
                    if (wallpaperFileList != null && wallpaperFileList.size() > 0) {
                        WallpaperHistoryItem uploadWallpaperHistoryItem = new WallpaperHistoryItem();
                        int wallpaperTotalCount = dateRecRespItem.getWallpaperFilesTotalCount();
                        ArrayList<CloudWallpaperVo> summaryRecs = new ArrayList<CloudWallpaperVo>();
                        for (WallpaperDataItem wallpaperDataItem : wallpaperFileList) {

                            // Wallpaper URLs use the same prefix joining; the items start
                            // unselected.
                            String picUrl = fileServerDownloadAddr + wallpaperDataItem.getRelativePath();
                            String thumbUrl = fileServerDownloadAddr + wallpaperDataItem.getThumbRelativePath();
                            int width = wallpaperDataItem.getWidth();
                            int height = wallpaperDataItem.getHeight();

                            CloudWallpaperVo cloudWallpaperVo = new CloudWallpaperVo();
                            cloudWallpaperVo.setPicUrl(picUrl);
                            cloudWallpaperVo.setThumbUrl(thumbUrl);
                            cloudWallpaperVo.setEncodeName(wallpaperDataItem.getPicEncodeName());
                            cloudWallpaperVo.setUploadTime(wallpaperDataItem.getUploadTime());
                            cloudWallpaperVo.setPicWidth(width);
                            cloudWallpaperVo.setPicHeight(height);
                            cloudWallpaperVo.setSel(false);

                            summaryRecs.add(cloudWallpaperVo);
                        }
                        uploadWallpaperHistoryItem.setFileListSize(wallpaperTotalCount);
                        uploadWallpaperHistoryItem.setWallpaperFileSummaryVos(summaryRecs);
                        historyItem.setWallpaperHistoryItem(uploadWallpaperHistoryItem);
                    }

                    historyItems.add(historyItem);
                }
                // Header and footer are added only once, as non-selectable views, so repeated
                // refreshes do not stack copies.
                if (lvUploadHistory.getHeaderViewsCount() == 0) {
                    lvUploadHistory.addHeaderView(headerView, null, false);
                }
                if (lvUploadHistory.getFooterViewsCount() == 0) {
                    lvUploadHistory.addFooterView(footerView, null, false);
                }
                // For example, with a page size limit of 10, a reply of 7 dates marks the footer
                // finished, which stops the scroll listener from paging further.
                if (dateRecRespItems.size() < pageSizeLimit) {// 没有更多数据了,footerView加载完毕
                    footerViewPb.setVisibility(View.GONE);
                    footerViewTxt.setText("加载完毕");
                } else {// 加载更多
                    footerViewPb.setVisibility(View.VISIBLE);
                    footerViewTxt.setText("正在加载...");
                }

                // The list may have been hidden by an earlier empty refresh or by maintenance
                // mode.
                if (lvUploadHistory.getVisibility() != View.VISIBLE) {
                    lvUploadHistory.setVisibility(View.VISIBLE);
                }
                if (startDate == null) {// 刷新
                    // A refresh binds a new adapter over the new list; load-more appended in place
                    // to the list the current adapter already holds, so a notify is enough.
                    listAdapter = new UploadHistoryListAdapter(this, historyItems);
                    lvUploadHistory.setAdapter(listAdapter);
                } else {// 加载更多
                    listAdapter.notifyDataSetChanged();
                }
            } else {
                // An empty refresh clears the existing list in place so the current adapter sees
                // no rows, then swaps the list for the empty tip; an empty load-more only marks
                // the footer finished.
                if (startDate == null) {// 刷新
                    if (historyItems != null && listAdapter != null) {
                        historyItems.clear();
                        listAdapter.notifyDataSetChanged();
                    }
                    lvUploadHistory.setVisibility(View.GONE);
                    showRecEmpty();
                } else {// 加载更多
                    footerViewPb.setVisibility(View.GONE);
                    footerViewTxt.setText("加载完毕");
                }
            }
        }
    }

    private void showRecEmpty() {
        rlEmptyTip.setVisibility(View.VISIBLE);
    }

    private void hideRecEmpty() {
        rlEmptyTip.setVisibility(View.GONE);
    }

    /**
     * Fades the bottom add button from 0.5 back to 1 over 500 ms. A new fade starts only when none
     * is running, and the end listener pins alpha at 1 and frees the field.
     */
    private void showBottomAddImg() {
        if (showAnimator == null) {
            showAnimator = ObjectAnimator.ofFloat(ivAddBottom, "alpha", 0.5f, 0.6f, 0.7f,
                    0.8f, 0.9f, 1.0f);
            showAnimator.setDuration(500);
            showAnimator.setRepeatCount(0);
            showAnimator.start();
            showAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ivAddBottom.setAlpha(1.0f);
                    showAnimator = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * Mirror of showBottomAddImg, fading to 0.5 during a drag; the end listener pins alpha at 0.5.
     */
    private void hideBottomAddImg() {
        if (hideAnimator == null) {
            hideAnimator = ObjectAnimator.ofFloat(ivAddBottom, "alpha", 1.0f, 0.9f, 0.8f,
                    0.7f, 0.6f, 0.5f);
            hideAnimator.setDuration(500);
            hideAnimator.setRepeatCount(0);
            hideAnimator.start();
            hideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ivAddBottom.setAlpha(0.5f);
                    hideAnimator = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    public void gotoDocSummary(CloudDocFileVo cloudDocFileVo) {
        // Checks run in order: active time (pulse the banner), null, document type 2, then the
        // shared deleted list, which shows a toast instead of opening.
        if (!LoginStatusMgr.getInstance().isInActiveTime()) {
            shakeOutOfActiveTimeLayout();
            return;
        }
        if (cloudDocFileVo == null) {
            return;
        }
        // 只处理文档类型
        if (cloudDocFileVo.getFileType() != 2) {
            return;
        }
        // 如果文档被删除
        if (isDocFileDeleted(cloudDocFileVo.getFileEncodeName())) {
            Toaster.show(activity, "文档已删除");
            return;
        }

        String fileEncodeName = cloudDocFileVo.getFileEncodeName();
        String fileOriginalName = cloudDocFileVo.getFileOriginalName();
        String lastModifiedTime = cloudDocFileVo.getLastModifiedTime();
        String uploadTime = cloudDocFileVo.getUploadTime();
        long fileLen = cloudDocFileVo.getFileLen();
        String docRelativePath = cloudDocFileVo.getDocRelativePath();
        // The full URL is built here from the stored relative path; file_dir is passed empty.
        String url = fileServerDownloadAddr + docRelativePath;
        String thumbRelativePath = cloudDocFileVo.getThumbRelativePath();

        Intent intent = new Intent(activity, CloudDocSummaryActivity.class);
        intent.putExtra("file_encode_name", fileEncodeName);
        intent.putExtra("file_original_name", fileOriginalName);
        intent.putExtra("file_last_modified", lastModifiedTime);
        intent.putExtra("upload_time", uploadTime);
        intent.putExtra("file_size", fileLen);
        intent.putExtra("url", url);
        intent.putExtra("file_dir", "");
        intent.putExtra("thumb_relative_path", thumbRelativePath);
        startActivity(intent);
    }

    // -----------------------------------------------------------------------
    // 是否删除文档
    private boolean isDocFileDeleted(String docEncodeName) {
        // Looks the encode name up in the shared static list of deleted documents; an absent or
        // empty list, or a null name, counts as not deleted.
        if (Common.deletedDocFileEncodeNameList == null ||
                Common.deletedDocFileEncodeNameList.size() == 0) {
            return false;
        }
        if (docEncodeName == null) {
            return false;
        }
        return Common.deletedDocFileEncodeNameList.contains(docEncodeName);
    }

    private boolean isAudioFileDeleted(String audioEncodeName) {
        // Same lookup against the deleted-audio list; gotoAudioSummary uses it before opening the
        // player.
        if (Common.deletedAudioFileEncodeNameList == null ||
                Common.deletedAudioFileEncodeNameList.size() == 0) {
            return false;
        }
        if (audioEncodeName == null) {
            return false;
        }
        return Common.deletedAudioFileEncodeNameList.contains(audioEncodeName);
    }

    private boolean isPicFileDeleted(String picEncodeName) {
        // Same lookup against the deleted-pic names; gotoPicDetailActivity checks only the tapped
        // picture.
        if (Common.deletedPicFileEncodeNames == null ||
                Common.deletedPicFileEncodeNames.size() == 0) {
            return false;
        }
        if (picEncodeName == null) {
            return false;
        }
        return Common.deletedPicFileEncodeNames.contains(picEncodeName);
    }

    private boolean isVideoFileDeleted(String videoEncodeName) {
        // Same lookup against the deleted-video names, used by gotoVideoSummary.
        if (Common.deletedVideoFileEncodeNames == null ||
                Common.deletedVideoFileEncodeNames.size() == 0) {
            return false;
        }
        if (videoEncodeName == null) {
            return false;
        }
        return Common.deletedVideoFileEncodeNames.contains(videoEncodeName);
    }

    private boolean isWallpaperFileDeleted(String wallpaperEncodeName) {
        // Same lookup against the deleted-wallpaper names, used by gotoWallpaperDetailActivity.
        if (Common.deletedWallpaperFileEncodeNames == null ||
                Common.deletedWallpaperFileEncodeNames.size() == 0) {
            return false;
        }
        if (wallpaperEncodeName == null) {
            return false;
        }
        return Common.deletedWallpaperFileEncodeNames.contains(wallpaperEncodeName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the base class; the pic pickers are started through the host activity,
        // so their results do not arrive here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Removes the audio entry with this encode name from every date's summary, lowering that
     * date's count but never below 0, and notifies the adapter once if anything changed.
     */
    private void delAudioRec(String audioEncodeName) {
        if (historyItems == null) {
            return;
        }
        if (historyItems.size() == 0) {
            return;
        }
        boolean isNeedRefresh = false;
        for (UploadHistoryItem uploadHistoryItem : historyItems) {
            AudioHistoryItem audioHistoryItem = uploadHistoryItem.getAudioHistoryItem();
            if (audioHistoryItem != null) {
                ArrayList<CloudAudioVo> audioFileSummaryVos = audioHistoryItem.
                        getAudioFileSummaryVos();
                int delIndex = findAudioRecIndex(audioFileSummaryVos, audioEncodeName);
                if (delIndex >= 0) {
                    audioFileSummaryVos.remove(delIndex);
                    int fileListSize = audioHistoryItem.getFileListSize();
                    if (fileListSize > 0) {
                        audioHistoryItem.setFileListSize(fileListSize - 1);
                    }
                    isNeedRefresh = true;
                }
            }
        }
        if (isNeedRefresh) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the index of the first summary entry whose encode name equals the given one, or -1
     * for a null or empty list, a null or empty name, or no match.
     */
    private int findAudioRecIndex(ArrayList<CloudAudioVo> audioFileSummaryVos, String
            audioEncodeName) {
        if (audioFileSummaryVos == null || audioFileSummaryVos.size() <= 0) {
            return -1;
        }
        if (audioEncodeName == null || audioEncodeName.length() <= 0) {
            return -1;
        }
        for (int i = 0; i < audioFileSummaryVos.size(); i++) {
            CloudAudioVo cloudAudioVo = audioFileSummaryVos.get(i);
            String fileEncodeName = cloudAudioVo.getFileEncodeName();
            if (fileEncodeName.equals(audioEncodeName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same removal as delAudioRec, applied to document summaries.
     */
    private void delDocRec(String docEncodeName) {
        if (historyItems == null) {
            return;
        }
        if (historyItems.size() == 0) {
            return;
        }
        boolean isNeedRefresh = false;
        for (UploadHistoryItem uploadHistoryItem : historyItems) {
            DocHistoryItem docHistoryItem = uploadHistoryItem.getDocHistoryItem();
            if (docHistoryItem != null) {
                ArrayList<CloudDocFileVo> docFileSummaryVos = docHistoryItem.getDocFileSummaryVos();
                int delIndex = findDocRecIndex(docFileSummaryVos, docEncodeName);
                if (delIndex >= 0) {
                    docFileSummaryVos.remove(delIndex);
                    int fileListSize = docHistoryItem.getFileListSize();
                    if (fileListSize > 0) {
                        docHistoryItem.setFileListSize(fileListSize - 1);
                    }
                    isNeedRefresh = true;
                }
            }
        }
        if (isNeedRefresh) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the index of the first document entry with a matching encode name, or -1 under the
     * same rules as findAudioRecIndex.
     */
    private int findDocRecIndex(ArrayList<CloudDocFileVo> docFileSummaryVos, String
            docEncodeName) {
        if (docFileSummaryVos == null || docFileSummaryVos.size() <= 0) {
            return -1;
        }
        if (docEncodeName == null || docEncodeName.length() <= 0) {
            return -1;
        }
        for (int i = 0; i < docFileSummaryVos.size(); i++) {
            CloudDocFileVo cloudDocFileVo = docFileSummaryVos.get(i);
            String fileEncodeName = cloudDocFileVo.getFileEncodeName();
            if (fileEncodeName.equals(docEncodeName)) {
                return i;
            }
        }
        return -1;
    }

    public void gotoDocRecPage(String date) {
        // Opens the document record list for one date; the date string is passed as the date
        // extra.
        if (!LoginStatusMgr.getInstance().isInActiveTime()) {
            shakeOutOfActiveTimeLayout();
            return;
        }
        Intent intent = new Intent(activity, CloudFileRecListActivity.class);
        intent.putExtra("date", date);
        startActivity(intent);
    }

    public void gotoAudioSummary(ArrayList<CloudAudioVo> cloudAudioVos, int position) {
        // Unlike the other goto methods, this one checks the list before the active-time check;
        // position must be a valid index into it.
        if (cloudAudioVos == null) {
            return;
        }
        if (cloudAudioVos.size() == 0) {
            return;
        }
        if (!LoginStatusMgr.getInstance().isInActiveTime()) {
            shakeOutOfActiveTimeLayout();
            return;
        }
        CloudAudioVo cloudAudioVo = cloudAudioVos.get(position);
        // 如果音频被删除
        if (isAudioFileDeleted(cloudAudioVo.getFileEncodeName())) {
            Toaster.show(activity, "音频已删除");
            return;
        }
        // The whole list goes through the application singleton rather than the intent, and the
        // index extra tells the summary page which entry to start at.
        CustomApp.getInstance().setAudioFileVos(cloudAudioVos);
        Intent intent = new Intent(activity, CloudAudioSummaryActivity.class);
        intent.putExtra("index", position);
        startActivity(intent);
    }

    public void gotoAudioRecPage(String recDate) {
        if (!LoginStatusMgr.getInstance().isInActiveTime()) {
            shakeOutOfActiveTimeLayout();
            return;
        }
        // Per-date audio records reuse the audio list page, filtered by the date extra.
        Intent intent = new Intent(CloudDiskFrgmt.this.activity, CloudAudioListActivity.class);
        intent.putExtra("date", recDate);
        CloudDiskFrgmt.this.startActivity(intent);
    }

    public void gotoPicDetailActivity(ArrayList<CloudPicVo> picFileSummaryVos, int position) {
        if (!LoginStatusMgr.getInstance().isInActiveTime()) {
            shakeOutOfActiveTimeLayout();
            return;
        }
        // Only the tapped picture is checked against the deleted list; the others are passed on
        // unchecked.
        CloudPicVo cloudPicVo = picFileSummaryVos.get(position);
        // 是否已删除
        if (isPicFileDeleted(cloudPicVo.getPicEncodeName())) {
            Toaster.show(activity, "照片已删除");
            return;
        }

        // Every summary picture becomes a CloudImgItemVo with its load state reset (not loaded, no
        // progress, no local path), so the detail viewer can page through the whole date from the
        // given index.
        ArrayList<CloudImgItemVo> cloudImgItemVos = new ArrayList<CloudImgItemVo>();
        for (CloudPicVo picFileSummaryVo : picFileSummaryVos) {
            CloudImgItemVo cloudImgItemVo = new CloudImgItemVo();
            cloudImgItemVo.setPicEncodeName(picFileSummaryVo.getPicEncodeName());
            cloudImgItemVo.setPicOriginalName(picFileSummaryVo.getPicOriginalName());
            cloudImgItemVo.setModifiedTime(picFileSummaryVo.getModifiedTime());
            cloudImgItemVo.setUploadTime(picFileSummaryVo.getUploadTime());
            cloudImgItemVo.setSrcPicFileUrl(picFileSummaryVo.getPicUrl());
            cloudImgItemVo.setFileLen(picFileSummaryVo.getFileLen());
            cloudImgItemVo.setThumbFileUrl(picFileSummaryVo.getThumbPicUrl());
            cloudImgItemVo.setSrcPicLoadOK(false);
            cloudImgItemVo.setShowProgress(false);
            cloudImgItemVo.setSrcPicFilePath(null);
            cloudImgItemVo.setPicExif(picFileSummaryVo.getPicExif());
            cloudImgItemVos.add(cloudImgItemVo);
        }

        Intent intent = new Intent(activity, CloudPicDetailActivity.class);
        intent.putExtra("index", position);
        CustomApp.getInstance().setCloudImgItemVos(cloudImgItemVos);
        startActivity(intent);
    }

    public void gotoPicRecPage(String recDate) {
        if (!LoginStatusMgr.getInstance().isInActiveTime()) {
            shakeOutOfActiveTimeLayout();
            return;
        }
        Intent intent = new Intent(activity, CloudPicRecActivity.class);
        intent.putExtra("date", recDate);
        startActivity(intent);
    }

    public void gotoWallpaperDetailActivity(CloudWallpaperVo cloudWallpaperVo) {
        // 是否已删除
        if (isWallpaperFileDeleted(cloudWallpaperVo.getEncodeName())) {
            Toaster.show(activity, "壁纸已删除");
            return;
        }
        String picUrl = cloudWallpaperVo.getPicUrl();
        String thumbUrl = cloudWallpaperVo.getThumbUrl();
        Intent intent = new Intent(activity, CloudWallpaperActivity.class);
        intent.putExtra("url", picUrl);
        intent.putExtra("thumb_url", thumbUrl);
        intent.putExtra("upload_time", cloudWallpaperVo.getUploadTime());
        intent.putExtra("file_encode_name", cloudWallpaperVo.getEncodeName());
        startActivity(intent);
    }

    public void gotoWallpaperRecPage(String recDate) {
        // Opens the per-date wallpaper list with no active-time or maintenance check.
        Intent intent = new Intent(activity, CloudWallpaperListActivity.class);
        intent.putExtra("date", recDate);
        startActivity(intent);
    }

    public void gotoVideoSummary(CloudVideoVo cloudVideoVo) {
        // After the active-time and deleted checks, everything the summary page needs is passed in
        // the intent as extras.
        if (!LoginStatusMgr.getInstance().isInActiveTime()) {
            shakeOutOfActiveTimeLayout();
            return;
        }

        // 是否已删除
        if (isVideoFileDeleted(cloudVideoVo.getEncodeName())) {
            Toaster.show(activity, "视频已删除");
            return;
        }

        String videoUrl = cloudVideoVo.getVideoUrl();
        String thumbUrl = cloudVideoVo.getThumbPicUrl();
        String encodeName = cloudVideoVo.getEncodeName();
        String originalName = cloudVideoVo.getOriginalName();
        String uploadTime = cloudVideoVo.getUploadTime();
        long fileLen = cloudVideoVo.getFileLen();
        String modifiedTime = cloudVideoVo.getModifiedTime();
        long duration = cloudVideoVo.getDuration();
        Intent intent = new Intent(activity, CloudVideoSummaryActivity.class);
        intent.putExtra("url", videoUrl);
        intent.putExtra("thumb_url", thumbUrl);
        intent.putExtra("file_encode_name", encodeName);
        intent.putExtra("file_original_name", originalName);
        intent.putExtra("upload_time", uploadTime);
        intent.putExtra("file_last_modified", modifiedTime);
        intent.putExtra("file_len", fileLen);
        intent.putExtra("duration", duration);
        startActivity(intent);
    }

    public void gotoVideoRecPage(String recDate) {
        // Opens the video records for one date after the active-time check.
        if (!LoginStatusMgr.getInstance().isInActiveTime()) {
            shakeOutOfActiveTimeLayout();
            return;
        }
        Intent intent = new Intent(activity, CloudVideoRecActivity.class);
        intent.putExtra("date", recDate);
        startActivity(intent);
    }

    public void gotoContactRecPage(ContactHistoryItem contactHistoryItem, String recDate) {
        // Passes the full contact name list, not the four-name summary, together with the date; it
        // has no active-time check.
        if (contactHistoryItem == null) {
            return;
        }
        ArrayList<String> contactNameList = contactHistoryItem.getContactNameList();
        if (contactNameList == null || contactNameList.size() == 0) {
            return;
        }
        Intent intent = new Intent(activity, CloudContactActivity.class);
        intent.putStringArrayListExtra("contact_list", contactNameList);
        intent.putExtra("date", recDate);
        startActivity(intent);
    }

    public void gotoSmsRecPage(SmsHistoryItem smsHistoryItem, String recDate) {
        // Passes the full sms phone-number list with the date; a missing or empty list opens
        // nothing.
        if (smsHistoryItem == null) {
            return;
        }
        ArrayList<String> contactPhoneNumList = smsHistoryItem.getContactPhoneNumList();
        if (contactPhoneNumList == null || contactPhoneNumList.size() == 0) {
            return;
        }
        Intent intent = new Intent(activity, CloudSmsActivity.class);
        intent.putStringArrayListExtra("phone_num_list", contactPhoneNumList);
        intent.putExtra("date", recDate);
        startActivity(intent);
    }

    public void gotoCalllogRecPage(CalllogHistoryItem calllogHistoryItem, String recDate) {
        // Passes the full calllog number list, repeats included, rather than the de-duplicated
        // summary.
        if (calllogHistoryItem == null) {
            return;
        }
        ArrayList<String> contactPhoneNumList = calllogHistoryItem.getContactPhoneNumList();
        if (contactPhoneNumList == null || contactPhoneNumList.size() == 0) {
            return;
        }
        Intent intent = new Intent(activity, CloudCalllogActivity.class);
        intent.putStringArrayListExtra("phone_num_list", contactPhoneNumList);
        intent.putExtra("date", recDate);
        startActivity(intent);
    }

    public void showLoadingFlag() {
        // Null-guarded because this may be called before findView has run.
        if (ivRedDot != null) {
            ivRedDot.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoadingFlag() {
        // Null-guarded for the same reason as showLoadingFlag.
        if (ivRedDot != null) {
            ivRedDot.setVisibility(View.GONE);
        }
    }
}
