/*
 * Manages the phone's own contact book and call log. On start it checks contact and call-log
 * permissions, loads contact names on a worker thread, and shows the counts through
 * loadPhoneContactsHandler. Two scans, one for duplicate entries and one for blank entries, run on
 * scanThread and fill lists held as fields. They report progress to the UI thread through
 * updateTxtPb, and when the read count reaches the list size, scanCompleteHandler either shows a
 * brief nothing-found state or opens a result screen, passing data through Intent extras and the
 * CustomApp singleton. Clearing all contacts or all call logs first asks for confirmation, then
 * deletes on a plain thread.
 */
package com.ralretor.dongji.ui.activity.local.contact;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.skyfishjy.library.RippleBackground;
import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.CalllogPicker;
import com.ralretor.dongji.model.ContactPicker;
import com.ralretor.dongji.model.RmvDuplTool;
import com.ralretor.dongji.model.bean.po.Calllog;
import com.ralretor.dongji.model.bean.po.ContactSection;
import com.ralretor.dongji.model.bean.po.SimpleContact;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.activity.local.calllog.LocalCalllogActivity;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.dialog.CommonDialog;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.AnimationUtils;
import com.ralretor.dongji.utils.DeviceUtil;
import com.ralretor.dongji.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the EasyPermissions callbacks so that permission results requested in initData arrive
 * in onPermissionsGranted or onPermissionsDenied. Gesture back from the base class is routed to
 * back(), the same as the back button and the back key.
 */
public class LocalContactMgrActivity extends BaseGestureActivity implements
        EasyPermissions.PermissionCallbacks {

    /**
     * Held so anonymous listeners, handlers and worker threads can pass the activity as a context
     * without qualifying this.
     */
    private LocalContactMgrActivity activity;
    private ImageView ivTopBg;
    private ImageButton ibBack;
    private LinearLayout llRmvDupl;     //去除重复联系人
    private LinearLayout llDelEmpty;    //删除空白无效数据
    private LinearLayout llClearContact; //清空手机通讯录
    private LinearLayout llClearCalllog; //清空通话记录
    private TextView tvContactCount;     //显示联系人个数
    private TextView tvCalllogCount;  //显示通话记录个数

    /**
     * Scan overlay, shown by rmvDupl and delEmptyData and hidden by scanCompleteHandler; back()
     * also uses its visibility as the flag that blocks leaving mid-scan.
     */
    private LinearLayout llScan;
    private TextView tvScan;
    private TextView tvScanPb;
    private CircleProgressBar cpb;
    private ImageView ivYes;
    private RippleBackground ripple;

    /**
     * Request codes for the result screens; onActivityResult reloads the contact list when either
     * screen returns RESULT_OK.
     */
    private final int REQ_CODE_MERGE = 10001;
    private final int REQ_CODE_DEL = 10002;
    /**
     * Given to AppSettingsDialog so that returning from the settings screen re-checks permissions
     * in onActivityResult.
     */
    private final int REQ_CODE_SET_PERMISSION = 10003;

    //手机联系人所有名称
    private ArrayList<SimpleContact> localContactNames;
    //所有通话记录
    private ArrayList<Calllog> calllogs;
    //所有扫描过的联系人名称(用于检查重复姓名的联系人)
    private ArrayList<String> scanedContactNames;
    //所有扫描过的手机完整信息
    private ArrayList<ContactSection> scanedContacts;
    //所有扫描出来姓名重复了的组别名字
    private ArrayList<String> duplNames;
    //所有扫描出来有重复号码的cid
    private ArrayList<Integer> duplPhoneNumIds;
    //所有扫描出来有重复email的cid
    private ArrayList<Integer> duplEmailIds;
    //所有扫描出来有重复地址的cid
    private ArrayList<Integer> duplAddressIds;
    //所有扫描出来有重复office的cid
    private ArrayList<Integer> duplOrganizIds;
    //扫描出来的所有空白无效数据
    private ArrayList<ContactSection> scanedEmptyContacts;
    /**
     * Worker for the current scan; each scan replaces this reference with a new thread.
     */
    private Thread scanThread = null;

    //消息标识
    private final int MSG_WHAT_LOAD_PHONE_CONTACTS = 0x03E9;
    /**
     * what codes handled by scanCompleteHandler; they must stay distinct because its switch picks
     * the branch by value.
     */
    private final int MSG_WHAT_SCAN_DUPL_COMPLETE = 0x03EA;
    private final int MSG_WHAT_HIDE_SCAN_LAYOUT = 0x03EB;
    private final int MSG_WHAT_SCAN_EMPTY_COMPLETE = 0x03EC;
    /**
     * The only message rippleHandler receives; stopRipple removes pending copies before posting a
     * new one.
     */
    private final int MSG_WHAT_RIPPLE = 0x03E8;



    //扫描数据种类(重复数据)
    private final int SCAN_TYPE_DUPL_DATA = 1;
    //扫描数据种类(空白无效的)
    private final int SCAN_TYPE_EMPTY_DATA = 2;


    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_contact_mgr);
        activity = this;
        // initView must run before initData, because the data load ends in
        // loadPhoneContactsHandler, which writes to views found in findView.
        initView();
        initData();
    }

    private void initView() {
        // Status bar spacing uses the top_view placeholder through immersionBar, inherited from
        // the base activity.
        immersionBar.statusBarView(R.id.top_view).init();
        findView();
        setListener();
        // Ripple backgrounds are applied only on Lollipop or later, as reported by CustomApp's
        // version code.
        if (CustomApp.getInstance().getSysVerCode() >= Build.VERSION_CODES.LOLLIPOP) {
            llRmvDupl.setBackgroundResource(R.drawable.ripple_bg);
            llDelEmpty.setBackgroundResource(R.drawable.ripple_bg);
            llClearContact.setBackgroundResource(R.drawable.ripple_bg);
            llClearCalllog.setBackgroundResource(R.drawable.ripple_bg);
        }
        // The percent text is drawn in tvScanPb by updateTxtPb, not by the circular bar.
        cpb.setProgressFormatter(null);
    }

    private void findView() {
        ibBack = (ImageButton)findViewById(R.id.ib_back);
        ivTopBg = (ImageView)findViewById(R.id.iv_bg);
        llRmvDupl =(LinearLayout) findViewById(R.id.ll_rmv_dupl);
        llDelEmpty =(LinearLayout) findViewById(R.id.ll_del_empty);
        llClearContact =(LinearLayout) findViewById(R.id.ll_clear_contact);
        llClearCalllog =(LinearLayout) findViewById(R.id.ll_clear_calllog);
        cpb = (CircleProgressBar) findViewById(R.id.line_progress);
        tvContactCount = (TextView) findViewById(R.id.tv_contact_count);
        tvCalllogCount = (TextView) findViewById(R.id.tv_calllog_count);
        llScan = (LinearLayout) findViewById(R.id.ll_scan);
        tvScan = (TextView) findViewById(R.id.tv_scan);
        tvScanPb = (TextView) findViewById(R.id.tv_scan_pb);
        ivYes = (ImageView) findViewById(R.id.iv_yes);
        ripple = (RippleBackground) findViewById(R.id.ripple);
    }

    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        llRmvDupl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rmvDupl();
            }
        });
        llDelEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delEmptyData();
            }
        });
        llClearContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearContact();
            }
        });
        llClearCalllog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCalllog();
            }
        });
    }

    /**
     * 去除重复数据
     */
    private void rmvDupl() {
        // Both scans and clearContact need the loaded names. A null list means nextStep has not
        // stored a result; an empty list means there are no contacts. In either case nothing
        // starts, which also keeps the later percent division from dividing by zero.
        if (localContactNames == null) {
            Toaster.show(activity, "暂无联系人");
            return;
        } else if (localContactNames.size() == 0) {
            Toaster.show(activity, "暂无联系人");
            return;
        }
        // The overlay starts at 0% with the check mark hidden, resetting whatever a previous scan
        // left on screen.
        llScan.setVisibility(View.VISIBLE);
        tvScan.setVisibility(View.VISIBLE);
        tvScan.setText("正在扫描联系人数据...");
        tvScanPb.setVisibility(View.VISIBLE);
        tvScanPb.setText("0%");
        ivYes.setVisibility(View.GONE);
        // The buttons stay disabled until scanCompleteHandler re-enables them, so a second scan
        // cannot start while scanThread is still filling the shared lists.
        setFunctionButtons(false);
        AnimationUtils.showAndHiddenAnimation(llScan,
                AnimationUtils.AnimationState.STATE_SHOW, 80);
        startRipple();
        startScanDuplData();
    }

    /**
     * 设置功能按钮是否可以点击
     */
    private void setFunctionButtons(boolean isEnabled) {
        llRmvDupl.setEnabled(isEnabled);
        llDelEmpty.setEnabled(isEnabled);
        llClearContact.setEnabled(isEnabled);
        llClearCalllog.setEnabled(isEnabled);
    }

    /**
     * 开始扫包含重复数据的联系人(查找姓名、号码重复的联系人)
     */
    private void startScanDuplData() {
        //记录所有名称
        scanedContactNames = new ArrayList<>();
        //记录有重复名称的的名字(用于去除除姓名重复的数据)
        duplNames = new ArrayList<>();
        //记录有重复号码的联系人(用于去除同一个联系人有多个相同号码的数据)
        duplPhoneNumIds = new ArrayList<>();
        //记录有重复email的联系人(用于去除同一个联系人有多个相同email的数据)
        duplEmailIds = new ArrayList<>();
        //记录有重复地址的联系人(用于去除同一个联系人有多个相同地址的数据)
        duplAddressIds = new ArrayList<>();
        //记录有重复工作的联系人(用于去除同一个联系人有多个相同工作的数据)
        duplOrganizIds = new ArrayList<>();
        //所有扫描过的手机完整信息
        scanedContacts = new ArrayList<>();
        // The progress maximum is the number of names loaded earlier; the scan is reported
        // complete only when readCount equals this size.
        final int contactListSize = localContactNames.size();
        cpb.setMax(contactListSize);
        cpb.setProgress(0);
        scanThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The shared lists are filled from the listener while scanThread runs.
                // scanCompleteHandler reads them on the UI thread only after updateTxtPb sees the
                // final count.
                ContactPicker.getInstance(activity).readPhoneContacts(localContactNames,
                        new ContactPicker.ReadContactListener() {
                            @Override
                            public void onRead(int contactId, String contactName, ArrayList<String> phoneNum, ArrayList<String> emails, ArrayList<String> addresses, ArrayList<String> organizs, int readCount) {
                                // Contacts without a name are skipped for the duplicate checks but
                                // still advance the progress below. A name made only of spaces
                                // passes this check and becomes an empty string in parseDuplData.
                                if (contactName != null && contactName.length() > 0) {
                                    //先将所有联系人相关的号码、姓名等数据存到一个集合里(在第二个页面用到,选出重复的数据)
                                    ContactSection contactSection = new ContactSection();
                                    contactSection.setContactId(contactId);
                                    contactSection.setContactName(contactName);
                                    contactSection.setContactPhone(phoneNum);
                                    // scanedContacts keeps only the id, name and phones; it is
                                    // later handed to CustomApp for the duplicate screen.
                                    scanedContacts.add(contactSection);
                                    //解析相关数据并缓存起来
                                    parseDuplData(contactId, contactName, phoneNum, emails, addresses, organizs, readCount);
                                }
                                // Called for every read contact, named or not, so that progress
                                // can reach the total.
                                updateTxtPb(SCAN_TYPE_DUPL_DATA, contactListSize, readCount);
                            }
                        });
            }
        });
        scanThread.start();
    }

    /**
     * 解析重复数据，找出重复联系人，并分类存到ArrayList集合中
     * @param cid 联系人ID
     * @param name 联系人姓名
     * @param phoneNums 联系人手机号码
     * @param emails 联系人邮箱
     * @param addresses 联系人地址
     * @param organizs 联系人工作单位
     * @param readCount 当前遍历到第几个联系人数据
     */
    private void parseDuplData(int cid, String name, ArrayList<String> phoneNums,
                               ArrayList<String> emails, ArrayList<String> addresses,
                               ArrayList<String> organizs, int readCount) {
        // Only whether each parseDuplItems result is non-null and non-empty is used; a non-empty
        // result marks this contact id as holding repeated values of that kind.
        ArrayList<String> duplPhones = RmvDuplTool.parseDuplItems(phoneNums);
        ArrayList<String> duplEmails = RmvDuplTool.parseDuplItems(emails);
        ArrayList<String> duplAddress = RmvDuplTool.parseDuplItems(addresses);
        ArrayList<String> duplOrganiza = RmvDuplTool.parseDuplItems(organizs);
        if (name == null) name = "";
        // Names are compared with spaces stripped, so "Li Lei" and "LiLei" count as the same name.
        name = name.replace(" ", "");
        // The first sighting goes into scanedContactNames, and any later sighting adds the name to
        // duplNames, where the contains check keeps it listed once. Example: LiLei, Li Lei, LiLei
        // gives scanedContactNames [LiLei] and duplNames [LiLei].
        if (!scanedContactNames.contains(name)) scanedContactNames.add(name);
        else if (!duplNames.contains(name)) duplNames.add(name);
        // Each kind is tracked on its own, so one contact id can appear in several of these lists.
        if (duplPhones != null && duplPhones.size() > 0)
            duplPhoneNumIds.add(cid);
        if (duplEmails != null && duplEmails.size() > 0)
            duplEmailIds.add(cid);
        if (duplAddress != null && duplAddress.size() > 0)
            duplAddressIds.add(cid);
        if (duplOrganiza != null && duplOrganiza.size() > 0)
            duplOrganizIds.add(cid);
    }
    
    /**
     * 更新扫描进度及文字
     * @param type 任务类型 SCAN_TYPE_DUPL_DATA 去除重复、SCAN_TYPE_EMPTY_DATA 删除空白
     * @param total 计算最大进度
     * @param count 已扫描完成多少
     */
    private void updateTxtPb(final int type, final int total, final int count) {
        // Scan callbacks arrive from the worker, so view updates are posted with runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Integer math: count 3 of total 8 gives 300 / 8 = 37, shown as "37%". Multiplying
                // before dividing keeps the result from truncating to 0.
                tvScanPb.setText((count * 100) / total + "%");
                cpb.setProgress(count);
                // Completion is signalled only when count equals total. The 500 ms delay lets the
                // 100% state show before the result branch runs.
                if (count == total) {
                    if (type == SCAN_TYPE_DUPL_DATA) {
                        scanCompleteHandler.sendEmptyMessageDelayed(MSG_WHAT_SCAN_DUPL_COMPLETE, 500);
                    } else if (type == SCAN_TYPE_EMPTY_DATA) {
                        scanCompleteHandler.sendEmptyMessageDelayed(MSG_WHAT_SCAN_EMPTY_COMPLETE, 500);
                    }
                    stopRipple();
                }
            }
        });
    }

    /**
     * 取出所有指定姓名的联系人详细信息
     * @param duplNames 扫描到的重复名称
     * @return 始终返回 null
     */
    private ArrayList<ContactSection> pickDuplContacts(ArrayList<String> duplNames) {
        if (scanedContacts == null) return null;
        if (scanedContacts.size() == 0) return null;
        if (duplNames == null) return null;
        if (duplNames.size() == 0) return null;

        ArrayList<ContactSection> contacts = new ArrayList<>();
        for (String name : duplNames) {
            contacts.addAll(pickDuplContacts(name));
        }

        return null;
    }

    /**
     * 取出所有指定姓名的详细信息
     */
    private ArrayList<ContactSection> pickDuplContacts(String name) {
        // Matches names with spaces stripped on both sides, the same normalisation parseDuplData
        // uses, so a duplicate name finds every section spelled with or without spaces. A null or
        // empty name, or no scanned contacts, yields null rather than an empty list.
        if (scanedContacts == null) return null;
        if (scanedContacts.size() == 0) return null;
        if (name == null) return null;
        if (name.length() == 0) return null;
        ArrayList<ContactSection> contacts = new ArrayList<>();
        for (ContactSection contactSection : scanedContacts){
            String contactName = contactSection.getContactName().replace(" ", "");
            name = name.replace(" ", "");
            if (contactName.equals(name)) {
                contacts.add(contactSection);
            }
        }
        return contacts;
    }

    /**
     * 删除空白数据
     */
    private void delEmptyData() {
        // Same guard as rmvDupl: a scan needs a loaded, non-empty name list.
        if (localContactNames == null) {
            Toaster.show(activity, "暂无联系人");
            return;
        } else if (localContactNames.size() == 0) {
            Toaster.show(activity, "暂无联系人");
            return;
        }
        llScan.setVisibility(View.VISIBLE);
        tvScan.setVisibility(View.VISIBLE);
        tvScan.setText("正在扫描联系人数据...");
        tvScanPb.setVisibility(View.VISIBLE);
        tvScanPb.setText("0%");
        ivYes.setVisibility(View.GONE);
        setFunctionButtons(false);
        AnimationUtils.showAndHiddenAnimation(llScan,
                AnimationUtils.AnimationState.STATE_SHOW, 80);
        // A fresh list is created for each scan; results from an earlier scan are not kept.
        scanedEmptyContacts = new ArrayList<>();
        final int contactListSize = localContactNames.size();
        cpb.setMax(contactListSize);
        cpb.setProgress(0);
        startRipple();
        scanThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ContactPicker.getInstance(activity).readPhoneContacts(localContactNames, new ContactPicker.ReadContactListener() {

                    @Override
                    public void onRead(int contactId, String contactName, ArrayList<String> phoneNum, ArrayList<String> emails, ArrayList<String> addresses, ArrayList<String> organizs, int readCount) {
                        // Contacts whose name is null, empty or only spaces are listed under a
                        // placeholder name and keep their phones so the result list can show them.
                        if (contactName == null || contactName.length() == 0) {
                            //没有名字无效
                            ContactSection contactSection = new ContactSection();
                            contactSection.setContactId(contactId);
                            contactSection.setContactName("(无姓名）");
                            contactSection.setContactPhone(phoneNum);
                            scanedEmptyContacts.add(contactSection);
                        } else {
                            contactName = contactName.replace(" ", "");
                            if (contactName.length() == 0) {
                                ContactSection contactSection = new ContactSection();
                                contactSection.setContactId(contactId);
                                contactSection.setContactName("(无姓名）");
                                contactSection.setContactPhone(phoneNum);
                                scanedEmptyContacts.add(contactSection);
                            } else {
                                //有名字没有号码无效
                                if (phoneNum == null) {
                                    ContactSection contactSection = new ContactSection();
                                    contactSection.setContactId(contactId);
                                    contactSection.setContactName(contactName);
                                    contactSection.setContactPhone(null);
                                    scanedEmptyContacts.add(contactSection);
                                } else if(phoneNum.size() > 0) {
                                    if (isEmpty(phoneNum)) {
                                        ContactSection contactSection = new ContactSection();
                                        contactSection.setContactId(contactId);
                                        contactSection.setContactName(contactName);
                                        contactSection.setContactPhone(null);
                                        scanedEmptyContacts.add(contactSection);
                                    }
                                }
                            }
                        }
                        // Progress advances for every contact, flagged or not.
                        updateTxtPb(SCAN_TYPE_EMPTY_DATA, contactListSize, readCount);
                    }
                });
            }
        });
        scanThread.start();
    }

    /**
     * Fades the ripple in over 2000 ms and starts its pulsing.
     */
    private void startRipple() {
        AnimationUtils.showAndHiddenAnimation(ripple,
                AnimationUtils.AnimationState.STATE_SHOW, 2000);
        ripple.startRippleAnimation();
    }

    /**
     * Fades the ripple out over 2000 ms and stops its animation through rippleHandler once that
     * fade is over. Removing pending messages first keeps a single stop queued if stopRipple runs
     * twice.
     */
    private void stopRipple() {
        rippleHandler.removeMessages(MSG_WHAT_RIPPLE);
        rippleHandler.sendEmptyMessageDelayed(MSG_WHAT_RIPPLE, 2000);
        AnimationUtils.showAndHiddenAnimation(ripple,
                AnimationUtils.AnimationState.STATE_HIDDEN, 2000);
    }

    /**
     * Returns true when the list is null or empty, or when every entry is null or only spaces; the
     * first entry with a non-space character returns false. Example: [null, " "] gives true, and
     * [" 12 "] gives false.
     */
    private boolean isEmpty(ArrayList<String> phones) {
        if (phones != null && phones.size() > 0) {
            Iterator<String> iterator = phones.iterator();
            while(iterator.hasNext()){
                String phone = iterator.next();
                if (phone != null) {
                    phone = phone.replace(" ", "");
                    if(phone.length() != 0) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 删除所有联系人
     */
    private void clearContact() {
        // Nothing to delete when the names are not loaded or the list is empty.
        if (localContactNames == null) {
            Toaster.show(activity, "暂无联系人");
            return;
        } else if (localContactNames.size() == 0) {
            Toaster.show(activity, "暂无联系人");
            return;
        }
        // Deletion runs only from the positive button. The neutral button opens
        // LocalContactActivity instead so the user can back up first, and the dialog is dismissed
        // before either action.
        new CommonDialog(activity, R.style.dialog, "确认删除本地通讯录中所有联系人?",
                new CommonDialog.OnPositiveListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        delContact();
                    }
                }).setTitle("提示")
                .setPositiveButton("删除")
                .setNeutralButton("现在备份").setOnNeutralListener(new CommonDialog.OnNeutralListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                startActivity(new Intent(activity, LocalContactActivity.class));
            }
        }).show();
    }

    private void delContact() {
        // The progress dialog covers the deletion, which runs on a plain thread; the UI is updated
        // afterwards through runOnUiThread.
        ProgressDlg.getInstance().show(activity, "正在删除联系人...", false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContactPicker.getInstance(activity).deleteContact();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDlg.getInstance().dismiss();
                        tvContactCount.setText("暂无联系人");
                        Toaster.show(activity, "已删除");
                        // Clearing the cached names makes later taps on the scan and clear rows
                        // show the no-contacts toast without reloading.
                        localContactNames.clear();
                    }
                });
            }
        }).start();
    }

    /**
     * 删除所有通话记录
     */
    private void clearCalllog() {
        // Only a loaded, empty call log stops here; a log that was never read (null) still reaches
        // the confirmation dialog.
        if (calllogs != null && calllogs.size() == 0) {
            Toaster.show(activity, "暂无通话记录");
            return;
        }
        new CommonDialog(activity, R.style.dialog, "确认删除本地所有通话记录?",
                new CommonDialog.OnPositiveListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        delCalllog();
                    }
                })
                .setTitle("提示")
                .setPositiveButton("删除")
                .setNeutralButton("现在备份").setOnNeutralListener(new CommonDialog.OnNeutralListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                startActivity(new Intent(activity, LocalCalllogActivity.class));
            }
        }).show();
    }

    private void delCalllog() {
        ProgressDlg.getInstance().show(activity, "正在删除通话记录...", false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                CalllogPicker.getInstance(activity).deleteCallLog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDlg.getInstance().dismiss();
                        Toaster.show(activity, "已删除");
                        // The count view is hidden rather than set to zero, matching countCalllog,
                        // which shows it only when a list was read.
                        tvCalllogCount.setVisibility(View.GONE);
                        if (calllogs != null) {
                            calllogs.clear();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through back(), so a running scan blocks leaving. Returning true for
        // every key consumes the event, so the default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return true;
    }

    private void initData() {
        // Below Android M, permissions are granted at install, so loading starts at once. On M and
        // later, a missing permission triggers the EasyPermissions request, and loading waits for
        // onPermissionsGranted or the settings round trip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!EasyPermissions.hasPermissions(this, PermissionUtil.PERMISSION_CONTACT_MGR)) {
                EasyPermissions.requestPermissions(this, "该功能正常运行需要获取手机通讯录读写权限和手机通话记录读写权限",
                        10008, PermissionUtil.PERMISSION_CONTACT_MGR);
            } else {
                nextStep();
            }
        } else {
            nextStep();
        }
    }

    /**
     * Loads contact names off the UI thread, then hands over to loadPhoneContactsHandler.
     * localContactNames is written here and read on the UI thread only after that message arrives.
     */
    private void nextStep() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContactPicker contactPicker = ContactPicker.getInstance(activity);
                localContactNames = contactPicker.pickPhoneContactNames();
                loadPhoneContactsHandler.sendEmptyMessage(MSG_WHAT_LOAD_PHONE_CONTACTS);
            }
        }).start();
    }

    //更新联系人总数、通话记录
    private Handler loadPhoneContactsHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The handler was created with the activity on the main thread, so the count text can
            // be set directly here; the call log is then read on the same thread.
            if (localContactNames != null && localContactNames.size() > 0) {
                tvContactCount.setText("共计 " + localContactNames.size() + " 位联系人");
            } else {
                tvContactCount.setText("本地通讯录联系人为空");
            }
            readCalllog();
            return false;
        }
    });

    /**
     * Counting the call log needs its own permission check on M and later. Without that permission
     * the count view stays hidden and calllogs stays null.
     */
    private void readCalllog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (EasyPermissions.hasPermissions(this, PermissionUtil.PERMISSION_CALLLOG)) {
                countCalllog();
            }
        } else {
            countCalllog();
        }
    }

    /**
     * getCalllogs runs on the UI thread here; a null result leaves the count view as it was.
     */
    private void countCalllog() {
        CalllogPicker calllogPicker = CalllogPicker.getInstance(activity);
        calllogs = calllogPicker.getCalllogs();
        if (calllogs != null) {
            int len = calllogs.size();
            tvCalllogCount.setText(" " + len + " 条记录");
            tvCalllogCount.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result so that EasyPermissions can dispatch it to
        // onPermissionsGranted or onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Loading resumes only when this callback's list holds all four contact and call-log
        // permissions; a partial grant does nothing here.
        if (perms != null && perms.contains(Manifest.permission.WRITE_CONTACTS) && perms.contains(Manifest.permission.READ_CONTACTS) && perms.contains(Manifest.permission.WRITE_CALL_LOG) && perms.contains(Manifest.permission.READ_CALL_LOG)) {
            nextStep();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Any denial opens the app settings prompt, and its result comes back to onActivityResult
        // under REQ_CODE_SET_PERMISSION.
        new AppSettingsDialog.Builder(this)
                .setTitle("权限已经被您拒绝")
                .setRationale("如果不打开权限则无法使用该功能,点击确定去打开权限")
                .setRequestCode(REQ_CODE_SET_PERMISSION)
                .build()
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the duplicate or empty-data screen returns RESULT_OK, the cached names are dropped
        // and everything is reloaded through initData, which repeats the permission check.
        if (requestCode == REQ_CODE_MERGE) {
            if (resultCode == Activity.RESULT_OK) {
                localContactNames.clear();
                initData();
            }
        } else if (requestCode == REQ_CODE_DEL) {
            if (resultCode == Activity.RESULT_OK) {
                localContactNames.clear();
                initData();
            }
        } else if (requestCode == REQ_CODE_SET_PERMISSION) {
            // On return from settings, loading continues if contact management permission is now
            // held; otherwise the screen closes, since it cannot work without it.
            if (PermissionUtil.hasContactMgrPermission(this)) {
                nextStep();
            } else {
                finish();
            }
        }
    }

    private void back() {
        // Leaving is refused while the scan overlay is visible, which covers both a running scan
        // and the short nothing-found state.
        if (llScan.getVisibility() == View.VISIBLE) {
            Toaster.show(activity, "数据扫描中...");
            return;
        }
        // Drops the scanned contacts handed to CustomApp for the duplicate screen before
        // finishing.
        CustomApp.getInstance().setScanedContacts(null);
        finish();
    }

    @Override
    protected void onBackPreviousGesture() {
        back();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs each time the window gains focus, so the header height is reapplied after returning
        // from other screens or dialogs.
        if(hasFocus){
            autoAdaptUI();
        }
    }

    /**
     * Sets the top background to half the screen height, truncated to int; for example, 1920 px
     * gives 960 px.
     */
    private void autoAdaptUI() {
        int screenHeight = DeviceUtil.getHeight(activity);
        DeviceUtil.getWidth(activity);
        ViewGroup.LayoutParams layoutParams1 = ivTopBg.getLayoutParams();
        int topBgHeight = (int) (screenHeight * 0.5);
        layoutParams1.height = topBgHeight;
        ivTopBg.setLayoutParams(layoutParams1);
    }

    private Handler rippleHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Stops the pulsing once stopRipple's 2000 ms fade has had time to finish.
            ripple.stopRippleAnimation();
            return false;
        }
    });

    private Handler scanCompleteHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Both scan results first reset the bar and hide the percent text, leaving tvScan
                // to carry the outcome.
                case MSG_WHAT_SCAN_DUPL_COMPLETE :
                    cpb.setProgress(0);
                    tvScanPb.setVisibility(View.GONE);
                    // Nothing found: shows the check mark and the no-duplicates text, then hides
                    // the overlay after 1000 ms through MSG_WHAT_HIDE_SCAN_LAYOUT, which also
                    // re-enables the buttons.
                    if (duplNames.size() == 0 &&
                            duplAddressIds.size() == 0 &&
                            duplEmailIds.size() == 0 &&
                            duplOrganizIds.size() == 0 &&
                            duplPhoneNumIds.size() == 0) {
                        ivYes.setVisibility(View.VISIBLE);
                        AnimationUtils.showAndHiddenAnimation(ivYes,
                                AnimationUtils.AnimationState.STATE_SHOW, 300);
                        tvScan.setText("无重复数据");
                        scanCompleteHandler.sendEmptyMessageDelayed(MSG_WHAT_HIDE_SCAN_LAYOUT, 1000);
                    } else {
                        // Duplicates found: hides the overlay and opens the merge screen. The name
                        // and id lists travel as Intent extras, while the full scanedContacts list
                        // is passed through the CustomApp singleton, which back() later clears.
                        setFunctionButtons(true);
                        ivYes.setVisibility(View.GONE);
                        llScan.setVisibility(View.GONE);
                        AnimationUtils.showAndHiddenAnimation(llScan,
                                AnimationUtils.AnimationState.STATE_HIDDEN, 80);
                        //扫描完成后跳转页面
                        Intent it = new Intent(activity, ContactRmvDuplActivity.class);
                        it.putStringArrayListExtra("duplNames", duplNames);
                        it.putIntegerArrayListExtra("duplPhoneNumIds", duplPhoneNumIds);
                        it.putIntegerArrayListExtra("duplEmailIds", duplEmailIds);
                        it.putIntegerArrayListExtra("duplAddressIds", duplAddressIds);
                        it.putIntegerArrayListExtra("duplOrganizIds", duplOrganizIds);
                        CustomApp.getInstance().setScanedContacts(scanedContacts);
                        startActivityForResult(it, REQ_CODE_MERGE);
                    }
                    break;
                case MSG_WHAT_SCAN_EMPTY_COMPLETE :
                    cpb.setProgress(0);
                    tvScanPb.setVisibility(View.GONE);
                    // Same flow for blank data: when nothing is found the check mark shows
                    // briefly; otherwise the flagged sections go through CustomApp to
                    // ContactEmptyListActivity under REQ_CODE_DEL.
                    if (scanedEmptyContacts.size() == 0) {
                        ivYes.setVisibility(View.VISIBLE);
                        AnimationUtils.showAndHiddenAnimation(ivYes,
                                AnimationUtils.AnimationState.STATE_SHOW, 300);
                        tvScan.setText("无失效数据");
                        scanCompleteHandler.sendEmptyMessageDelayed(MSG_WHAT_HIDE_SCAN_LAYOUT, 1000);
                    } else {
                        setFunctionButtons(true);
                        ivYes.setVisibility(View.GONE);
                        llScan.setVisibility(View.GONE);
                        AnimationUtils.showAndHiddenAnimation(llScan,
                                AnimationUtils.AnimationState.STATE_HIDDEN, 80);
                        //扫描完成后跳转页面
                        Intent it = new Intent(activity, ContactEmptyListActivity.class);
                        CustomApp.getInstance().setScanedEmptyContacts(scanedEmptyContacts);
                        startActivityForResult(it, REQ_CODE_DEL);
                    }
                    break;
                case MSG_WHAT_HIDE_SCAN_LAYOUT :
                    // Ends the brief nothing-found state that either scan branch starts.
                    setFunctionButtons(true);
                    ivYes.setVisibility(View.GONE);
                    llScan.setVisibility(View.GONE);
                    tvScanPb.setVisibility(View.GONE);
                    AnimationUtils.showAndHiddenAnimation(llScan,
                            AnimationUtils.AnimationState.STATE_HIDDEN, 80);
                    break;
            }
            return false;
        }
    });
}
