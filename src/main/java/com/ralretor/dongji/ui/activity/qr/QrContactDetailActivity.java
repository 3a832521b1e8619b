/*
 * Shows a contact passed as JSON in the "contact_json" intent extra and lets the user save it to
 * the phone's address book. initData parses that JSON through BackupDataMgr and rejects a contact
 * without a name. It then turns each stored field into titled ContactDetailInfo rows in a fixed
 * order: mobile phones, home phones, emails, addresses, organization, position. The parsed contact
 * stays in a field so the save button can later hand its raw field strings to ContactImptMgr.
 * initView must run before initData because initData writes into the views that findView looks up.
 */
package com.ralretor.dongji.ui.activity.qr;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.ArrayParseTool;
import com.ralretor.dongji.model.RmvDuplTool;
import com.ralretor.dongji.model.bean.po.Contact;
import com.ralretor.dongji.model.bean.vo.ContactDetailInfo;
import com.ralretor.dongji.model.module.BackupDataMgr;
import com.ralretor.dongji.model.module.contact.ContactImptMgr;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.adapter.ContactDetailInfoListAdapter;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.ListViewHeightResetUtil;

import java.util.ArrayList;

public class QrContactDetailActivity extends BaseGestureActivity {

    private Context ctx;

    private ImageButton ibBack;

    private ImageView ivAvatar;

    private AvatarImageView avatarView;

    private TextView tvName;

    private ListView lvInfos;

    private ContactDetailInfoListAdapter adapter;

    private Button btnSave;

    /**
     * Set once by initData from the intent JSON; inputContact reads its unprocessed fields, not
     * the filtered rows held in infos.
     */
    private Contact contact;
    /**
     * Display rows for the list, built in initData; each entry pairs a label with one value, and
     * blank values are never added.
     */
    private ArrayList<ContactDetailInfo> infos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_contact_detail);
        ctx = this;
        initView();
        initData();
    }

    private void initView() {
        // immersionBar comes from the base class and is set up with the toolbar as title bar
        // before findView runs.
        immersionBar
                .titleBar(R.id.toolbar)
                .init();

        findView();
        setListener();
        lvInfos.setFocusable(false);
    }

    private void initData() {
        String contactJson = getIntent().getStringExtra("contact_json");
        // Parse the contact's json data.
        BackupDataMgr backupDataMgr = new BackupDataMgr();
        contact = backupDataMgr.parseContactJsonData(contactJson);
        String strName = contact.getContactName();
        // A null or empty name counts as bad data: a toast is shown, the activity finishes, and
        // return stops the rest of the screen from being filled.
        if (strName == null || (strName != null && strName.length() == 0)) {
            Toaster.show(ctx, "数据异常");
            finish();
            return;
        }
        // Name.
        if (strName == null || strName.length() < 1) {
            tvName.setText("");
            avatarView.setTextAndColorSeed("", "");
        } else {
            tvName.setText(strName);
            // The first character becomes the avatar text and the full name is the color seed, so
            // for "Lee" the avatar shows "L".
            String firstChar = strName.substring(0, 1);
            avatarView.setTextAndColorSeed(firstChar, strName);
        }

        // Rows are appended section by section, so the order of the blocks below is the order
        // shown in the list.
        infos = new ArrayList<>();

        // Phone.
        String strPhone = contact.getContactPhones();
        if (strPhone != null) {
            // The stored phone field is one string that ArrayParseTool.parseString splits into a
            // list; a null result skips the whole section instead of failing.
            ArrayList<String> arrayPhones = ArrayParseTool.parseString(strPhone);
            if (arrayPhones != null) {
                // Phones and home phones go through rmvDuplContactData, while emails and addresses
                // below use rmvDuplStrData; null or empty entries left in the result are dropped
                // by the length check.
                ArrayList<String> listPhones = RmvDuplTool.rmvDuplContactData(arrayPhones);
                for (String phone : listPhones) {
                    if (phone != null && phone.length() > 0) {
                        ContactDetailInfo info = new ContactDetailInfo();
                        info.setTitle("手机");
                        info.setContent(phone);
                        infos.add(info);
                    }
                }
            }
        }

        // Home phone.
        String strHomePhone = contact.getContactHomePhones();
        if (strHomePhone != null) {
            ArrayList<String> arrayHomePhones = ArrayParseTool.parseString(strHomePhone);
            if (arrayHomePhones != null) {
                ArrayList<String> listHomePhones = RmvDuplTool.rmvDuplContactData(arrayHomePhones);
                for (String homePhone : listHomePhones) {
                    if (homePhone != null && homePhone.length() > 0) {
                        ContactDetailInfo info = new ContactDetailInfo();
                        info.setTitle("电话");
                        info.setContent(homePhone);
                        infos.add(info);
                    }
                }
            }
        }

        // Email.
        String strEmail = contact.getContactEmails();
        if (strEmail != null) {
            ArrayList<String> arrayEmails = ArrayParseTool.parseString(strEmail);
            if (arrayEmails != null) {
                ArrayList<String> listEmails = RmvDuplTool.rmvDuplStrData(arrayEmails);
                for (String email : listEmails) {
                    if (email != null && email.length() > 0) {
                        ContactDetailInfo info = new ContactDetailInfo();
                        info.setTitle("邮箱");
                        info.setContent(email);
                        infos.add(info);
                    }
                }
            }
        }

        // Home address.
        String strHomeAddr = contact.getContactAddresses();
        if (strHomeAddr != null) {
            ArrayList<String> arrayHomeAddrs = ArrayParseTool.parseString(strHomeAddr);
            if (arrayHomeAddrs != null) {
                ArrayList<String> listHomeAddr = RmvDuplTool.rmvDuplStrData(arrayHomeAddrs);
                for (String home : listHomeAddr) {
                    if (home != null && home.length() > 0) {
                        ContactDetailInfo info = new ContactDetailInfo();
                        info.setTitle("地址");
                        info.setContent(home);
                        infos.add(info);
                    }
                }
            }
        }

        // Organ.
        String organ = contact.getContactOrganizs();
        // Organization and position are single strings, not lists, so each is passed straight to
        // rmvDuplOrgPostData and adds at most one row; the null check comes after that call.
        organ = RmvDuplTool.rmvDuplOrgPostData(organ);
        if (organ != null && organ.length() > 0) {
            ContactDetailInfo info = new ContactDetailInfo();
            info.setTitle("单位");
            info.setContent(organ);
            infos.add(info);
        }

        // Position.
        String position = contact.getContactOrganizPosts();
        position = RmvDuplTool.rmvDuplOrgPostData(position);
        if (position != null && position.length() > 0) {
            ContactDetailInfo info = new ContactDetailInfo();
            info.setTitle("职位");
            info.setContent(position);
            infos.add(info);
        }

        // The adapter gets this same list object, so infos must be complete before this point.
        adapter = new ContactDetailInfoListAdapter(this, infos);
        lvInfos.setAdapter(adapter);
        // Sets the list's height from its rows, so it has to run after setAdapter for every row to
        // be counted.
        ListViewHeightResetUtil.setListViewHeightBasedOnChildren(lvInfos);
    }

    private void findView() {
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        tvName = (TextView) findViewById(R.id.tv_name);
        lvInfos = (ListView) findViewById(R.id.lv_infos);
        btnSave = (Button) findViewById(R.id.btn_save);
        avatarView = (AvatarImageView) findViewById(R.id.iv_avatar);
    }

    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputContact();
            }
        });
    }

    private void inputContact() {

        // Stops the save when initData produced no contact.
        if (contact == null) {
            Toaster.show(ctx, "联系人不存在");
            return;
        }
        // The raw field strings are passed as stored, not the split and filtered values shown in
        // the list.
        String name = contact.getContactName();
        String phones = contact.getContactPhones();
        String homePhones = contact.getContactHomePhones();
        String emails = contact.getContactEmails();
        String addresses = contact.getContactAddresses();
        String organ = contact.getContactOrganizs();
        String position = contact.getContactOrganizPosts();
        try {
            // 导入联系人
            ContactImptMgr.getInstance(this).insertQrContactData(name, phones, homePhones, emails, addresses, organ, position);
            Toaster.show(this, "已保存到手机通讯录");
            // RESULT_OK is set before finish so the calling screen can tell the contact was saved;
            // on an exception the activity stays open and no result is set.
            setResult(RESULT_OK);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            Toaster.show(this, "数据异常，保存失败");
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Swallow repeated menu key events.
        if (event.getRepeatCount() > 0 && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Back finishes the activity, and true is returned for every key code, so each key-down counts
     * as handled here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return true;
    }

    private void back() {
        finish();
    }

    /**
     * The back gesture reported by BaseGestureActivity closes the screen the same way as the back
     * button and back key.
     */
    @Override
    protected void onBackPreviousGesture() {
        back();
    }
}
