/*
 * Shows how much cloud storage each of eight data categories uses and lets the user wipe one
 * category from the server. initData builds the rows in a loading state and sends one existence
 * check; its response fills rows 0–2 from server flags and rows 3–7 from totals held on the
 * application object. A deletion passes a warning dialog, then a login-password dialog checked
 * against a cached MD5 hash, then a POST whose success handler updates the row and clears related
 * state. The type code 0–7 is also the row index everywhere, and leaving reports RESULT_OK only
 * after a photo, video, document or audio deletion.
 */
package com.ralretor.dongji.ui.activity.cloud.acc;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.eventbus.ClearPic;
import com.ralretor.dongji.model.bean.to.respon.bkData.ChkBkDataExistRespon;
import com.ralretor.dongji.model.bean.to.respon.bkData.DelCloudDataRespon;
import com.ralretor.dongji.model.bean.vo.cloud.UsedCapacityItem;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.secure.MD5Tool;
import com.ralretor.dongji.net.FileSvrRequestParamBuilder;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.RequestParamBuilder;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.address.FileServerInterface;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.adapter.cloud.CloudCapacityListAdapter;
import com.ralretor.dongji.ui.view.DelCloudDataCfmDlg;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.dialog.CommonDialog;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.FileSizeUtil;
import com.ralretor.dongji.net.address.NetInterface;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 云空间存储管理
 */
public class CloudCapacityActivity extends BaseGestureActivity {

    /**
     * Holds this activity so the anonymous dialog and HTTP callbacks can pass it as the Context
     * for toasts and dialogs; it is assigned in onCreate before any of those callbacks can exist.
     */
    private Activity activity;

    //返回按钮
    private ImageButton ibBack;
    //ListView
    private ListView lvItems;
    //ListView适配器
    private CloudCapacityListAdapter adapter;
    /**
     * Eight rows whose positions are the type codes 0–7 used by delCloudData, startDelCloudData
     * and dealDelSuc. dealRespData and dealDelSuc index it directly with fixed numbers, so all
     * eight rows must be present before the check response or any delete response arrives.
     */
    private ArrayList<UsedCapacityItem> items;

    //密码确认框
    private DelCloudDataCfmDlg delCfmDlg;

    /**
     * Set only by photo, video, document or audio deletions in dealDelSuc; back() turns it into
     * RESULT_OK for the caller. Contact, SMS, call-log and wallpaper deletions leave it false.
     */
    private boolean isHasDataDel = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_capacity);
        activity = this;
        // initView must run before initData, because initData attaches the adapter to lvItems,
        // which findView assigns; reversing them would call setAdapter on a null field.
        initView();
        initData();
    }

    private void initView() {
        // immersionBar is inherited from the base class; the toolbar is registered as its title
        // bar before init applies the settings.
        immersionBar.titleBar(R.id.toolbar).init();
        findView();
        setListener();
    }

    private void findView() {
        ibBack = findViewById(R.id.ib_back);
        lvItems = findViewById(R.id.lv_items);
    }

    private void setListener() {
        // The toolbar back button takes the same exit path as the back key and the back gesture,
        // so the result code is set the same way for all three.
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    /**
     * 删除云端数据
     *
     * @param deleteDataType 需要删除的数据类型
     */
    public void delCloudData(int deleteDataType) {
        // Maps a type code to its warning dialog; codes 0–7 match the row indexes in items, and
        // any other value falls through the switch and does nothing. Each branch only opens a
        // dialog, so nothing is deleted until the user confirms the warning and then enters the
        // password.
        switch (deleteDataType) {
            //删除联系人数据
            case 0:
                delContactData();
                break;
            //删除短信数据
            case 1:
                delSmsData();
                break;
            //删除通话记录数据
            case 2:
                delCalllogData();
                break;
            //删除照片数据
            case 3:
                delPicData();
                break;
            //删除视频数据
            case 4:
                delVideoData();
                break;
            //删除文档数据
            case 5:
                delDocData();
                break;
            //删除音频数据
            case 6:
                delAudioData();
                break;
            //删除壁纸数据
            case 7:
                delWallpaperData();
                break;
        }

    }

    /**
     * 删除联系人数据
     */
    private void delContactData() {
        // First of two confirmations: the positive button dismisses this warning and only then
        // opens the password dialog, so the two dialogs are never shown together. Only the
        // positive button continues the flow toward a request.
        new CommonDialog(activity, R.style.dialog, "确认删除云端所有联系人数据？警告：删除后数据不可恢复", new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                //删除联系人数据
                delCloudContactData();
            }
        }).setTitle("提示").setPositiveButton("删除").show();
    }

    /**
     * 删除短信数据
     */
    private void delSmsData() {
        // Same two-step flow as for contacts, leading to the SMS password dialog.
        new CommonDialog(activity, R.style.dialog, "确认删除云端所有短信数据？警告：删除后数据不可恢复", new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                //删除短信数据
                delCloudSmsData();
            }
        }).setTitle("提示").setPositiveButton("删除").show();
    }

    /**
     * 删除通话记录数据
     */
    private void delCalllogData() {
        // Same flow again, leading to the call-log password dialog with type code 2.
        new CommonDialog(activity, R.style.dialog, "确认删除云端所有通话记录数据？警告：删除后数据不可恢复", new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                //删除通话记录数据
                delCloudCalllogData();
            }
        }).setTitle("提示").setPositiveButton("删除").show();

    }

    /**
     * 删除照片数据
     */
    private void delPicData() {
        // The warning also names album data because dealDelSuc for type 3 clears the album caches
        // along with the cloud photo list.
        new CommonDialog(activity, R.style.dialog, "确认删除云端所有照片数据（包括相册数据）？警告：删除后数据不可恢复", new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                //删除照片数据
                delCloudPicData();
            }
        }).setTitle("提示").setPositiveButton("删除").show();
    }

    /**
     * 删除视频数据
     */
    private void delVideoData() {
        // Leads to the video password dialog; a confirmed delete is sent to the file server
        // address.
        new CommonDialog(activity, R.style.dialog, "确认删除云端所有视频数据？警告：删除后数据不可恢复", new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                //删除视频数据
                delCloudVideoData();
            }
        }).setTitle("提示").setPositiveButton("删除").show();
    }

    /**
     * 删除文档数据
     */
    private void delDocData() {
        // Leads to the document password dialog with type code 5.
        new CommonDialog(activity, R.style.dialog, "确认删除云端所有文档数据？警告：删除后数据不可恢复", new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                //删除文档数据
                delCloudDocData();
            }
        }).setTitle("提示").setPositiveButton("删除").show();
    }

    /**
     * 删除音频数据
     */
    private void delAudioData() {
        // Leads to the audio password dialog with type code 6.
        new CommonDialog(activity, R.style.dialog, "确认删除云端所有音频数据？警告：删除后数据不可恢复", new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                //删除音频数据
                delCloudAudiocData();
            }
        }).setTitle("提示").setPositiveButton("删除").show();
    }

    /**
     * 删除壁纸数据
     */
    private void delWallpaperData() {
        // Wallpaper uses the same file server address as types 3–6 once confirmed.
        new CommonDialog(activity, R.style.dialog, "确认删除云端所有壁纸数据？警告：删除后数据不可恢复", new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                //删除壁纸数据
                delCloudWallpaperData();
            }
        }).setTitle("提示").setPositiveButton("删除").show();
    }

    /**
     * 删除云端联系人数据
     */
    private void delCloudContactData() {
        //弹框输入登录密码
        delCfmDlg = DelCloudDataCfmDlg.getInstance(activity);
        // The dialog is kept in delCfmDlg so the delete request's success handler can close it;
        // when the request fails or the server rejects it, the dialog stays open for another
        // attempt.
        delCfmDlg.buildDlg("删除云端联系人数据");
        delCfmDlg.setDelBtnClickListener(new DelCloudDataCfmDlg.DelBtnClickListener() {
            @Override
            public void onClick(String pwd) {
                // Removes every space, not just leading and trailing ones; for example "12 34 5"
                // becomes "12345", five characters, which then fails the six-character check
                // below.
                pwd = pwd.replace(" ", "");
                if (pwd.length() == 0) {
                    Toaster.show(activity, "请输入登录密码");
                    return;
                }
                if (pwd.length() < 6) {
                    Toaster.show(activity, "登录密码至少6位");
                    return;
                }

                // The stored login password hash; when none is cached the click returns without
                // any message and the dialog stays open.
                String md5Pwd = CacheInfoTool.pickUserLoginMd5Pwd();
                if (md5Pwd == null) {
                    return;
                }

                // Only the MD5 of the typed password is compared with the cached hash, locally; a
                // mismatch keeps the dialog open with an error toast, and a match starts the
                // request with type code 0.
                String inputPwdMd5 = MD5Tool.getMD5(pwd);

                //校验密码
                if (!md5Pwd.equals(inputPwdMd5)) {
                    Toaster.show(activity, "登录密码错误，请重新输入");
                    return;
                }

                //开始删除
                startDelCloudData(0);
            }
        });
        // Skips showing when the activity is already finishing, since showing a dialog on an
        // activity that is going away can fail with a window token error.
        if (!isFinishing()) {
            delCfmDlg.show();
        }
    }

    /**
     * 删除云端短信数据
     */
    private void delCloudSmsData() {
        //弹框输入登录密码
        delCfmDlg = DelCloudDataCfmDlg.getInstance(activity);
        delCfmDlg.buildDlg("删除云端短信数据");
        // Same password rules as the contact dialog; only the title and the type code 1 passed on
        // differ.
        delCfmDlg.setDelBtnClickListener(new DelCloudDataCfmDlg.DelBtnClickListener() {
            @Override
            public void onClick(String pwd) {
                pwd = pwd.replace(" ", "");
                if (pwd.length() == 0) {
                    Toaster.show(activity, "请输入登录密码");
                    return;
                }
                if (pwd.length() < 6) {
                    Toaster.show(activity, "登录密码至少6位");
                    return;
                }

                String md5Pwd = CacheInfoTool.pickUserLoginMd5Pwd();
                if (md5Pwd == null) {
                    return;
                }

                String inputPwdMd5 = MD5Tool.getMD5(pwd);

                //校验密码
                if (!md5Pwd.equals(inputPwdMd5)) {
                    Toaster.show(activity, "登录密码错误，请重新输入");
                    return;
                }

                //开始删除
                startDelCloudData(1);
            }
        });
        if (!isFinishing()) {
            delCfmDlg.show();
        }
    }

    /**
     * 检测是否已备份各项数据
     */
    private void chkBackupData() {
        //获取请求参数
        String paramsContent = RequestParamBuilder.buildCheckBkDataExistParams(20);

        //发送
        RequestHttpClient.post(this, NetInterface.CHECK_BK_DATA_EXIST, paramsContent, new HttpResponseCallback() {
            @Override
            public void onSuccess(String responseContent) {
                // Runs once, from initData, with 20 passed straight to the parameter builder.
                // Returning early once the activity is finishing keeps dealRespData from touching
                // the list and adapter of a closing screen.
                if (isFinishing()) {
                    return;
                }

                //校验数据
                if (responseContent == null) {
                    // A null body leaves every row in its loading state with no message shown.
                    return;
                }

                //解析
                ChkBkDataExistRespon respon = ResponseParser.parseChkBkDataExistRespon(responseContent);

                // Only retCode 0 fills the rows; any other code, like a network failure, shows a
                // toast and leaves all eight rows loading with their delete buttons hidden.
                if (respon.getRetCode() == 0) {
                    //处理返回数据
                    dealRespData(respon);
                } else {
                    Toaster.show(activity, "接口请求异常");
                }
            }

            @Override
            public void onFailure(String error) {
                if (isFinishing()) {
                    return;
                }
                Toaster.show(activity, error);
            }

            // Nothing to close here: the check request never opens the progress dialog.
            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 处理数据
     *
     * @param respon 请求返回的结构体
     */
    private void dealRespData(ChkBkDataExistRespon respon) {
        // Only the first three rows come from the server response; rows 3–7 read totals held on
        // the application object, so they show whatever was recorded there before this screen
        // opened or by earlier deletions.
        boolean isContactExisted = respon.isContactExisted();
        boolean isSmsExisted = respon.isSmsExisted();
        boolean isCalllogExisted = respon.isCalllogExisted();

        // Every row leaves the loading state whatever its result, and a row shows its delete
        // button only when there is something to delete.
        items.get(0).setLoading(false);
        //联系人
        if (isContactExisted) {
            items.get(0).setSubTitle("已上传数据");
            items.get(0).setShowDelBtn(true);
        } else {
            items.get(0).setSubTitle("暂无数据");
            items.get(0).setShowDelBtn(false);
        }

        //短信
        items.get(1).setLoading(false);
        if (isSmsExisted) {
            items.get(1).setSubTitle("已上传数据");
            items.get(1).setShowDelBtn(true);
        } else {
            items.get(1).setSubTitle("暂无数据");
            items.get(1).setShowDelBtn(false);
        }

        //通话记录
        items.get(2).setLoading(false);
        if (isCalllogExisted) {
            items.get(2).setSubTitle("已上传数据");
            items.get(2).setShowDelBtn(true);
        } else {
            items.get(2).setSubTitle("暂无数据");
            items.get(2).setShowDelBtn(false);
        }

        //照片、视频、文档、音频 数据取自全局数据
        long picCapacity = CustomApp.getInstance().getPicUsedCapacity();
        long videoCapacity = CustomApp.getInstance().getVideoUsedCapacity();
        long docCapacity = CustomApp.getInstance().getDocUsedCapacity();
        long audioCapacity = CustomApp.getInstance().getAudioUsedCapacity();

        //照片
        items.get(3).setLoading(false);
        // Any total above zero is shown as a formatted size with the delete button; zero or a
        // negative value shows "暂无数据" and hides the button. For example a picCapacity of 0 hides
        // the photo delete button entirely.
        if (picCapacity > 0) {
            String picCapaciyStr = FileSizeUtil.formetFileSize(picCapacity);
            items.get(3).setSubTitle("已使用：" + picCapaciyStr);
            items.get(3).setShowDelBtn(true);
        } else {
            items.get(3).setSubTitle("暂无数据");
            items.get(3).setShowDelBtn(false);
        }

        //视频
        items.get(4).setLoading(false);
        if (videoCapacity > 0) {
            String videoCapacityStr = FileSizeUtil.formetFileSize(videoCapacity);
            items.get(4).setSubTitle("已使用：" + videoCapacityStr);
            items.get(4).setShowDelBtn(true);
        } else {
            items.get(4).setSubTitle("暂无数据");
            items.get(4).setShowDelBtn(false);
        }

        //文档
        items.get(5).setLoading(false);
        if (docCapacity > 0) {
            String docCapacityStr = FileSizeUtil.formetFileSize(docCapacity);
            items.get(5).setSubTitle("已使用：" + docCapacityStr);
            items.get(5).setShowDelBtn(true);
        } else {
            items.get(5).setSubTitle("暂无数据");
            items.get(5).setShowDelBtn(false);
        }

        //音频
        items.get(6).setLoading(false);
        if (audioCapacity > 0) {
            String audioCapacityStr = FileSizeUtil.formetFileSize(audioCapacity);
            items.get(6).setSubTitle("已使用：" + audioCapacityStr);
            items.get(6).setShowDelBtn(true);
        } else {
            items.get(6).setSubTitle("暂无数据");
            items.get(6).setShowDelBtn(false);
        }

        //壁纸
        items.get(7).setLoading(false);
        // Wallpaper is counted in pictures, not bytes: a count of 3 gives the subtitle "3张壁纸".
        int wallpaperPicCount = CustomApp.getInstance().getWallpaperPicSize();
        if (wallpaperPicCount > 0) {
            items.get(7).setSubTitle(wallpaperPicCount + "张壁纸");
            items.get(7).setShowDelBtn(true);
        } else {
            items.get(7).setSubTitle("暂无数据");
            items.get(7).setShowDelBtn(false);
        }

        // One refresh after all eight rows are set, rather than one per row.
        adapter.notifyDataSetChanged();
    }

    /**
     * 删除云端通话记录数据
     */
    private void delCloudCalllogData() {
        //弹框输入登录密码
        delCfmDlg = DelCloudDataCfmDlg.getInstance(activity);
        delCfmDlg.buildDlg("删除云端通话记录数据");
        // Same check as the contact dialog, ending in startDelCloudData(2).
        delCfmDlg.setDelBtnClickListener(new DelCloudDataCfmDlg.DelBtnClickListener() {
            @Override
            public void onClick(String pwd) {
                pwd = pwd.replace(" ", "");
                if (pwd.length() == 0) {
                    Toaster.show(activity, "请输入登录密码");
                    return;
                }
                if (pwd.length() < 6) {
                    Toaster.show(activity, "登录密码至少6位");
                    return;
                }

                String md5Pwd = CacheInfoTool.pickUserLoginMd5Pwd();
                if (md5Pwd == null) {
                    return;
                }

                String inputPwdMd5 = MD5Tool.getMD5(pwd);

                //校验密码
                if (!md5Pwd.equals(inputPwdMd5)) {
                    Toaster.show(activity, "登录密码错误，请重新输入");
                    return;
                }

                //开始删除
                startDelCloudData(2);
            }
        });
        if (!isFinishing()) {
            delCfmDlg.show();
        }
    }

    /**
     * 删除云端照片数据
     */
    private void delCloudPicData() {
        //弹框输入登录密码
        delCfmDlg = DelCloudDataCfmDlg.getInstance(activity);
        delCfmDlg.buildDlg("删除云端照片数据");
        // Ends in startDelCloudData(3), which routes the request to the file server address
        // instead of the default one.
        delCfmDlg.setDelBtnClickListener(new DelCloudDataCfmDlg.DelBtnClickListener() {
            @Override
            public void onClick(String pwd) {
                pwd = pwd.replace(" ", "");
                if (pwd.length() == 0) {
                    Toaster.show(activity, "请输入登录密码");
                    return;
                }
                if (pwd.length() < 6) {
                    Toaster.show(activity, "登录密码至少6位");
                    return;
                }

                String md5Pwd = CacheInfoTool.pickUserLoginMd5Pwd();
                if (md5Pwd == null) {
                    return;
                }

                String inputPwdMd5 = MD5Tool.getMD5(pwd);

                //校验密码
                if (!md5Pwd.equals(inputPwdMd5)) {
                    Toaster.show(activity, "登录密码错误，请重新输入");
                    return;
                }

                //开始删除
                startDelCloudData(3);
            }
        });
        if (!isFinishing()) {
            delCfmDlg.show();
        }
    }

    /**
     * 删除云端视频数据
     */
    private void delCloudVideoData() {
        //弹框输入登录密码
        delCfmDlg = DelCloudDataCfmDlg.getInstance(activity);
        delCfmDlg.buildDlg("删除云端视频数据");
        // Same check, ending in type code 4.
        delCfmDlg.setDelBtnClickListener(new DelCloudDataCfmDlg.DelBtnClickListener() {
            @Override
            public void onClick(String pwd) {
                pwd = pwd.replace(" ", "");
                if (pwd.length() == 0) {
                    Toaster.show(activity, "请输入登录密码");
                    return;
                }
                if (pwd.length() < 6) {
                    Toaster.show(activity, "登录密码至少6位");
                    return;
                }

                String md5Pwd = CacheInfoTool.pickUserLoginMd5Pwd();
                if (md5Pwd == null) {
                    return;
                }

                String inputPwdMd5 = MD5Tool.getMD5(pwd);

                //校验密码
                if (!md5Pwd.equals(inputPwdMd5)) {
                    Toaster.show(activity, "登录密码错误，请重新输入");
                    return;
                }

                //开始删除
                startDelCloudData(4);
            }
        });
        if (!isFinishing()) {
            delCfmDlg.show();
        }
    }

    /**
     * 删除云端文档数据
     */
    private void delCloudDocData() {
        //弹框输入登录密码
        delCfmDlg = DelCloudDataCfmDlg.getInstance(activity);
        delCfmDlg.buildDlg("删除云端文档数据");
        // Same check, ending in type code 5.
        delCfmDlg.setDelBtnClickListener(new DelCloudDataCfmDlg.DelBtnClickListener() {
            @Override
            public void onClick(String pwd) {
                pwd = pwd.replace(" ", "");
                if (pwd.length() == 0) {
                    Toaster.show(activity, "请输入登录密码");
                    return;
                }
                if (pwd.length() < 6) {
                    Toaster.show(activity, "登录密码至少6位");
                    return;
                }

                String md5Pwd = CacheInfoTool.pickUserLoginMd5Pwd();
                if (md5Pwd == null) {
                    return;
                }

                String inputPwdMd5 = MD5Tool.getMD5(pwd);

                //校验密码
                if (!md5Pwd.equals(inputPwdMd5)) {
                    Toaster.show(activity, "登录密码错误，请重新输入");
                    return;
                }

                //开始删除
                startDelCloudData(5);
            }
        });
        if (!isFinishing()) {
            delCfmDlg.show();
        }
    }

    /**
     * 删除云端音频数据
     */
    private void delCloudAudiocData() {
        //弹框输入登录密码
        delCfmDlg = DelCloudDataCfmDlg.getInstance(activity);
        delCfmDlg.buildDlg("删除云端音频数据");
        // Same check, ending in type code 6.
        delCfmDlg.setDelBtnClickListener(new DelCloudDataCfmDlg.DelBtnClickListener() {
            @Override
            public void onClick(String pwd) {
                pwd = pwd.replace(" ", "");
                if (pwd.length() == 0) {
                    Toaster.show(activity, "请输入登录密码");
                    return;
                }
                if (pwd.length() < 6) {
                    Toaster.show(activity, "登录密码至少6位");
                    return;
                }

                String md5Pwd = CacheInfoTool.pickUserLoginMd5Pwd();
                if (md5Pwd == null) {
                    return;
                }

                String inputPwdMd5 = MD5Tool.getMD5(pwd);

                //校验密码
                if (!md5Pwd.equals(inputPwdMd5)) {
                    Toaster.show(activity, "登录密码错误，请重新输入");
                    return;
                }

                //开始删除
                startDelCloudData(6);
            }
        });
        if (!isFinishing()) {
            delCfmDlg.show();
        }
    }

    /**
     * 删除云端壁纸数据
     */
    private void delCloudWallpaperData() {
        //弹框输入登录密码
        delCfmDlg = DelCloudDataCfmDlg.getInstance(activity);
        delCfmDlg.buildDlg("删除云端壁纸数据");
        // Same check, ending in type code 7.
        delCfmDlg.setDelBtnClickListener(new DelCloudDataCfmDlg.DelBtnClickListener() {
            @Override
            public void onClick(String pwd) {
                pwd = pwd.replace(" ", "");
                if (pwd.length() == 0) {
                    Toaster.show(activity, "请输入登录密码");
                    return;
                }
                if (pwd.length() < 6) {
                    Toaster.show(activity, "登录密码至少6位");
                    return;
                }

                String md5Pwd = CacheInfoTool.pickUserLoginMd5Pwd();
                if (md5Pwd == null) {
                    return;
                }

                String inputPwdMd5 = MD5Tool.getMD5(pwd);

                //校验密码
                if (!md5Pwd.equals(inputPwdMd5)) {
                    Toaster.show(activity, "登录密码错误，请重新输入");
                    return;
                }

                //开始删除
                startDelCloudData(7);
            }
        });
        if (!isFinishing()) {
            delCfmDlg.show();
        }
    }

    /**
     * 开始删除云端数据
     *
     * @param deleteDataType 删除的数据类型
     */
    private void startDelCloudData(int deleteDataType) {
        // dlgTitle stays null for a code outside 0–7, which ends the method below before any
        // dialog is shown or request sent.
        String dlgTitle = null;
        // Types 0–2 keep this address; types 3–7 replace it with the file server's clear address.
        String address = NetInterface.DELETE_CLOUD_DATA;

        switch (deleteDataType) {
            case 0:
                dlgTitle = "正在删除云端联系人数据...";
                break;
            case 1:
                dlgTitle = "正在删除云端短信数据...";
                break;
            case 2:
                dlgTitle = "正在删除云端通话记录数据...";
                break;
            case 3:
                address = FileServerInterface.getClearCloudDataAddr();
                dlgTitle = "正在删除云端照片数据...";
                break;
            case 4:
                address = FileServerInterface.getClearCloudDataAddr();
                dlgTitle = "正在删除云端视频数据...";
                break;
            case 5:
                address = FileServerInterface.getClearCloudDataAddr();
                dlgTitle = "正在删除云端文档数据...";
                break;
            case 6:
                address = FileServerInterface.getClearCloudDataAddr();
                dlgTitle = "正在删除云端音频数据...";
                break;
            case 7:
                address = FileServerInterface.getClearCloudDataAddr();
                dlgTitle = "正在删除云端壁纸数据...";
                break;
        }

        if (dlgTitle == null) {
            return;
        }

        // A null file server address also ends the method here, before the progress dialog
        // appears, so the dialog is never left open with no request to close it.
        if (address == null) {
            return;
        }

        // Opened before the request; this request's onFinish closes it, and the contact and
        // call-log record requests also call dismiss when they finish.
        ProgressDlg.getInstance().show(activity, dlgTitle, true);

        //获取请求参数
        String paramsContent = RequestParamBuilder.buildDelCloudDataParams(deleteDataType);

        // The same type code goes into the request parameters whichever address is used.
        RequestHttpClient.post(this, address, paramsContent, new HttpResponseCallback() {
            @Override
            public void onSuccess(String responseContent) {
                if (isFinishing()) {
                    return;
                }

                //校验数据
                if (responseContent == null) {
                    return;
                }

                //解析
                DelCloudDataRespon respon = ResponseParser.parseDelCloudDataRespon(responseContent);

                // On success the row is updated before the password dialog is closed; on a
                // non-zero code the server's message is toasted and the password dialog remains
                // open so the user can retry or leave.
                if (respon.getRetCode() == 0) {
                    Toaster.show(activity, "已删除");
                    //处理删除成功
                    dealDelSuc(deleteDataType);

                    if (delCfmDlg != null) {
                        delCfmDlg.dismiss();
                    }

                } else {
                    Toaster.show(activity, respon.getRetMsg());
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
                // Runs after success or failure and closes the progress dialog, unless the
                // activity is finishing.
                if (isFinishing()) {
                    return;
                }
                ProgressDlg.getInstance().dismiss();
            }
        });

    }

    /**
     * 处理删除成功
     *
     * @param deleteDataType 删除的数据类型
     */
    private void dealDelSuc(int deleteDataType) {
        // Marks the deleted row "已删除" and hides its button, then does per-type cleanup: types 0–2
        // ask the file server to drop upload records, types 3–6 zero the matching total on the
        // application object and clear its caches, and type 7 zeroes the wallpaper count.
        switch (deleteDataType) {
            //删除联系人数据
            case 0:
                items.get(0).setLoading(false);
                items.get(0).setShowDelBtn(false);
                items.get(0).setSubTitle("已删除");
                // A follow-up request whose response and failure are ignored; the row already
                // shows "已删除" whatever it returns.
                delContactUploadRec();
                break;
            //删除短信数据
            case 1:
                items.get(1).setLoading(false);
                items.get(1).setShowDelBtn(false);
                items.get(1).setSubTitle("已删除");
                delSmsUploadRec();
                break;
            //删除通话记录数据
            case 2:
                items.get(2).setLoading(false);
                items.get(2).setShowDelBtn(false);
                items.get(2).setSubTitle("已删除");
                delCalllogUploadRec();
                break;
            //删除照片数据
            case 3:
                items.get(3).setLoading(false);
                items.get(3).setShowDelBtn(false);
                items.get(3).setSubTitle("已删除");

                // Zeroing the global total means a later visit to this screen shows "暂无数据", since
                // dealRespData reads the photo total from here.
                CustomApp.getInstance().setPicUsedCapacity(0);
                isHasDataDel = true;

                //同时删除相册缓存数据
                CacheInfoTool.removeAlbumPicCacheData();
                CacheInfoTool.removeAlbumListCacheData();
                CacheInfoTool.removeCloudPicListCacheData();

                // Posted on the default EventBus so any subscriber to ClearPic learns that cloud
                // photos were cleared.
                EventBus.getDefault().post(new ClearPic());
                break;
            //删除视频数据
            case 4:
                items.get(4).setLoading(false);
                items.get(4).setShowDelBtn(false);
                items.get(4).setSubTitle("已删除");
                CustomApp.getInstance().setVideoUsedCapacity(0);
                isHasDataDel = true;
                //同时删除缓存数据
                CacheInfoTool.removeCloudVideoListCacheData();
                CacheInfoTool.removeCloudVideoDetailCacheData();
                break;
            //删除文档数据
            case 5:
                items.get(5).setLoading(false);
                items.get(5).setShowDelBtn(false);
                items.get(5).setSubTitle("已删除");
                CustomApp.getInstance().setDocUsedCapacity(0);
                isHasDataDel = true;
                //同时删除缓存数据
                CacheInfoTool.removeCloudDocListCacheData();
                CacheInfoTool.removeCloudDocDetailCacheData();
                break;
            //删除音频数据
            case 6:
                items.get(6).setLoading(false);
                items.get(6).setShowDelBtn(false);
                items.get(6).setSubTitle("已删除");
                CustomApp.getInstance().setAudioUsedCapacity(0);
                isHasDataDel = true;
                //同时删除缓存数据
                CacheInfoTool.removeCloudAudioListCacheData();
                CacheInfoTool.removeCloudAudioDetailCacheData();
                break;
            //删除壁纸数据
            case 7:
                items.get(7).setLoading(false);
                items.get(7).setShowDelBtn(false);
                items.get(7).setSubTitle("已删除");
                // Wallpaper deletion resets the count but does not set isHasDataDel, so on its own
                // it does not make back() return RESULT_OK.
                CustomApp.getInstance().setWallpaperPicSize(0);
                break;
        }
        // Refreshes the list once after the row change for whichever type was handled; a code
        // outside 0–7 only triggers this refresh.
        adapter.notifyDataSetChanged();
    }

    /**
     * 删除联系人上传记录
     */
    private void delContactUploadRec() {
        //获取请求参数
        String paramsContent = FileSvrRequestParamBuilder.buildDelContactUploadRecParams(null, true);

        // Sends null and true to the parameter builder as given; response and failure are ignored,
        // and the only effect on this screen is the dismiss call when the request finishes.
        RequestHttpClient.post(this, FileServerInterface.getDelContactRecAddr(), paramsContent, new HttpResponseCallback() {
            @Override
            public void onSuccess(String responseContent) {
                //无需处理
            }

            @Override
            public void onFailure(String error) {

            }

            @Override
            public void onFinish() {
                // Skips the dismiss once the activity is finishing, as the other callbacks do.
                if (isFinishing()) {
                    return;
                }
                ProgressDlg.getInstance().dismiss();
            }
        });
    }

    /**
     * 删除短信上传记录
     */
    private void delSmsUploadRec() {
        //获取请求参数
        String paramsContent = FileSvrRequestParamBuilder.buildDelSmsUploadRecParams(null, true);

        // Unlike the contact and call-log versions, this callback does nothing on finish, leaving
        // the progress dialog to the delete request's own onFinish.
        RequestHttpClient.post(this, FileServerInterface.getDelSmsRecAddr(), paramsContent, new HttpResponseCallback() {
            @Override
            public void onSuccess(String responseContent) {
                //无需处理
            }

            @Override
            public void onFailure(String error) {

            }

            @Override
            public void onFinish() {

            }
        });

    }

    /**
     * 删除通话记录上传记录
     */
    private void delCalllogUploadRec() {
        //获取请求参数
        String paramsContent = FileSvrRequestParamBuilder.buildDelCalllogUploadRecParams(null, true);

        // Same pattern as the contact record request, with the call-log address and parameters.
        RequestHttpClient.post(this, FileServerInterface.getDelCalllogRecAddr(), paramsContent, new HttpResponseCallback() {
            @Override
            public void onSuccess(String responseContent) {
                //无需处理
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

    /**
     * Every key is consumed: the back key goes through back(), and all other keys are swallowed
     * too, because the method returns true whatever the key code.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            back();
        }
        return true;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Rows are added in type-code order 0–7; changing this order breaks the fixed index
        // lookups in dealRespData and dealDelSuc.
        items = new ArrayList<>();
        //联系人
        UsedCapacityItem contactsItem = new UsedCapacityItem();
        contactsItem.setResId(R.drawable.ic_flag_contacts);
        contactsItem.setTitle("联系人");
        contactsItem.setShowDelBtn(false);
        contactsItem.setLoading(true);
        // Rows 0–2 start with a "已使用：" subtitle while loading; rows 3–7 start with none until
        // dealRespData fills them.
        contactsItem.setSubTitle("已使用：");
        items.add(contactsItem);
        //短信
        UsedCapacityItem smsItem = new UsedCapacityItem();
        smsItem.setResId(R.drawable.ic_flag_message);
        smsItem.setTitle("短信");
        smsItem.setShowDelBtn(false);
        smsItem.setLoading(true);
        smsItem.setSubTitle("已使用：");
        items.add(smsItem);
        //通话记录
        UsedCapacityItem callLogItem = new UsedCapacityItem();
        callLogItem.setResId(R.drawable.ic_flag_record);
        callLogItem.setTitle("通话记录");
        callLogItem.setShowDelBtn(false);
        callLogItem.setLoading(true);
        callLogItem.setSubTitle("已使用：");
        items.add(callLogItem);
        //照片
        UsedCapacityItem pictureItem = new UsedCapacityItem();
        pictureItem.setResId(R.drawable.ic_flag_photo);
        pictureItem.setShowDelBtn(false);
        pictureItem.setTitle("照片");
        pictureItem.setLoading(true);
        items.add(pictureItem);
        //视频
        UsedCapacityItem videoItem = new UsedCapacityItem();
        videoItem.setResId(R.drawable.ic_flag_video);
        videoItem.setShowDelBtn(false);
        videoItem.setTitle("视频");
        videoItem.setLoading(true);
        items.add(videoItem);
        //文档
        UsedCapacityItem docItem = new UsedCapacityItem();
        docItem.setResId(R.drawable.ic_flag_file);
        docItem.setShowDelBtn(false);
        docItem.setTitle("文档");
        docItem.setLoading(true);
        items.add(docItem);
        //音频
        UsedCapacityItem audioItem = new UsedCapacityItem();
        audioItem.setResId(R.drawable.ic_flag_audio);
        audioItem.setTitle("音频");
        audioItem.setShowDelBtn(false);
        audioItem.setLoading(true);
        items.add(audioItem);
        //壁纸
        UsedCapacityItem wallpaperItem = new UsedCapacityItem();
        wallpaperItem.setResId(R.drawable.ic_flag_wallpaper);
        wallpaperItem.setTitle("壁纸");
        wallpaperItem.setShowDelBtn(false);
        wallpaperItem.setLoading(true);
        items.add(wallpaperItem);

        // The adapter is attached before the check request is sent, so the loading rows are
        // visible while it runs.
        adapter = new CloudCapacityListAdapter(this, items);
        lvItems.setAdapter(adapter);

        //检测是否已备份各项数据
        chkBackupData();
    }

    private void back() {
        // Reports RESULT_OK only after a photo, video, document or audio deletion; otherwise no
        // result is set here before finishing.
        if(isHasDataDel){
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * The base class's back gesture goes through back(), so it sets the same result as the button
     * and the back key.
     */
    @Override
    protected void onBackPreviousGesture() {
        back();
    }

}
