/*
 * Shows the device's contacts, read either from the phone address book or from the SIM card, as a
 * sorted list with a letter side bar. The user can export all of them or a picked subset to Excel,
 * vCard, text or CSV files on the SD card, or hand them to the cloud upload screen. ContactPicker
 * reads the contact names on background threads, and two main-thread Handlers rebuild persons, the
 * adapter and selCount from the result. The isFromPhone flag and the text of tvDataSrc together
 * record which source is on screen. In normal mode every Person is selected with no checkbox;
 * batch mode (rlSel visible) shows checkboxes and exports only the ticked rows. File exports share
 * the dir, fileName and maxValue fields, which a start method and showExptDlg set before the
 * worker thread runs; row callbacks and pbHandler compare positions with maxValue to close the
 * file and the progress dialog.
 */
package com.ralretor.dongji.ui.activity.local.contact;

import a_vcard.android.syncml.pim.vcard.ContactStruct;
import a_vcard.android.syncml.pim.vcard.VCardComposer;
import a_vcard.android.syncml.pim.vcard.VCardException;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.csvreader.CsvWriter;
import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.ArrayParseTool;
import com.ralretor.dongji.model.ContactPicker;
import com.ralretor.dongji.model.bean.po.SimpleContact;
import com.ralretor.dongji.model.bean.to.respon.bkData.QueryContactDataResp;
import com.ralretor.dongji.model.bean.vo.ExportOpera;
import com.ralretor.dongji.model.bean.vo.Person;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.db.ExptRecService;
import com.ralretor.dongji.model.db.po.ExptRec;
import com.ralretor.dongji.model.module.LoginStatusMgr;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.RequestParamBuilder;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.ContactDetailActivity;
import com.ralretor.dongji.ui.activity.ContactImptWayListActivity;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.activity.cloud.contact.ExptToCloudContactActivity;
import com.ralretor.dongji.ui.view.ContactSrcPop;
import com.ralretor.dongji.ui.view.ExptItemDlg;
import com.ralretor.dongji.ui.view.OperaProgDlg;
import com.ralretor.dongji.ui.view.PayTipDlg;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.snackbar.CustomSnackbar;
import com.ralretor.dongji.ui.view.sortlistview.CharacterParser;
import com.ralretor.dongji.ui.view.sortlistview.LocalContactSortAdapter;
import com.ralretor.dongji.ui.view.sortlistview.PinyinComparator;
import com.ralretor.dongji.ui.view.sortlistview.SideBar;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.DeviceUtil;
import com.ralretor.dongji.utils.FileHelper;
import com.ralretor.dongji.utils.PermissionUtil;
import com.ralretor.dongji.utils.TimeUtil;
import com.ralretor.dongji.net.address.NetInterface;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class LocalContactActivity extends BaseGestureActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Holds this activity so anonymous listeners and background runnables can pass it as a Context
     * without writing LocalContactActivity.this.
     */
    private Activity activity;
    // 排序ListView
    private ListView lvContact;
    // 导出
    private Button btnExport;
    // 批量
    private Button btnBatch;

    /**
     * Image shown in place of the list when the SIM source is chosen but DeviceUtil reports no SIM
     * card.
     */
    private ImageView ivNoneSim;
    // 联系人实体
    private ArrayList<Person> persons;
    /**
     * Orders persons by their sort letters after each load. It is created in initData, so it is
     * null until contact permission is held and initData has run.
     */
    private PinyinComparator pinyinComparator;
    /**
     * Turns a contact name into its spelling. Only the first character of the result is used, to
     * pick the side-bar letter.
     */
    private CharacterParser characterParser;
    // SIM卡联系人
    private ArrayList<SimpleContact> simContactNames;
    // 手机联系人
    private ArrayList<SimpleContact> phoneContactNames;
    //字母提示框
    private TextView dialog;
    //字母侧滑
    private SideBar sideBar;
    /**
     * Shown together with tvLoad only while SIM contacts are being read; the load handlers hide
     * both again.
     */
    private ProgressBar pbLoad;
    private TextView tvLoad;
    // 顶部提示框
    private LinearLayout llTip;
    // 快速选择View
    private RelativeLayout rlSel;
    /**
     * Popup with two choices: its first listener switches to the phone address book and its second
     * to the SIM card.
     */
    private ContactSrcPop dataSrcPop;
    // 关闭批量选择按钮
    private ImageButton ibSelClose;
    // 全选按钮
    private Button btnSel;
    // 排序适配
    private LocalContactSortAdapter adapter;
    //选中人数标题
    private TextView tvSelTitle;
    /**
     * Serves as the source switch and also as state: the popup listeners compare its text, either
     * "手机通讯录" or "SIM卡联系人", with the chosen target before switching.
     */
    private TextView tvDataSrc;
    //选中联系人个数
    private int selCount = 0;
    //标识是否从手机通讯录读取
    private boolean isFromPhone = true;
    //标识是否正在加载sim卡联系人
    private boolean isLoadingSimContacts = false;
    //标识是否已经显示过数据源切换
    private boolean isAddListNavigation = false;

    /**
     * Request code for the cloud upload screen; onActivityResult shows a snackbar when it returns
     * RESULT_OK.
     */
    private final int REQ_CODE_UPLOAD_SUC = 10002;
    // 从权限设置页面返回
    private final int REQ_CODE_SET_PERMISSION = 10003;
    /**
     * Used both for the contact permission request and for starting the import screen. The two
     * results come back through different callbacks (onRequestPermissionsResult and
     * onActivityResult), so they do not collide.
     */
    private final int REQ_CODE_IMPT_CONTACT = 10004;
    //--------------------------导出---------------------
    private String dir;
    /**
     * Name of the file being exported, built from the contact string resource, the current time
     * and an extension. The worker thread, the progress dialog and pbHandler's final toast all
     * read it later.
     */
    private String fileName;
    //文件处理工具
    private FileHelper fileUtil;
    //进度条对话框
    private OperaProgDlg dlg;
    //进度条最大值
    private int maxValue;
    private ImageButton ibBack;
    // 空页面
    private ImageView ivEmpt;
    private TextView tvEmpt;
    //导入
    private Button btnImpt;
    /**
     * Closes the top tip bar and stores that the tip should not be shown again.
     */
    private ImageButton ibIknow;

    /**
     * initView runs first in every case, so the hidden side bar, hidden batch bar and disabled
     * batch button are in place before any data arrives. From Android 6.0 (API 23) contacts can
     * only be read after a runtime grant, so loading may wait for the permission callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_contact);
        activity = this;
        initView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If the contact permission group is already granted, loading starts at once;
            // otherwise it is requested and initData runs from onPermissionsGranted.
            if (EasyPermissions.hasPermissions(this, PermissionUtil.PERMISSION_CONTACT)) {
                initData();
            } else {
                permissionCheck();
            }
        } else {
            initData();
        }

    }

    //校验权限
    private void permissionCheck() {
        // EasyPermissions shows the rationale text and asks for the permission. The answer comes
        // back through onRequestPermissionsResult, which forwards it to onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.requestPermissions(
                this,
                "该功能正常运行需要获取手机通讯录读写权限",
                REQ_CODE_IMPT_CONTACT,
                PermissionUtil.PERMISSION_CONTACT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the raw result to EasyPermissions so that it calls this class's
        // PermissionCallbacks methods.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions,
                grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Loading starts only if READ_CONTACTS is among the granted permissions reported here. A
        // grant of other permissions alone does not start it.
        if (perms != null && perms.contains(Manifest.permission.READ_CONTACTS)) {
            initData();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // On denial the user is offered the app settings screen. Returning from it lands in
        // onActivityResult with REQ_CODE_SET_PERMISSION, where the activity either loads the list
        // or finishes.
        new AppSettingsDialog.Builder(this)
                .setTitle("权限已经被您拒绝")
                .setRationale("如果不打开权限则无法使用该功能,点击确定去打开权限")
                .setRequestCode(REQ_CODE_SET_PERMISSION)
                .build()
                .show();
    }

    // 绑定控件
    private void findView() {
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        tvDataSrc = (TextView) findViewById(R.id.tv_src);
        btnExport = (Button) findViewById(R.id.btn_export_contact);
        lvContact = (ListView) findViewById(R.id.lv_contact_bak);
        ivNoneSim = (ImageView) findViewById(R.id.iv_none_sim);
        pbLoad = (ProgressBar) findViewById(R.id.pb_load);
        tvLoad = (TextView) findViewById(R.id.tv_load);
        llTip = (LinearLayout) findViewById(R.id.ll_tip);
        ibIknow = (ImageButton) findViewById(R.id.ib_i_know);
        //字母导航
        sideBar = (SideBar) findViewById(R.id.sidebar);
        dialog = (TextView) findViewById(R.id.dialog);
        //快速选择联系人
        rlSel = (RelativeLayout) findViewById(R.id.rl_sel);
        ibSelClose = (ImageButton) findViewById(R.id.ib_close);
        //已选联系人数
        tvSelTitle = (TextView) findViewById(R.id.tv_sel_title);
        //全选
        btnSel = (Button) findViewById(R.id.btn_sel);
        //空页面
        ivEmpt = (ImageView) findViewById(R.id.iv_empty);
        tvEmpt = (TextView) findViewById(R.id.tv_empty);
        //批量
        btnBatch = (Button) findViewById(R.id.btn_batch);
        //导入
        btnImpt = (Button) findViewById(R.id.btn_impt);
    }

    // 显示空页面
    private void showEmpt() {
        ivEmpt.setVisibility(View.VISIBLE);
        tvEmpt.setVisibility(View.VISIBLE);
    }

    // 隐藏空页面
    private void hideEmpt() {
        ivEmpt.setVisibility(View.GONE);
        tvEmpt.setVisibility(View.GONE);
    }

    private void initActionBar() {
        // The source switch stays invisible until the first phone load completes;
        // loadPhoneContactsHandler then makes it visible.
        tvDataSrc.setVisibility(View.INVISIBLE);
    }

    // 设置监听
    private void setListener() {
        // 数据源
        tvDataSrc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the source popup anchored to the label itself.
                dataSrcPop.showSpPop(tvDataSrc);
            }
        });
        // 返回
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        // Export first checks that the current source has contacts, then builds the list of people
        // to export.
        btnExport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 是否存在手机联系人
                if (isFromPhone) {
                    // A null list means the phone read has not produced a result yet, and an empty
                    // list means there is nothing to export. Both cases get the same toast.
                    if (phoneContactNames == null) {
                        Toaster.show(LocalContactActivity.this, R.string.phone_contact_not_exist);
                        return;
                    } else {
                        if (phoneContactNames.size() == 0) {
                            Toaster.show(LocalContactActivity.this, R.string.phone_contact_not_exist);
                            return;
                        }
                    }
                } else {
                    // While the SIM read thread is still running, simContactNames may be null or
                    // stale, so the click is refused with a loading toast.
                    if (isLoadingSimContacts) {
                        Toaster.show(LocalContactActivity.this, "正在加载...");
                        return;
                    }
                    // 是否存在SIM卡联系人
                    if (simContactNames == null) {
                        Toaster.show(LocalContactActivity.this, R.string.sim_contact_not_exist);
                        return;
                    } else {
                        if (simContactNames.size() == 0) {
                            Toaster.show(LocalContactActivity.this, R.string.sim_contact_not_exist);
                            return;
                        }
                    }
                }
                // This local list shadows the field. In batch mode it takes only persons whose
                // checkbox is shown and ticked; otherwise every loaded person is exported, which
                // matches the all-selected state of normal mode.
                ArrayList<Person> persons = new ArrayList<>();
                if (rlSel.getVisibility() == View.VISIBLE) {
                    for (Person p : LocalContactActivity.this.persons) {
                        if (p.isShowChk() && p.isSelect()) {
                            persons.add(p);
                        }
                    }
                } else {
                    persons.addAll(LocalContactActivity.this.persons);
                }
                // Reached, for example, in batch mode with no row ticked; no dialog is opened
                // then.
                if (persons.size() == 0) {
                    Toaster.show(LocalContactActivity.this, R.string.none_contact_selected);
                    return;
                }
                exportContact(persons);
            }
        });
        // Enters batch mode with every checkbox shown and none ticked, and resets selCount to 0.
        // The select-all button text is set to "取消", so its first press clears the ticks that are
        // already clear and flips the text to "全选".
        btnBatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Person p : persons) {
                    p.setSelect(false);
                    p.setShowChk(true);
                }
                selCount = 0;
                adapter.notifyDataSetChanged();
                btnSel.setText("取消");
                showBatchView();
            }
        });
        // 全选
        btnSel.setOnClickListener(new View.OnClickListener() {
            // Runs only once a load has created persons and the adapter. The button text is the
            // toggle state: "全选" ticks everyone and sets selCount to the list size, and "取消"
            // clears every tick and sets selCount to 0. Any other text changes nothing but still
            // refreshes the list and the title.
            @Override
            public void onClick(View v) {
                // 存在联系人
                if (persons != null && adapter != null) {
                    // 是否全选
                    if (btnSel.getText().toString().equals("全选")) {
                        for (Person p : persons) {
                            p.setSelect(true);
                        }
                        selCount = persons.size();
                        btnSel.setText("取消");
                    } else if (btnSel.getText().toString().equals("取消")) {
                        for (Person p : persons) {
                            p.setSelect(false);
                        }
                        selCount = 0;
                        btnSel.setText("全选");
                    }
                    adapter.notifyDataSetChanged();
                    setSelCount();
                }
            }
        });
        // 点击联系人
        lvContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // In batch mode a tap toggles that row. Otherwise it opens the detail screen with
                // the contact id and a source code: 0 for the phone list, 1 for SIM.
                if (rlSel.getVisibility() == View.VISIBLE) {
                    onIvChkClick(position);
                } else {
                    Intent intent = new Intent(LocalContactActivity.this, ContactDetailActivity.class);
                    intent.putExtra("contact_id", persons.get(position).getId());
                    if (isFromPhone) {
                        intent.putExtra("contact_data_src", 0);
                    } else {
                        intent.putExtra("contact_data_src", 1);
                    }
                    startActivity(intent);
                }
            }
        });
        // 长按联系人
        lvContact.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // A long press also dismisses the export tip for good, the same way its close
                // button does.
                CacheInfoTool.saveIsShowExptContactTip(false);
                llTip.setVisibility(View.GONE);
                // A long press toggles batch mode. Leaving it reselects everyone. Entering it
                // shows all checkboxes with only the pressed row ticked, so selCount becomes 1 and
                // the button offers "全选".
                if (rlSel.getVisibility() == View.VISIBLE) {
                    hideBatchView();
                } else {
                    for (Person p : persons) {
                        p.setSelect(false);
                        p.setShowChk(true);
                    }
                    persons.get(position).setSelect(true);
                    selCount = 1;
                    adapter.notifyDataSetChanged();
                    btnSel.setText("全选");
                    showBatchView();
                }
                return true;
            }
        });
        // 关闭顶部提示框
        ibIknow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CacheInfoTool.saveIsShowExptContactTip(false);
                llTip.setVisibility(View.GONE);
            }
        });
        //快速滑动索引导航条
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Looks up the first character of the touched letter in the adapter. A result of
                // -1 is skipped and the list stays where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    lvContact.setSelection(position);
                }
            }
        });
        // 快速选择联系人关闭
        ibSelClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                hideBatchView();
            }
        });
        btnImpt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Import runs in its own screen; a RESULT_OK return reloads the phone list through
                // refreshContacts.
                Intent intent = new Intent(activity, ContactImptWayListActivity.class);
                startActivityForResult(intent, REQ_CODE_IMPT_CONTACT);
            }
        });

    }

    //复选框单击
    private void onIvChkClick(int position) {
        // Toggles one row and keeps selCount in step with the ticks. For example, with 5 contacts
        // and 4 ticked, ticking the fifth makes selCount 5, equal to the list size, so the button
        // shows "取消". Unticking any row then shows "全选" again.
        if (persons.get(position).isSelect()) {
            persons.get(position).setSelect(false);
            selCount--;
        } else {
            persons.get(position).setSelect(true);
            selCount++;
        }
        adapter.notifyDataSetChanged();

        if (selCount == persons.size()) {
            btnSel.setText("取消");
        } else {
            btnSel.setText("全选");
        }
        setSelCount();
    }

    private void setSelCount() {
        // The title counts the current ticks, for example "选中 3 人" when selCount is 3. Callers
        // must update selCount before calling this.
        tvSelTitle.setText("选中 " + selCount + " 人");
    }

    // 初始化数据
    private void initData() {

        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        // initData is the single start of loading, reached from onCreate, onPermissionsGranted or
        // the return from settings. It creates the parser, comparator and file helper that the
        // load handlers and exports rely on.
        pinyinComparator = new PinyinComparator();
        //文件处理
        fileUtil = new FileHelper();

        // Export stays disabled until a load handler has built the list and enables it again.
        btnExport.setEnabled(false);
        initPhoneContactNames();
    }

    // 快速选择联系人
    private void showBatchView() {

        rlSel.setVisibility(View.VISIBLE);
        setSelCount();

        // The source switch is hidden in batch mode, so the source cannot change while checkboxes
        // are shown; hideBatchView restores it.
        tvDataSrc.setVisibility(View.GONE);
    }

    private void hideBatchView() {
        // Leaving batch mode restores the normal-mode rule: every person selected and no
        // checkboxes shown. A later export or upload therefore covers the whole list.
        for (Person p : persons) {
            p.setSelect(true);
            p.setShowChk(false);
        }
        adapter.notifyDataSetChanged();

        rlSel.setVisibility(View.GONE);
        tvDataSrc.setVisibility(View.VISIBLE);
    }

    // 读取手机联系人
    private void initPhoneContactNames() {
        // Clears any batch state left on the previous list before the new load.
        resetOperaBtn();
        // Phone contacts are read once and cached in phoneContactNames. A null or empty cache
        // starts a background read; otherwise the cached list goes straight to the handler.
        // refreshContacts is the path that forces a fresh read.
        if (phoneContactNames == null || phoneContactNames.size() <= 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ContactPicker instance = ContactPicker.getInstance(activity);
                    // The read runs off the main thread. The result is stored in the field and
                    // then consumed on the main thread by loadPhoneContactsHandler.
                    phoneContactNames = instance.pickPhoneContactNames();
                    loadPhoneContactsHandler.sendEmptyMessage(WHAT_LOAD_PHONE_CONTACTS);
                }

            }).start();
        } else {
            loadPhoneContactsHandler.sendEmptyMessage(WHAT_LOAD_PHONE_CONTACTS);
        }
    }

    /**
     * Message code for loadSimContactsHandler. The callback never looks at msg.what, so any
     * message rebuilds the SIM list.
     */
    private final int WHAT_LOAD_SIM_CONTACTS = 1000;
    //异步加载通讯录
    private Handler loadSimContactsHandler = new Handler(new Handler.Callback() {
        // The handler is created in a field initializer, so it is bound to the main thread that
        // constructs the activity. This lets the SIM read thread hand over the view updates.
        @Override
        public boolean handleMessage(Message msg) {
            //加载完毕隐藏加载进度
            lvContact.setVisibility(View.VISIBLE);
            // The loading views are hidden and the list, side bar and source state are rebuilt
            // from simContactNames.
            pbLoad.setVisibility(View.GONE);
            tvLoad.setVisibility(View.GONE);
            ivNoneSim.setVisibility(View.GONE);
            sideBar.setVisibility(View.VISIBLE);

            // A fresh list replaces the old one, so any earlier selection is dropped and the
            // adapter is rebuilt over the new list.
            persons = null;
            persons = new ArrayList<>();
            for (SimpleContact s : simContactNames) {
                Person person = new Person(s.getName(), s.getId(),
                        true, false);
                String pinyin = characterParser.getSelling(s.getName());
                // The side-bar letter is the first character of the spelling, uppercased. For a
                // name spelled "alice" it is "A"; a first character outside A to Z, such as a
                // digit, files the contact under "#".
                String sortString = pinyin.substring(0, 1).toUpperCase();
                if (sortString.matches("[A-Z]")) {
                    person.setSortLetters(sortString.toUpperCase());
                } else {
                    person.setSortLetters("#");
                }
                persons.add(person);
            }
            adapter = null;
            // 排序
            Collections.sort(persons, pinyinComparator);

            // Sorting happens before the adapter is created, because list positions and side-bar
            // lookups index this sorted order.
            adapter = new LocalContactSortAdapter(LocalContactActivity.this, persons);

            // Every new person starts selected, so the count equals the list size; for example, 12
            // SIM contacts give selCount 12.
            selCount = persons.size();
            lvContact.setAdapter(adapter);

            btnExport.setEnabled(true);
            btnBatch.setEnabled(true);

            tvDataSrc.setText("SIM卡联系人");
            //显示或隐藏空页面
            if (persons.size() == 0) {
                showEmpt();
                lvContact.setVisibility(View.GONE);
            } else {
                hideEmpt();
                lvContact.setVisibility(View.VISIBLE);
            }
            return false;
        }
    });
    /**
     * Message code for loadPhoneContactsHandler; like the SIM code, it is sent but never checked.
     */
    private final int WHAT_LOAD_PHONE_CONTACTS = 1001;
    //异步加载通讯录
    private Handler loadPhoneContactsHandler = new Handler(new Handler.Callback() {
        // Main-thread end of every phone load, used by initPhoneContactNames and refreshContacts.
        // It rebuilds persons the same way the SIM handler does, and also handles the first-load
        // source switch and the tip bar.
        @Override
        public boolean handleMessage(Message msg) {
            //加载完毕隐藏加载进度
            pbLoad.setVisibility(View.GONE);
            tvLoad.setVisibility(View.GONE);
            sideBar.setVisibility(View.VISIBLE);

            persons = null;
            persons = new ArrayList<>();
            for (SimpleContact s : phoneContactNames) {
                Person person = new Person(s.getName(), s.getId(),
                        true, false);
                String pinyin = characterParser.getSelling(s.getName());
                String sortString = pinyin.substring(0, 1).toUpperCase();
                if (sortString.matches("[A-Z]")) {
                    person.setSortLetters(sortString.toUpperCase());
                } else {
                    person.setSortLetters("#");
                }
                persons.add(person);
            }
            // 排序
            Collections.sort(persons, pinyinComparator);

            // The adapter is rebuilt over the new sorted list; selCount then counts everyone,
            // since every person starts selected.
            adapter = new LocalContactSortAdapter(LocalContactActivity.this, persons);

            selCount = persons.size();
            lvContact.setAdapter(adapter);

            btnExport.setEnabled(true);
            btnBatch.setEnabled(true);

            tvDataSrc.setText("手机通讯录");
            //首次加载时显示数据源切换
            if (!isAddListNavigation) {
                // Runs only on the first completed phone load of this activity: the source switch
                // becomes visible, and the flag stops this block from running again.
                tvDataSrc.setVisibility(View.VISIBLE);
                isAddListNavigation = true;
                // The export tip is considered only when there are phone contacts, and the cached
                // preference decides whether it is shown.
                if (phoneContactNames.size() > 0) {
                    //是否显示本地联系人导出到云端提示
                    if (CacheInfoTool.pickIsShowExptContactTip()) {
                        llTip.setVisibility(View.VISIBLE);
                    } else {
                        llTip.setVisibility(View.GONE);
                    }
                }
            }
            //显示或隐藏空页面
            if (persons.size() == 0) {
                showEmpt();
                lvContact.setVisibility(View.GONE);
            } else {
                hideEmpt();
                lvContact.setVisibility(View.VISIBLE);
            }
            return false;
        }
    });

    //读取SIM卡联系人
    private void initSimContactsNames() {
        // Resets the batch state before reading; the SIM read is driven by the popup's second
        // listener.
        resetOperaBtn();
        // SIM contacts are read once. Later switches to SIM reuse simContactNames and skip the
        // progress view.
        if (simContactNames == null) {
            lvContact.setVisibility(View.GONE);
            pbLoad.setVisibility(View.VISIBLE);
            tvLoad.setVisibility(View.VISIBLE);
            ivNoneSim.setVisibility(View.GONE);
            rlSel.setVisibility(View.GONE);
            // Set before the thread starts so that an export click during the read is refused; the
            // thread clears it when the read is done.
            isLoadingSimContacts = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ContactPicker instance = ContactPicker.getInstance(LocalContactActivity.this);
                    simContactNames = instance.readSimContactNames();
                    // isFromPhone is checked again after the read because the user may have
                    // switched back to the phone list in the meantime. In that case the result is
                    // only cached, and it is shown on the next switch to SIM.
                    if (!isFromPhone) {
                        loadSimContactsHandler.sendEmptyMessage(WHAT_LOAD_SIM_CONTACTS);
                    }
                    isLoadingSimContacts = false;
                }

            }).start();
        } else {
            if (!isFromPhone) {
                loadSimContactsHandler.sendEmptyMessage(WHAT_LOAD_SIM_CONTACTS);
            }
            isLoadingSimContacts = false;
        }
    }

    //重置操作按钮
    private void resetOperaBtn() {
        // Puts the current list back in normal mode: batch bar hidden, every person selected with
        // no checkbox, selCount equal to the list size, and the select-all text reset to "取消".
        rlSel.setVisibility(View.GONE);
        btnSel.setText("取消");
        if (persons != null) {
            for (Person p : persons) {
                p.setSelect(true);
                p.setShowChk(false);
            }
            selCount = persons.size();
        }
        // The adapter is null before the first load, so the refresh is skipped then.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        //初始化沉浸栏
        immersionBar.titleBar(R.id.toolbar).init();

        // Each listener compares the label text with its target before doing anything, so choosing
        // the source already shown only dismisses the popup.
        dataSrcPop = new ContactSrcPop(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataSrcPop.dismiss();
                String curSrc = tvDataSrc.getText().toString();
                //SIM联系人-->手机通讯录
                if (curSrc.equals("SIM卡联系人")) {
                    // The old list is emptied before the phone read; importing is offered only for
                    // the phone source.
                    persons.clear();
                    tvDataSrc.setText("手机通讯录");
                    btnImpt.setVisibility(View.VISIBLE);
                    // isFromPhone is set before initPhoneContactNames, so export checks and detail
                    // intents treat the list as phone data.
                    if (!isFromPhone) {
                        isFromPhone = true;
                        ivNoneSim.setVisibility(View.GONE);
                        btnBatch.setEnabled(false);

                        //从通讯录读取联系人
                        initPhoneContactNames();
                    }
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataSrcPop.dismiss();
                String curSrc = tvDataSrc.getText().toString();
                //手机通讯录-->SIM联系人
                if (curSrc.equals("手机通讯录")) {
                    persons.clear();
                    tvDataSrc.setText("SIM卡联系人");
                    // Import is hidden for the SIM source. It reappears only when switching back
                    // to the phone list, which is why refreshContacts always reloads phone
                    // contacts.
                    btnImpt.setVisibility(View.GONE);
                    if (isFromPhone) {
                        // The flag changes before the SIM read starts, so the read thread's own
                        // isFromPhone check sees SIM as the wanted source.
                        isFromPhone = false;

                        //判断SIM卡是否存在
                        if (DeviceUtil.isSimCardExist(LocalContactActivity.this)) {
                            ivNoneSim.setVisibility(View.GONE);
                            rlSel.setVisibility(View.GONE);
                            btnBatch.setEnabled(false);
                            //从SIM卡读取联系人
                            initSimContactsNames();
                        } else {
                            // Without a SIM card nothing is read: the current list is emptied and
                            // hidden, and the no-SIM image is shown instead.
                            Toaster.show(LocalContactActivity.this, "SIM卡不存在");
                            if (persons != null) {
                                persons.clear();
                                adapter.notifyDataSetChanged();
                                lvContact.setVisibility(View.GONE);
                            }
                            ivNoneSim.setVisibility(View.VISIBLE);
                            rlSel.setVisibility(View.GONE);

                        }
                    }
                }
            }
        });

        //绑定控件
        findView();
        //设置监听
        setListener();

        //字母导航条，先隐藏
        sideBar.setTextView(dialog);
        // The side bar appears only after a load handler has built the list.
        sideBar.setVisibility(View.GONE);
        //隐藏批量管理
        rlSel.setVisibility(View.GONE);
        //初始化头部栏信息
        initActionBar();
        // On API 21 and above, ripple drawables are used for list rows and the export button.
        if (CustomApp.getInstance().getSysVerCode() >= 21) {
            lvContact.setSelector(R.drawable.ripple_bg_white);
            btnExport.setBackgroundResource(R.drawable.ripple_bg);
        }
        rlSel.setVisibility(View.GONE);
        hideEmpt();
        // Batch mode needs a loaded list, so only the load handlers enable this button.
        btnBatch.setEnabled(false);
    }

    /**
     * Shows the export choice dialog for the given people, with their count in the title. The
     * order in which entries are added to opeas defines the positions handled in the switch below:
     * 0 Excel, 1 vCard, 2 text, 3 CSV, 4 cloud upload.
     */
    private void exportContact(final ArrayList<Person> selPersons) {
        final ArrayList<ExportOpera> opeas = new ArrayList<>();
        ExportOpera itemExcel = new ExportOpera(R.drawable.file_xls, getResources().getString(R.string.export_excel));
        opeas.add(itemExcel);
        ExportOpera itemVcf = new ExportOpera(R.drawable.file_vcf, getResources().getString(R.string.export_vcf));
        opeas.add(itemVcf);
        ExportOpera itemTxt = new ExportOpera(R.drawable.file_txt, getResources().getString(R.string.export_txt));
        opeas.add(itemTxt);
        ExportOpera itemCsv = new ExportOpera(R.drawable.file_csv, getResources().getString(R.string.export_csv));
        opeas.add(itemCsv);
        ExportOpera itemMan = new ExportOpera(R.drawable.cloud_upload, getResources().getString(R.string.upload_to_cloud));
        opeas.add(itemMan);
        // The dialog comes from getInstance and is filled by buildDlg before it is shown and
        // before the click listener is set.
        final ExptItemDlg dlg = ExptItemDlg.getInstance(LocalContactActivity.this);
        String title = getResources().getString(R.string.export_contact)
                + "(" + getResources().getString(R.string.total) + " " + selPersons.size() + " " + getResources().getString(R.string.person) + " )";
        dlg.buildDlg(R.drawable.item_export, title, opeas);
        dlg.show();
        //监听选项点击
        dlg.setItemClickListener(new ExptItemDlg.ItemClickListener() {
            @Override
            public void onItemClick(int position) {

                switch (position) {
                    case 0:
                        // Each file format needs external storage, which is checked before any
                        // file name or progress dialog is created.
                        if (!DeviceUtil.isSDCardExist()) {
                            Toaster.show(LocalContactActivity.this, R.string.check_sd_tip);
                            return;
                        }
                        //导出为Excel
                        startExportExcel(selPersons);
                        break;
                    case 1:
                        //导出为vcf
                        if (!DeviceUtil.isSDCardExist()) {
                            Toaster.show(LocalContactActivity.this, R.string.check_sd_tip);
                            return;
                        }
                        startExportVcf(selPersons);
                        break;
                    case 2:
                        //导出为txt
                        if (!DeviceUtil.isSDCardExist()) {
                            Toaster.show(LocalContactActivity.this, R.string.check_sd_tip);
                            return;
                        }
                        startExportTxt(selPersons);
                        break;
                    case 3:
                        if (!DeviceUtil.isSDCardExist()) {
                            Toaster.show(LocalContactActivity.this, R.string.check_sd_tip);
                            return;
                        }
                        startExportCsv(selPersons);
                        break;
                    case 4:
                        //上传至云服务器
                        if (LoginStatusMgr.getInstance().isInActiveTime()) {
                            // Cloud upload needs an account inside its active period; otherwise
                            // the pay tip dialog opens and no request is sent. The people passed
                            // to this dialog are not forwarded; startExpt2Cloud selects again from
                            // persons by their select flag.
                            chkServer();
                        } else {
                            PayTipDlg.getInstance(activity).show(getResources().getString(R.string.out_time_tip));
                            return;
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful upload is reported; other result codes for this request are ignored.
        if (requestCode == REQ_CODE_UPLOAD_SUC) {
            if (resultCode == Activity.RESULT_OK) {
                String smsText = getResources().getString(R.string.asynced_to_cloud_server);
                CustomSnackbar.show(activity, ibBack, smsText);
            }
        } else if (requestCode == REQ_CODE_SET_PERMISSION) {
            // After returning from app settings the permission is checked again: if granted the
            // list loads, and if still missing the screen closes.
            boolean hasPer = PermissionUtil.hasContactPermission(this);
            if (hasPer) {
                initData();
            } else {
                finish();
            }
        } else if (requestCode == REQ_CODE_IMPT_CONTACT) {
            //刷新联系人
            if (resultCode == RESULT_OK) {
                refreshContacts();
            }
        }
    }


    /**
     * 从其他方式导入联系人后更新联系人列表
     */
    private void refreshContacts() {
        // Unlike initPhoneContactNames, this always re-reads phone contacts because an import has
        // just changed them. The cache is replaced, and the same phone handler rebuilds the list
        // on the main thread.
        resetOperaBtn();
        hideEmpt();
        hideBatchView();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContactPicker instance = ContactPicker.getInstance(activity);
                phoneContactNames = instance.pickPhoneContactNames();
                loadPhoneContactsHandler.sendEmptyMessage(WHAT_LOAD_PHONE_CONTACTS);
            }
        }).start();
    }

    //导出联系人到云端
    private void startExpt2Cloud(String serverData) {
        // In normal mode every person is selected, so the whole list is sent; in batch mode only
        // the ticked rows are sent.
        ArrayList<Person> list = new ArrayList<>();
        for(Person p: persons){
            if(p.isSelect()){
                list.add(p);
            }
        }
        Intent intent = new Intent(LocalContactActivity.this, ExptToCloudContactActivity.class);

        // The contact list and the server data are passed through the CustomApp singleton rather
        // than as intent extras; only the source code, 0 for phone and 1 for SIM, travels in the
        // intent.
        CustomApp.getInstance().setLocalContacts(list);
        CustomApp.getInstance().setServerData(serverData);
        if(isFromPhone){
            intent.putExtra("contact_data_src", 0);
        }else{
            intent.putExtra("contact_data_src", 1);
        }
        startActivityForResult(intent, REQ_CODE_UPLOAD_SUC);
    }

    /**
     * Shows a connecting dialog, then posts a contact data query. checkServerResponseCallback
     * receives the reply, and its onFinish dismisses the dialog.
     */
    private void chkServer() {
        // The third argument to show is passed as true.
        ProgressDlg.getInstance().show(activity, getResources().getString(R.string.connecting), true);
        RequestHttpClient.post(
                this,
                NetInterface.LOAD_CONTACT_DATA,
                RequestParamBuilder.buildDownloadContactDataParams(),
                checkServerResponseCallback
        );
    }

    /**
     * Every callback first returns if the activity is finishing, so no dialog or toast is shown on
     * a closing screen.
     */
    private HttpResponseCallback checkServerResponseCallback = new HttpResponseCallback() {

        @Override
        public void onSuccess(String response) {
            if (isFinishing()) {
                return;
            }
            // A null response is dropped without any message.
            if (response == null) {
                return;
            }
            QueryContactDataResp re = ResponseParser.parseQueryContactDataResp(response);
            int retCode = re.getRetCode();
            // Return code 0 moves on to the upload screen with the returned contact data. Codes
            // 116 and 117 each open the pay tip dialog with their own text, and any other code is
            // ignored.
            switch (retCode) {
                case 0:
                    String contactData = re.getContactData();
                    re.getUserId();
                    int result = re.getRetCode();
                    String msg = re.getRetMsg();
                    // A missing contact data value is replaced with an empty string before it is
                    // handed to the upload screen.
                    if (contactData == null) {
                        contactData = "";
                    }
                    if (result == 0) {
                        startExpt2Cloud(contactData);
                    } else {
                        Toaster.show(activity, msg);
                    }
                    break;
                case 116:
                    PayTipDlg.getInstance(activity).show("用户尚未购买私有云服务，现在去购买？");
                    break;
                case 117:
                    PayTipDlg.getInstance(activity).show(getResources().getString(R.string.out_time_tip));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailure(String err) {
            if (isFinishing()) {
                return;
            }
            Toaster.show(activity, err);
        }

        @Override
        public void onFinish() {
            if (isFinishing()) {
                return;
            }
            ProgressDlg.getInstance().dismiss();
        }

    };

    //导出为Excel
    private void startExportExcel(ArrayList<Person> selPersons) {
        // Sets the shared fileName and dir fields first, because showExptDlg and the worker both
        // read them. The time string is reused in the export record. showExptDlg must run before
        // the thread starts, so that maxValue is set before any row callback compares with it.
        final String curTime = TimeUtil.getCurrentTime();
        fileName = getResources().getString(R.string.contact) + curTime + ".xls";
        // Every export format writes into the same fixed folder under the SD card root.
        dir = fileUtil.getSdCardRoot() + "东极云盘" + File.separator + "联系人";
        final ArrayList<Person> persons = selPersons;
        showExptDlg(selPersons, 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                exportExcel(persons, curTime);
            }
        }).start();
    }

    //导出为TXT
    private void startExportTxt(ArrayList<Person> selPersons) {
        // Same steps as the Excel start, with a .txt name and exportTxt as the worker.
        final String curTime = TimeUtil.getCurrentTime();
        fileName = getResources().getString(R.string.contact) + curTime + ".txt";
        dir = fileUtil.getSdCardRoot() + "东极云盘" + File.separator + "联系人";
        final ArrayList<Person> persons = selPersons;
        showExptDlg(selPersons, 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                exportTxt(persons, curTime);
            }
        }).start();
    }

    //导出为CSV
    private void startExportCsv(ArrayList<Person> selPersons) {
        // Same steps as the Excel start, with a .csv name and exportCsv as the worker.
        final String curTime = TimeUtil.getCurrentTime();
        fileName = getResources().getString(R.string.contact) + curTime + ".csv";
        dir = fileUtil.getSdCardRoot() + "东极云盘" + File.separator + "联系人";
        final ArrayList<Person> persons = selPersons;
        showExptDlg(persons, 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                exportCsv(persons, curTime);
            }
        }).start();
    }

    //导出联系人为VCard
    private void startExportVcf(ArrayList<Person> selPersons) {
        // Same steps as the Excel start, with a .vcf name and exportVcf as the worker.
        final String curTime = TimeUtil.getCurrentTime();
        fileName = getResources().getString(R.string.contact) + curTime + ".vcf";
        dir = fileUtil.getSdCardRoot() + "东极云盘" + File.separator + "联系人";
        final ArrayList<Person> persons = selPersons;
        showExptDlg(persons, 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                exportVcf(persons, curTime);
            }
        }).start();
    }

    /**
     * 导出为Excel
     */
    private void exportExcel(final ArrayList<Person> selPersons, final String curTime) {
        //创建文件
        File file = fileUtil.createFile(dir, fileName);
        // Runs on the export thread. The workbook is written and closed only inside the row
        // callback whose position equals maxValue, so the last contact of an n-person export must
        // arrive with position n for the file to be saved.
        try {
            final WritableWorkbook wb = Workbook.createWorkbook(file);
            // A single sheet named after the contact string resource, at index 0, receives every
            // row.
            final WritableSheet ws = wb.createSheet(getResources().getString(R.string.contact), 0);

            //切换数据源
            if (isFromPhone) {
                //从手机通讯录导出
                com.ralretor.dongji.model.ContactPicker picker = com.ralretor.dongji.model.ContactPicker.getInstance(LocalContactActivity.this);
                // The picker looks up each selected phone contact and reports it through onRead,
                // with its fields and a position.
                picker.exportPhoneContacts(selPersons, new ContactPicker.ReadListener() {
                    @Override
                    public void onRead(String name, String mobile, String phone, String email, String address, String company, String title, int position) {
                        // The header row 0 is added again on every callback, at the same seven
                        // cells. Each contact's data goes into row position, in the same column
                        // order as the header.
                        Label labelName = new Label(0, 0, "姓名");
                        Label labelMobile = new Label(1, 0, "手机");
                        Label labelPhone = new Label(2, 0, "宅电");
                        Label labelEmail = new Label(3, 0, "Email");
                        Label labelAddress = new Label(4, 0, "地址");
                        Label labelCompany = new Label(5, 0, "工作单位");
                        Label labelTitle = new Label(6, 0, "职位");
                        try {
                            ws.addCell(labelName);
                            ws.addCell(labelMobile);
                            ws.addCell(labelPhone);
                            ws.addCell(labelEmail);
                            ws.addCell(labelAddress);
                            ws.addCell(labelCompany);
                            ws.addCell(labelTitle);

                            Label name1 = new Label(0, position, name);
                            Label mobile1 = new Label(1, position, mobile);
                            Label phone1 = new Label(2, position, phone);
                            Label email1 = new Label(3, position, email);
                            Label address1 = new Label(4, position, address);
                            Label company1 = new Label(5, position, company);
                            Label title1 = new Label(6, position, title);


                            ws.addCell(name1);
                            ws.addCell(mobile1);
                            ws.addCell(phone1);
                            ws.addCell(email1);
                            ws.addCell(address1);
                            ws.addCell(company1);
                            ws.addCell(title1);

                            // Each row sends its position and name to pbHandler on the main
                            // thread, which advances the progress dialog and closes it at
                            // maxValue.
                            Message msg = pbHandler.obtainMessage();
                            msg.arg1 = position;
                            msg.obj = name;
                            pbHandler.sendMessage(msg);
                            // Writing and closing happen once, at the last position; no cell can
                            // be added to the workbook after that.
                            if (position == maxValue) {
                                wb.write();
                                wb.close();
                            }
                        } catch (RowsExceededException e) {
                            e.printStackTrace();
                        } catch (WriteException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                });
            } else {
                com.ralretor.dongji.model.ContactPicker picker = com.ralretor.dongji.model.ContactPicker.getInstance(LocalContactActivity.this);
                // The SIM branch builds the sheet in exactly the same layout as the phone branch.
                picker.exportSimContacts(selPersons, new ContactPicker.ReadListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onRead(String name, String mobile, String phone, String email, String address, String company, String title, int position) {
                        Label labelName = new Label(0, 0, "姓名");
                        Label labelMobile = new Label(1, 0, "手机");
                        Label labelPhone = new Label(2, 0, "宅电");
                        Label labelEmail = new Label(3, 0, "Email");
                        Label labelAddress = new Label(4, 0, "地址");
                        Label labelCompany = new Label(5, 0, "工作单位");
                        Label labelTitle = new Label(6, 0, "职位");
                        try {
                            ws.addCell(labelName);
                            ws.addCell(labelMobile);
                            ws.addCell(labelPhone);
                            ws.addCell(labelEmail);
                            ws.addCell(labelAddress);
                            ws.addCell(labelCompany);
                            ws.addCell(labelTitle);

                            Label name1 = new Label(0, position, name);
                            Label mobile1 = new Label(1, position, mobile);
                            Label phone1 = new Label(2, position, phone);
                            Label email1 = new Label(3, position, email);
                            Label address1 = new Label(4, position, address);
                            Label company1 = new Label(5, position, company);
                            Label title1 = new Label(6, position, title);


                            ws.addCell(name1);
                            ws.addCell(mobile1);
                            ws.addCell(phone1);
                            ws.addCell(email1);
                            ws.addCell(address1);
                            ws.addCell(company1);
                            ws.addCell(title1);

                            Message msg = pbHandler.obtainMessage();
                            msg.arg1 = position;
                            msg.obj = name;
                            pbHandler.sendMessage(msg);
                            //保存表格
                            if (position == maxValue) {
                                wb.write();
                                wb.close();
                            }
                        } catch (RowsExceededException e) {
                            e.printStackTrace();
                        } catch (WriteException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                });
            }
            // Records the export in the export-record store, with the time string and full path,
            // once the picker call has returned.
            ExptRec eg = new ExptRec(0, curTime, dir + File.separator + fileName);
            ExptRecService service = new ExptRecService(LocalContactActivity.this);
            service.addRec(eg);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
     * 导出为TXT
     */
    private void exportTxt(final ArrayList<Person> selPersons, final String curTime) {

        //创建文件
        File file = fileUtil.createFile(dir, fileName);

        try {
            // The writers are opened once here and closed only by the callback at maxValue.
            final FileWriter fw = new FileWriter(file);
            final BufferedWriter bw = new BufferedWriter(fw);
            //切换数据源
            if (isFromPhone) {
                //从手机通讯录导出
                com.ralretor.dongji.model.ContactPicker picker = com.ralretor.dongji.model.ContactPicker.getInstance(LocalContactActivity.this);
                picker.exportPhoneContacts(selPersons, new ContactPicker.ReadListener() {
                    @Override
                    public void onRead(String name, String mobile, String phone, String email, String address, String company, String title, int position) {
                        try {
                            // Each contact becomes seven labelled lines followed by a dash
                            // separator line. A null field is written as the text null, because of
                            // string concatenation.
                            bw.write("姓名： " + name);
                            bw.newLine();
                            bw.write("手机： " + mobile);
                            bw.newLine();
                            bw.write("宅电： " + phone);
                            bw.newLine();
                            bw.write("Email： " + email);
                            bw.newLine();
                            bw.write("地址： " + address);
                            bw.newLine();
                            bw.write("工作单位： " + company);
                            bw.newLine();
                            bw.write("职位： " + title);
                            bw.newLine();
                            bw.write("----------------------------------------------");
                            bw.newLine();
                            Message msg = pbHandler.obtainMessage();
                            msg.arg1 = position;
                            msg.obj = name;
                            pbHandler.sendMessage(msg);
                            //保存
                            if (position == maxValue) {
                                // The buffer is flushed before closing so that the last contacts
                                // reach the file.
                                bw.flush();
                                fw.flush();
                                bw.close();
                                fw.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // The SIM branch writes the same seven-line layout.
                com.ralretor.dongji.model.ContactPicker picker = com.ralretor.dongji.model.ContactPicker.getInstance(LocalContactActivity.this);
                picker.exportSimContacts(selPersons, new ContactPicker.ReadListener() {

                    @Override
                    public void onRead(String name, String mobile, String phone, String email, String address, String company, String title, int position) {
                        try {
                            bw.write("姓名： " + name);
                            bw.newLine();
                            bw.write("手机： " + mobile);
                            bw.newLine();
                            bw.write("宅电： " + phone);
                            bw.newLine();
                            bw.write("Email： " + email);
                            bw.newLine();
                            bw.write("地址： " + address);
                            bw.newLine();
                            bw.write("工作单位： " + company);
                            bw.newLine();
                            bw.write("职位： " + title);
                            bw.newLine();
                            bw.write("----------------------------------------------");
                            bw.newLine();
                            Message msg = pbHandler.obtainMessage();
                            msg.arg1 = position;
                            msg.obj = name;
                            pbHandler.sendMessage(msg);
                            if (position == maxValue) {
                                bw.flush();
                                fw.flush();
                                bw.close();
                                fw.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            ExptRec eg = new ExptRec(0, curTime, dir + File.separator + fileName);
            ExptRecService service = new ExptRecService(LocalContactActivity.this);
            service.addRec(eg);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 导出CSV
     */
    private void exportCsv(final ArrayList<Person> selPersons, final String curTime) {

        //创建文件
        fileUtil.createFile(dir, fileName);

        // The File returned by createFile is not kept; CsvWriter opens the same path by name.
        final String fileStr = dir + File.separator + fileName;
        // Writes comma-separated records in UTF-8; the writer is created outside the try, so the
        // catch below does not cover a failure here.
        final CsvWriter wr = new CsvWriter(fileStr, ',', Charset.forName("UTF-8"));
        try {
            //切换数据源
            if (isFromPhone) {
                //从手机通讯录导出
                com.ralretor.dongji.model.ContactPicker picker = com.ralretor.dongji.model.ContactPicker.getInstance(LocalContactActivity.this);
                picker.exportPhoneContacts(selPersons, new ContactPicker.ReadListener() {
                    @Override
                    public void onRead(String name, String mobile, String phone, String email, String address, String company, String title, int position) {
                        // One record per contact, in the Excel column order: name, mobile, phone,
                        // email, address, company, title. No header record is written.
                        String[] s = new String[7];
                        s[0] = name;
                        s[1] = mobile;
                        s[2] = phone;
                        s[3] = email;
                        s[4] = address;
                        s[5] = company;
                        s[6] = title;
                        try {
                            wr.writeRecord(s);
                            Message msg = pbHandler.obtainMessage();
                            msg.arg1 = position;
                            msg.obj = name;
                            pbHandler.sendMessage(msg);
                            //保存
                            if (position == maxValue) {
                                // The writer is flushed and closed only at the last position.
                                wr.flush();
                                wr.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                com.ralretor.dongji.model.ContactPicker picker = com.ralretor.dongji.model.ContactPicker.getInstance(LocalContactActivity.this);
                // The SIM branch writes records in the same column order.
                picker.exportSimContacts(selPersons, new ContactPicker.ReadListener() {

                    @Override
                    public void onRead(String name, String mobile, String phone, String email, String address, String company, String title, int position) {
                        String[] s = new String[7];
                        s[0] = name;
                        s[1] = mobile;
                        s[2] = phone;
                        s[3] = email;
                        s[4] = address;
                        s[5] = company;
                        s[6] = title;
                        try {
                            wr.writeRecord(s);
                            Message msg = pbHandler.obtainMessage();
                            msg.arg1 = position;
                            msg.obj = name;
                            pbHandler.sendMessage(msg);
                            if (position == maxValue) {
                                wr.flush();
                                wr.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
            // Records the export once the picker call has returned.
            ExptRec eg = new ExptRec(0, curTime, dir + File.separator + fileName);
            ExptRecService service = new ExptRecService(LocalContactActivity.this);
            service.addRec(eg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
      导出联系人为VCard文件
     */

    private void exportVcf(final ArrayList<Person> selPersons, final String curTime) {
        //创建文件
        File file = fileUtil.createFile(dir, fileName);

        // A single composer is shared by all callbacks and turns each ContactStruct into vCard
        // text.
        final VCardComposer composer = new VCardComposer();

        try {
            // The writers stay open across callbacks and are closed at maxValue.
            final FileWriter fw = new FileWriter(file);
            final BufferedWriter bw = new BufferedWriter(fw);
            //切换数据源
            if (isFromPhone) {
                //从手机通讯录导出
                com.ralretor.dongji.model.ContactPicker picker = com.ralretor.dongji.model.ContactPicker.getInstance(LocalContactActivity.this);
                picker.exportPhoneContacts(selPersons, new ContactPicker.ReadListener() {
                    @Override
                    public void onRead(String name, String mobile, String phone, String email, String address, String company, String title, int position) {
                        // Builds one ContactStruct per contact; a null name leaves the struct's
                        // name unset.
                        ContactStruct contact = new ContactStruct();
                        //姓名
                        if (name != null) {
                            contact.name = name;
                        }
                        //Mobile
                        ArrayList<String> listMobile = ArrayParseTool.parseString(mobile);
                        // For phone contacts, each field may hold several values, which
                        // ArrayParseTool splits into a list. Every non-null item becomes its own
                        // entry: mobile numbers are added with type 2 and other phones with type
                        // 1.
                        if (listMobile != null) {
                            for (String m : listMobile) {
                                if (m != null) {
                                    contact.addPhone(2, m, null, true);
                                }
                            }
                        }
                        //Phone
                        ArrayList<String> listPhone = ArrayParseTool.parseString(phone);
                        if (listPhone != null) {
                            for (String p : listPhone) {
                                if (p != null) {
                                    contact.addPhone(1, p, null, true);
                                }
                            }
                        }
                        //email
                        ArrayList<String> listEmail = ArrayParseTool.parseString(email);
                        // Emails and addresses become contact methods, told apart by the first
                        // argument: 1 for email, 2 for address.
                        if (listEmail != null) {
                            for (String e : listEmail) {
                                if (e != null) {
                                    contact.addContactmethod(1, 1, e, null, true);
                                }
                            }
                        }
                        //address
                        ArrayList<String> listAddress = ArrayParseTool.parseString(address);
                        if (listAddress != null) {
                            for (String a : listAddress) {
                                if (a != null) {
                                    contact.addContactmethod(2, 1, a, null, true);
                                }
                            }
                        }
                        //company
                        ArrayList<String> listCompany = ArrayParseTool.parseString(company);
                        // Companies are paired with titles by index. If the title list is shorter
                        // or null, the exception is caught, the remaining companies are skipped,
                        // and the card is still written.
                        ArrayList<String> listTitle = ArrayParseTool.parseString(title);
                        if (listCompany != null) {
                            try {
                                for (int i = 0; i < listCompany.size(); i++) {
                                    contact.addOrganization(4, listCompany.get(i), listTitle.get(i), true);
                                }
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            // Each card is written with a trailing line break, so the cards follow
                            // one another in one file.
                            String vcardString = composer.createVCard(contact, 2);
                            bw.write(vcardString);
                            bw.newLine();


                            Message msg = pbHandler.obtainMessage();
                            msg.arg1 = position;
                            msg.obj = name;
                            pbHandler.sendMessage(msg);
                            //保存
                            if (position == maxValue) {
                                bw.flush();
                                fw.flush();
                                bw.close();
                                fw.close();
                            }
                        } catch (VCardException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                com.ralretor.dongji.model.ContactPicker picker = com.ralretor.dongji.model.ContactPicker.getInstance(LocalContactActivity.this);
                picker.exportSimContacts(selPersons, new ContactPicker.ReadListener() {
                    @Override
                    public void onRead(String name, String mobile, String phone, String email, String address, String company, String title, int position) {
                        // SIM contacts carry single values, so each non-null field is added
                        // directly without splitting.
                        ContactStruct contact = new ContactStruct();
                        if (name != null) {
                            contact.name = name;
                        }
                        if (mobile != null) {
                            contact.addPhone(2, mobile, null, true);
                        }
                        if (phone != null) {
                            contact.addPhone(1, phone, null, true);
                        }
                        if (email != null) {
                            contact.addContactmethod(1, 1, email, null, true);
                        }
                        if (address != null) {
                            contact.addContactmethod(2, 1, address, null, true);
                        }
                        if (company != null) {
                            // The title is passed with the company even when it is null.
                            contact.addOrganization(4, company, title, true);
                        }
                        try {
                            String vcardString = composer.createVCard(contact, 2);
                            bw.write(vcardString);
                            bw.newLine();

                            Message msg = pbHandler.obtainMessage();
                            msg.arg1 = position;
                            msg.obj = name;
                            pbHandler.sendMessage(msg);

                            if (position == maxValue) {
                                bw.flush();
                                fw.flush();
                                bw.close();
                                fw.close();
                            }
                        } catch (VCardException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
            // Records the export once the picker call has returned.
            ExptRec eg = new ExptRec(0, curTime, dir + File.separator + fileName);
            ExptRecService service = new ExptRecService(LocalContactActivity.this);
            service.addRec(eg);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //显示进度条

    private void showExptDlg(ArrayList<Person> list, int expType) {
        // maxValue is the number of people; for 3 selected it is 3, the position at which the file
        // is closed and the dialog dismissed. expType is passed to the dialog unchanged, and every
        // caller passes 0.
        maxValue = list.size();
        // The dialog is kept in dlg so that pbHandler can update and dismiss it; it shows the full
        // target path.
        dlg = OperaProgDlg.getInstance(LocalContactActivity.this);
        dlg.buildProDlg(maxValue, dir + File.separator + fileName, expType, null);
        dlg.show();
    }

    //更新导出进度
    private Handler pbHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread for each exported row. A null name is shown as empty text,
            // and reaching maxValue shows a toast with the file name and dismisses the dialog.
            int progress = msg.arg1;
            String text = (String) msg.obj;
            if (text == null) {
                text = "";
            }
            // Moves the progress bar to this row's position and shows the contact name.
            dlg.setProgress(progress, text);
            if (progress == maxValue) {
                Toaster.show(LocalContactActivity.this, "导出至:" + fileName);
                dlg.dismiss();
            }
        }
    };

    /**
     * 监听系统虚拟键
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Repeated menu key events from a held key are consumed; first presses and all other keys
        // pass on as usual.
        if (event.getRepeatCount() > 0) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);

    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Every key is consumed by returning true. Only back has an effect, and it goes through
        // back(), so batch mode is closed first.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                break;
        }

        return true;
    }

    private void back() {
        // Back first leaves batch mode. Only from normal mode does it remove pending pbHandler
        // messages and close the screen.
        if (rlSel.getVisibility() == View.VISIBLE) {
            hideBatchView();
        } else {
            pbHandler.removeCallbacksAndMessages(null);
            finish();
        }
    }

    @Override
    protected void onBackPreviousGesture() {
        // The back gesture from the base class follows the same path as the back key.
        back();
    }
}
