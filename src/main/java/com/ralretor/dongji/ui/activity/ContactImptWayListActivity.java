/*
 * Lists four ways to import contacts and opens the matching screen for the tapped row: a local
 * file, cloud contacts, local backup records or a QR code scan. The QR path first makes sure the
 * camera permission is held. It asks through EasyPermissions, sends the user to app settings if
 * refused, and checks the scanned text before passing it on as contact JSON. Every import screen
 * is started with the same request code, and any of them returning RESULT_OK sets a flag that
 * back() turns into RESULT_OK for this screen's caller.
 */
package com.ralretor.dongji.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.ImptWay;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.activity.cloud.contact.CloudContactActivity;
import com.ralretor.dongji.ui.activity.qr.QrContactDetailActivity;
import com.ralretor.dongji.ui.adapter.ImptWayListAdapter;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.PermissionUtil;
import com.ralretor.libzxing.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

// 联系人导入方式列表
public class ContactImptWayListActivity extends BaseGestureActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Kept so the anonymous listeners can use this activity as a Context without qualifying this.
     */
    private ContactImptWayListActivity activity;
    private ImptWayListAdapter adapter;
    private ImageButton ibBack;
    private ListView lvWays;
    /**
     * Filled once in initData with four rows in a fixed order that the item click switch depends
     * on.
     */
    private ArrayList<ImptWay> imptWays;

    /**
     * Request code for CaptureActivity; onActivityResult reads its "result" string extra.
     */
    private final int REQ_CODE_QR = 10001;
    /**
     * Used by the settings dialog shown after a denial, so that coming back from settings checks
     * the camera permission again.
     */
    private final int REQ_CODE_SET_PERMISSION = 10003;
    /**
     * Shared by the three list-row import screens and the QR detail screen; only a RESULT_OK under
     * this code changes state.
     */
    private final int REQ_CODE_IMPT_CONTACT = 10004;

    /**
     * Reset in initData and set only in onActivityResult; back() reads it to choose the result
     * code.
     */
    private boolean isImptContactSuc = false; // 是否导入联系人成功


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impt_contact_way);
        activity = this;

        // initView must run first because initData puts the adapter on lvWays, which findView
        // assigns.
        initView();
        initData();
    }


    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();
        findView();
        setListener();

        // Ripple selectors need API 21 or later, so older systems keep the default list selector.
        if (CustomApp.getInstance().getSysVerCode() >= 21) {
            lvWays.setSelector(R.drawable.ripple_bg);
        }
    }


    // 扫描二维码导入联系人
    private void qrAddContact() {
        // Before Android 6.0 the camera permission is granted at install time, so scanning starts
        // at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 6.0以上，检测拍照机权限
            if (EasyPermissions.hasPermissions(this, PermissionUtil.PERMISSION_CAMERA)) {
                startScanQr();
            } else {
                permissionCheck();
            }
        } else {
            startScanQr();
        }
    }


    private void startScanQr() {
        Intent intent = new Intent(activity, CaptureActivity.class);
        startActivityForResult(intent, REQ_CODE_QR);
    }


    private void permissionCheck() {
        String content = "该功能正常运行需要获取手机视频拍照权限";
        // Request code 10007 is passed to the callbacks, but neither callback checks it.
        EasyPermissions.requestPermissions(this, content, 10007, PermissionUtil.PERMISSION_CAMERA);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what routes the outcome to onPermissionsGranted or
        // onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (perms != null && perms.contains("android.permission.CAMERA")) { // 因为同时只请求这一个权限所以这个状态也即是回调需要的
            startScanQr();
        }
    }


    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Shown on any denial; its request code brings control back to onActivityResult, where the
        // permission is checked again.
        new AppSettingsDialog.Builder(this).setTitle("权限已经被您拒绝")
                .setRationale("如果不打开权限则无法使用该功能,点击确定去打开权限").setRequestCode(REQ_CODE_SET_PERMISSION).build().show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or a null Intent is ignored without any message.
        if (requestCode == REQ_CODE_QR) { // 二维码扫描回调
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String result = data.getStringExtra("result");
                    // Each check below rejects with the same toast. The text must be non-empty,
                    // start with "{" and end with "}", so {"n":1} passes while abc or {abc fails.
                    if (result == null || (result != null && result.length() == 0)) {
                        Toaster.show(activity, "数据异常");
                        return;
                    }

                    if (!(result.startsWith("{"))) {
                        Toaster.show(activity, "数据异常");
                        return;
                    }

                    if (!(result.endsWith("}"))) {
                        Toaster.show(activity, "数据异常");
                        return;
                    }

                    if (result.startsWith("http:") || result.startsWith("https:") || result.startsWith("www.")) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(result);
                        intent.setData(content_url);
                        startActivity(intent);
                        return;
                    }

                    // The raw text is passed on unparsed as the "contact_json" extra;
                    // QrContactDetailActivity does the parsing.
                    Intent intent = new Intent(activity, QrContactDetailActivity.class);
                    intent.putExtra("contact_json", result);
                    startActivityForResult(intent, REQ_CODE_IMPT_CONTACT);
                }
            }
        } else if (requestCode == REQ_CODE_SET_PERMISSION) {
            // Scanning starts only if the user actually granted the camera permission in settings;
            // otherwise nothing happens.
            if (PermissionUtil.hasCameraPermission(this)) {
                startScanQr();
            }
        } else if (requestCode == REQ_CODE_IMPT_CONTACT) { // 导入联系人操作完毕回调
            // Once set, the flag stays true even if a later import is cancelled.
            if (resultCode == RESULT_OK) {
                this.isImptContactSuc = true;
            }
        }
    }


    private void findView() {
        ibBack = findViewById(R.id.ib_back);
        lvWays = findViewById(R.id.lv_ways);
    }


    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        lvWays.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the add order in initData: 0 file, 1 cloud, 2 backup records, 3
                // QR. Reordering one without the other would open the wrong screen.
                switch (position) { // 导入方式
                    case 0: // 本地文件导入联系人
                        Intent intent0 = new Intent(activity, ImptContactActivity.class);
                        startActivityForResult(intent0, REQ_CODE_IMPT_CONTACT);
                        break;
                    case 1: // 云导入联系人
                        Intent intent2 = new Intent(activity, CloudContactActivity.class);
                        startActivityForResult(intent2, REQ_CODE_IMPT_CONTACT);
                        break;
                    case 2: // 本地备份记录
                        Intent intent1 = new Intent(activity, ContactRecsListActivity.class);
                        startActivityForResult(intent1, REQ_CODE_IMPT_CONTACT);
                        break;
                    case 3: // 扫描二维码导入联系人
                        qrAddContact();
                        break;
                }
            }
        });
    }


    private void initData() {
        this.isImptContactSuc = false;

        imptWays = new ArrayList<>();
        ImptWay imptWay = new ImptWay();
        imptWay.setIcId(R.drawable.ic_file);
        imptWay.setTitleId(R.string.local_file);
        imptWays.add(imptWay);

        imptWay = new ImptWay();
        imptWay.setIcId(R.drawable.cloud_download);
        imptWay.setTitleId(R.string.cloud_contact);
        imptWays.add(imptWay);

        imptWay = new ImptWay();
        imptWay.setIcId(R.drawable.ic_history);
        imptWay.setTitleId(R.string.local_bk_rec);
        imptWays.add(imptWay);

        imptWay = new ImptWay();
        imptWay.setIcId(R.drawable.ic_qr);
        imptWay.setTitleId(R.string.scan_qr_add_contact);
        imptWays.add(imptWay);

        adapter = new ImptWayListAdapter(activity, imptWays);
        lvWays.setAdapter(adapter);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) { // 禁用menu键
        // Only repeats of the menu key, as produced by holding it, are swallowed; a single press
        // still reaches super.
        if (event.getRepeatCount() > 0) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) { // 如果重复按键，且按下的键为Menu键  
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键
            back();
        }
        // Every key-down is reported as handled, so keys other than back get no default handling
        // here.
        return true;
    }


    @Override
    protected void onBackPreviousGesture() { // 重写右滑手势回调
        back();
    }


    /**
     * Shared by the back button, the hardware back key and the swipe gesture, so all three report
     * the same result.
     */
    private void back() {
        if (isImptContactSuc) { // 导入过联系人则返回成功结果
            setResult(RESULT_OK);
        }
        finish();
    }
}
