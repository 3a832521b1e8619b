/*
 * Shows contacts that the scan found duplicated, one row per duplicated name or per contact whose
 * own fields repeat, and merges the rows the user has checked. initData turns the intent's lists
 * of names and contact ids, matched against the scanned contacts that CustomApp holds, into
 * DuplItem rows for RmvDuplListAdapter. On merge, worker threads load each contact through
 * ContactPicker, build value lists without repeats, insert a new contact with ContactImptMgr and
 * then delete the old raw contacts. Worker threads report progress and completion only through
 * rmvDuplhandler, which updates the progress dialog on the UI thread and finally calls back(),
 * which clears the scanned contacts and finishes.
 */
package com.ralretor.dongji.ui.activity.local.contact;

import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.ArrayParseTool;
import com.ralretor.dongji.model.ContactPicker;
import com.ralretor.dongji.model.RmvDuplTool;
import com.ralretor.dongji.model.bean.po.Contact;
import com.ralretor.dongji.model.bean.po.ContactSection;
import com.ralretor.dongji.model.bean.vo.localcontact.ChildDuplNameItem;
import com.ralretor.dongji.model.bean.vo.localcontact.ContentDuplItem;
import com.ralretor.dongji.model.bean.vo.localcontact.DuplItem;
import com.ralretor.dongji.model.bean.vo.localcontact.NameDuplItem;
import com.ralretor.dongji.model.module.contact.ContactImptMgr;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.adapter.localcontact.RmvDuplListAdapter;
import com.ralretor.dongji.ui.view.localcontact.RmvDuplProgressDlg;
import com.ralretor.dongji.ui.view.toast.Toaster;

import java.util.ArrayList;

/**
 * 去掉重复数据
 */
public class ContactRmvDuplActivity extends BaseGestureActivity {

    /**
     * Holds this activity so the anonymous listeners, worker threads and the handler can pass it
     * as the Context for ContactPicker and Toaster.
     */
    private ContactRmvDuplActivity activity;
    private ContactImptMgr importContactTool;
    /**
     * The same list object is handed to the adapter, so the clear() on completion empties the
     * shown list before notifyDataSetChanged.
     */
    private ArrayList<DuplItem> duplItems;
    private ListView lvDupl;
    private Button btnMerge, btnSel;
    private ImageButton ibBack;

    private RmvDuplListAdapter adapter;

    /**
     * Built in the instance initializer at the end of the class, which runs when the activity
     * object is constructed; it is the only route by which the worker threads reach the dialog and
     * views.
     */
    private Handler rmvDuplhandler;
    /**
     * A MERGE message carries in obj the contact name to show in the progress dialog; a COMPLETE
     * message carries nothing.
     */
    private final int MSG_WHAT_MERGE = 0x0;
    private final int MSG_WHAT_COMPLETE = 0x1;


    /**
     * activity and importContactTool are set before initView and initData, and initView runs first
     * because initData sets the adapter on lvDupl and may call back(), which needs rmvDuplhandler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_rmv_dupl);
        activity = this;
        importContactTool = ContactImptMgr.getInstance(this);
        initView();
        initData();
    }


    private void initView() {
        // immersionBar comes from the base activity; the toolbar is marked as the title bar before
        // the views are looked up.
        immersionBar.titleBar(R.id.toolbar).init();

        findView();
        setListener();

        // Every row starts checked, so the toggle button starts with the label that unselects all;
        // dealSelect reads this label as its state.
        btnSel.setText("取消");
    }


    /**
     * Builds the rows in a fixed order: name rows first, then rows for repeated phone numbers,
     * emails, addresses and organizations, in the order of each intent list.
     */
    private void initData() {
        Intent i = getIntent();

        ArrayList<String> duplNames = null;
        ArrayList<Integer> duplPhoneNumIds = null;
        ArrayList<Integer> duplEmailIds = null;
        ArrayList<Integer> duplAddressIds = null;
        ArrayList<Integer> duplOrganizIds = null;

        // Every extra is optional, and a missing list leaves its section empty. Each list is read
        // only when its own extra is present.
        if (i.hasExtra("duplNames")) {
            duplNames = i.getStringArrayListExtra("duplNames");
        }
        if (i.hasExtra("duplPhoneNumIds")) {
            duplPhoneNumIds = i.getIntegerArrayListExtra("duplPhoneNumIds");
        }
        if (i.hasExtra("duplEmailIds")) {
            duplEmailIds = i.getIntegerArrayListExtra("duplEmailIds");
        }
        if (i.hasExtra("duplAddressIds")) {
            duplAddressIds = i.getIntegerArrayListExtra("duplAddressIds");
        }
        if (i.hasExtra("duplOrganizIds")) {
            duplOrganizIds = i.getIntegerArrayListExtra("duplOrganizIds");
        }


        // Rows are matched against the scanned contacts kept in the app singleton; with none, the
        // activity leaves before any adapter is made, so adapter stays null.
        ArrayList<ContactSection> contacts = CustomApp.getInstance().getScanedContacts();

        if (contacts == null) {
            back();
            return;
        }
        if (contacts.size() == 0) {
            back();
            return;
        }

        // Duplicate entries in one intent list, or one contact id in several lists, each produce
        // their own row.
        duplItems = new ArrayList<>();
        if (duplNames != null && duplNames.size() > 0) {
            for (String duplName : duplNames) {
                if (duplName == null) {
                    continue;
                }
                if (duplName.length() <= 0) {
                    continue;
                }
                // Only plain spaces are removed, so "Li Ming" becomes "LiMing"; a name made only
                // of spaces becomes empty and is skipped by the next check.
                duplName = duplName.replace(" ", "");
                if (duplName.length() > 0) {
                    ArrayList<ChildDuplNameItem> childDuplNameItems = pickDuplNameItems(duplName, contacts);

                    // Name rows are marked with item type 1, which mergeContacts reads to send
                    // them to dealDuplNameData.
                    NameDuplItem item = new NameDuplItem();
                    item.setChk(true);
                    item.setName(duplName);
                    item.setChildDuplNameItems(childDuplNameItems);
                        /*
                         设置条目类型标识
                         */
                    item.setItemType(1);
                    duplItems.add(item);
                }
            }
        }

        if (duplPhoneNumIds != null && duplPhoneNumIds.size() > 0) {
            for (Integer duplPhoneNumId : duplPhoneNumIds) {
                // Finds the scanned contact with this id only to show its name; the row keeps the
                // id itself, which the merge step uses to load fresh data.
                ContactSection item = pickDuplContentItem(duplPhoneNumId, contacts);
                // Content rows are marked with item type 0 and each carries a fixed text telling
                // which kind of field repeats; the three loops below differ only in that text and
                // the id list they read.
                ContentDuplItem duplItem = new ContentDuplItem();
                duplItem.setChk(true);
                duplItem.setDuplContent("存在重复的电话号码");
                duplItem.setContactName(item.getContactName());
                duplItem.setContactId(duplPhoneNumId);
                    /*
                     设置条目类型标识
                     */
                duplItem.setItemType(0);
                duplItems.add(duplItem);
            }
        }

        if (duplEmailIds != null && duplEmailIds.size() > 0) {
            for (Integer duplEmailId : duplEmailIds) {
                ContactSection item = pickDuplContentItem(duplEmailId, contacts);
                ContentDuplItem duplItem = new ContentDuplItem();
                duplItem.setChk(true);
                duplItem.setDuplContent("存在重复的电子邮箱");
                duplItem.setContactName(item.getContactName());
                duplItem.setContactId(duplEmailId);
                    /*
                     设置条目类型标识
                     */
                duplItem.setItemType(0);
                duplItems.add(duplItem);
            }
        }

        if (duplAddressIds != null && duplAddressIds.size() > 0) {
            for (Integer duplAddressId : duplAddressIds) {
                ContactSection item = pickDuplContentItem(duplAddressId, contacts);
                ContentDuplItem duplItem = new ContentDuplItem();
                duplItem.setChk(true);
                duplItem.setDuplContent("存在重复的地址信息");
                duplItem.setContactName(item.getContactName());
                duplItem.setContactId(duplAddressId);
                    /*
                     设置条目类型标识
                     */
                duplItem.setItemType(0);
                duplItems.add(duplItem);
            }
        }

        if (duplOrganizIds != null && duplOrganizIds.size() > 0) {
            for (Integer duplOrganizId : duplOrganizIds) {
                ContactSection item = pickDuplContentItem(duplOrganizId, contacts);
                ContentDuplItem duplItem = new ContentDuplItem();
                duplItem.setChk(true);
                duplItem.setDuplContent("存在重复的单位信息");
                duplItem.setContactName(item.getContactName());
                duplItem.setContactId(duplOrganizId);
                    /*
                     设置条目类型标识
                     */
                duplItem.setItemType(0);
                duplItems.add(duplItem);
            }
        }

        // mergeContacts later reads the check state back through adapter.getItems(), not from
        // duplItems directly.
        adapter = new RmvDuplListAdapter(this, duplItems);
        lvDupl.setAdapter(adapter);
    }


    /**
     * 获取同名条目
     *
     * @param duplName 联系人姓名
     * @param contacts 所有联系人数据
     */
    private ArrayList<ChildDuplNameItem> pickDuplNameItems(String duplName, ArrayList<ContactSection> contacts) {
        // Returns null on an empty name or no contacts, otherwise a list, maybe empty, of every
        // contact whose name equals duplName once spaces are removed on both sides; for example
        // "Li Ming" and "LiMing" both match "LiMing".
        if (duplName == null || duplName.length() <= 0) {
            return null;
        }
        if (contacts == null || contacts.size() <= 0) {
            return null;
        }

        ArrayList<ChildDuplNameItem> result = new ArrayList<>();
        for (ContactSection item : contacts) {
            String name = item.getContactName().replace(" ", "");
            duplName = duplName.replace(" ", "");

            int id = item.getContactId();
            if (duplName.equals(name)) {
                ChildDuplNameItem duplNameItem = new ChildDuplNameItem();
                // Each child takes the space-free searched name, not the contact's own spelling,
                // plus its contact id and its phone numbers parsed from the scanned record.
                duplNameItem.setContactName(duplName);
                duplNameItem.setContactId(id);
                duplNameItem.setPhoneNum(ArrayParseTool.parseStringArr(item.getContactPhone()));
                result.add(duplNameItem);
            }
        }
        return result;
    }


    /**
     * 根据重复的内容获取对应的联系人信息
     *
     * @param duplContactId 重复内容所在联系人id
     * @param contacts      所有联系人数据
     */
    private ContactSection pickDuplContentItem(int duplContactId, ArrayList<ContactSection> contacts) {
        // Linear scan returning the first contact with this id, or null when the list is empty or
        // no id matches.
        if (contacts == null || contacts.size() <= 0) {
            return null;
        }
        for (ContactSection contact : contacts) {
            if (contact.getContactId() == duplContactId) {
                return contact;
            }
        }
        return null;
    }

    /**
     * The casts rely on the layout set in onCreate having these ids with these widget types.
     */
    private void findView() {
        lvDupl = (ListView) findViewById(R.id.lv_items);
        btnMerge = (Button) findViewById(R.id.btn_merge);
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        btnSel = (Button) findViewById(R.id.btn_sel);
    }

    /**
     * Back, merge and select-all are the only clickable controls; each handler just forwards to a
     * private method.
     */
    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        btnMerge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mergeContacts();
            }
        });
        btnSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dealSelect();
            }
        });
    }


    /**
     * 合并选中项
     */
    private void mergeContacts() {
        // Works on the adapter's items so the check flags the user changed are seen; nothing
        // happens when the list is absent or empty.
        ArrayList<DuplItem> adapterItems = adapter.getItems();

        if (adapterItems == null) {
            return;
        }
        if (adapterItems.size() == 0) {
            return;
        }

        ArrayList<DuplItem> chkItems = new ArrayList<>();
        for (DuplItem item : adapterItems) {
            if (item.isChk()) {
                chkItems.add(item);
            }
        }

        // Warns and stops when no row is checked, so the progress dialog is never shown for an
        // empty merge.
        if (chkItems.size() == 0) {
            Toaster.show(activity, "没有联系人被选中");
            return;
        }

        final ArrayList<Integer> contentDuplContactIds = new ArrayList<>();
        final ArrayList<NameDuplItem> nameItems = new ArrayList<>();

        // 条目类型：0 为重复内容，1 为同名
        for (DuplItem item : chkItems) {
            // Each checked row is split by its type; the casts hold because initData creates
            // ContentDuplItem only with type 0 and NameDuplItem only with type 1.
            if (item.getItemType() == 0) {
                contentDuplContactIds.add(((ContentDuplItem) item).getContactId());
            } else if (item.getItemType() == 1) {
                nameItems.add(((NameDuplItem) item));
            }
        }

        // With name rows, a worker thread merges them first and then starts the content merge;
        // without them, dealDuplContentData starts its own thread, so the UI thread is never
        // blocked by contact queries.
        if (nameItems.size() > 0) {
            RmvDuplProgressDlg.getInstance().show(this, getResources().getString(R.string.dealing_dupl_data), false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    dealDuplNameData(nameItems, contentDuplContactIds);
                }
            }).start();
        } else {
            // When no row has a type of 0 or 1, no dialog is shown and no work starts.
            if (contentDuplContactIds.size() > 0) {
                RmvDuplProgressDlg.getInstance().show(this, getResources().getString(R.string.dealing_dupl_data), false);
                dealDuplContentData(contentDuplContactIds);
            }
        }
    }


    /**
     * 处理同名条目
     */
    private void dealDuplNameData(ArrayList<NameDuplItem> nameItems, final ArrayList<Integer> contentDuplContactIds) {
        // This loop runs on the calling thread, which from the merge button is a worker thread.
        // Progress reaches the dialog only through rmvDuplhandler.
        for (NameDuplItem nameItem : nameItems) {
            // Each name is handled fully, including insert and delete, before the next one starts.
            String name = nameItem.getName();
            ArrayList<ChildDuplNameItem> childItems = nameItem.getChildDuplNameItems();

            // Sends the name to the handler so the dialog tip changes on the UI thread before this
            // name's contacts are read.
            Message msg = rmvDuplhandler.obtainMessage();
            msg.obj = name;
            msg.what = MSG_WHAT_MERGE;
            rmvDuplhandler.sendMessage(msg);

            // These lists are created anew for each name, so they collect the merged values of
            // only the contacts sharing this name.
            ArrayList<String> phoneNums = new ArrayList<>();
            ArrayList<String> homePhoneNums = new ArrayList<>();
            ArrayList<String> emails = new ArrayList<>();
            ArrayList<String> addresses = new ArrayList<>();
            ArrayList<String> organizs = new ArrayList<>();
            ArrayList<String> organizPosts = new ArrayList<>();
            ArrayList<String> mergedRawIds = new ArrayList<>();
            if (childItems != null && childItems.size() > 0) {
                for (ChildDuplNameItem childItem : childItems) {
                    int contactId = childItem.getContactId();
                    // Loads the current stored data for each child by id instead of the scanned
                    // copy; a contact that no longer exists is skipped.
                    Contact contact = ContactPicker.getInstance(activity).queryContactInfo(contactId + "");
                    if (contact == null) {
                        continue;
                    }

                    String phoneNumStr = contact.getContactPhones();
                    String homePhoneNumStr = contact.getContactHomePhones();
                    String emailStr = contact.getContactEmails();
                    String addressStr = contact.getContactAddresses();
                    String organizStr = contact.getContactOrganizs();
                    String organizPostStr = contact.getContactOrganizPosts();

                    // Each field follows the same steps: parse the stored string into a list, drop
                    // repeats inside one contact, then add only non-empty values not already taken
                    // from an earlier child; e.g. children with phones 111,222 and 222,333 give
                    // 111,222,333.
                    ArrayList<String> phoneNumArr = ArrayParseTool.parseString(phoneNumStr);
                    phoneNumArr = RmvDuplTool.rmvDuplContactData(phoneNumArr);
                    if (phoneNumArr != null && phoneNumArr.size() > 0) {
                        for (String num : phoneNumArr) {
                            if (num == null || num.length() <= 0) {
                                continue;
                            }
                            if (!phoneNums.contains(num)) {
                                phoneNums.add(num);
                            }
                        }
                    }

                    ArrayList<String> homePhoneNumArr = ArrayParseTool.parseString(homePhoneNumStr);
                    homePhoneNumArr = RmvDuplTool.rmvDuplContactData(homePhoneNumArr);
                    if (homePhoneNumArr != null && homePhoneNumArr.size() > 0) {
                        for (String num : homePhoneNumArr) {
                            if (num == null || num.length() <= 0) {
                                continue;
                            }
                            if (!homePhoneNums.contains(num)) {
                                homePhoneNums.add(num);
                            }
                        }
                    }


                    ArrayList<String> emailArr = ArrayParseTool.parseString(emailStr);
                    emailArr = RmvDuplTool.rmvDuplContactData(emailArr);
                    if (emailArr != null && emailArr.size() > 0) {
                        for (String email : emailArr) {
                            if (email == null || email.length() <= 0) {
                                continue;
                            }
                            if (!emails.contains(email)) {
                                emails.add(email);
                            }
                        }
                    }

                    ArrayList<String> addressArr = ArrayParseTool.parseString(addressStr);
                    addressArr = RmvDuplTool.rmvDuplContactData(addressArr);
                    if (addressArr != null && addressArr.size() > 0) {
                        for (String adrs : addressArr) {
                            if (adrs == null || adrs.length() <= 0) {
                                continue;
                            }
                            if (!addresses.contains(adrs)) {
                                addresses.add(adrs);
                            }
                        }
                    }

                    ArrayList<String> organizArr = ArrayParseTool.parseString(organizStr);
                    organizArr = RmvDuplTool.rmvDuplContactData(organizArr);
                    if (organizArr != null && organizArr.size() > 0) {
                        for (String orgnz : organizArr) {
                            if (orgnz == null || orgnz.length() <= 0) {
                                continue;
                            }
                            if (!organizs.contains(orgnz)) {
                                organizs.add(orgnz);
                            }
                        }
                    }

                    ArrayList<String> organizPostArr = ArrayParseTool.parseString(organizPostStr);
                    organizPostArr = RmvDuplTool.rmvDuplContactData(organizPostArr);
                    if (organizPostArr != null && organizPostArr.size() > 0) {
                        for (String orgnzP : organizPostArr) {
                            if (orgnzP == null || orgnzP.length() <= 0) {
                                continue;
                            }
                            if (!organizPosts.contains(orgnzP)) {
                                organizPosts.add(orgnzP);
                            }
                        }
                    }

                    /*
                     记录待删除的条目
                     */
                    mergedRawIds.addAll(ContactPicker.getInstance(activity).queryRawContactIds(contactId));
                }
            }

            // Drops each home number from the phone list, so a number stored as both is kept once
            // as a home number; e.g. phones 111,222,333 with home 333 leave phones 111,222.
            for (int j = 0, jSize = homePhoneNums.size(); j < jSize; j++) {
                phoneNums = rmvContactPhones(phoneNums, homePhoneNums.get(j));
            }
            // Insert runs before delete, and both share one try, so if the insert throws, the old
            // raw contacts are not deleted; every exception is only printed and the loop goes on
            // to the next name.
            try {
                importContactTool.insertContactData(name, phoneNums, homePhoneNums, emails, addresses, organizs, organizPosts);
                ContactPicker.getInstance(activity).deleteRawContacts(mergedRawIds);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /*
        开始处理重复的联系人数据
         */
        if (contentDuplContactIds != null && contentDuplContactIds.size() > 0) {
            // Content rows run after the name merges have finished on this thread, and that path
            // sends the completion message itself; otherwise it is sent here.
            dealDuplContentData(contentDuplContactIds);
        } else {
            rmvDuplhandler.sendEmptyMessage(MSG_WHAT_COMPLETE);
        }
    }


    /**
     * 合并重复数据
     */
    private void dealDuplContentData(final ArrayList<Integer> duplContactIds) {
        // Runs on its own thread whether called from the UI thread or from the name-merge thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int id : duplContactIds) {
                    // A contact that can no longer be loaded is skipped without a progress
                    // message.
                    Contact contact = ContactPicker.getInstance(activity).queryContactInfo(id + "");
                    if (contact == null) {
                        continue;
                    }

                    String name = contact.getContactName();
                    String phoneNumStr = contact.getContactPhones();
                    String homePhoneNumStr = contact.getContactHomePhones();
                    String emailStr = contact.getContactEmails();
                    String addressStr = contact.getContactAddresses();
                    String organizStr = contact.getContactOrganizs();
                    String organizPostStr = contact.getContactOrganizPosts();

                    // Progress shows the name read from the stored contact, not the row text.
                    Message msg = rmvDuplhandler.obtainMessage();
                    msg.obj = name;
                    msg.what = MSG_WHAT_MERGE;
                    rmvDuplhandler.sendMessage(msg);

                    ArrayList<String> phoneNumArr = ArrayParseTool.parseString(phoneNumStr);
                    ArrayList<String> homePhoneNumArr = ArrayParseTool.parseString(homePhoneNumStr);
                    ArrayList<String> emailArr = ArrayParseTool.parseString(emailStr);
                    ArrayList<String> addressArr = ArrayParseTool.parseString(addressStr);
                    ArrayList<String> organizArr = ArrayParseTool.parseString(organizStr);
                    ArrayList<String> organizPostArr = ArrayParseTool.parseString(organizPostStr);

                    // Each field list loses its repeats within this one contact; this is the whole
                    // merge for a content row, as no other contact is involved.
                    phoneNumArr = RmvDuplTool.rmvDuplContactData(phoneNumArr);
                    homePhoneNumArr = RmvDuplTool.rmvDuplContactData(homePhoneNumArr);
                    emailArr = RmvDuplTool.rmvDuplContactData(emailArr);
                    addressArr = RmvDuplTool.rmvDuplContactData(addressArr);
                    organizArr = RmvDuplTool.rmvDuplContactData(organizArr);
                    organizPostArr = RmvDuplTool.rmvDuplContactData(organizPostArr);

                    // Home numbers are removed from the phone list only when both lists parsed; a
                    // null list is passed through to the insert as it is.
                    if (phoneNumArr != null && homePhoneNumArr != null) {
                        for (String homePhoneNum : homePhoneNumArr) {
                            phoneNumArr = rmvContactPhones(phoneNumArr, homePhoneNum);
                        }
                    }

                    /*
                     删除指定的条目
                     */
                    ArrayList<String> rawIds = ContactPicker.getInstance(activity).queryRawContactIds(id);
                    // The raw ids were read before the insert, so only the contact's old raw
                    // contacts are in the list that is deleted; a failed insert skips the delete
                    // and only prints the exception.
                    try {
                        importContactTool.insertContactData(name, phoneNumArr, homePhoneNumArr, emailArr, addressArr, organizArr, organizPostArr);
                        ContactPicker.getInstance(activity).deleteRawContacts(rawIds);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (OperationApplicationException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Sent once after every id has been tried, whatever errors occurred, so the dialog
                // is always closed.
                rmvDuplhandler.sendEmptyMessage(MSG_WHAT_COMPLETE);
            }
        }).start();
    }


    /**
     * 移除某一项电话号码
     */
    public ArrayList<String> rmvContactPhones(ArrayList<String> phones, String num) {
        // Changes and returns the same list, null in gives null out; only the last equal entry is
        // removed, e.g. a,b,a with a gives a,b.
        if (phones == null) {
            return null;
        }
        int delIndex = -1;
        for (int i = 0; i < phones.size(); i++) {
            if (phones.get(i).equals(num)) {
                delIndex = i;
            }
        }
        if (delIndex != -1) {
            phones.remove(delIndex);
        }
        return phones;
    }


    /**
     * 全选未全选
     */
    private void dealSelect() {
        // The button label is the selection state: the cancel label means all is selected and
        // unselects all, the select-all label does the reverse, and any other text does nothing.
        String oriTxt = btnSel.getText().toString();
        if (oriTxt.equals("取消")) {
            adapter.cancelSelAll();
            btnSel.setText("全选");
        } else if (oriTxt.equals("全选")) {
            adapter.selAll();
            btnSel.setText("取消");
        }
    }

    /**
     * 设置全选按钮文本 外部调用
     */
    public void setSelAllTxt(boolean selAll) {
        // Lets code outside this class keep the button label in step with the adapter's check
        // state; true shows the cancel label.
        if (selAll) {
            btnSel.setText("取消");
        } else {
            btnSel.setText("全选");
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Held-down menu key repeats are swallowed; the first press and all other keys go on as
        // usual.
        if (event.getRepeatCount() > 0 && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Always returns true, so every key press is consumed here, and only the back key leads to
        // back().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return true;
    }

    private void back() {
        /*
         将联系人数据置空
         */
        CustomApp.getInstance().setScanedContacts(null);
        // Drops pending progress and completion messages so none reaches the views after finish();
        // worker threads already running are not stopped.
        rmvDuplhandler.removeCallbacksAndMessages(null);
        finish();
    }

    @Override
    protected void onBackPreviousGesture() {
        back();
    }

    {
        // The no-argument Handler binds to the Looper of the thread that constructs the activity,
        // so handleMessage runs there and may touch views.
        rmvDuplhandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_WHAT_MERGE:
                        // String.valueOf turns a null name into the text "null" rather than
                        // failing.
                        String name = String.valueOf(msg.obj);
                        RmvDuplProgressDlg.getInstance().setTip("正在合并...   " + name);
                        break;
                    case MSG_WHAT_COMPLETE:
                        // Completion closes the dialog, empties and hides the list, disables the
                        // merge button, sets RESULT_OK for the caller and then leaves through
                        // back().
                        RmvDuplProgressDlg.getInstance().dismiss();
                        Toaster.show(activity, "合并完成");
                        duplItems.clear();
                        adapter.notifyDataSetChanged();
                        lvDupl.setVisibility(View.GONE);
                        btnMerge.setText("合并完成");
                        btnMerge.setEnabled(false);
                        setResult(RESULT_OK);
                        back();
                        break;
                    default:
                        break;
                }
            }

        };
    }
}
