/*
 * Shows the user's contact backup from the cloud as a list sorted by spelling initial. The user
 * can import selected entries into the phone's contacts, export them to xls, vcf, txt or csv
 * files, or delete them from the backup. On open, refreshData posts a request whose reply is
 * either parsed directly, when it carries the start_with_ prefix, or handed to a password page;
 * either way setContactData filters, assigns sort letters, sorts and binds the list. The contacts
 * list and each entry's select flag are the shared state, and every import, export and delete acts
 * only on entries whose flag is set. Exports run on a worker thread and report progress through
 * pbHandler, while a delete uploads the unselected remainder as the new backup and then prunes the
 * upload record by name.
 */
package com.ralretor.dongji.ui.activity.cloud.contact;

import a_vcard.android.syncml.pim.vcard.ContactStruct;
import a_vcard.android.syncml.pim.vcard.VCardComposer;
import a_vcard.android.syncml.pim.vcard.VCardException;

import android.app.Dialog;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.csvreader.CsvWriter;
import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.ArrayParseTool;
import com.ralretor.dongji.model.bean.po.Contact;
import com.ralretor.dongji.model.bean.to.respon.bkData.QueryContactDataResp;
import com.ralretor.dongji.model.bean.to.respon.bkData.UploadContactRespon;
import com.ralretor.dongji.model.bean.vo.ExportOpera;
import com.ralretor.dongji.model.bean.vo.cloud.CloudContact;
import com.ralretor.dongji.model.module.BackupDataMgr;
import com.ralretor.dongji.model.module.ImportListener;
import com.ralretor.dongji.model.module.LoginStatusMgr;
import com.ralretor.dongji.model.module.contact.ContactImptMgr;
import com.ralretor.dongji.model.secure.Des3Tool;
import com.ralretor.dongji.net.FileSvrRequestParamBuilder;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.RequestParamBuilder;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.address.FileServerInterface;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.view.ExptItemDlg;
import com.ralretor.dongji.ui.view.OperaProgDlg;
import com.ralretor.dongji.ui.view.PayTipDlg;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.dialog.CommonDialog;
import com.ralretor.dongji.ui.view.sortlistview.CharacterParser;
import com.ralretor.dongji.ui.view.sortlistview.CloudContactSortAdapter;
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

/**
 * Implements the EasyPermissions callbacks so the contacts permission flow for importing comes
 * back through onPermissionsGranted and onPermissionsDenied.
 */
public class CloudContactActivity extends BaseGestureActivity implements EasyPermissions.PermissionCallbacks {
    private CloudContactActivity activity;
    private ImageButton ibBack;
    private TextView tvTitle;
    private ListView lvContacts;
    private SideBar sideBar;
    private TextView dialog;
    private Button btnDown;
    private Button btnDel;
    private RelativeLayout rlContactBakBatch;
    private RelativeLayout rlSel;
    private ImageButton ibSelClose;
    private TextView tvSelTitle;
    private Button btnSel;
    private Button btnReload;
    /**
     * Number of contacts whose select flag is set, kept in step by onIvChkClick, the select-all
     * button and the long-press handler. It is shown in the selection bar and compared with
     * contacts.size() to choose between the select-all and cancel texts.
     */
    private int selCount = 0;
    /**
     * The list bound to the adapter. It is replaced rather than edited by setContactData,
     * onActivityResult and a successful delete, so each replacement is followed by building and
     * binding a new adapter.
     */
    private ArrayList<CloudContact> contacts;
    private CloudContactSortAdapter adapter;
    /**
     * Request code for the password page, which is started when the cloud data lacks the
     * plain-data prefix; it is checked in onActivityResult.
     */
    private final int REQ_PARSE_DATA = 10001;
    /**
     * Request code given to the app-settings dialog after a permission denial; on return the
     * contact permission is checked again.
     */
    private final int REQ_CODE_SET_PERMISSION = 10002;
    /**
     * Set by importListener once an import into the phone succeeds, so that back() reports
     * RESULT_OK to the caller.
     */
    private boolean isImptSuc = false;
    private ImageView ivEmpty;
    private TextView tvEmpty;
    /**
     * Password entered on the password page. When it is non-null, delContactData encrypts the
     * re-uploaded backup with it, so data that arrived encrypted is stored encrypted again.
     */
    private String dataPwd;
    private FileHelper fileUtil;
    private SwipeRefreshLayout srlLoading;
    /**
     * Contact names from an upload record, set only when the starting intent carries both
     * contact_list and date. When set, the list is narrowed to these names, and names of cloud
     * contacts outside it are sent for removal from the record.
     */
    private ArrayList<String> contactUploadRecNameList;
    /********  for export   **********/
    private String fileName, dir;
    private OperaProgDlg dlg;
    /**
     * Count of selected contacts when an export starts. Each export writer closes its file when
     * its row counter reaches this value, so it must equal the number of entries with the select
     * flag set.
     */
    private int maxValue;
    /**
     * Message codes for pbHandler: a progress message carries the row count in arg1 and the
     * contact name in obj, and a finish message closes the progress dialog.
     */
    private final int MSG_WHAT_PROGRESSING = 10001;
    private final int MSG_WHAT_FINISH = 10002;
    /**
     * This class is a comparator for CharacterParser , and the attributes of the data are arranged from A to Z
     */
    private PinyinComparator pinyinComparator;
    /** Chinese character parsing class */
    private CharacterParser characterParser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_contact_list);
        fileUtil = new FileHelper();
        // activity must be set before initData, because the refresh callbacks started there show
        // toasts and dialogs through it.
        activity = this;
        initView();
        initData();
    }

    private void initView() {
        // 导入状态栏沉浸式
        immersionBar.titleBar(R.id.toolbar).init();

        // findView must run before setListener and the visibility calls below, which all use the
        // fields it fills.
        findView();
        setListener();
        tvTitle.setText("云端联系人");
        // The screen starts neutral, with the delete button, selection bar, batch bar, side index
        // and empty view hidden; the data callbacks reveal them once a list arrives.
        btnDel.setVisibility(View.GONE);
        rlSel.setVisibility(View.GONE);
        rlContactBakBatch.setVisibility(View.GONE);
        sideBar.setTextView(dialog);
        sideBar.setVisibility(View.GONE);
        hideEmpty();

        // On system version 21 and above, ripple drawables replace the plain backgrounds of the
        // list selector and both buttons.
        if (CustomApp.getInstance().getSysVerCode() >= 21) {
            lvContacts.setSelector(R.drawable.ripple_bg_white);
            btnDown.setBackgroundResource(R.drawable.ripple_bg);
            btnDel.setBackgroundResource(R.drawable.ripple_bg);
        }

        // Swipe-to-refresh stays disabled for the user; the spinner is only driven from code by
        // refreshData and its callback.
        srlLoading.setEnabled(false);
        //颜色样式
        srlLoading.setColorSchemeResources(R.color.blue);
        btnReload.setVisibility(View.GONE);
    }

    private void hideEmpty() {
        ivEmpty.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.GONE);
    }

    private void showEmpty() {
        ivEmpty.setVisibility(View.VISIBLE);
        tvEmpty.setVisibility(View.VISIBLE);
    }

    private void initData() {
        Intent intent = getIntent();
        // Both extras must be present for upload-record mode. Otherwise contactUploadRecNameList
        // stays null and setContactData keeps every cloud contact.
        if (intent.hasExtra("contact_list") && intent.hasExtra("date")) {
            contactUploadRecNameList = intent.getStringArrayListExtra("contact_list");
            String date = TimeUtil.formatDateAutoRemoveCurYear(intent.getStringExtra("date"));
            tvTitle.setText("上传记录 ( " + date + " )");
        }

        isImptSuc = false;
        //实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        // An empty list and adapter are bound first so the list view has an adapter before the
        // network reply arrives; setContactData later replaces both.
        contacts = new ArrayList<>();
        adapter = new CloudContactSortAdapter(this, contacts);
        selCount = contacts.size();
        lvContacts.setAdapter(adapter);
        refreshData();
    }

    /**
     * ListView子项的CheckBox点击
     *
     * @param pos 第几行
     */
    private void onIvChkClick(int pos) {
        // Flips one entry's flag and moves selCount by one. Example: with 3 contacts and 2
        // selected, tapping the unselected one makes selCount 3, equal to the size, so the button
        // shows the cancel text. Tapping any entry again gives 2 and the select-all text.
        if (contacts.get(pos).isSelect()) {
            contacts.get(pos).setSelect(false);
            selCount--;
        } else {
            contacts.get(pos).setSelect(true);
            selCount++;
        }
        adapter.notifyDataSetChanged();
        if (selCount == contacts.size()) {
            btnSel.setText("取消");
        } else {
            btnSel.setText("全选");
        }
        setSelCount();
    }


    /**
     * 页面打开或者重新加载的时候刷新数据，并判断可以操作时间
     */
    private void refreshData() {
        // The spinner starts here and is stopped in the callback's onFinish, which runs after both
        // success and failure.
        srlLoading.setRefreshing(true);
        String content = RequestParamBuilder.buildDownloadContactDataParams();
        RequestHttpClient.post(this, NetInterface.LOAD_CONTACT_DATA, content, refreshDataResponseCallback);
    }

    /**
     * http回调
     */
    private HttpResponseCallback refreshDataResponseCallback = new HttpResponseCallback() {
        @Override
        public void onSuccess(String result) {
            // Each callback returns early while the activity is finishing, so no views are touched
            // after close.
            if (isFinishing()) {
                return;
            }

            // A null reply shows the empty view and leaves the list and buttons unchanged.
            if (result == null) {
                showEmpty();
                return;
            }
            // Every space is removed before parsing, so a reply made only of spaces counts as
            // empty and shows the empty view.
            result = result.replace(" ", "");
            if (result.length() == 0) {
                showEmpty();
                return;
            }
            btnReload.setVisibility(View.GONE);
            QueryContactDataResp resp = ResponseParser.parseQueryContactDataResp(result);
            int retCode = resp.getRetCode();
            // Codes 0 and 117 both carry data and take the same parsing path, 116 shows the
            // purchase prompt, and any other code shows the server's message.
            switch (retCode) {
                case 0:
                    dealRespData(resp);
                    break;
                case 116:
                    // 用户尚未购买私有云服务
                    PayTipDlg.getInstance(activity).show("用户尚未购买私有云服务，现在去购买？");
                    break;
                case 117:
                    dealRespData(resp);
                    break;
                default:
                    Toaster.show(activity, resp.getRetMsg());
                    break;
            }

            // After every parsed reply, whatever its code, the download button follows the login's
            // active-time state.
            if (LoginStatusMgr.getInstance().isInActiveTime()) {
                btnDown.setEnabled(true);
            } else {
                btnDown.setEnabled(false);
            }
        }

        @Override
        public void onFailure(String error) {
            if (isFinishing()) {
                return;
            }
            Toaster.show(activity, error);
            // On failure only the reload button is offered; the list keeps whatever it already
            // showed.
            btnReload.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinish() {
            if (isFinishing()) {
                return;
            }
            // Swipe stays disabled afterwards, so a new load only comes from the reload button.
            srlLoading.setRefreshing(false);
            srlLoading.setEnabled(false);
        }
    };

    private void dealRespData(QueryContactDataResp resp) {
        String contactData = resp.getContactData();
        String userId = resp.getUserId();
        int retCode = resp.getRetCode();
        String retMsg = resp.getRetMsg();
        // A null or empty backup means nothing is stored. In upload-record mode the whole record
        // is then removed by passing a null name list with the delete-all flag set.
        if (contactData == null) {
            if (contactUploadRecNameList != null && contactUploadRecNameList.size() > 0) {
                delContactUploadRec(null, true);
            }
            showEmpty();
            return;
        }
        if (contactData.length() == 0) {
            if (contactUploadRecNameList != null && contactUploadRecNameList.size() > 0) {
                delContactUploadRec(null, true);
            }
            showEmpty();
            return;
        }

        // Plain data carries the 11-character start_with_ prefix, which substring(11) strips; for
        // example start_with_abc becomes abc before parsing. Anything else is treated as
        // encrypted, stored in CustomApp and sent to the password page, whose result arrives in
        // onActivityResult.
        if (contactData.startsWith("start_with_")) {
            String parseData = contactData.substring(11);
            BackupDataMgr dataMgr = new BackupDataMgr();
            contacts = dataMgr.parseContactInfoData(parseData);
            setContactData();
        } else {
            // 说明是加密的，要跳转到输密码页面
            Intent intent = new Intent(activity, InputCloudContactPwdActivity.class);
            CustomApp.getInstance().setServerData(contactData);
            startActivityForResult(intent, REQ_PARSE_DATA);
        }
    }

    /**
     * Exact, case-sensitive match against the upload record. Null or empty names never match, so
     * in record mode such contacts are dropped from the list and their names queued for removal.
     * Only called when contactUploadRecNameList is non-null.
     */
    private boolean isContain(String contName) {
        if (contName == null) {
            return false;
        }

        if (contName.length() == 0) {
            return false;
        }

        for (String str : contactUploadRecNameList) {
            if (str.equals(contName)) {
                return true;
            }
        }
        return false;
    }

    private void setContactData() {
        // 只保留上传记录中的联系人，其余的删除上传记录
        if (contactUploadRecNameList != null && contactUploadRecNameList.size() > 0) {
            ArrayList<String> delContactNameList = new ArrayList<>();
            ArrayList<CloudContact> retainList = new ArrayList<>();
            for (CloudContact cont : contacts) {
                String contName = cont.getContactName();
                if (isContain(contName)) {
                    retainList.add(cont);
                } else {
                    delContactNameList.add(contName);
                }
            }

            // The kept entries replace the list before sorting. Only the unmatched names go to the
            // record pruning call, with the delete-all flag off.
            contacts = retainList;
            if (delContactNameList.size() > 0) {
                delContactUploadRec(delContactNameList, false);
            }
        }

        // Each entry gets a sort letter from the first character of its spelling, upper-cased and
        // kept if it is A to Z, otherwise '#'. A spelling starting with 'w' gives 'W'; one
        // starting with '3', or an empty spelling, gives '#'.
        for (CloudContact detailContact : contacts) {
            String name = detailContact.getContactName();
            String selling = characterParser.getSelling(name);
            String pinyin = selling.length() > 0 ? selling.substring(0, 1).toUpperCase() : "#";
            if (pinyin.matches("[A-Z]")) {
                detailContact.setSortLetters(pinyin.toUpperCase());
            } else {
                detailContact.setSortLetters("#");
            }
        }

        // Sorting must follow letter assignment, because the comparator orders by these letters. A
        // new adapter is then bound and selCount set to the full size.
        Collections.sort(contacts, pinyinComparator);
        adapter = new CloudContactSortAdapter(activity, contacts);
        selCount = contacts.size();
        lvContacts.setAdapter(adapter);
        // The batch bar holding the download button appears only when at least one contact
        // remains, while the side index is shown either way.
        if (selCount > 0) {
            rlContactBakBatch.setVisibility(View.VISIBLE);
        }
        sideBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK result from the password page closes this screen, since the encrypted list
        // cannot be shown without it. On OK the decoded list is read from CustomApp and the
        // password is kept for later re-encryption.
        if (requestCode == REQ_PARSE_DATA) {
            if (resultCode == RESULT_OK) {
                contacts = CustomApp.getInstance().getCloudContacts();
                dataPwd = data.getStringExtra("data_pwd");
                setContactData();
            } else {
                finish();
            }
        } else if (requestCode == REQ_CODE_SET_PERMISSION) {
            if (PermissionUtil.hasContactPermission(this)) {
                imptData();
            } else {
                finish();
            }
        }
    }

    private void findView() {
        srlLoading = findViewById(R.id.srl_loading);
        ibBack = findViewById(R.id.ib_back);
        tvTitle = findViewById(R.id.tv_title);
        lvContacts = findViewById(R.id.lv_contact);
        btnDown = findViewById(R.id.btn_down);
        btnDel = findViewById(R.id.btn_del);
        rlContactBakBatch = findViewById(R.id.rl_contact_bak_batch);
        sideBar = findViewById(R.id.sidebar);
        dialog = findViewById(R.id.dialog);
        ivEmpty = findViewById(R.id.iv_empty);
        tvEmpty = findViewById(R.id.tv_empty);
        rlSel = findViewById(R.id.rl_sel);
        ibSelClose = findViewById(R.id.ib_close);
        tvSelTitle = findViewById(R.id.tv_sel_title);
        btnSel = findViewById(R.id.btn_sel);
        btnReload = findViewById(R.id.btn_reload);
    }

    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        // The selection bar's visibility is the mode flag: in selection mode a tap toggles the
        // entry, otherwise it opens the detail page.
        lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (rlSel.getVisibility() == View.VISIBLE) {
                    onIvChkClick(position);
                } else {
                    // 联系人详情页
                    gotoContactDetailPage(position);
                }
            }
        });

        lvContacts.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press toggles selection mode. Leaving the mode sets every flag to true
                // and hides the checkboxes, so a later download or delete covers the whole list.
                // Entering clears every flag and then selects only the pressed entry, so selCount
                // is exactly 1.
                if (rlSel.getVisibility() == View.VISIBLE) {
                    // 全部隐藏CheckBox
                    for (CloudContact con : contacts) {
                        con.setSelect(true);
                        con.setShowChk(false);
                    }
                    adapter.notifyDataSetChanged();
                    rlSel.setVisibility(View.GONE);
                    btnDel.setVisibility(View.GONE);
                } else {
                    // 全部显示CheckBox
                    for (CloudContact con : contacts) {
                        con.setSelect(false);
                        con.setShowChk(true);
                    }
                    //当前机点击的选中
                    contacts.get(position).setSelect(true);
                    adapter.notifyDataSetChanged();
                    rlSel.setVisibility(View.VISIBLE);
                    selCount = 1;
                    setSelCount();
                    btnSel.setText("全选");
                    btnDel.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });

        // The button's own text is its state: the select-all text flags every entry and the cancel
        // text clears them all. selCount is set to match and the bar title is updated.
        btnSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contacts != null && adapter != null) {
                    if (btnSel.getText().toString().equals("全选")) {
                        for (CloudContact con : contacts) {
                            con.setSelect(true);
                        }
                        selCount = contacts.size();

                        btnSel.setText("取消");
                    } else if (btnSel.getText().toString().equals("取消")) {
                        for (CloudContact con : contacts) {
                            con.setSelect(false);
                        }
                        selCount = 0;
                        btnSel.setText("全选");
                    }
                    adapter.notifyDataSetChanged();
                    setSelCount();
                }
            }
        });

        btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The options dialog opens only when at least one entry is flagged; showOperaDlg
                // checks this.
                showOperaDlg();
            }
        });

        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delData();
            }
        });

        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    lvContacts.setSelection(position);
                }
            }
        });

        ibSelClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the bar goes through resetOperaBtn, which restores every flag to true
                // and hides the checkboxes.
                rlSel.setVisibility(View.GONE);
                resetOperaBtn();
            }
        });

        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden before the request so it cannot be tapped twice, and
                // onFailure shows it again.
                btnReload.setVisibility(View.GONE);
                refreshData();
            }
        });
    }

    // 进入联系人详情页
    private void gotoContactDetailPage(int position) {
        // Outside the active time only the renewal tip appears. Otherwise the chosen contact is
        // passed whole as a serializable extra.
        if (!LoginStatusMgr.getInstance().isInActiveTime()) {
            PayTipDlg.getInstance(activity).show(getResources().getString(R.string.out_time_tip));
            return;
        }

        Intent intent = new Intent(this, CloudContactDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("cloud_contact_detail", contacts.get(position));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    //重置按钮， 全选删除隐藏
    private void resetOperaBtn() {
        rlSel.setVisibility(View.GONE);
        btnDel.setVisibility(View.GONE);
        // The cancel text is chosen because every flag is set to true below, matching the
        // all-selected state.
        btnSel.setText("取消");
        if (contacts != null) {
            for (CloudContact con : contacts) {
                con.setSelect(true);
                con.setShowChk(false);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    //设置选中个数
    private void setSelCount() {
        tvSelTitle.setText("选中 " + selCount + " 人");
    }

    private void imptData() {
        // Only flagged entries are imported, and an empty selection shows a toast without starting
        // anything. The import manager reports success through importListener.
        ArrayList<CloudContact> detailContacts = new ArrayList<>();
        for (CloudContact contact : contacts) {
            if (contact.isSelect()) {
                detailContacts.add(contact);
            }
        }
        if (detailContacts.size() == 0) {
            Toaster.show(activity, R.string.none_contact_selected);
            return;
        }

        ContactImptMgr.getInstance(activity).setImportListener(importListener).startImportCloudContacts(detailContacts);
    }

    /**
     * Only success is handled; the flag it sets makes back() return RESULT_OK.
     */
    private ImportListener importListener = new ImportListener() {
        @Override
        public void onSuccess() {
            isImptSuc = true;
        }
    };

    /**
     * 统计选中的联系人并弹出下载选项
     */
    private void showOperaDlg() {
        // A null list, an empty list and a list with nothing flagged all give the same toast. The
        // count passed on becomes the export progress maximum.
        if (contacts == null) {
            Toaster.show(activity, R.string.none_contact_selected);
            return;
        }

        if (contacts.size() == 0) {
            Toaster.show(activity, R.string.none_contact_selected);
            return;
        }
        int num = 0;
        for (CloudContact detailContact : contacts) {
            if (detailContact.isSelect()) {
                num++;
            }
        }
        if (num == 0) {
            Toaster.show(activity, R.string.none_contact_selected);
            return;
        }
        downloadContact(num);
    }

    private void downloadContact(final int num) {
        // The order of options here must match the switch in the click listener: 0 imports to the
        // phone, 1 is xls, 2 is vcf, 3 is txt and 4 is csv.
        ArrayList<ExportOpera> operas = new ArrayList<>();
        ExportOpera operaFirst = new ExportOpera(R.drawable.ic_local_contacts, getResources().getString(R.string.download_phone_contact));
        ExportOpera opera1 = new ExportOpera(R.drawable.file_xls, getResources().getString(R.string.export_excel));
        ExportOpera opera2 = new ExportOpera(R.drawable.file_vcf, getResources().getString(R.string.export_vcf));
        ExportOpera opera3 = new ExportOpera(R.drawable.file_txt, getResources().getString(R.string.export_txt));
        ExportOpera opera4 = new ExportOpera(R.drawable.file_csv, getResources().getString(R.string.export_csv));
        operas.add(operaFirst);
        operas.add(opera1);
        operas.add(opera2);
        operas.add(opera3);
        operas.add(opera4);

        // The title embeds the count: with 12 selected it reads as the download label, then the
        // total label with 12, then the person label in brackets.
        String title = getResources().getString(R.string.download_contact)
                + "(" + getResources().getString(R.string.total) + " ";
        title += +num + " ";
        title += getResources().getString(R.string.person) + " )";
        ExptItemDlg expDlg = ExptItemDlg.getInstance(this);
        expDlg.buildDlg(R.drawable.item_import, title, operas);
        expDlg.show();
        expDlg.setItemClickListener(new ExptItemDlg.ItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                switch (pos) {
                    case 0:
                        // 下载至本地
                        downloadToLocal();
                        break;
                    case 1:
                        // 导出至Excel
                        if (!DeviceUtil.isSDCardExist()) {
                            Toaster.show(activity, R.string.check_sd_tip);
                            return;
                        }
                        startExportExcel(num);
                        break;
                    case 2:
                        // 导出至vcf
                        if (!DeviceUtil.isSDCardExist()) {
                            Toaster.show(activity, R.string.check_sd_tip);
                            return;
                        }
                        startExportVcf(num);
                        break;
                    case 3:
                        // 导出至txt
                        if (!DeviceUtil.isSDCardExist()) {
                            Toaster.show(activity, R.string.check_sd_tip);
                            return;
                        }
                        startExportTxt(num);
                        break;
                    case 4:
                        if (!DeviceUtil.isSDCardExist()) {
                            Toaster.show(activity, R.string.check_sd_tip);
                            return;
                        }
                        startExportCsv(num);
                        break;
                }
            }
        });
    }

    private void downloadToLocal() {
        // The runtime permission check applies from API 23; earlier versions import directly.
        if (Build.VERSION.SDK_INT >= 23) {
            if (EasyPermissions.hasPermissions(this, PermissionUtil.PERMISSION_CONTACT)) {
                imptData();
            } else {
                permissionCheck();
            }
        } else {
            imptData();
        }
    }

    private void permissionCheck() {
        // Request code 10004 is used here. The result is forwarded to EasyPermissions by
        // onRequestPermissionsResult, which then calls the granted or denied callback.
        EasyPermissions.requestPermissions(this,
                "该功能正常运行需要获取手机通讯录读写权限",
                10004,
                PermissionUtil.PERMISSION_CONTACT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what triggers onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The import starts only when READ_CONTACTS is among the granted permissions; granting
        // other members alone does nothing.
        if (perms != null && perms.contains("android.permission.READ_CONTACTS")) {
            // 下载到本地
            imptData();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // 到应用设置权限
        new AppSettingsDialog.Builder(this)
                .setTitle("权限已经被您拒绝")
                .setRationale("如果不打开权限则无法使用该功能,点击确定去打开权限")
                .setRequestCode(REQ_CODE_SET_PERMISSION)
                .build().show();
    }

    /**
     * 导出至Excel
     */
    private void startExportExcel(int count) {
        // The file name is the cloud-contact label plus the current time and the extension, in a
        // folder under the SD card root. dir and fileName are fields because the worker thread and
        // pbHandler both read them. The dialog is shown on the main thread before the worker
        // starts.
        String t = TimeUtil.getCurrentTime();
        fileName = getResources().getString(R.string.cloud_contact) + t + ".xls";
        dir = fileUtil.getSdCardRoot() + "东极云盘" + File.separator + "联系人";
        showExptDlg(count, 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                exportExcel();
            }
        }).start();
    }

    private void showExptDlg(int count, int pos) {
        // maxValue comes from the count so the writers know which row is last. The dialog shows
        // the full target path and starts at pos.
        maxValue = count;
        dlg = OperaProgDlg.getInstance(this);
        dlg.buildProDlg(maxValue, dir + File.separator + fileName, pos, null);
        dlg.show();
    }

    private void exportExcel() {
        // Runs on a worker thread. The workbook is written and closed only when j reaches
        // maxValue, and a finish message is sent in every case, even after an exception.
        File file = fileUtil.createFile(dir, fileName);
        try {
            WritableWorkbook book = Workbook.createWorkbook(file);
            WritableSheet sheet = book.createSheet(getResources().getString(R.string.contact), 0);
            int j = 0;
            for (CloudContact detailContact : contacts) {
                if (detailContact.isSelect()) {
                    String name = detailContact.getContactName();
                    String phones = detailContact.getContactPhones();
                    String home_phones = detailContact.getContactHomePhones();
                    String emails = detailContact.getContactEmails();
                    String addresses = detailContact.getContactAddresses();
                    String organizs = detailContact.getContactOrganizs();
                    String posts = detailContact.getContactOrganizPosts();

                    // j counts selected rows from 1, so row 0 stays the header; for example, the
                    // third selected contact goes to row 3.
                    ++j;
                    /******   第一行,设置字段标题   *****/
                    Label ltName = new Label(0, 0, "姓名");
                    Label ltPhone = new Label(1, 0, "手机");
                    Label ltHomePhone = new Label(2, 0, "宅电");
                    Label ltEmail = new Label(3, 0, "Email");
                    Label ltAddress = new Label(4, 0, "地址");
                    Label ltCompany = new Label(5, 0, "工作单位");
                    Label ltPost = new Label(6, 0, "职位");
                    try {
                        sheet.addCell(ltName);
                        sheet.addCell(ltPhone);
                        sheet.addCell(ltHomePhone);
                        sheet.addCell(ltEmail);
                        sheet.addCell(ltAddress);
                        sheet.addCell(ltCompany);
                        sheet.addCell(ltPost);
                        /******   逐行添加数据    ******/
                        Label lName = new Label(0, j, name);
                        Label lPhone = new Label(1, j, phones);
                        Label lHomePhone = new Label(2, j, home_phones);
                        Label lEmail = new Label(3, j, emails);
                        Label lAddress = new Label(4, j, addresses);
                        Label lCompany = new Label(5, j, organizs);
                        Label lPost = new Label(6, j, posts);
                        sheet.addCell(lName);
                        sheet.addCell(lPhone);
                        sheet.addCell(lHomePhone);
                        sheet.addCell(lEmail);
                        sheet.addCell(lAddress);
                        sheet.addCell(lCompany);
                        sheet.addCell(lPost);

                        // Progress is posted to pbHandler because the dialog must be updated on
                        // the main thread.
                        Message msg = pbHandler.obtainMessage();
                        msg.arg1 = j;
                        msg.obj = name;
                        msg.what = MSG_WHAT_PROGRESSING;
                        pbHandler.sendMessage(msg);

                        // Writing inside the loop relies on maxValue equalling the number of
                        // selected entries.
                        if (j == maxValue) {
                            book.write();    // 写入数据
                            book.close();    // 关闭文件
                        }
                    } catch (RowsExceededException e) {
                        e.printStackTrace();
                    } catch (WriteException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 通知导出结束
        Message msg = pbHandler.obtainMessage();
        msg.what = MSG_WHAT_FINISH;
        pbHandler.sendMessage(msg);
    }

    /**
     * Created with the default constructor while the activity is built, so it uses the main
     * thread's looper and runs on the UI thread. A null name in a progress message is shown as
     * empty text, and the finish message reads the fileName field at that moment.
     */
    private Handler pbHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WHAT_PROGRESSING) {
                String name = (String) msg.obj;
                if (name == null) {
                    name = "";
                }
                dlg.setProgress(msg.arg1, name);
            } else if (msg.what == MSG_WHAT_FINISH) {
                Toaster.show(activity, "导出至:" + fileName);
                dlg.dismiss();
            }
        }
    };

    /**
     * 导出至VCF
     */
    private void startExportVcf(int count) {
        String t = TimeUtil.getCurrentTime();
        // Uses the same naming and folder as the Excel export, with the vcf extension; the worker
        // writes through exportVcf.
        fileName = getResources().getString(R.string.cloud_contact) + t + ".vcf";
        dir = fileUtil.getSdCardRoot() + "东极云盘" + File.separator + "联系人";
        showExptDlg(count, 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                exportVcf();
            }
        }).start();
    }

    private void exportVcf() {
        // Each selected contact becomes one card followed by a line break. The writers are flushed
        // and closed when j reaches maxValue.
        File file = fileUtil.createFile(dir, fileName);
        // 创建一个VCard生产器
        VCardComposer vcardComposer = new VCardComposer();

        try {
            FileWriter fw = new FileWriter(file);
            BufferedWriter bw = new BufferedWriter(fw);
            int j = 0;
            for (CloudContact detailContact : contacts) {
                if (detailContact.isSelect()) {
                    String name = detailContact.getContactName();
                    String phones = detailContact.getContactPhones();
                    String home_phones = detailContact.getContactHomePhones();
                    String emails = detailContact.getContactEmails();
                    String addresses = detailContact.getContactAddresses();
                    String organizs = detailContact.getContactOrganizs();
                    String posts = detailContact.getContactOrganizPosts();
                    ++j;

                    /******   组织VCard联系人数据结构    ******/
                    ContactStruct contactStruct = new ContactStruct();

                    //设置姓名
                    if (name != null) {
                        // The name is set only when present. Each list field is split by
                        // ArrayParseTool, and null entries are skipped.
                        contactStruct.name = name;
                    }
                    //设置号码
                    ArrayList<String> arrayPhones = ArrayParseTool.parseString(phones);
                    if (arrayPhones != null) {
                        for (String str : arrayPhones) {
                            if (str != null) {
                                // Mobile numbers are added with type 2 and home numbers with type
                                // 1.
                                contactStruct.addPhone(2, str, null, true);
                            }
                        }
                    }
                    //设置宅电
                    ArrayList<String> arrayHomePhones = ArrayParseTool.parseString(home_phones);
                    if (arrayHomePhones != null) {
                        for (String str : arrayHomePhones) {
                            if (str != null) {
                                contactStruct.addPhone(1, str, null, true);
                            }
                        }
                    }
                    //设置Emails
                    ArrayList<String> arrayEmails = ArrayParseTool.parseString(emails);
                    if (arrayEmails != null) {
                        for (String str : arrayEmails) {
                            if (str != null) {
                                // Emails and addresses are both added as contact methods, with
                                // first argument 1 for emails and 2 for addresses.
                                contactStruct.addContactmethod(1, 1, str, null, true);
                            }
                        }
                    }
                    //设置地址
                    ArrayList<String> arrayAddresses = ArrayParseTool.parseString(addresses);
                    if (arrayAddresses != null) {
                        for (String str : arrayAddresses) {
                            if (str != null) {
                                contactStruct.addContactmethod(2, 1, str, null, true);
                            }
                        }
                    }
                    //设置工作单位和职位
                    ArrayList<String> arrayOrganizs = ArrayParseTool.parseString(organizs);
                    ArrayList<String> arrayPosts = ArrayParseTool.parseString(posts);
                    // Organizations are paired with posts by index. With fewer posts than
                    // organizations, the IndexOutOfBoundsException ends pairing after the last
                    // full pair. A null post list throws on the first pair, so the general catch
                    // leaves the card with no organization.
                    if (arrayOrganizs != null) {
                        try {
                            for (int i = 0; i < arrayOrganizs.size(); ++i) {
                                contactStruct.addOrganization(4, arrayOrganizs.get(i), arrayPosts.get(i), true);
                            }
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        //使用VCard生产器来构建返回的VCard字符串
                        bw.write(vcardComposer.createVCard(contactStruct, 2));
                        bw.newLine();

                        Message msg = pbHandler.obtainMessage();
                        msg.arg1 = j;
                        msg.obj = name;
                        msg.what = MSG_WHAT_PROGRESSING;
                        pbHandler.sendMessage(msg);

                        if (j == maxValue) {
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
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 通知导出结束
        Message msg = pbHandler.obtainMessage();
        msg.what = MSG_WHAT_FINISH;
        pbHandler.sendMessage(msg);
    }

    /**
     * 导出至txt
     */
    private void startExportTxt(int count) {
        String t = TimeUtil.getCurrentTime();
        // Uses the same naming and folder as the other exports, with the txt extension.
        fileName = getResources().getString(R.string.cloud_contact) + t + ".txt";
        dir = fileUtil.getSdCardRoot() + "东极云盘" + File.separator + "联系人";
        showExptDlg(count, 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                exportTxt();
            }
        }).start();
    }

    private void exportTxt() {
        // Writes seven labelled lines and a dashed separator for each selected contact. Through
        // string concatenation, a null field prints as the text null.
        File txtFile = fileUtil.createFile(dir, fileName);
        try {
            FileWriter fw = new FileWriter(txtFile);
            BufferedWriter bw = new BufferedWriter(fw);
            int j = 0;
            for (CloudContact detailContact : contacts) {
                if (detailContact.isSelect()) {
                    // 姓名
                    String name = detailContact.getContactName();
                    String phones = detailContact.getContactPhones();
                    String home_phones = detailContact.getContactHomePhones();
                    String emails = detailContact.getContactEmails();
                    String addresses = detailContact.getContactAddresses();
                    String organizs = detailContact.getContactOrganizs();
                    String posts = detailContact.getContactOrganizPosts();
                    ++j;
                    try {
                        // 姓名
                        bw.write("姓名： " + name);
                        bw.newLine();

                        bw.write("手机： " + phones);
                        bw.newLine();

                        bw.write("宅电： " + home_phones);
                        bw.newLine();

                        bw.write("Email： " + emails);
                        bw.newLine();

                        bw.write("地址： " + addresses);
                        bw.newLine();

                        bw.write("工作单位： " + organizs);
                        bw.newLine();

                        bw.write("职位： " + posts);
                        bw.newLine();

                        bw.write("----------------------------------------------");
                        bw.newLine();

                        Message msg = pbHandler.obtainMessage();
                        msg.arg1 = j;
                        msg.obj = name;
                        msg.what = MSG_WHAT_PROGRESSING;
                        pbHandler.sendMessage(msg);

                        if (j == maxValue) {
                            bw.flush();
                            fw.flush();

                            bw.close();  // 关闭缓存对象
                            fw.close();  // 关闭FileWriter流
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 通知导出结束
        Message msg = pbHandler.obtainMessage();
        msg.what = MSG_WHAT_FINISH;
        pbHandler.sendMessage(msg);
    }

    /**
     * 导出至CSV
     */
    private void startExportCsv(int count) {
        String t = TimeUtil.getCurrentTime();
        // Uses the same naming and folder as the other exports, with the csv extension.
        fileName = getResources().getString(R.string.cloud_contact) + t + ".csv";
        dir = fileUtil.getSdCardRoot() + "东极云盘" + File.separator + "联系人";
        showExptDlg(count, 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                exportCsv();
            }
        }).start();
    }

    private void exportCsv() {
        // The path is built and the file created through fileUtil before CsvWriter opens it with
        // commas and UTF-8. Each record is name, phones, home phones, emails, addresses,
        // organizations and posts, and no header row is written.
        String file = dir + File.separator + fileName;
        // 如果文件不存在则创建
        fileUtil.createFile(dir, fileName);
        CsvWriter writer = new CsvWriter(file, ',', Charset.forName("UTF-8"));
        int pos = 0;
        for (CloudContact detailContact : contacts) {
            if (detailContact.isSelect()) {
                // 姓名
                String name = detailContact.getContactName();
                String phones = detailContact.getContactPhones();
                String home_phones = detailContact.getContactHomePhones();
                String emails = detailContact.getContactEmails();
                String addresses = detailContact.getContactAddresses();
                String organizs = detailContact.getContactOrganizs();
                String posts = detailContact.getContactOrganizPosts();
                ++pos;

                String[] contNames = new String[]{name, phones, home_phones, emails, addresses,
                        organizs, posts};
                try {
                    writer.writeRecord(contNames);

                    Message msg = pbHandler.obtainMessage();
                    msg.arg1 = pos;
                    msg.obj = name;
                    msg.what = MSG_WHAT_PROGRESSING;
                    pbHandler.sendMessage(msg);

                    // The writer is flushed and closed when pos reaches maxValue, the same rule as
                    // the other exports.
                    if (pos == maxValue) {
                        writer.flush();
                        writer.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // 通知导出结束
        Message msg = pbHandler.obtainMessage();
        msg.what = MSG_WHAT_FINISH;
        pbHandler.sendMessage(msg);
    }

    private void delData() {
        // Deleting needs at least one flagged entry. The prompt wording depends on whether the
        // selection bar is shown, and the work starts only from the positive button.
        if (contacts == null) {
            Toaster.show(activity, R.string.none_contact_selected);
            return;
        }
        int num = 0;
        for (CloudContact con : contacts) {
            if (con.isSelect()) {
                num++;
            }
        }
        if (num == 0) {
            Toaster.show(activity, R.string.none_contact_selected);
            return;
        }
        String str;
        if (rlSel.getVisibility() == View.VISIBLE) {
            str = "确认删除选中的联系人备份数据？";
        } else {
            str = "确认删除联系人备份数据？";
        }
        new CommonDialog(activity, R.style.dialog, str, new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                delContactData();
            }
        }).setTitle("提示").setPositiveButton("删除").show();
    }

    private void delContactData() {
        ProgressDlg.getInstance().show(activity, "正在删除联系人...", false);
        // The backup is replaced rather than edited: unselected entries are copied into Contact
        // objects and packaged, while selected names are collected for the record pruning call.
        ArrayList<Contact> detailContactList = new ArrayList<>();
        // 要移除的
        ArrayList<String> delContactNameList = new ArrayList<>();
        for (CloudContact detailContact : contacts) {
            if (!detailContact.isSelect()) {
                Contact detailCont = new Contact();
                detailCont.setContactName(detailContact.getContactName());
                detailCont.setContactPhones(detailContact.getContactPhones());
                detailCont.setContactHomePhones(detailContact.getContactHomePhones());
                detailCont.setContactEmails(detailContact.getContactEmails());
                detailCont.setContactAddresses(detailContact.getContactAddresses());
                detailCont.setContactOrganizs(detailContact.getContactOrganizs());
                detailCont.setContactOrganizPosts(detailContact.getContactOrganizPosts());
                detailContactList.add(detailCont);
            } else {
                delContactNameList.add(detailContact.getContactName());
            }
        }

        BackupDataMgr dataMgr = new BackupDataMgr();
        String content = dataMgr.packageContactInfoData(detailContactList);
        // The start_with_ prefix is what dealRespData checks for plain data; with no known
        // password, the prefixed text is uploaded as is.
        content = "start_with_" + content;
        try {
            String encData;
            // An empty remainder uploads an empty string, which a later load treats as no data.
            // With a password, the prefixed text is encrypted by Des3Tool, and each '/' in the
            // result is replaced by the fixed text shown.
            if (detailContactList.size() == 0) {
                encData = "";
            } else {
                if (dataPwd != null) {
                    encData = Des3Tool.des3EncodeCBC(dataPwd, content).replaceAll("/", "u005C");
                } else {
                    encData = content;
                }
            }

            String requestParam = RequestParamBuilder.buildUploadContactDataParams(encData);
            postData(requestParam,delContactNameList);
        } catch (Exception e) {
            // Any exception while packaging or encrypting shows a toast and closes the progress
            // dialog, and no request is sent.
            e.printStackTrace();
            Toaster.show(activity, "加密失败");
            ProgressDlg.getInstance().dismiss();
        }
    }

    private void postData(String requestParam, final ArrayList<String> delContactNameList) {
        RequestHttpClient.post(this, NetInterface.UPLOAD_CONTACT_DATA, requestParam, new HttpResponseCallback() {
            @Override
            public void onSuccess(String result) {
                if (isFinishing()) {
                    return;
                }
                // A null reply leaves the list untouched, and onFinish still closes the dialog.
                if (result == null) {
                    return;
                }

                UploadContactRespon resp = ResponseParser.parseUploadContactRespon(result);
                if (resp.getRetCode() == 0) {
                    boolean isDelAll = isAllSelected();     // 重建列表前判断是否全部删除
                    Toaster.show(activity, "已删除");
                    // Only unselected entries survive. Their flags are set back to true and their
                    // checkboxes hidden, matching normal mode. Sort letters are recomputed, while
                    // the order stays as it was, since the survivors keep their relative
                    // positions.
                    ArrayList<CloudContact> retainedCons = new ArrayList<>();
                    for (CloudContact con : contacts) {
                        if (!con.isSelect()) {
                            con.setSelect(true);
                            con.setShowChk(false);
                            retainedCons.add(con);
                        }
                    }
                    rlSel.setVisibility(View.GONE);
                    btnDel.setVisibility(View.GONE);
                    contacts = retainedCons;
                    for (CloudContact con : contacts) {
                        String name = con.getContactName();
                        String selling = characterParser.getSelling(name);
                        String pinyin = selling.length() > 0 ? selling.substring(0, 1).toUpperCase() : "#";
                        if (pinyin.matches("[A-Z]")) {
                            con.setSortLetters(pinyin.toUpperCase());
                        } else {
                            con.setSortLetters("#");
                        }
                    }
                    adapter = new CloudContactSortAdapter(activity, contacts);
                    lvContacts.setAdapter(adapter);
                    // Called after the list is rebuilt, with isDelAll worked out beforehand; its
                    // own onFinish closes the progress dialog again.
                    delContactUploadRec(delContactNameList, isDelAll);
                } else {
                    Toaster.show(activity, resp.getRetMsg());
                }
            }

            @Override
            public void onFailure(String error) {
                if (isFinishing()) {
                    return;
                }
                Toaster.show(activity, error);
            }

            @Override
            public void onFinish() {
                if (isFinishing()) {
                    return;
                }
                // The progress dialog is dismissed here after both outcomes; after a success,
                // delContactUploadRec also dismisses it when its own request ends.
                ProgressDlg.getInstance().dismiss();
            }
        });
    }

    // 判断当前列表数据是否全部选中
    private boolean isAllSelected() {
        // Returns true for an empty list as well, since the loop finds no unselected entry.
        for (CloudContact contact : contacts) {
            if (!contact.isSelect()) {
                return false;
            }
        }
        return true;
    }

    // 删除联系人上传记录
    private void delContactUploadRec(ArrayList<String> nameList, boolean isAllDel) {
        // A null nameList with isAllDel true removes the whole record; otherwise only the listed
        // names are removed. The reply content is ignored, and only onFinish acts, closing the
        // shared progress dialog.
        String requestParam = FileSvrRequestParamBuilder.buildDelContactUploadRecParams(nameList, isAllDel);
        RequestHttpClient.post(this, FileServerInterface.getDelContactRecAddr(), requestParam, new HttpResponseCallback() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onFailure(String error) {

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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so all key events are consumed here; only the back key does
        // anything, through back().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return true;
    }

    private void back() {
        // In selection mode, back only leaves the mode and restores every flag to true. Otherwise
        // it reports RESULT_OK if an import succeeded, drops pending progress messages so
        // pbHandler does not touch the dialog after close, and finishes.
        if (rlSel.getVisibility() == View.VISIBLE) {
            // 全部隐藏CheckBox
            for (CloudContact con : contacts) {
                con.setSelect(true);
                con.setShowChk(false);
            }
            adapter.notifyDataSetChanged();
            rlSel.setVisibility(View.GONE);
            btnDel.setVisibility(View.GONE);
        } else {
            if (isImptSuc) {
                // 导入过联系人时返回成功结果
                setResult(RESULT_OK);
            }
            pbHandler.removeCallbacksAndMessages(null);
            finish();
        }
    }

    @Override
    protected void onBackPreviousGesture() {
        back();
    }
}
