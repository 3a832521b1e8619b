/*
 * Shows the launch screen, asks for privacy-policy consent on first launch and for runtime
 * permissions, then records app and device details and sends the user to the guide, login or home
 * page. Control runs from onCreate through checkAppPermission, the permission dialogs and
 * EasyPermissions callbacks, to nextStep, which fills CustomApp fields and then starts a
 * background file scan and picks the route. Routing goes either through an auto-login request or
 * through delayed messages to skipHandler. A one-second Timer counts how long auto-login has run,
 * so the splash stays up about four seconds. Child pages report back through onActivityResult,
 * which chains guide to login to home or exits.
 */
package com.ralretor.dongji.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.po.local.FileItem;
import com.ralretor.dongji.model.bean.to.respon.bkData.UsedCapacityResp;
import com.ralretor.dongji.model.bean.to.respon.login.LoginResp;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.cache.FileCacheInfoHelper;
import com.ralretor.dongji.model.common.Common;
import com.ralretor.dongji.model.module.LoginStatusMgr;
import com.ralretor.dongji.model.module.filescanner.FileScanAsyncTask;
import com.ralretor.dongji.model.secure.MD5Tool;
import com.ralretor.dongji.model.secure.aes.AES;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.RequestParamBuilder;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.base.BaseActivity;
import com.ralretor.dongji.ui.activity.cloud.login.LoginActivity;
import com.ralretor.dongji.ui.activity.home.HomeActivity;
import com.ralretor.dongji.ui.view.dialog.CommonDialog;
import com.ralretor.dongji.ui.view.permission.PermissionDialog;
import com.ralretor.dongji.ui.view.permission.PrivacyPolicyDlg;
import com.ralretor.dongji.utils.PermissionUtil;
import com.ralretor.dongji.utils.VideoFileUtil;
import com.ralretor.dongji.net.address.NetInterface;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 类描述：应用启动屏幕页面
 *
 */
public class SplashActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Points at this activity and is used as the context for dialogs and intents; it is set in
     * onCreate before anything reads it.
     */
    private Activity activity;
    private LinearLayout loginLayout;
    // 权限设置界面请求码
    private final int REQ_CODE_SET_PERMISSION = 10001;
    // 登陆页面的请求码
    private final int REQ_CODE_LOGIN = 10002;
    // 新手引导页面的请求码
    private final int REQ_CODE_GUIDE = 10003;

    // 定时器
    private TimerTask timerTask;
    /**
     * Non-null only between countTime and stopCount; stopCount checks timer against null to decide
     * whether there is anything to cancel.
     */
    private Timer timer;
    /**
     * Message codes for skipHandler; each one maps to a single skipTo method.
     */
    private final int WHAT_SKIP_LOGIN = 1;
    private final int WHAT_SKIP_HOMEPAGE = 2;
    private final int WHAT_SKIP_GUIDE = 3;
    // 是否是首次启动 true 是
    private boolean isFirstLaunch = false;
    // 记录定时器的执行时间(秒）
    private int timerSecCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        activity = this;
        initView();
        // 判断是否是首次启动
        isFirstLaunch = CacheInfoTool.pickIsFirstLaunch();
        // On first launch the permission check waits until the user agrees; disagreeing closes the
        // splash, and no other path continues the startup.
        if (isFirstLaunch) {
            // 显示隐私政策对话框
            PrivacyPolicyDlg dlg = PrivacyPolicyDlg.getInstance(activity);
            dlg.buildDlg();
            dlg.setOnAgreeButtonClickListener(new PrivacyPolicyDlg.OnAgreeButtonClickListener() {
                @Override
                public void onButtonClick() {
                    // 检查权限
                    checkAppPermission();
                }
            });
            dlg.setOnDisagreeButtonClickListener(new PrivacyPolicyDlg.OnDisagreeButtonClickListener() {
                @Override
                public void onButtonClick() {
                    exitApp();
                }
            });
            dlg.show();
        } else {
            // 检查权限
            checkAppPermission();
        }
    }

    /**
     * On API 23 and above, missing permissions first show an explanation dialog, and the real
     * request is made only when its confirm button is pressed. Below API 23 permissions are
     * granted at install time, so startup goes straight on.
     */
    private void checkAppPermission() {
        // 请求应用的权限
        if (Build.VERSION.SDK_INT >= 23) {
            if (EasyPermissions.hasPermissions(this, PermissionUtil.PERMISSION_LAUNCH)) {
                nextStep();
            } else {
                final PermissionDialog dlg = new PermissionDialog(activity);
                dlg.setOnCertainButtonClickListener(new PermissionDialog.OnCertainButtonClickListener() {
                    @Override
                    public void onCertainButtonClick() {
                        permissionCheck();
                    }
                });
                dlg.show();
            }
        } else {
            nextStep();
        }
    }

    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();
        loginLayout = (LinearLayout) findViewById(R.id.ll_login);
    }

    /**
     * 开启定时器
     */
    private void countTime() {
        // The task is scheduled with zero delay, so its first run raises the count to 1 almost at
        // once. For example, after about 2.5 seconds it has run at 0, 1 and 2 seconds, so the
        // count is 3.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                timerSecCount++;
            }
        };
        timer = new Timer();
        // Timer runs the task on its own background thread, not on the UI thread.
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * android6.0以上权限请求
     */
    private void permissionCheck() {
        // Checks again because permissions may have changed while the explanation dialog was open.
        // The outcome of the request comes back through onRequestPermissionsResult.
        if (EasyPermissions.hasPermissions(SplashActivity.this, PermissionUtil.PERMISSION_LAUNCH)) {
            nextStep();
        } else {
            EasyPermissions.requestPermissions(this, "该应用程序正常运行需要获取手机状态访问权限和存储卡读写权限", REQ_CODE_GUIDE, PermissionUtil.PERMISSION_LAUNCH);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (perms == null) {
            return;
        }
        // Startup continues only when all three permissions are in the granted list. A partial
        // grant does nothing here, and the denied remainder is handled by onPermissionsDenied.
        if (perms.contains(Manifest.permission.READ_PHONE_STATE)
                && perms.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && perms.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            nextStep();
        }
    }

    private void nextStep() {
        //初始化公共数据
        initCommonData();
        //业务数据
        initData();
    }

    /**
     * The settings dialog returns with REQ_CODE_SET_PERMISSION, and onActivityResult then checks
     * the permissions again.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // 权限被拒绝，引导用户去设置界面打开权限
        new AppSettingsDialog.Builder(this).setTitle("权限已经被您拒绝")
                .setRationale("如果不打开权限则无法使用该应用程序,点击确定去打开权限")
                .setRequestCode(REQ_CODE_SET_PERMISSION)
                .build().show();
    }

    /**
     * Fills CustomApp with OS level, package name, version and device id. All the setters are
     * inside the try block, so if the package lookup throws NameNotFoundException, none of the
     * values are stored.
     */
    private void initCommonData() {
        // 当前应用版本信息
        String packageName = "";
        String versionName = "";
        int versionCode = 0;
        // os
        int osApi = Build.VERSION.SDK_INT;
        // 手机的IMEI标识
        String imei = "";
        try {
            packageName = SplashActivity.this.getPackageName();
            versionName = SplashActivity.this.getPackageManager()
                    .getPackageInfo(packageName, 0).versionName;
            versionCode = SplashActivity.this.getPackageManager()
                    .getPackageInfo(packageName, 0).versionCode;
            // 有的手机获取不到IMEI号码
            imei = ((TelephonyManager) SplashActivity.this.getSystemService(Context.TELEPHONY_SERVICE))
                    .getDeviceId();
            // TextUtils.isEmpty covers both null and an empty string, so either case falls back to
            // ANDROID_ID.
            if (TextUtils.isEmpty(imei)) {
                imei = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            // 保存版本号
            CustomApp.getInstance().setSysVerCode(osApi);
            CustomApp.getInstance().setPkgName(packageName);
            CustomApp.getInstance().setAppVerCode(versionCode);
            CustomApp.getInstance().setAppVerName(versionName);
            CustomApp.getInstance().setImei(imei);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Settings return: continue if the permissions are now held, otherwise close. Login
        // return: RESULT_OK goes home, anything else exits. Guide return: RESULT_OK goes to login,
        // RESULT_CANCELED exits, and any other result code is ignored.
        if (requestCode == REQ_CODE_SET_PERMISSION) {
            //设置权限界面返回
            if (PermissionUtil.hasLaunchPermission(this)) {
                //获得权限
                nextStep();
            } else {
                //没有获得权限
                finish();
            }

        } else if (requestCode == REQ_CODE_LOGIN) {
            //登陆页面的返回
            if (resultCode == Activity.RESULT_OK) {
                //登陆成功跳转到首页
                skipToHomePage();
            } else {
                //直接退出应用
                exitApp();
            }
        } else if (requestCode == REQ_CODE_GUIDE) {
            //新手引导页面的返回
            if (resultCode == Activity.RESULT_OK) {
                //跳转到登陆页面
                skipToLoginPage();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                //直接退出应用
                exitApp();
            }
        }
    }

    /**
     * 启用文件服务器已在维护期 提示语
     */
    private void showFileServerMaintenancingTip(String maintenanceTip) {
        // The dialog has only a positive button, and that button exits. Because it is not
        // cancelable, back or an outside tap cannot dismiss it.
        CommonDialog dlg = new CommonDialog(activity, R.style.dialog, maintenanceTip, new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                exitApp();
            }
        }).setTitle("提示").hideNegativeBtn();
        dlg.setCancelable(false);
        dlg.show();
    }


    /**
     * 登陆
     */
    private void login() {
        /*登陆*/
        String user = CacheInfoTool.pickUserName();
        // Falls back to the cached phone number when no user name is stored.
        if (user == null) {
            user = CacheInfoTool.pickUserPhoneNum();
        }
        // Shows the loading layout, which onFinish hides once the request ends.
        loginLayout.setVisibility(View.VISIBLE);
        final String loginMd5Pwd = CacheInfoTool.pickUserLoginMd5Pwd();
        // Without both an account and a stored password hash, the login state is cleared and the
        // login page opens after 2 seconds.
        if (user == null || loginMd5Pwd == null) {
            // 清空登陆状态
            LoginStatusMgr.getInstance().saveLogoutStatus(false);
            skipHandler.sendEmptyMessageDelayed(WHAT_SKIP_LOGIN, 2000);
            return;
        }
        String url = NetInterface.USER_LOGIN;
        //登陆时显示loading
        RequestHttpClient.post(this, url, RequestParamBuilder.buildUserLoginParams(user, loginMd5Pwd), new HttpResponseCallback() {
            @Override
            public void onSuccess(String s) {
                // The activity may have been left while the request was in flight; each callback
                // stops here so it does not open pages or touch views after that.
                if (isFinishing()) {
                    return;
                }
                if (s == null) {
                    // 清空登陆状态
                    LoginStatusMgr.getInstance().saveLogoutStatus(false);
                    skipToLoginPage();
                    return;
                }
                // 解密应答报文
                s = AES.decode(s, MD5Tool.getMD5By16Bit(CustomApp.getInstance().getPkgName()));
                LoginResp resp = ResponseParser.parseLoginResp(s);
                if (resp == null) {
                    // 清空登陆状态
                    LoginStatusMgr.getInstance().saveLogoutStatus(false);
                    skipToLoginPage();
                    return;
                }
                // A return code of 0 means the login succeeded; any other code clears the login
                // state and opens the login page.
                if (resp.getRetCode() == 0) {
                    //登陆成功
                    String userId = resp.getUserId();
                    String userName = resp.getUserName();
                    int isPayUser = resp.getIsPayUser();
                    int isInActiveTime = resp.getIsInActiveTime();
                    int isShowOutActiveTimeClrTip = resp.getIsShowOutActiveTimeClrTip();
                    // Any nonzero flag turns the tip on.
                    if (isShowOutActiveTimeClrTip == 0) {
                        Common.isShowOutActiveTimeClrDataTip = false;
                    } else {
                        Common.isShowOutActiveTimeClrDataTip = true;
                    }
                    String safeKey = resp.getSecureKey();
                    String phoneNum = resp.getPhoneNum();
                    String activeTime = resp.getActiveTime();
                    String fileServerDomain = resp.getFileServerInterfaceAddr();
                    String fileServerDownloadDomain = resp.getFileServerDownloadAddr();
                    resp.getLoginPwd();
                    /* 可用容量情况 */
                    UsedCapacityResp bkResp = resp.getUsedCapacityResp();
                    if (bkResp != null) {
                        long usedCapacityPic = bkResp.getPicLen();
                        long usedCapacityVideo = bkResp.getVideoLen();
                        long usedCapacityDoc = bkResp.getDocLen();
                        long usedCapacityAudio = bkResp.getAudioLen();
                        int allCapacity = resp.getCapacity();
                        int usedCapacityWallpaperPic = bkResp.getWallpaperPicSize();
                        //总容量单位为GB
                        //系统:1GB = 1024^3 = 1073741824B = 1048576KB
                        //单位：B
                        CustomApp.getInstance().setCloudDiskLimitCapacity(allCapacity * 1073741824L);
                        CustomApp.getInstance().setPicUsedCapacity(usedCapacityPic);
                        CustomApp.getInstance().setVideoUsedCapacity(usedCapacityVideo);
                        CustomApp.getInstance().setDocUsedCapacity(usedCapacityDoc);
                        CustomApp.getInstance().setAudioUsedCapacity(usedCapacityAudio);
                        CustomApp.getInstance().setWallpaperPicSize(usedCapacityWallpaperPic);
                    }
                    // 保存用户名
                    CustomApp.getInstance().setUserName(userName);
                    // 保存登陆信息
                    LoginStatusMgr.getInstance().saveLoginStatus(userId, phoneNum, userName,
                            loginMd5Pwd, safeKey, isPayUser, isInActiveTime, activeTime, fileServerDomain, fileServerDownloadDomain);
                    boolean isMaintenance = resp.isMaintenance();
                    String maintenanceTip = resp.getMaintenanceTip();
                    CacheInfoTool.saveIsMaintenance(isMaintenance);
                    CacheInfoTool.saveMaintenanceTip(maintenanceTip);
                    Common.fileServerMaintenanceTip = maintenanceTip;
                    // 保存头像地址
                    String avatarUrl = resp.getAvatarUrl();
                    CustomApp.getInstance().setAvatarUrl(avatarUrl);
                    //剩余数
                    int time = 0;
                    // Keeps the splash on screen for about four seconds from countTime. For
                    // example, a count of 1 gives a 3000 ms delay, while a count of 4 or more
                    // gives no delay.
                    if (timerSecCount < 4) {
                        time = 4 - timerSecCount;
                    }
                    skipHandler.sendEmptyMessageDelayed(WHAT_SKIP_HOMEPAGE, time * 1000);
                } else {
                    // 清空登陆状态
                    LoginStatusMgr.getInstance().saveLogoutStatus(false);
                    skipToLoginPage();
                }
            }

            @Override
            public void onFailure(String e) {
                if (isFinishing()) {
                    return;
                }
                // 清空登陆状态
                LoginStatusMgr.getInstance().saveLogoutStatus(false);
                skipToLoginPage();
            }

            @Override
            public void onFinish() {
                if (isFinishing()) {
                    return;
                }
                loginLayout.setVisibility(View.INVISIBLE);
            }
        }, 4);
    }

    /**
     * Resets the count so the next countTime starts from zero. A second call does nothing because
     * timer is already null.
     */
    private void stopCount() {
        if (null != timer) {
            timerTask.cancel();
            timer.cancel();
            // 记录定时器的执行时间(秒）
            timerSecCount = 0;
            timerTask = null;
            timer = null;
        }
    }

    // 跳转到新手引导页面
    private void skipToGuidePage() {
        if (isFinishing()) {
            return;
        }
        // The timer is stopped before leaving because nothing else on this path cancels it.
        stopCount();
        // The guide page reports back under REQ_CODE_GUIDE.
        startActivityForResult(new Intent(SplashActivity.this, GuideActivity.class), REQ_CODE_GUIDE);
    }

    // 跳转到云盘首页
    private void skipToHomePage() {
        if (isFinishing()) {
            return;
        }
        // Removes pending skip messages so a delayed message cannot open another page after home.
        // Calling finish keeps back from returning to the splash.
        skipHandler.removeCallbacksAndMessages(null);
        stopCount();
        startActivity(new Intent(activity, HomeActivity.class));
        overridePendingTransition(R.anim.enter_alpha, R.anim.exit_alpha);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued skip messages so none are delivered after the activity is destroyed.
        skipHandler.removeCallbacksAndMessages(null);
    }

    // 跳转到登陆页面
    private void skipToLoginPage() {
        if (isFinishing()) {
            return;
        }
        stopCount();
        // The splash stays in the back stack and waits for the REQ_CODE_LOGIN result to decide
        // between home and exit.
        startActivityForResult(new Intent(activity, LoginActivity.class), REQ_CODE_LOGIN);
    }

    /**
     * 扫描本地文件并缓存，然后根据登陆状态进入后续页面
     */
    private void initData() {
        // 初始化后续需要使用到的本地数据
        final FileCacheInfoHelper cacheHelper = new FileCacheInfoHelper(SplashActivity.this);
        // 每次都需要重新读取所有文件并刷新保存
        FileScanAsyncTask scanAsyncTask = new FileScanAsyncTask();
        // Each callback saves its category's list through cacheHelper. Only videos are filtered
        // first, through VideoFileUtil.filterVideo, before saving.
        scanAsyncTask.setReadListener(new FileScanAsyncTask.ReadListener() {
            @Override
            public void onExcelFileReadFinish(List<FileItem> list) {
                cacheHelper.saveExcelDocFiles(list);
            }

            @Override
            public void onWordWpsFileReadFinish(List<FileItem> list) {
                cacheHelper.saveWordWpsDocFiles(list);
            }

            @Override
            public void onPptPdfFileReadFinish(List<FileItem> list) {
                cacheHelper.savePptPdfDocFiles(list);
            }

            @Override
            public void onOtherDocFileReadFinish(List<FileItem> list) {
                cacheHelper.saveOtherDocFiles(list);
            }

            @Override
            public void onPicFileReadFinish(List<FileItem> list) {
                cacheHelper.savePicFiles(list);
            }

            @Override
            public void onVideoFileReadFinish(List<FileItem> list) {
                List<FileItem> videoList = VideoFileUtil.filterVideo(list);
                cacheHelper.saveVideoFiles(videoList);
            }

            @Override
            public void onAudioFileReadFinish(List<FileItem> list) {
                cacheHelper.saveAudioFiles(list);
            }
        });
        // The scan runs asynchronously, and the routing below does not wait for it to finish.
        scanAsyncTask.execute();

        // Starts from zero so the four-second check in login measures only this run.
        timerSecCount = 0;
        // A saved login starts the timer and tries auto-login. Otherwise the splash waits 2
        // seconds and then opens the guide on first launch, or the login page on later launches.
        if (LoginStatusMgr.getInstance().isLoginStatus()) {
            countTime();
            // 进行自动登陆
            login();
        } else {
            if (isFirstLaunch) {
                skipHandler.sendEmptyMessageDelayed(WHAT_SKIP_GUIDE, 2000L);
            } else {
                skipHandler.sendEmptyMessageDelayed(WHAT_SKIP_LOGIN, 2000L);
            }
        }
    }

    /**
     * Built with the no-argument constructor, this Handler binds to the Looper of the thread that
     * creates the activity, which is the main thread. Messages are ignored once the activity is
     * finishing.
     */
    private Handler skipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            if (msg.what == WHAT_SKIP_LOGIN) {
                skipToLoginPage();
            } else if (msg.what == WHAT_SKIP_HOMEPAGE) {
                skipToHomePage();
            } else if (msg.what == WHAT_SKIP_GUIDE) {
                skipToGuidePage();
            }
        }
    };


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 屏蔽menu键
        if (event.getRepeatCount() > 0) {
            // Only repeated MENU events, with a repeat count above 0, are consumed. The first
            // press still goes to the superclass.
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // home键或返回键直接退出
        switch (keyCode) {
            // Both keys close the splash through exitApp, and the event is still passed to the
            // superclass afterwards.
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
                exitApp();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears pending skip messages and stops the timer before finishing, so no delayed navigation
     * fires afterwards. Only this activity is finished.
     */
    private void exitApp() {
        skipHandler.removeCallbacksAndMessages(null);
        stopCount();
        finish();
    }
}
