/*
 * Runs the cloud account screen, which shows the user's name or phone number, avatar, service
 * expiry date and storage use, and lists the account settings. onCreate calls initView, which
 * finds views and sets listeners, and then initData, which fills those views from cached account
 * data and app-wide state. Each settings row and the buy label start another screen with a
 * distinct request code, and onActivityResult uses that code to refresh what changed. Changing the
 * avatar is a chain: a choice dialog leads to the album or the camera (after a permission check),
 * then a crop screen, a multipart upload, and a header-authenticated image load. Storage use is
 * drawn through a delayed Handler message, and a background thread animates the progress bar.
 */
package com.ralretor.dongji.ui.activity.cloud.acc;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.bumptech.glide.load.model.LazyHeaders;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.eventbus.RefreshAvatar;
import com.ralretor.dongji.model.bean.to.respon.accsetting.ResumeDefAvatarResp;
import com.ralretor.dongji.model.bean.vo.setting.ImgSubItem;
import com.ralretor.dongji.model.bean.vo.setting.SettingItem;
import com.ralretor.dongji.model.bean.vo.setting.WithArrTxtSubItem;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.common.Common;
import com.ralretor.dongji.model.module.LoginStatusMgr;
import com.ralretor.dongji.model.secure.MD5Tool;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.RequestParamBuilder;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.activity.cloud.acc.resetpwd.ResetPwdInputPhoneNumActivity;
import com.ralretor.dongji.ui.activity.cloud.acc.safecent.SafeCenterActivity;
import com.ralretor.dongji.ui.activity.cloud.login.InputUserNameActivity;
import com.ralretor.dongji.ui.activity.cloud.pkg.BuyPkgActivity;
import com.ralretor.dongji.ui.activity.web.WebActivity;
import com.ralretor.dongji.ui.adapter.setting.SettingListAdapter;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.dialog.CommonDialog;
import com.ralretor.dongji.ui.view.dialog.CommonListDialog;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.FileHelper;
import com.ralretor.dongji.utils.FileSizeUtil;
import com.ralretor.dongji.utils.GlideUtils;
import com.ralretor.dongji.utils.ListViewHeightResetUtil;
import com.ralretor.dongji.utils.PermissionUtil;
import com.ralretor.dongji.utils.StringUtil;
import com.ralretor.dongji.utils.TimeUtil;
import com.ralretor.dongji.net.address.NetInterface;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class UserCenterActivity extends BaseGestureActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Each request code is distinct so onActivityResult can tell which started screen returned.
     */
    private final int REQ_CODE_BUY_PKG = 10001;
    private final int REQ_CODE_CHANGE_NUMBER = 10002;
    private final int REQ_CODE_RESET_PWD = 10003;
    private final int REQ_CODE_CAPACITY_DETAIL = 10004;
    private final int REQ_CODE_IMPROVE_INFO = 10005;
    private final int REQ_CODE_SAFE_CENTER = 10006;

    /**
     * The avatar-flow codes: REQ_CODE_TAKE_PHOTO is also the EasyPermissions request code in
     * permissionCheck, and REQ_CODE_SET_PERMISSION comes back from the app-settings dialog shown
     * on denial.
     */
    private final int REQ_CODE_TAKE_PHOTO = 10007;
    private final int REQ_CODE_CHOOSE_IMG = 10008;
    private final int REQ_CODE_CROP_IMG = 10009;
    private final int REQ_CODE_SET_PERMISSION = 10010;

    /**
     * Holds this activity as a Context for anonymous listeners and callbacks, where a bare this
     * would refer to the listener.
     */
    private Activity activity;

    private ImageButton ibBack;
    private TextView tvUseableTime;
    private TextView tvBuy;
    private TextView tvUserAcc;
    private AvatarImageView ivAvatar;
    private RelativeLayout rlEditAvatar;
    private ListView lvTopItems;
    private ListView lvCentItems;

    /**
     * Rows behind the two list views. In centItems, index 1 must be the phone-number row, because
     * onActivityResult replaces index 1 after the number changes.
     */
    private ArrayList<SettingItem> topItems;
    private ArrayList<SettingItem> centItems;

    private SettingListAdapter topAdapter;
    private SettingListAdapter centAdapter;

    private TextView tvUsedCapacity;
    private TextView tvTotalCapacity;
    private ProgressBar pbCapacity;

    /**
     * Current step of the progress animation, on the bar's 0–1000 scale; it is reset and then
     * advanced by the worker thread in setPbProgress.
     */
    private int pbCount;

    /**
     * Read once from cache in initData. When true, the buy label shows a maintenance tip instead
     * of opening the purchase screen, and used capacity shows "---" with no bar animation.
     */
    private boolean isMaintenance;

    /**
     * Gives the storage root under which the temporary camera and crop files are created.
     */
    private FileHelper fileHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cloud_user_center);

        activity = this;
        fileHelper = new FileHelper();
        // initView must run before initData, because initData writes into the views that findView
        // looks up.
        initView();
        initData();
    }

    private void initView() {
        immersionBar.statusBarView(R.id.top_view).init();
        findView();
        setListener();
        tvBuy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tvBuy.getPaint().setAntiAlias(true);

        // Ripple selector drawables need API 21 or later, so older systems keep the default list
        // selector.
        if (CustomApp.getInstance().getSysVerCode() >= 21) {
            lvTopItems.setSelector(R.drawable.ripple_bg_white);
            lvCentItems.setSelector(R.drawable.ripple_bg_white);
        }
    }

    private void findView() {
        ibBack = findViewById(R.id.ib_back);

        tvUseableTime = findViewById(R.id.tv_useable_time);
        tvBuy = findViewById(R.id.tv_buy);

        tvUserAcc = findViewById(R.id.tv_user_acc);
        ivAvatar = findViewById(R.id.aiv_avatar);

        lvTopItems = findViewById(R.id.lv_top_items);
        lvCentItems = findViewById(R.id.lv_cent_items);

        tvUsedCapacity = findViewById(R.id.tv_used_capacity);
        tvTotalCapacity = findViewById(R.id.tv_total_capacity);

        pbCapacity = findViewById(R.id.pb_capacity);

        rlEditAvatar = findViewById(R.id.rl_edit_avatar);
    }

    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        tvBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While under maintenance the purchase screen is never opened; only the tip dialog
                // is shown.
                if (isMaintenance) {
                    showMaintenanceTipDlg();
                    return;
                }

                Intent intent = new Intent(activity, BuyPkgActivity.class);
                // The label reads "扩容" only when initData found the account still active and the
                // launching intent asked for expansion, so BuyPkgActivity gets true only in that
                // case; "购买服务" and "续费" both send false.
                if (tvBuy.getText().toString().equals("扩容")) {
                    intent.putExtra("is_expend_capacity", true);
                } else {
                    intent.putExtra("is_expend_capacity", false);
                }
                startActivityForResult(intent, REQ_CODE_BUY_PKG);
            }
        });

        lvTopItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The top list has a single row, the usage-guide page, so only position 0 is
                // handled.
                if (position == 0) {
                    Intent intent = new Intent(activity, WebActivity.class);
                    String url = "http://www.cloud-site.example/cloud_disk_explain.html";
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }
        });

        lvCentItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (centItems == null) {
                    return;
                }

                // Rows are matched by title, not position, because the "安全中心" row exists only when
                // Common.isShowLogoffAccItem is set, which shifts the position of "编辑用户名".
                SettingItem item = centItems.get(position);
                String itemName = item.getTitle();
                if (itemName.equals("重置登录密码")) {
                    Intent intent = new Intent(activity, ResetPwdInputPhoneNumActivity.class);
                    startActivityForResult(intent, REQ_CODE_RESET_PWD);

                } else if (itemName.equals("修改绑定手机")) {
                    Intent intent = new Intent(activity, ChangePhoneNumInputPwdActivity.class);
                    startActivityForResult(intent, REQ_CODE_CHANGE_NUMBER);

                } else if (itemName.equals("安全中心")) {
                    Intent intent = new Intent(activity, SafeCenterActivity.class);
                    startActivityForResult(intent, REQ_CODE_SAFE_CENTER);

                } else if (itemName.equals("编辑用户名")) {
                    // The current user name is passed only when one is cached, so the next screen
                    // can tell editing apart from first entry.
                    Intent intent = new Intent(activity, InputUserNameActivity.class);
                    intent.putExtra("user_id", CacheInfoTool.pickUserId());
                    intent.putExtra("is_from_user_center", true);
                    String userName = CacheInfoTool.pickUserName();
                    if (userName != null) {
                        intent.putExtra("user_name", userName);
                    }
                    startActivityForResult(intent, REQ_CODE_IMPROVE_INFO);
                }
            }
        });

        rlEditAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooseAvatarDlg();
            }
        });
    }

    private void showChooseAvatarDlg() {
        // The third option is added only when an avatar URL is set, so position 2 in the click
        // handler can only be reached when there is a custom avatar to remove.
        ArrayList<String> items = new ArrayList<>();
        items.add("从相册中选择");
        items.add("拍照");
        if(CustomApp.getInstance().getAvatarUrl() != null){
            items.add("恢复系统默认头像");
        }

        CommonListDialog dlg = new CommonListDialog(activity);
        dlg.setItems(items).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions follow the order in which the items were added above.
                switch (position) {
                    case 0:
                        chooseImgFromAlbum();
                        break;

                    case 1:
                        takePhoto();
                        break;

                    case 2:
                        resumeDefAvatar();
                        break;

                    default:
                        break;

                }
            }
        }).show();
    }

    private void chooseImgFromAlbum() {
        // The picker returns the chosen image's Uri in data.getData(), which the
        // REQ_CODE_CHOOSE_IMG branch passes to cropPhoto.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQ_CODE_CHOOSE_IMG);
    }

    private void takePhoto() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0 动态权限处理
            //判断是否有相机权限
            if (EasyPermissions.hasPermissions(this, PermissionUtil.PERMISSION_CAMERA)) {
                openCamera();
            } else {
                permissionCheck();
            }
        } else {//6.0 以下动态权限默认已经拥有,直接使用
            openCamera();
        }
    }

    private void permissionCheck() {
        // The result comes back through onRequestPermissionsResult into onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.requestPermissions(this, "该功能正常运行需要获取手机视频拍照权限", REQ_CODE_TAKE_PHOTO, PermissionUtil.PERMISSION_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to EasyPermissions, which calls this activity's
        // PermissionCallbacks methods.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        // Opens the camera only if CAMERA is among the granted permissions; other grants on the
        // same request code do nothing.
        if (perms != null && perms.contains(Manifest.permission.CAMERA)) {
            openCamera();
        }
    }

    /**
     * Set by openCamera. imageUri is read again when the camera returns, because the camera writes
     * to this location instead of returning the image in the result intent.
     */
    private File outputImage;
    private Uri imageUri;

    private void openCamera() {
        // 创建File对象，用于存储拍照后的图片
        String cachePath = fileHelper.getSdCardRoot() + "/dj/tmp/cache/";
        fileHelper.createFolder(cachePath);
        outputImage = new File(cachePath, "avatar_tmp.jpg");
        if (outputImage.exists()) {
            outputImage.delete();
        }
        try {
            outputImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= 24) {
            imageUri = FileProvider.getUriForFile(activity, "com.ralretor.dongji.fileprovider", outputImage);
        } else {
            imageUri = Uri.fromFile(outputImage);
        }

        // 启动相机程序
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // The camera writes the full-size photo to EXTRA_OUTPUT; its result intent data is not
        // used.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, REQ_CODE_TAKE_PHOTO);
    }

    /**
     * The settings dialog returns through onActivityResult with REQ_CODE_SET_PERMISSION, where the
     * camera opens only if the permission has been granted by then.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Handle permission denials
        //用户选择了“Denied”和“Never ask again”,然后就可以将用户引导去手机权限管理界面设置权限
        new AppSettingsDialog.Builder(this)
                .setTitle("权限已经被您拒绝")
                .setRationale("如果不打开权限则无法使用该功能,点击确定去打开权限")
                .setRequestCode(REQ_CODE_SET_PERMISSION)
                .build().show();
    }

    /**
     * Asks the server to restore the default avatar while a progress dialog is shown. The
     * isFinishing checks keep the callbacks from touching views or dialogs after the screen has
     * closed.
     */
    private void resumeDefAvatar() {
        final ProgressDlg dlg = ProgressDlg.getInstance();
        dlg.show(this, "正在恢复默认头像...", true);

        String url = NetInterface.RESUME_DEF_AVATAR;
        RequestHttpClient.post(this, url, RequestParamBuilder.buildResumeDefAvatarParams(), new HttpResponseCallback() {
            @Override
            public void onSuccess(String data) {
                if (isFinishing()) {
                    return;
                }

                if (data == null) {
                    return;
                }

                ResumeDefAvatarResp respon = ResponseParser.parseResumeDefAvatarResp(data);
                // On retCode 0, clearing the app-wide avatar URL also hides the restore option the
                // next time the choice dialog opens, and RefreshAvatar tells subscribers elsewhere
                // to update their avatar.
                if (respon.getRetCode() == 0) {
                    ivAvatar.setImageResource(R.drawable.def_avatar);
                    CustomApp.getInstance().setAvatarUrl(null);
                    EventBus.getDefault().post(new RefreshAvatar());
                } else {
                    Toaster.show(activity, respon.getRetMsg());
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                if (isFinishing()) {
                    return;
                }
                Toaster.show(activity, errorMsg);
            }

            @Override
            public void onFinish() {
                if (isFinishing()) {
                    return;
                }
                dlg.dismiss();
            }
        });
    }

    private void initData() {
        // The maintenance flag must be set before the capacity message is sent below, since the
        // handler reads it.
        isMaintenance = CacheInfoTool.pickIsMaintenance();
        refreshUserInfo();

        //使用期限
        if (LoginStatusMgr.getInstance().isPayUser()) {
            String activeTimeStr = CacheInfoTool.pickActiveTime();
            activeTimeStr = TimeUtil.formatDate(activeTimeStr);
            tvUseableTime.setText("服务时间至：" + activeTimeStr);
            if (activeTimeStr != null && activeTimeStr.startsWith("9999")) {
                tvUseableTime.setText("服务时间至：永久");
            }
        } else {
            tvUseableTime.setText("服务时间至：------");
        }

        //私有云服务使用说明
        topItems = new ArrayList<>();
        ImgSubItem item1 = new ImgSubItem(R.drawable.arrow, true);
        item1.setSettingItemType(1);
        item1.setTitle("私有云服务使用说明");
        topItems.add(item1);

        topAdapter = new SettingListAdapter(this, topItems);
        lvTopItems.setAdapter(topAdapter);

        //安全中心
        centItems = new ArrayList<>();
        ImgSubItem item2 = new ImgSubItem(R.drawable.arrow, true);
        item2.setSettingItemType(1);
        item2.setTitle("重置登录密码");
        centItems.add(item2);

        // Type 3 rows show a subtitle, here the formatted bound phone number.
        WithArrTxtSubItem item3 = new WithArrTxtSubItem();
        item3.setSettingItemType(3);
        item3.setTitle("修改绑定手机");
        item3.setSub(StringUtil.formatPhoneNum(CacheInfoTool.pickUserPhoneNum()));
        centItems.add(item3);

        if (Common.isShowLogoffAccItem) {
            ImgSubItem item4 = new ImgSubItem(R.drawable.arrow, true);
            item4.setSettingItemType(1);
            item4.setTitle("安全中心");
            centItems.add(item4);
        }


        ImgSubItem item5 = new ImgSubItem(R.drawable.arrow, true);
        item5.setSettingItemType(1);
        item5.setTitle("编辑用户名");
        centItems.add(item5);

        centAdapter = new SettingListAdapter(this, centItems);
        lvCentItems.setAdapter(centAdapter);


        // The list heights are reset after both adapters are set, so the helper measures the final
        // rows.
        ListViewHeightResetUtil.setListViewHeightBasedOnChildren(lvTopItems);
        ListViewHeightResetUtil.setListViewHeightBasedOnChildren(lvCentItems);


        //是否为过期用户
        if (!LoginStatusMgr.getInstance().isInActiveTime()) {
            tvBuy.setText("续费");
            tvUseableTime.setTextColor(getResources().getColor(R.color.txt_red));
            String timeStr1 = tvUseableTime.getText().toString();
            tvUseableTime.setText(timeStr1 + "（已过期）");
        } else {
            Intent intent = getIntent();
            if (intent.hasExtra("is_expend_capacity")) {
                boolean isExpendCapacity = intent.getBooleanExtra("is_expend_capacity", false);
                if (isExpendCapacity) {
                    tvBuy.setText("扩容");
                }
            }
        }

        //使用容量
        capacityHandler.sendEmptyMessageDelayed(0, 200);

        //头像
        String avatarUrl = CustomApp.getInstance().getAvatarUrl();
        // With no avatar URL, the default drawable set by refreshUserInfo stays in place.
        if(avatarUrl != null){
            loadAvatar(avatarUrl);
        }
    }

    /**
     * Shows the cached user name, or the formatted phone number when the name is null or empty.
     * Both branches reset the avatar image to the default drawable.
     */
    private String refreshUserInfo() {
        String userName = CacheInfoTool.pickUserName();
        if (userName != null && userName.length() > 0) {
            ivAvatar.setImageResource(R.drawable.def_avatar);
            tvUserAcc.setText(userName);
        } else {
            ivAvatar.setImageResource(R.drawable.def_avatar);
            String userPhoneNum = CacheInfoTool.pickUserPhoneNum();
            String newPhoneNum = StringUtil.formatPhoneNum(userPhoneNum);
            tvUserAcc.setText(newPhoneNum);
        }
        return userName;
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so it handles
     * messages on the main looper and can touch views directly.
     */
    private Handler capacityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            long picUsedSize = CustomApp.getInstance().getPicUsedCapacity();
            long videoUsedSize = CustomApp.getInstance().getVideoUsedCapacity();
            long docUsedSize = CustomApp.getInstance().getDocUsedCapacity();
            long audioUsedSize = CustomApp.getInstance().getAudioUsedCapacity();
            // Used space is the sum of the four media categories in bytes. The total is cut down
            // to whole GB: a limit of 5368709120 bytes shows "5GB", and 1610612736 bytes (1.5 GB)
            // shows "1GB".
            long usedSize = picUsedSize + videoUsedSize + docUsedSize + audioUsedSize;
            long totalSize = CustomApp.getInstance().getCloudDiskLimitCapacity();

            int totalGiga = (int) (totalSize / (1024 * 1024 * 1024));
            tvTotalCapacity.setText(totalGiga + "GB");

            if (isMaintenance) {
                tvUsedCapacity.setText("---");
            } else {
                String usedSizeStr = FileSizeUtil.formetFileSize(usedSize);
                tvUsedCapacity.setText(usedSizeStr);
                // Percent used, for example 536870912 of 5368709120 bytes gives 10.0, which
                // setPbProgress turns into 100 steps out of 1000.
                double d = (double) usedSize / (double) totalSize * 100;
                setPbProgress(d);
            }
        }
    };

    private void showMaintenanceTipDlg() {
        String maintenanceTip = CacheInfoTool.pickMaintenanceTip();
        // Falls back to the bundled resource text when the cached tip is null or empty.
        if (maintenanceTip == null || maintenanceTip.length() <= 0) {
            maintenanceTip = getResources().getString(R.string.file_server_is_maintenance);
        }

        CommonDialog dlg = new CommonDialog(activity, R.style.dialog, maintenanceTip, new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
        dlg.setTitle("提示").setPositiveButton("知道了").show();

    }

    private void setPbProgress(final double num) {
        pbCount = 0;
        // A max of 1000 lets a percentage times 10 show tenths of a percent.
        pbCapacity.setMax(1000);
        new Thread(new Runnable() {  //创建一个线程
            public void run() {  //复写run方法
                // Steps from 0 up to num*10 inclusive, about 2 ms per step. At 10.0% that is 101
                // updates (0 to 100) over roughly 200 ms.
                while (pbCount <= num * 10) {  //while循环,当进度未达到目标值时执行
                    try {  //try catch语句块
                        Thread.sleep(2);  //让线程睡两毫秒
                    } catch (InterruptedException e) {  //捕捉异常
                        e.printStackTrace();  //打印异常
                    }
                    notifyPb(pbCount);
                    pbCount++;  //自动增1
                }
            }
        }).start();
    }

    private void notifyPb(final int progress) {
        // Each step is posted to the UI thread, since the loop runs on a worker thread and views
        // must be changed on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pbCapacity.setProgress(progress);
            }
        });
    }

    /**
     * 物理(实体)按键：返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back goes through back() so pending capacity messages are cleared. The method returns
        // true for every key, so no key reaches the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                break;
            default:
                break;
        }

        return true;
    }

    private void back() {
        // Drops any delayed capacity message so the handler does not update views after finish.
        capacityHandler.removeCallbacksAndMessages(null);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_CODE_BUY_PKG) {
            // After a purchase the expiry is re-read, the red expired color is reset to white, the
            // label goes back to "购买服务", and capacity is redrawn because the limit may have
            // changed.
            if (resultCode == Activity.RESULT_OK) {
                String activeTimeStr = CacheInfoTool.pickActiveTime();
                activeTimeStr = TimeUtil.formatDate(activeTimeStr);
                tvUseableTime.setText("服务时间至：" + activeTimeStr);
                if (activeTimeStr != null && activeTimeStr.startsWith("9999")) {
                    tvUseableTime.setText("服务时间至：永久");
                }
                tvUseableTime.setTextColor(getResources().getColor(R.color.white));
                tvBuy.setText("购买服务");

                //使用容量
                capacityHandler.sendEmptyMessageDelayed(0, 200);
            }
        } else if (requestCode == REQ_CODE_CHANGE_NUMBER) {
            // A new phone row replaces index 1 to show the new number. refreshUserInfo then
            // updates the header, which shows the phone number when there is no user name.
            if (resultCode == Activity.RESULT_OK) {
                WithArrTxtSubItem item3 = new WithArrTxtSubItem();
                item3.setSettingItemType(3);
                item3.setTitle("修改绑定手机");
                String phoneNum = CacheInfoTool.pickUserPhoneNum();
                item3.setSub(StringUtil.formatPhoneNum(phoneNum));
                centItems.remove(1);
                centItems.add(1, item3);
                centAdapter.notifyDataSetChanged();

                refreshUserInfo();
            }
        } else if (requestCode == REQ_CODE_RESET_PWD) {
            // A password reset counts as logging out: the logout status is saved, RESULT_OK tells
            // the caller, and this screen closes.
            if (resultCode == Activity.RESULT_OK) {
                LoginStatusMgr.getInstance().saveLogoutStatus(true);
                setResult(Activity.RESULT_OK);
                Toaster.show(activity, "账号已退出");
                finish();
            }
        } else if (requestCode == REQ_CODE_CAPACITY_DETAIL) {
            if (resultCode == Activity.RESULT_OK) {
                capacityHandler.sendEmptyMessageDelayed(0, 200);
            }
        } else if (requestCode == REQ_CODE_IMPROVE_INFO) {
            if (resultCode == Activity.RESULT_OK) {
                refreshUserInfo();
            }
        } else if (requestCode == REQ_CODE_SAFE_CENTER) {

        } else if (requestCode == REQ_CODE_TAKE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                // Crops from imageUri, where openCamera told the camera to write.
                cropPhoto(imageUri);
            }
        } else if (requestCode == REQ_CODE_CHOOSE_IMG) {
            if (resultCode == Activity.RESULT_OK) {
                // The album returns the picked image's Uri in the result intent.
                cropPhoto(data.getData());
            }
        } else if (requestCode == REQ_CODE_CROP_IMG) {
            if (resultCode == Activity.RESULT_OK) {
                // The crop screen wrote its output to cropImageFile, which uploadAvatar sends.
                uploadAvatar();
            }
        } else if (requestCode == REQ_CODE_SET_PERMISSION) {
            // On return from the system settings screen, the camera opens only if the permission
            // is now held.
            if (PermissionUtil.hasCameraPermission(this)) {
                openCamera();
            }
        }

    }

    /**
     * Set by cropPhoto. uploadAvatar reads cropImageFile and deletes it once the upload finishes.
     */
    private Uri cropImageUri;
    private File cropImageFile;

    /**
     * Recreates avatar.jpg in the same temp folder and starts the crop screen on the source Uri,
     * asking for a 1:1, 400×400 JPEG written to cropImageUri. With return-data false, no bitmap
     * comes back in the result intent. The read grant lets the cropping app open a FileProvider
     * source Uri from the camera path.
     */
    private void cropPhoto(Uri imageUri) {
        //创建文件用于存放剪切后的文件 /sdcard/dj/tmp/cache/avatar.jpg
        String cachePath = fileHelper.getSdCardRoot() + "/dj/tmp/cache/";
        fileHelper.createFolder(cachePath);
        cropImageFile = new File(cachePath, "avatar.jpg");

        try {
            if (cropImageFile.exists()) {
                cropImageFile.delete();
            }
            cropImageFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        cropImageUri = Uri.fromFile(cropImageFile);

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");

        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //设置要裁剪的宽高
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection

        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQ_CODE_CROP_IMG);
    }

    @Override
    protected void onBackPreviousGesture() {
        // The base class's swipe-back gesture takes the same exit path as the back button and the
        // back key.
        back();
    }

    /**
     * Returns early unless the crop output exists and is a regular file. Otherwise it posts a
     * multipart form with userId, an MD5 token of the user's secure key and the image.
     */
    private void uploadAvatar() {
        if (!cropImageFile.exists()) {
            return;
        }

        if (!cropImageFile.isFile()) {
            return;
        }

        final ProgressDlg dlg = ProgressDlg.getInstance();
        dlg.show(this, "正在上传头像...", true);

        String url = NetInterface.UPLOAD_AVATAR;
        RequestParams params = new RequestParams();
        params.add("userId", CacheInfoTool.pickUserId());
        try {
            params.add("token", MD5Tool.getMD5(CacheInfoTool.pickUserSecureKey()));
            // put throws FileNotFoundException if the file cannot be opened, in which case no
            // request is sent.
            params.put("srcFile", cropImageFile);

            AsyncHttpClient client = new AsyncHttpClient();
            client.post(activity, url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (responseBody != null) {
                        try {
                            // The body is decoded as UTF-8 before parsing; a null body is ignored.
                            String data = new String(responseBody, "UTF-8");
                            dealUploadSucc(data);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish runs after both success and failure, so the temp crop file is
                    // always deleted and the progress dialog always dismissed.
                    cropImageFile.delete();
                    dlg.dismiss();
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void dealUploadSucc(String data) {
        if (data == null) {
            return;
        }

        // A null URL in the response leaves the stored URL and the shown avatar unchanged.
        String avatarUrl = ResponseParser.parseUploadAvatarRespon(data).getAvatarUrl();
        if(avatarUrl == null){
            return;
        }

        // The new URL is stored app-wide first, so the choice dialog offers the restore option,
        // then the image is loaded and other subscribers are told through RefreshAvatar.
        CustomApp.getInstance().setAvatarUrl(avatarUrl);
        loadAvatar(avatarUrl);

        EventBus.getDefault().post(new RefreshAvatar());
    }

    private void loadAvatar(String url){
        // The same userId and MD5 token used for the upload are sent as request headers on the
        // image load.
        String token = MD5Tool.getMD5(CacheInfoTool.pickUserSecureKey());
        String userId = CacheInfoTool.pickUserId();
        LazyHeaders headers = new LazyHeaders.Builder()
                .addHeader("userId", userId)
                .addHeader("token", token)
                .build();

        GlideUtils.loadAvatar(activity, ivAvatar, url, headers);
    }
}
