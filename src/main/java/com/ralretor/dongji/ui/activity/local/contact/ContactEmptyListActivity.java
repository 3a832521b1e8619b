/*
 * Lists contacts that an earlier scan stored in CustomApp as empty, lets the user tick the ones to
 * delete, and removes the ticked ones on a worker thread. The thread posts a Handler message
 * naming each contact before deleting it, then a final completion message. The Handler runs on the
 * main thread: it updates the progress dialog, clears the list, sets RESULT_OK and finishes. Every
 * exit goes through back(), which clears the shared scan result and drops pending Handler
 * messages. The select button's label doubles as the selection state.
 */
package com.ralretor.dongji.ui.activity.local.contact;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.ArrayParseTool;
import com.ralretor.dongji.model.ContactPicker;
import com.ralretor.dongji.model.bean.po.ContactSection;
import com.ralretor.dongji.model.bean.vo.localcontact.EmptyContactItem;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.adapter.localcontact.RmvEmptyDataListAdapter;
import com.ralretor.dongji.ui.view.localcontact.RmvDuplProgressDlg;
import com.ralretor.dongji.ui.view.toast.Toaster;

import java.util.ArrayList;

/***
 * 去空数据界面
 */
public class ContactEmptyListActivity extends BaseGestureActivity {

    private ContactEmptyListActivity activity;

    private ListView lvItems;
    private ArrayList<EmptyContactItem> items;
    private ImageButton ibBack;
    private Button btnSel;
    private RmvEmptyDataListAdapter adapter;
    private Button btnDel;

    /**
     * These are the what codes handled by rmvEmptyhandler: DEL carries the contact name in obj,
     * and COMPLETE carries nothing.
     */
    private final int MSG_WHAT_DEL = 0;
    private final int MSG_WHAT_COMPLETE = 1;

    /**
     * Created with the no-argument constructor while the activity is built on the UI thread, so
     * its messages are handled there; this lets the worker thread change views through it.
     */
    private Handler rmvEmptyhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int whichMsg = msg.what;
            if (whichMsg == MSG_WHAT_DEL) {
                String delName = String.valueOf(msg.obj);
                RmvDuplProgressDlg.getInstance().setTip("正在删除..." + delName);

            } else if (whichMsg == MSG_WHAT_COMPLETE) {
                // COMPLETE is sent after the last deletion, so the dialog stays open until every
                // selected contact has been processed.
                RmvDuplProgressDlg.getInstance().dismiss();
                Toaster.show(activity, "删除完成");
                items.clear();
                adapter.notifyDataSetChanged();
                lvItems.setVisibility(View.GONE);
                btnDel.setText("删除完成");
                btnDel.setEnabled(false);
                setResult(RESULT_OK);
                back();

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_rmv_empty);
        activity = this;
        initView();
        initData();
    }

    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();
        findView();
        setListener();
        // Every item starts ticked, so the button begins in the "取消" (clear all) state.
        btnSel.setText("取消");
    }

    private void initData() {
        // Without a non-empty scan result the screen finishes here, before any adapter is built.
        ArrayList<ContactSection> scanedEmptyContacts = CustomApp.getInstance().getScanedEmptyContacts();
        if (scanedEmptyContacts == null) {
            back();
            return;
        }
        if (scanedEmptyContacts.size() == 0) {
            back();
            return;
        }
        items = new ArrayList<>();
        for (ContactSection cs : scanedEmptyContacts) {
            EmptyContactItem item = new EmptyContactItem();
            item.setChk(true);
            item.setContactName(cs.getContactName());
            ArrayList<String> phones = cs.getContactPhone();
            // A null phone list and an empty one both show "无联系号码"; otherwise ArrayParseTool turns
            // the numbers into one display string.
            if (phones != null) {
                if (phones.size() > 0) {
                    item.setPhoneNum(ArrayParseTool.parseStringArr(phones));
                } else {
                    item.setPhoneNum("无联系号码");
                }
            } else
                item.setPhoneNum("无联系号码");
            item.setContactId(cs.getContactId());
            items.add(item);
        }
        adapter = new RmvEmptyDataListAdapter(activity, items);
        lvItems.setAdapter(adapter);
    }

    private void findView() {
        lvItems = (ListView) findViewById(R.id.lv_items);
        btnDel = (Button) findViewById(R.id.btn_del);
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        btnSel = (Button) findViewById(R.id.btn_sel);
    }

    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delContacts();
            }
        });
        btnSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dealSelect();
            }
        });
    }

    private void delContacts() {
        // Read from the adapter so that the user's current ticks are used rather than the initial
        // all-ticked state.
        final ArrayList<EmptyContactItem> items = adapter.getItems();
        if (items == null)
            return;
        if (items.size() == 0)
            return;
        // Only ticked items are copied, so 5 items with 2 ticked give 2 deletions; with none
        // ticked a toast shows and no thread starts.
        final ArrayList<EmptyContactItem> selItemList = new ArrayList<>();
        for (EmptyContactItem item : items) {
            if (item.isChk()) {
                selItemList.add(item);
            }
        }
        if (selItemList.size() == 0) {
            Toaster.show(activity, "没有联系人被选中");
            return;
        }
        RmvDuplProgressDlg.getInstance().show(this, getResources().getString(R.string.dealing_dupl_data), false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (EmptyContactItem item : selItemList) {
                    String contactName = item.getContactName();
                    int contactId = item.getContactId();
                    /** 通知界面显示正在删除的联系人 */
                    Message msg = rmvEmptyhandler.obtainMessage();
                    msg.obj = contactName;
                    msg.what = MSG_WHAT_DEL;
                    rmvEmptyhandler.sendMessage(msg);
                    ContactPicker.getInstance(activity).deleteContact(contactId);
                }
                rmvEmptyhandler.sendEmptyMessage(MSG_WHAT_COMPLETE);
            }
        }).start();
    }

    private void dealSelect() {
        String selTxt = btnSel.getText().toString();
        // The choice depends on the button's current text: "取消" clears every tick and switches the
        // label to "全选", and "全选" does the opposite.
        if (selTxt.equals("取消")) {
            adapter.cancelSelAll();
            btnSel.setText("全选");
        } else if (selTxt.equals("全选")) {
            adapter.selAll();
            btnSel.setText("取消");
        }
    }

    /**
     * Public so other code can make the label match the selection: true shows "取消", false shows
     * "全选".
     */
    public void setSelAllTxt(boolean selAll) {
        if (selAll) {
            btnSel.setText("取消");
        } else {
            btnSel.setText("全选");
        }
    }

    /**
     * 屏蔽长按菜单键
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int repeatCount = event.getRepeatCount();
        int keyCode = event.getKeyCode();
        // Only repeated MENU events, that is a held menu key, are swallowed; the first press and
        // all other keys pass on.
        if (repeatCount > 0
                && (keyCode == KeyEvent.KEYCODE_MENU)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key code, so only BACK acts and other key-down events go no
        // further.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            back();
        return true;// 屏蔽返回键
    }

    private void back() {
        // Clearing the scan result means initData finds nothing on a later launch unless a new
        // scan stores one. Removing callbacks discards progress or completion messages that are
        // still queued.
        CustomApp.getInstance().setScanedEmptyContacts(null);
        rmvEmptyhandler.removeCallbacksAndMessages(null);
        finish();
    }

    @Override
    protected void onBackPreviousGesture() {
        back();
    }
}
