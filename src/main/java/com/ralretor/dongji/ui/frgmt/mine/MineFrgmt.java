/*
 * Shows the account page inside HomeActivity: avatar, user name, cloud capacity with a per-mille
 * progress bar, a transfer red dot, and rows that open other screens. The root view is inflated
 * once per fragment instance and reused on later onCreateView calls, so findView, setListener and
 * EventBus registration each run once and pair with the unregister in onDestroy. Name and capacity
 * are re-read from CustomApp and CacheInfoTool on every onResume. The avatar reloads at creation
 * and on each RefreshAvatar event. HomeActivity can set the red dot through showLoadingFlag and
 * hideLoadingFlag, and it receives the EXIT_ACC results of the user-center and settings screens.
 */
package com.ralretor.dongji.ui.frgmt.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.bumptech.glide.load.model.LazyHeaders;
import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.eventbus.RefreshAvatar;
import com.ralretor.dongji.model.Const;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.secure.MD5Tool;
import com.ralretor.dongji.ui.activity.PhoneBackupActivity;
import com.ralretor.dongji.ui.activity.cloud.acc.CloudCapacityActivity;
import com.ralretor.dongji.ui.activity.cloud.acc.UserCenterActivity;
import com.ralretor.dongji.ui.activity.home.HomeActivity;
import com.ralretor.dongji.ui.activity.local.contact.LocalContactMgrActivity;
import com.ralretor.dongji.ui.activity.setting.SettingsActivity;
import com.ralretor.dongji.ui.view.dialog.CommonDialog;
import com.ralretor.dongji.utils.FileSizeUtil;
import com.ralretor.dongji.utils.GlideUtils;
import com.ralretor.dongji.utils.StringUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MineFrgmt extends Fragment {
    /**
     * Cast from getActivity() on each onCreateView, so any host other than HomeActivity fails with
     * a ClassCastException.
     */
    private HomeActivity activity;


    private View rootView;

    private AvatarImageView ivAvatar;
    private TextView tvUserName;
    private RelativeLayout rlUserDetail;
    private RelativeLayout rlCapacityMgr;
    private RelativeLayout rlContactMgr;
    private RelativeLayout rlLoadList;
    private RelativeLayout rlSetting;
    private RelativeLayout rlPhoneBk;

    private TextView tvUsedCapacity;//已用容量
    private TextView tvTotalCapacity;//总容量

    private ProgressBar pbCapacity;//容量进度条

    private ImageView ivRedDot;//任务提示红点


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = (HomeActivity) getActivity();

        // Only the first call inflates and wires the view; later calls reuse it with its
        // listeners, red dot state and EventBus registration as they are.
        if (rootView==null){
            rootView = inflater.inflate(R.layout.frgmt_mine,null);
            initView();
            initData();
        }

        // A reused view may still be attached to the container from an earlier onCreateView, and
        // Android throws when a view that already has a parent is added again, so it is detached
        // first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void findView(){
        ivAvatar = rootView.findViewById(R.id.aiv_avatar);
        tvUserName = rootView.findViewById(R.id.tv_name);
        rlUserDetail = rootView.findViewById(R.id.rl_user_detail);
        rlCapacityMgr = rootView.findViewById(R.id.rl_capacity_mgr);
        rlContactMgr = rootView.findViewById(R.id.rl_contact_mgr);
        rlLoadList = rootView.findViewById(R.id.rl_load);
        rlSetting = rootView.findViewById(R.id.rl_setting);
        rlPhoneBk = rootView.findViewById(R.id.rl_phone_bk);
        tvUsedCapacity = rootView.findViewById(R.id.tv_used_capacity);
        tvTotalCapacity = rootView.findViewById(R.id.tv_total_capacity);
        pbCapacity = rootView.findViewById(R.id.pb_capacity);
        ivRedDot = rootView.findViewById(R.id.iv_dot_red);
    }

    //进入本地通讯录管理页面
    private void gotoLocalContactMgr(){
        Intent intent = new Intent(activity,LocalContactMgrActivity.class);
        startActivity(intent);
    }

    private void setListener(){
        rlUserDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, UserCenterActivity.class);
                // Started through the activity so the EXIT_ACC result goes to
                // HomeActivity, not to this fragment.
                activity.startActivityForResult(intent,Const.RequestCode.EXIT_ACC);
            }
        });

        rlCapacityMgr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the cached maintenance flag is set, the capacity screen is not opened and
                // only the tip dialog appears.
                if (CacheInfoTool.pickIsMaintenance()){
                    showMaintenanceTipDlg();
                    return;
                }
                Intent intent = new Intent(activity,CloudCapacityActivity.class);
                startActivity(intent);
            }
        });

        rlContactMgr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoLocalContactMgr();//进入本地通讯录管理页面
            }
        });
        rlPhoneBk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,PhoneBackupActivity.class);
                startActivity(intent);
            }
        });

        rlLoadList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.gotoLoadListPage();
            }
        });
        rlSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SettingsActivity.class);
                // Uses the same EXIT_ACC request code as the user-detail row and also starts
                // through the activity, so HomeActivity gets this result under that code too.
                activity.startActivityForResult(intent,Const.RequestCode.EXIT_ACC);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume, so values changed while another screen was on top show on
        // return.
        resetCapacityInfo();
        refreshUserName();
    }

    private void showMaintenanceTipDlg(){
        String tip = CacheInfoTool.pickMaintenanceTip();
        // A null or empty cached tip falls back to the built-in maintenance string.
        if (tip==null||tip.length()<=0){
            tip = getResources().getString(R.string.file_server_is_maintenance);
        }
        CommonDialog dlg = new CommonDialog(activity, R.style.dialog, tip, new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
        dlg.setTitle("提示").setPositiveButton("知道了").show();
    }

    private void initView(){
        findView();
        setListener();
        // Ripple backgrounds are only applied on API 21 and up, going by the version CustomApp
        // reports; below that the rows keep their layout backgrounds.
        int sdkVerCode = CustomApp.getInstance().getSysVerCode();
        if (sdkVerCode>=Build.VERSION_CODES.LOLLIPOP){
            rlUserDetail.setBackgroundResource(R.drawable.ripple_bg_white);
            rlCapacityMgr.setBackgroundResource(R.drawable.ripple_bg_white);
            rlContactMgr.setBackgroundResource(R.drawable.ripple_bg_white);
            rlPhoneBk.setBackgroundResource(R.drawable.ripple_bg_white);
            rlLoadList.setBackgroundResource(R.drawable.ripple_bg_white);
            rlSetting.setBackgroundResource(R.drawable.ripple_bg_white);
        }
    }

    private void initData(){
        // Copies HomeActivity's red dot state once at creation; later changes come through
        // showLoadingFlag and hideLoadingFlag.
        boolean isShowRedDot = activity.isShowTransferRedDot();
        if (isShowRedDot){
            showLoadingFlag();
        } else {
            hideLoadingFlag();
        }
        loadAvatar();//加载头像
        // Registered once per instance because initData only runs on first inflation, matching the
        // single unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(RefreshAvatar e){
        loadAvatar();//加载头像
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //加载头像
    private void loadAvatar(){
        String avatarUrl = CustomApp.getInstance().getAvatarUrl();
        // Only null is checked, so an empty URL still goes to GlideUtils; the default avatar
        // appears only when no URL is cached.
        if (avatarUrl!=null){//不为空再下载
            String userSecurityKey = CacheInfoTool.pickUserSecureKey();
            // The image request carries two headers: userId and, as token, the MD5 digest of the
            // cached user secure key.
            String token = MD5Tool.getMD5(userSecurityKey);
            String userId = CacheInfoTool.pickUserId();
            LazyHeaders lazyHeaders = new LazyHeaders.Builder()
                    .addHeader("userId",userId)
                    .addHeader("token",token)
                    .build();

            GlideUtils.loadAvatar(activity,ivAvatar,avatarUrl,lazyHeaders);
        } else {
            ivAvatar.setImageResource(R.drawable.def_avatar);
        }
    }

    //刷新用户名
    private void refreshUserName(){
        String userName = CustomApp.getInstance().getUserName();
        // A null or empty user name falls back to the cached phone number as formatted by
        // StringUtil.
        if (userName!=null&&userName.length()>0){
            tvUserName.setText(userName);
        } else {
            String phoneNum = CacheInfoTool.pickUserPhoneNum();
            phoneNum = StringUtil.formatPhoneNum(phoneNum);
            tvUserName.setText(phoneNum);
        }
    }

    //重置容量信息
    private void resetCapacityInfo(){
        long total = CustomApp.getInstance().getCloudDiskLimitCapacity();
        // Dividing by 1024 three times in long arithmetic truncates, so a limit of 1.5 GiB shows
        // as 1GB.
        int totalGb = (int) (total/1024/1024/1024);
        tvTotalCapacity.setText(totalGb+"GB");
        if (CacheInfoTool.pickIsMaintenance()){
            tvUsedCapacity.setText("---");
            pbCapacity.setMax(1000);
            pbCapacity.setProgress(0);
        } else {
            long used = CustomApp.getInstance().getPicUsedCapacity()
                    +CustomApp.getInstance().getVideoUsedCapacity()
                    +CustomApp.getInstance().getDocUsedCapacity()
                    +CustomApp.getInstance().getAudioUsedCapacity();
            String usedStr = FileSizeUtil.formetFileSize(used);
            tvUsedCapacity.setText(usedStr);
            pbCapacity.setMax(1000);
            // The bar runs from 0 to 1000, so progress is the used share in per mille: 2 GiB used
            // of 8 GiB gives 0.25 * 100 * 10 = 250.
            pbCapacity.setProgress((int) ((double) used/total*100*10));
        }
    }

    /**
     * 显示提示标志
     */
    public void showLoadingFlag() {
        // A call made before findView has run finds no view and does nothing; initData later sets
        // the dot from HomeActivity's state.
        if (ivRedDot!=null){
            ivRedDot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏提示标志
     */
    public void hideLoadingFlag() {
        if (ivRedDot!=null){
            ivRedDot.setVisibility(View.GONE);
        }
    }
}
