/*
 * Builds and drives the settings screen: three stacked lists (top, centre, bottom) are filled with
 * setting rows in initData. Each list is bound to a SettingListAdapter and resized to fit its
 * rows. Each list's click listener routes a tap to another screen, a market page, a cache clear, a
 * version check or logout. The centre list's first row shows the image cache size, which
 * countCache computes on a worker thread and clearCache resets; both write the same TxtSubItem in
 * centItems. A version check records on CustomApp whether a newer package exists, which initData
 * reads to show a red dot, and may open an update dialog that starts a download service.
 */
package com.ralretor.dongji.ui.activity.setting;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.to.respon.VersionChkRespon;
import com.ralretor.dongji.model.bean.vo.setting.ImgSubItem;
import com.ralretor.dongji.model.bean.vo.setting.NoneSubItem;
import com.ralretor.dongji.model.bean.vo.setting.SettingItem;
import com.ralretor.dongji.model.bean.vo.setting.TxtSubItem;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.db.download.DownloadRecService;
import com.ralretor.dongji.model.db.upload.UploadRecService;
import com.ralretor.dongji.model.module.LoginStatusMgr;
import com.ralretor.dongji.model.service.VersionUpdateService;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.RequestParamBuilder;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.ExptRecActivity;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.activity.web.WebActivity;
import com.ralretor.dongji.ui.adapter.setting.SettingListAdapter;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.VerUpdateTipDlg;
import com.ralretor.dongji.ui.view.dialog.CommonDialog;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.FileSizeUtil;
import com.ralretor.dongji.utils.GlideCacheUtil;
import com.ralretor.dongji.utils.ListViewHeightResetUtil;
import com.ralretor.dongji.net.address.NetInterface;

import java.util.ArrayList;

public class SettingsActivity extends BaseGestureActivity {

    /**
     * Self reference used where the anonymous listeners and dialogs need the activity as a
     * Context.
     */
    private SettingsActivity activity;
    private ImageButton ibBack;
    private ListView lvTopItems;
    private ListView lvCentItems;
    private ListView lvBottomItems;
    /**
     * Backing lists for the three adapters; click handlers look rows up in them by position, so
     * their order must match what each list shows.
     */
    private ArrayList<SettingItem> topItems;
    private ArrayList<SettingItem> centItems;
    private ArrayList<SettingItem> bottomItems;
    private SettingListAdapter topAdapter;
    private SettingListAdapter centAdapter;
    private SettingListAdapter bottomAdapter;
    private final int REQ_CODE_LOGIN = 10001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because the view lookups in findView return null
        // otherwise.
        setContentView(R.layout.activity_settings);
        activity = this;
        // initView must run before initData, since initData sets adapters on the ListViews that
        // findView looks up.
        initView();
        initData();
    }

    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();
        findView();
        setListener();
        // Ripple selectors are applied only when the system version code reported by CustomApp is
        // 21 or higher; below that the lists keep their default selector.
        if (CustomApp.getInstance().getSysVerCode() >= 21) {
            lvTopItems.setSelector(R.drawable.ripple_bg_white);
            lvCentItems.setSelector(R.drawable.ripple_bg_white);
            lvBottomItems.setSelector(R.drawable.ripple_bg_white);
        }
    }

    private void findView() {
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        lvTopItems = (ListView) findViewById(R.id.lv_items_top);
        lvCentItems = (ListView) findViewById(R.id.lv_items_cent);
        lvBottomItems = (ListView) findViewById(R.id.lv_items_bottom);
    }

    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        lvTopItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The top list holds a single row, so position 0 is the only case handled.
                if (position == 0) {
                    Intent intent = new Intent(SettingsActivity.this, ExptRecActivity.class); // 本地导出记录
                    startActivity(intent);
                }
            }
        });
        lvCentItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are matched by title rather than by position because the share row is added
                // only when a share URL is cached, which shifts every later row; without it the
                // about row sits at position 4, with it at 5. Titles here must equal those set in
                // initData exactly.
                String title = centItems.get(position).getTitle();
                if (title.equals("帮助")) {
                    Intent intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("url", "http://www.cloud-app.example/help_android.html");
                    startActivity(intent);
                } else if (title.equals("版本检测")) {
                    chkVersion();
                } else if (title.equals("关于")) {
                    Intent intent = new Intent(SettingsActivity.this, AboutActivity.class);
                    startActivity(intent);
                } else if (title.equals("分享应用")) {
                    Intent intent = new Intent(activity, ShareAppActivity.class);
                    startActivity(intent);
                }else if(title.equals("去点赞")){
                    gotoJudge(); //跳转到应用商店评论
                }else if(title.equals("清除缓存")){
                    clearCache(); //清除图片缓存
                }
            }
        });
        lvBottomItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String title = bottomItems.get(position).getTitle();
                // Logout is reached only through the confirmation dialog built below.
                if(title.equals("退出登录")){
                    buildDlgLogout();
                }
            }
        });
    }

    private void gotoJudge(){
        // Builds a market URI from this app's own package name so the user can rate it in an app
        // store.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toaster.show(this, "没有安装应用市场");
        }
    }

    private void buildDlgLogout() {
        new CommonDialog(activity, R.style.dialog, "退出当前账号？", new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                // The dialog is dismissed before logout, which finishes the activity.
                dialog.dismiss();
                logout();
            }
        }).setTitle("提示").show();
    }

    /**
     * 退出登录
     */
    private void logout() {
        // 删除下载列表
        DownloadRecService dl = new DownloadRecService(activity);
        // Both local record tables, downloads and then uploads, are emptied before the logged-out
        // status is saved.
        dl.clearTable();
        // 删除上传列表
        UploadRecService u = new UploadRecService(activity);
        u.clearTable();
        LoginStatusMgr.getInstance().saveLogoutStatus(true);
        // RESULT_OK lets a caller that started this screen for a result see that a logout
        // happened.
        setResult(RESULT_OK);
        finish();
    }

    private void clearCache() {
        // Index 0 is the clear-cache TxtSubItem, which initData always adds first, so the cast
        // holds; the subtitle is set to 0B directly instead of recounting.
        GlideCacheUtil.getInstance().clearImageAllCache(activity);
        ((TxtSubItem)centItems.get(0)).setSub("0B");
        centAdapter.notifyDataSetChanged();
        Toaster.show(activity, "已清除");
    }

    /**
     * 统计缓存大小
     */
    private void countCache() {
        // 子线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The size is read and formatted on this worker thread; the text is handed back to
                // the UI thread because the adapter's data and notifyDataSetChanged must change
                // there.
                long cacheSize = GlideCacheUtil.getInstance().getGlideCacheSize(activity);
                final String cacheSt = FileSizeUtil.formetFileSize(cacheSize);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((TxtSubItem)centItems.get(0)).setSub(cacheSt);
                        centAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void chkVersion() {
        // The progress dialog stays up until the success or failure callback dismisses it.
        final ProgressDlg dlg = ProgressDlg.getInstance();
        dlg.show(this, "正在检测新版本...", true);
        String builder = RequestParamBuilder.buildVersionCheckNewParams();
        final String url = NetInterface.VERSION_CHECK;
        RequestHttpClient.post(this, url, builder, new HttpResponseCallback() {
            @Override
            public void onSuccess(String content) {
                // Results arriving once the screen is finishing are dropped, so no dialog or toast
                // is shown on a closing activity.
                if (isFinishing()) {
                    return;
                } else if (content == null) {
                    return;
                }

                dlg.dismiss();

                // The parsed response carries the force-update flag, whether a newer package
                // exists, its URL, version code and name, and the update notes.
                VersionChkRespon respon = ResponseParser.parseVerChkResp(content);
                Boolean flag = respon.getIsForceUpdate();
                Boolean hasNew = respon.getIsHasNewestPkg();
                String url = respon.getNewestPkgUrl();
                Integer newVerCode = respon.getNewestPkgVerCode();
                String newVerName = respon.getNewestPkgVerName();
                respon.getRetCode();
                respon.getRetMsg();
                String verInfo = respon.getUpdateInfo();

                // When a newer package exists, the dialog title includes its version name and the
                // response's force-update flag is passed on. The app-wide flag set in either
                // branch is what initData reads to show the red dot next time.
                if (hasNew) {
                    showUpdateInfoDlg(flag, "版本升级（" + newVerName + "）", verInfo, url, newVerCode);
                    CustomApp.getInstance().setHasNewestPkg(true);
                } else {
                    CustomApp.getInstance().setHasNewestPkg(false);
                    Toaster.show(SettingsActivity.this, "已是最新版本");
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(String content) {
                if (isFinishing()) {
                    return;
                }
                // The failure text from the callback is shown to the user as it is.
                Toaster.show(SettingsActivity.this, content);
                dlg.dismiss();
            }
        });
    }

    private void showUpdateInfoDlg(
            boolean flag, String title, String verInfo, final String url, final int newVerCode
    ) {
        final VerUpdateTipDlg verUpdateTipDlg = VerUpdateTipDlg.getInstance();
        verUpdateTipDlg.show(activity, flag, title, verInfo, newVerCode);
        verUpdateTipDlg.setUpdateBtnClickListener(new VerUpdateTipDlg.UpdateBtnClickListener() {
            @Override
            public void onClick() {
                // A null download URL only shows a toast, and the dialog stays open.
                if (url == null) {
                    Toaster.show(SettingsActivity.this, "下载失败，链接为空");
                    return;
                }
                verUpdateTipDlg.dismiss();
                // The download is handed to VersionUpdateService, with the URL in the url extra.
                Intent intent = new Intent(SettingsActivity.this, VersionUpdateService.class);
                intent.putExtra("url", url);
                startService(intent);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through back(); the method returns true for every key code, so no key
        // reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return true;
    }

    private void initData() {
        topItems = new ArrayList<>();

        // Item types passed to setSettingItemType are read by SettingListAdapter; here 1 is used
        // for the arrow and image rows, 0 for the cache text row and 2 for the plain logout row.
        ImgSubItem item1 = new ImgSubItem(R.drawable.arrow, true);
        item1.setSettingItemType(1);
        item1.setTitle("本地导出记录");
        item1.setIcResId(R.drawable.ic_setting_record);
        topItems.add(item1);

        topAdapter = new SettingListAdapter(this, topItems);
        lvTopItems.setAdapter(topAdapter);
        // Runs after the adapter is set, so the list height can be computed from its rows.
        ListViewHeightResetUtil.setListViewHeightBasedOnChildren(lvTopItems);

        centItems = new ArrayList<>();
        // Must stay first in centItems, because clearCache and countCache both cast index 0 to
        // TxtSubItem; its subtitle stays empty until countCache fills it.
        TxtSubItem clearCache = new TxtSubItem();
        clearCache.setIcResId(R.drawable.ic_setting_clear);
        clearCache.setTitle("清除缓存");
        clearCache.setSub("");
        clearCache.setSettingItemType(0);
        centItems.add(clearCache);
        ImgSubItem help = new ImgSubItem(R.drawable.arrow, true);
        help.setSettingItemType(1);
        help.setIcResId(R.drawable.ic_setting_help);
        help.setTitle("帮助");
        centItems.add(help);

        // The red dot shows only when an earlier version check stored that a newer package exists.
        boolean hasNewest = CustomApp.getInstance().isHasNewestPkg();
        ImgSubItem edition = new ImgSubItem(R.drawable.img_dot_red, false);
        edition.setTitle("版本检测");
        edition.setIcResId(R.drawable.ic_setting_edition);
        edition.setSettingItemType(1);
        if(hasNewest){
            edition.setShowRightIc(true);
        }else{
            edition.setShowRightIc(false);
        }
        centItems.add(edition);

        ImgSubItem fabulous = new ImgSubItem(R.drawable.arrow, true);
        fabulous.setSettingItemType(1);
        fabulous.setIcResId(R.drawable.ic_setting_fabulous);
        fabulous.setTitle("去点赞");
        centItems.add(fabulous);

        // The share row appears only for a non-null, non-empty cached download URL, the same test
        // ShareAppActivity applies before drawing its QR code.
        String apkDownUrl = CacheInfoTool.pickShareApkDownUrl();
        if(apkDownUrl != null && apkDownUrl.length() > 0){
            ImgSubItem share = new ImgSubItem(R.drawable.arrow, true);
            share.setSettingItemType(1);
            share.setIcResId(R.drawable.ic_setting_share);
            share.setTitle("分享应用");
            centItems.add(share);
        }

        ImgSubItem about = new ImgSubItem(R.drawable.arrow, true);
        about.setSettingItemType(1);
        about.setIcResId(R.drawable.ic_setting_about);
        about.setTitle("关于");
        centItems.add(about);
        centAdapter = new SettingListAdapter(this, centItems);
        lvCentItems.setAdapter(centAdapter);
        ListViewHeightResetUtil.setListViewHeightBasedOnChildren(lvCentItems);

        bottomItems = new ArrayList<>();
        NoneSubItem logout = new NoneSubItem();
        logout.setTitle("退出登录");
        logout.setSettingItemType(2);
        bottomItems.add(logout);
        bottomAdapter = new SettingListAdapter(this, bottomItems);
        lvBottomItems.setAdapter(bottomAdapter);
        ListViewHeightResetUtil.setListViewHeightBasedOnChildren(lvBottomItems);

        // Counting starts last, after centAdapter exists, since its UI-thread callback notifies
        // that adapter.
        countCache();
    }

    private void back() {
        // Pending messages and callbacks on the tip handler are removed before finishing, so none
        // runs after the activity is gone.
        handlerClearCacheTip.removeCallbacksAndMessages(null);
        finish();
    }

    @Override
    protected void onBackPreviousGesture() {
        back();
    }

    /**
     * Shows the cleared-file toast for any message it receives, then removes any pending messages
     * whose what is 0.
     */
    private Handler handlerClearCacheTip = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toaster.show(activity, R.string.bk_file_had_cleared);
            handlerClearCacheTip.removeMessages(0);
        }
    };
}
