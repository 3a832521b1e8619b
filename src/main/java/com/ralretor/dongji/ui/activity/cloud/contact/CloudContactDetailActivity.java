/*
 * Shows one cloud contact, passed as the "cloud_contact_detail" Serializable extra, as a name with
 * an avatar, a list of detail rows and a QR code. initData turns each multi-value field into a
 * string list with ArrayParseTool. The list is deduplicated with RmvDuplTool, and each non-empty
 * entry becomes a ContactDetailInfo row with an item type. The row order is mobile phones (0),
 * home phones (1), emails (2), addresses (3), organization (4) and post (5). The same fields are
 * copied into a new Contact, and loadQr packs it into a string drawn as a QR bitmap.
 */
package com.ralretor.dongji.ui.activity.cloud.contact;

import android.app.Activity;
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
import com.ralretor.dongji.model.RmvDuplTool;
import com.ralretor.dongji.model.bean.po.Contact;
import com.ralretor.dongji.model.bean.vo.ContactDetailInfo;
import com.ralretor.dongji.model.bean.vo.cloud.CloudContact;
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
public class CloudContactDetailActivity extends BaseGestureActivity{


	private ImageButton ibBack;
	private AvatarImageView avatarView;
	private TextView tvName;
	private ListView lvInfos;
	
	private ArrayList<ContactDetailInfo> infos;
    private ContactDetailInfoListAdapter adapter;

	private Activity activity;
	private ImageView ivQr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_contact_detail);
		activity = this;
		initView();
		initData();
	}

	//初始化界面的事宜
	private void initView(){

		immersionBar.titleBar(R.id.toolbar).init();

		findView();
		setListener();

		//禁止ListView获得焦点
		lvInfos.setFocusable(false);
	}

	//初始化数据
	private void initData(){

		// The extra must be present; a missing extra leaves cloudContact null, and the next line
		// dereferences it.
		CloudContact cloudContact = (CloudContact)getIntent().getSerializableExtra("cloud_contact_detail");

		//联系人的姓名
		String contactName = cloudContact.getContactName();
		if(contactName == null || contactName.length() < 1){
			tvName.setText("");
			avatarView.setTextAndColorSeed("", "");
		}else{
			tvName.setText(contactName);
			// The avatar shows the first character of the name and seeds its color from the full
			// name.
			avatarView.setTextAndColorSeed(contactName.substring(0, 1), contactName);
		}

		infos = new ArrayList<ContactDetailInfo>();
		String inputStr = null;

		//手机号码
		inputStr = cloudContact.getContactPhones();
		if(inputStr!= null){
			ArrayList<String> datas = null;
			datas = ArrayParseTool.parseString(inputStr);
			if(datas != null){

				// Phone lists go through rmvDuplContactData, while emails and addresses below use
				// rmvDuplStrData.
				ArrayList<String> datasResult = RmvDuplTool.rmvDuplContactData(datas);

				for (String phone : datasResult) {

					if( phone!= null && phone.length()>0){
						ContactDetailInfo contactDetailInfo = new ContactDetailInfo();

						contactDetailInfo.setTitle("手机");

						int infosSize = infos.size();
						// Only the first row of a run of the same type keeps its title. For
						// example, two mobile numbers give rows titled "手机" and "".
						if(infosSize >= 1){
							if(infos.get(infosSize-1).getItemType() == 0){
								contactDetailInfo.setTitle("");
							}
						}

						contactDetailInfo.setItemType(0);

						contactDetailInfo.setContent(phone);
						infos.add(contactDetailInfo);
					}
				}//for

			}
		}

		//家庭电话
		inputStr = cloudContact.getContactHomePhones();
		if(inputStr != null){

			ArrayList<String> datas = null;
			datas = ArrayParseTool.parseString(inputStr);
			if(datas != null){

				ArrayList<String> datasResult = RmvDuplTool.rmvDuplContactData(datas);

				for (String phone : datasResult) {

					if( phone!= null && phone.length()>0){
						ContactDetailInfo contactDetailInfo = new ContactDetailInfo();

						contactDetailInfo.setTitle("电话");

						int infosSize = infos.size();
						if(infosSize >= 1){
							// Home-phone rows follow the type-0 rows, so the first home phone
							// always keeps its "电话" title.
							if(infos.get(infosSize-1).getItemType() == 1){
								contactDetailInfo.setTitle("");
							}
						}

						contactDetailInfo.setItemType(1);

						contactDetailInfo.setContent(phone);
						infos.add(contactDetailInfo);
					}
				}//for

			}
		}

		//邮箱地址
		String emails = cloudContact.getContactEmails();
		if(emails != null){

			ArrayList<String> datas = null;
			datas = ArrayParseTool.parseString(emails);
			if(datas != null){

				ArrayList<String> datasResult = RmvDuplTool.rmvDuplStrData(datas);

				for (String email : datasResult) {
					if( email!= null && email.length()>0){
						ContactDetailInfo contactDetailInfo = new ContactDetailInfo();

						contactDetailInfo.setTitle("邮箱");
						int infosSize = infos.size();
						if(infosSize >= 1){
							if(infos.get(infosSize-1).getItemType() == 2){
								contactDetailInfo.setTitle("");
							}
						}

						contactDetailInfo.setItemType(2);

						contactDetailInfo.setContent(email);
						infos.add(contactDetailInfo);
					}
				}//for

			}
		}

		//地址信息
		String addresses = cloudContact.getContactAddresses();
		if(addresses != null){
			ArrayList<String> datas = null;
			datas = ArrayParseTool.parseString(addresses);
			if(datas != null){

				ArrayList<String> datasResult = RmvDuplTool.rmvDuplStrData(datas);

				for (String address : datasResult) {

					if( address!= null && address.length()>0){
						ContactDetailInfo contactDetailInfo = new ContactDetailInfo();

						contactDetailInfo.setTitle("地址");

						int infosSize = infos.size();
						if(infosSize >= 1){
							if(infos.get(infosSize-1).getItemType() == 3){
								contactDetailInfo.setTitle("");
							}
						}
						contactDetailInfo.setItemType(3);

						contactDetailInfo.setContent(address);
						infos.add(contactDetailInfo);
					}
				}//for

			}
		}

		//联系人单位
		String organizs = cloudContact.getContactOrganizs();
		// Organizations are deduplicated as a single string. The deduplicated value is also the
		// one placed into the QR contact below.
		organizs = RmvDuplTool.rmvDuplOrgPostData(organizs);
		if(organizs!=null){
			if(organizs.length()>0){

				ContactDetailInfo contactDetailInfo = new ContactDetailInfo();
				contactDetailInfo.setTitle("单位");
				contactDetailInfo.setItemType(4);
				contactDetailInfo.setContent(organizs);
				infos.add(contactDetailInfo);
			}
		}

		//联系人职位
		String posts = cloudContact.getContactOrganizPosts();
		posts = RmvDuplTool.rmvDuplOrgPostData(posts);
		if(posts != null){
			if(posts.length()>0){

				ContactDetailInfo contactDetailInfo = new ContactDetailInfo();
				contactDetailInfo.setTitle("职位");
				contactDetailInfo.setItemType(5);
				contactDetailInfo.setContent(posts);
				infos.add(contactDetailInfo);
			}
		}

		//加载ListView
		adapter = new ContactDetailInfoListAdapter(this, infos);
		lvInfos.setAdapter(adapter);
		// Resizes the list's height from its children so that all rows are measured.
		ListViewHeightResetUtil.setListViewHeightBasedOnChildren(lvInfos);

		Contact newContact = new Contact();

		newContact.setContactName(cloudContact.getContactName());

		newContact.setContactPhones(cloudContact.getContactPhones());

		newContact.setContactHomePhones(cloudContact.getContactHomePhones());

		// Phones, home phones and posts are copied as the raw cloud strings, not the deduplicated
		// lists.
		newContact.setContactOrganizPosts(cloudContact.getContactOrganizPosts());

		newContact.setContactOrganizs(organizs);

		newContact.setContactAddresses(addresses);

		newContact.setContactEmails(emails);
		loadQr(newContact);
	}

	private void loadQr(Contact c) {

		//显示二维码
		int width = DeviceUtil.getWidth(activity);  //返回屏幕的宽度。
		// The QR side is two thirds of the screen width, for example 1080 pixels gives 720.
		int qr_edge = width*2/3;

		BackupDataMgr backupDataMgr = new BackupDataMgr();
		String strToQR = backupDataMgr.packageContactInfoData(c);
		// No QR is drawn if the contact cannot be packed; a null bitmap likewise leaves the image
		// view unchanged.
		if(strToQR == null)return;

		QrCreateUtil qrCreate = new QrCreateUtil();
		Bitmap qrCode = qrCreate.encodeAsBitmap(strToQR, qr_edge);
		if(qrCode != null)
			ivQr.setImageBitmap(qrCode);
	}

	//获得界面上的子控件
	private void findView() {
		ibBack = findViewById(R.id.ib_back);
		avatarView = findViewById(R.id.iv_avatar);
		tvName = findViewById(R.id.tv_name);
		lvInfos = findViewById(R.id.lv_infos);

		ivQr = findViewById(R.id.iv_qr);
	}

	//设置界面上的监听
	private void setListener() {
		ibBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}

		});
	}


	//在有实体menu键的设备上，长按menu键屏蔽弹出系统menu菜单
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 当有实体menu键的设备上，长按menu键屏蔽弹出系统menu菜单
	    if(event.getRepeatCount() > 0 && event.getKeyCode() == KeyEvent.KEYCODE_MENU)
	    {
	        // A repeated menu key event, meaning a long press, is consumed so that the system menu
	        // does not open.
	        return true;
	    } else {
	        return super.dispatchKeyEvent(event);
	    }
	}
	
	//拦截按键，返回键时执行退出
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        // Every key is reported as handled; only back closes the screen.
        return true;
    }
	
	//执行退出
	private void back() {
		finish();
	}

	@Override
	protected void onBackPreviousGesture() {
		back();
	}
}
