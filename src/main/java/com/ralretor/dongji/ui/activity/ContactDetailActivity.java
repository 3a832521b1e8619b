/*
 * Shows one contact's details. It looks the contact up from the intent extras and fills the name
 * and a letter avatar. It then builds labelled rows for two phone fields, emails, addresses,
 * organization and post, and renders a QR code of the packed contact data. Phone, email and
 * address data are parsed into lists and de-duplicated. Their row titles are blanked when the
 * previous row has the same item type, so each group shows its label once. After the adapter is
 * set, the list height is reset from its children and the QR image is generated.
 */
package com.ralretor.dongji.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.ArrayParseTool;
import com.ralretor.dongji.model.ContactPicker;
import com.ralretor.dongji.model.RmvDuplTool;
import com.ralretor.dongji.model.bean.po.Contact;
import com.ralretor.dongji.model.bean.vo.ContactDetailInfo;
import com.ralretor.dongji.model.module.BackupDataMgr;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.adapter.ContactDetailInfoListAdapter;
import com.ralretor.dongji.utils.DeviceUtil;
import com.ralretor.dongji.utils.ListViewHeightResetUtil;
import com.ralretor.libzxing.zxing.utils.QrCreateUtil;

import java.util.ArrayList;

/**
 * 联系人详情界面
 */
public class ContactDetailActivity extends BaseGestureActivity {

    /**
     * Typed as plain Activity and used as the context for the screen width in loadQr.
     */
    private Activity activity;

    private ImageButton ibBack;
    private ImageView ivQr;
    private AvatarImageView avatarView;
    private TextView tvName;
    private ListView lvInfos;

    private ContactDetailInfoListAdapter adapter;

    private ArrayList<ContactDetailInfo> infos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        activity = ContactDetailActivity.this;
        initView();
        initData();
    }

    private void initView(){
        immersionBar.titleBar(R.id.toolbar).init();
        findView();
        setListener();
        lvInfos.setFocusable(false);
    }

    private void initData(){
        Intent intent = getIntent();
        // contact_id is the raw id handed to the picker, and contact_data_src chooses the lookup:
        // 0 uses queryContactInfo and 1 uses querySimContact.
        String contactRawId = intent.getStringExtra("contact_id");
        // A missing source defaults to -1, which, like any value other than 0 or 1, leaves contact
        // null.
        int dataSource = intent.getIntExtra("contact_data_src", -1);

        Contact contact = null;

        if (dataSource == 0){
            contact = ContactPicker.getInstance(this).queryContactInfo(contactRawId);

        } else if (dataSource == 1){
            contact = ContactPicker.getInstance(this).querySimContact(contactRawId);
        }

        // With no contact the method returns before touching any view, so the name, list and QR
        // stay as the layout defines them.
        if (contact == null){
            return;
        }

        String name = contact.getContactName();
        // The first character becomes the avatar text and the full name is passed as the colour
        // seed.
        if (name != null && name.length() >= 1){
            tvName.setText(name);
            avatarView.setTextAndColorSeed(name.substring(0, 1), name);
        } else {
            // A null or empty name clears both the label and the avatar text.
            tvName.setText("");
            avatarView.setTextAndColorSeed("", "");
        }

        // Rows are appended group by group in the fixed order of item types 0 to 5, and the
        // adapter shows them in that order.
        infos = new ArrayList<>();

        String phoneData = contact.getContactPhones();
        if (phoneData != null) {
            ArrayList<String> contactPhones = ArrayParseTool.parseString(phoneData);
            // A null parse result skips the whole group, and null or empty entries are skipped one
            // by one below.
            if (contactPhones != null) {
                // Phone lists go through rmvDuplContactData, while emails and addresses below go
                // through rmvDuplStrData.
                contactPhones = RmvDuplTool.rmvDuplContactData(contactPhones);
                for (String phone : contactPhones) {
                    if (phone != null && phone.length() > 0) {
                        ContactDetailInfo detailInfo = new ContactDetailInfo();

                        detailInfo.setTitle("手机");
                        int size = infos.size();
                        // only the first entry of a group shows the title
                        if (size >= 1 && infos.get(size - 1).getItemType() == 0){
                            detailInfo.setTitle("");
                        }
                        detailInfo.setItemType(0);
                        detailInfo.setContent(phone);

                        infos.add(detailInfo);
                    }
                }
            }
        }

        phoneData = contact.getContactHomePhones();
        if (phoneData != null) {
            ArrayList<String> contactHomePhones = ArrayParseTool.parseString(phoneData);
            if (contactHomePhones != null) {
                contactHomePhones = RmvDuplTool.rmvDuplContactData(contactHomePhones);
                for (String phone : contactHomePhones) {
                    if (phone != null && phone.length() > 0) {
                        ContactDetailInfo detailInfo = new ContactDetailInfo();

                        detailInfo.setTitle("电话");
                        int size = infos.size();
                        // Example: one mobile followed by two home numbers gives titles 电话 and
                        // then empty. The first home number follows a type 0 row, and the second
                        // follows a type 1 row.
                        if (size >= 1 && infos.get(size - 1).getItemType() == 1) {
                            detailInfo.setTitle("");
                        }
                        detailInfo.setItemType(1);
                        detailInfo.setContent(phone);

                        infos.add(detailInfo);
                    }
                }
            }
        }

        String emailData = contact.getContactEmails();
        if (emailData != null){
            ArrayList<String> contactEmails = ArrayParseTool.parseString(emailData);
            if (contactEmails != null) {
                contactEmails = RmvDuplTool.rmvDuplStrData(contactEmails);
                for (String email : contactEmails) {
                    if (email != null && email.length() > 0) {
                        ContactDetailInfo detailInfo = new ContactDetailInfo();

                        detailInfo.setTitle("邮箱");
                        int size = infos.size();
                        if (size >= 1 && infos.get(size - 1).getItemType() == 2) {
                            detailInfo.setTitle("");
                        }
                        detailInfo.setItemType(2);
                        detailInfo.setContent(email);

                        infos.add(detailInfo);
                    }
                }
            }
        }

        String addrData = contact.getContactAddresses();
        if (addrData != null) {
            ArrayList<String> contactAddrs = ArrayParseTool.parseString(addrData);
            if (contactAddrs != null) {
                contactAddrs = RmvDuplTool.rmvDuplStrData(contactAddrs);
                for (String addr : contactAddrs) {
                    if (addr != null && addr.length() > 0) {
                        ContactDetailInfo detailInfo = new ContactDetailInfo();

                        detailInfo.setTitle("地址");
                        int size = infos.size();
                        if (size >= 1 && infos.get(size - 1).getItemType() == 3) {
                            detailInfo.setTitle("");
                        }
                        detailInfo.setItemType(3);
                        detailInfo.setContent(addr);

                        infos.add(detailInfo);
                    }
                }
            }
        }

        String org = contact.getContactOrganizs();
        // Organization and post are single strings. Each is de-duplicated as a whole and adds at
        // most one row, and only when the result is non-null and non-empty.
        org = RmvDuplTool.rmvDuplOrgPostData(org);
        if (org != null && org.length() > 0) {
            ContactDetailInfo detailInfo = new ContactDetailInfo();
            detailInfo.setTitle("单位");

            detailInfo.setItemType(4);
            detailInfo.setContent(org);

            infos.add(detailInfo);
        }

        String post = contact.getContactOrganizPosts();
        post = RmvDuplTool.rmvDuplOrgPostData(post);
        if (post != null && post.length() > 0) {
            ContactDetailInfo detailInfo = new ContactDetailInfo();

            detailInfo.setTitle("职位");

            detailInfo.setItemType(5);
            detailInfo.setContent(post);

            infos.add(detailInfo);
        }

        adapter = new ContactDetailInfoListAdapter(this, infos);
        lvInfos.setAdapter(adapter);

        // Runs after setAdapter so that it measures the filled rows.
        ListViewHeightResetUtil.setListViewHeightBasedOnChildren(lvInfos);
        loadQr(contact);
    }

    private void loadQr(Contact contact){
        // 得到联系人信息二维码size
        int qrSize = DeviceUtil.getWidth(activity) * 2 / 3;
        BackupDataMgr bkMgr = new BackupDataMgr();
        String phoneStr = bkMgr.packageContactInfoData(contact);
        if (phoneStr == null) {
            // if null, do nothing
            return;
        }
        QrCreateUtil qrCreateUtil = new QrCreateUtil();
        // create QRCode bitmap
        Bitmap bitmap = qrCreateUtil.encodeAsBitmap(phoneStr, qrSize);
        // A failed encode also leaves the image view as it was.
        if (bitmap != null){
            ivQr.setImageBitmap(bitmap);
        }

    }

    private void findView(){
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        avatarView = (AvatarImageView) findViewById(R.id.iv_avatar);
        tvName = (TextView) findViewById(R.id.tv_name);
        lvInfos = (ListView) findViewById(R.id.lv_infos);
        ivQr = (ImageView) findViewById(R.id.iv_qr);

    }

    private void setListener(){
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Repeats of a held menu key are consumed, and everything else is dispatched normally.
        if (event.getRepeatCount() > 0) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MENU:
                    return true;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                back();
                break;
            default:
                break;
        }
        // Every key-down is consumed here; only BACK acts, by finishing.
        return true;
    }

    /**
     * No result is set, so the caller always gets RESULT_CANCELED.
     */
    private void back(){
        finish();
    }

    @Override
    protected void onBackPreviousGesture() {
        back();
    }
}
