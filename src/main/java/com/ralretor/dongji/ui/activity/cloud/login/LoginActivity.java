/*
 * Handles sign-in in three ways: account and password, phone number and SMS code, and WeChat
 * authorisation. All three end in login(), which posts the prepared parameters and AES-decrypts
 * the reply with a key derived from the package name. On success, loginSuc stores capacity, login
 * status and maintenance info, then finishes with RESULT_OK. The WeChat path spans the activity
 * lifecycle: reqWeixinAuth sets isReqWeixinLogin, onResume reads the returned code, and two GETs
 * trade it for an access token and then a unionId before weixinLogin runs. An unbound WeChat
 * account goes through a bind screen, and that screen's result calls weixinLogin again.
 */
package com.ralretor.dongji.ui.activity.cloud.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.to.respon.bkData.UsedCapacityResp;
import com.ralretor.dongji.model.bean.to.respon.login.GetPhoneVerCodeResp;
import com.ralretor.dongji.model.bean.to.respon.login.LoginResp;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.common.Common;
import com.ralretor.dongji.model.module.LoginStatusMgr;
import com.ralretor.dongji.model.secure.MD5Tool;
import com.ralretor.dongji.model.secure.aes.AES;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.RequestParamBuilder;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.ReturnCode;
import com.ralretor.dongji.net.address.NetInterface;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.pay.weixin.WeixinCommon;
import com.ralretor.dongji.pay.weixin.WeixinConst;
import com.ralretor.dongji.ui.activity.base.BaseActivity;
import com.ralretor.dongji.ui.activity.cloud.findpwd.FindPwdActivity;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.PhoneNumUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面：账号密码登录、短信验证码登录、微信登录，以及注册和找回密码的入口。
 * 登录成功后保存登录状态并返回RESULT_OK
 */
public class LoginActivity extends BaseActivity {

    /**
     * Lets the anonymous listeners and HTTP callbacks pass the activity as a Context without
     * writing LoginActivity.this.
     */
    private LoginActivity activity;

    private LinearLayout llPwdLogin;//账号密码登录区域
    private LinearLayout llSmsLogin;//短信验证码登录区域
    private EditText etAccount;//账号：手机号或用户名
    private EditText etPwd;//密码
    private EditText etPhoneNum;//短信登录的手机号
    private EditText etPhoneVerCode;//短信验证码
    private Button btnGetCode;//获取验证码
    private Button btnLogin;//登录
    private TextView tvSwitchLoginWay;//切换登录方式
    private TextView tvRegister;//注册
    private TextView tvForgetPwd;//忘记密码
    private Button btnWeixinLogin;//微信登录

    //是否为短信验证码登录
    private boolean isSmsLogin = false;
    //验证码发送时间，用于后续校验
    private String smsSendTime;
    //是否已拉起微信授权
    private boolean isReqWeixinLogin = false;

    /**
     * Request codes that onActivityResult uses to tell a registration result from a WeChat-binding
     * result.
     */
    private final int REQ_CODE_REG = 10001;
    private final int REQ_CODE_BIND_WEIXIN = 10002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_login);
        activity = this;
        initView();
        // Must come after initView: initData writes into etAccount, which stays null until
        // findView has run.
        initData();
    }

    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();
        findView();
        setListener();
    }

    private void findView() {
        llPwdLogin = (LinearLayout) findViewById(R.id.ll_pwd_login);
        llSmsLogin = (LinearLayout) findViewById(R.id.ll_sms_login);
        etAccount = (EditText) findViewById(R.id.et_account);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        etPhoneNum = (EditText) findViewById(R.id.et_phone_num);
        etPhoneVerCode = (EditText) findViewById(R.id.et_code);
        btnGetCode = (Button) findViewById(R.id.btn_get_code);
        btnLogin = (Button) findViewById(R.id.btn_login);
        tvSwitchLoginWay = (TextView) findViewById(R.id.tv_switch_login_way);
        tvRegister = (TextView) findViewById(R.id.tv_register);
        tvForgetPwd = (TextView) findViewById(R.id.tv_forget_pwd);
        btnWeixinLogin = (Button) findViewById(R.id.btn_weixin_login);
    }

    private void initData() {
        //填入上次登录的账号
        String lastAccount = CacheInfoTool.pickLastLoginAccount();
        // pickLastLoginAccount gives null when no account was saved, and the field is then left
        // empty.
        if (lastAccount != null) {
            etAccount.setText(lastAccount);
        }
    }

    private void setListener() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isSmsLogin is flipped only by tvSwitchLoginWay, so the button always submits
                // whichever form is visible.
                if (isSmsLogin) {
                    smsLogin();
                } else {
                    pwdLogin();
                }
            }
        });

        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendGetCodeReq();
            }
        });

        //切换账号密码登录和短信验证码登录
        tvSwitchLoginWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped first and all three views follow the new value, so exactly
                // one form is shown. Starting from password login (false), it becomes true, the
                // SMS area shows, the password area hides, and the label offers password login.
                isSmsLogin = !isSmsLogin;
                llSmsLogin.setVisibility(isSmsLogin ? View.VISIBLE : View.GONE);
                llPwdLogin.setVisibility(isSmsLogin ? View.GONE : View.VISIBLE);
                tvSwitchLoginWay.setText(isSmsLogin ? R.string.login_by_pwd : R.string.login_by_sms);
            }
        });

        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result comes back in onActivityResult under REQ_CODE_REG, where the account
                // field is refilled and the password cleared.
                startActivityForResult(new Intent(activity, PhoneRegActivity.class), REQ_CODE_REG);
            }
        });

        tvForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started without a request code, so nothing is refilled when this screen returns.
                startActivity(new Intent(activity, FindPwdActivity.class));
            }
        });

        btnWeixinLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reqWeixinAuth();
            }
        });
    }

    //账号密码登录
    private void pwdLogin() {
        // Only the account is trimmed; leading or trailing spaces in the password count as part of
        // it.
        String account = etAccount.getText().toString().trim();
        String pwd = etPwd.getText().toString();
        if (account.length() == 0) {
            Toaster.show(activity, "请输入账号");
            return;
        }
        if (pwd.length() == 0) {
            Toaster.show(activity, "请输入密码");
            return;
        }
        // The server receives the MD5 of the password. The raw pwd is also passed so login() can
        // store that hash and remember the account, which happens only on this path.
        login(NetInterface.USER_LOGIN, RequestParamBuilder.buildUserLoginParams(account, MD5Tool.getMD5(pwd)),
                account, pwd, null);
    }

    //短信验证码登录
    private void smsLogin() {
        // The phone number is not trimmed here; PhoneNumUtil.checkPhoneNumFormat decides whether
        // it is accepted.
        String phoneNum = etPhoneNum.getText().toString();
        String verCode = etPhoneVerCode.getText().toString();
        if (!PhoneNumUtil.checkPhoneNumFormat(phoneNum)) {
            Toaster.show(activity, R.string.phone_num_is_err);
            return;
        }
        // Fewer than 6 characters is rejected; a longer code passes this check unchanged.
        if (verCode.length() < 6) {
            Toaster.show(activity, R.string.please_complete_verification_code);
            return;
        }
        // smsSendTime is whatever the last successful code request stored, or null if no code was
        // requested since this activity was created. The three nulls make login() keep the reply's
        // password and skip the bind branch.
        login(NetInterface.LOGIN_BY_SMS_VER_CODE,
                RequestParamBuilder.buildSmsVerCodeLoginParams(phoneNum, verCode, smsSendTime), null, null, null);
    }

    //微信登录
    private void weixinLogin(String unionId) {
        // Passing unionId as the last argument lets login() open the bind screen when the server
        // reports that this WeChat account is unbound.
        login(NetInterface.WEIXIN_LOGIN, RequestParamBuilder.buildWexinLoginParams(unionId), null, null, unionId);
    }

    /**
     * 获取登录验证码
     */
    private void sendGetCodeReq() {
        String phoneNum = etPhoneNum.getText().toString();
        if (!PhoneNumUtil.checkPhoneNumFormat(phoneNum)) {
            Toaster.show(activity, R.string.phone_num_is_err);
            return;
        }
        // Kept final so that onFinish dismisses the same dialog this request showed.
        final ProgressDlg dlg = ProgressDlg.getInstance();
        dlg.show(this, "正在发送验证码...", true);
        RequestHttpClient.post(activity, NetInterface.GET_LOGIN_VERIFICATION_CODE,
                RequestParamBuilder.buildGetLoginVerCodeParams(phoneNum), new HttpResponseCallback() {
            @Override
            public void onSuccess(String responseString) {
                // A closing activity gets no toast. A null reply is dropped without a message, and
                // the dialog is left to onFinish.
                if (isFinishing() || responseString == null) {
                    return;
                }
                GetPhoneVerCodeResp resp = ResponseParser.parseGetPhoneVerCodeResp(responseString);
                if (resp.getRetCode() == 0) {
                    Toaster.show(activity, "验证码已发送，请注意查收");
                    // Saved for the next smsLogin; a later successful request overwrites it.
                    smsSendTime = resp.getSmsSendTime();
                } else {
                    Toaster.show(activity, resp.getRetMsg());
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                if (isFinishing()) {
                    return;
                }
                Toaster.show(activity, errorMsg);
            }

            @Override
            public void onFinish() {
                // The dismiss is skipped once the activity is finishing.
                if (isFinishing()) {
                    return;
                }
                dlg.dismiss();
            }
        });
    }

    /**
     * 发送登录请求并处理应答，三种登录方式共用；应答报文需先解密
     * @param account 账号密码登录的账号，其他方式为null
     * @param pwd 账号密码登录的原密码，其他方式为null（md5密码取自应答）
     * @param unionId 微信登录的unionId，其他方式为null
     */
    private void login(String url, String params, final String account, final String pwd, final String unionId) {
        // Shared by all three login ways; the caller's nullable account, pwd and unionId choose
        // which follow-up steps run.
        final ProgressDlg dlg = ProgressDlg.getInstance();
        dlg.show(this, "正在登录...", true);
        RequestHttpClient.post(activity, url, params, new HttpResponseCallback() {
            @Override
            public void onSuccess(String s) {
                if (isFinishing() || s == null) {
                    return;
                }
                // 解密应答报文
                s = AES.decode(s, MD5Tool.getMD5By16Bit(CustomApp.getInstance().getPkgName()));
                LoginResp resp = ResponseParser.parseLoginResp(s);
                if (resp.getRetCode() == 0) {
                    // SMS and WeChat logins keep the password hash that the reply carries.
                    // Password login replaces it with the hash of the typed password and is the
                    // only path that saves the account for the next visit.
                    String md5Pwd = resp.getLoginPwd();
                    if (pwd != null) {
                        md5Pwd = MD5Tool.getMD5(pwd);
                        //记住账号
                        CacheInfoTool.saveLastLoginAccount(account);
                    }
                    loginSuc(resp, md5Pwd);
                } else if (unionId != null && ReturnCode.UN_BIND_WEIXIN.equals(resp.getRetCode())) {
                    //该微信未绑定账号，先绑定手机号
                    Intent intent = new Intent(activity, BindWeixinAccountActivity.class);
                    intent.putExtra("unionId", unionId);
                    // The bind screen's result returns under REQ_CODE_BIND_WEIXIN and carries the
                    // unionId back for a second login attempt.
                    startActivityForResult(intent, REQ_CODE_BIND_WEIXIN);
                } else {
                    Toaster.show(activity, resp.getRetMsg());
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                if (isFinishing()) {
                    return;
                }
                Toaster.show(activity, errorMsg);
            }

            @Override
            public void onFinish() {
                if (isFinishing()) {
                    return;
                }
                dlg.dismiss();
            }
        });
    }

    /**
     * 登录成功：保存容量、登录信息、维护状态和头像，返回启动页面
     */
    private void loginSuc(LoginResp resp, String md5Pwd) {
        // Any non-zero value from the reply turns the tip flag on.
        Common.isShowOutActiveTimeClrDataTip = resp.getIsShowOutActiveTimeClrTip() != 0;
        UsedCapacityResp bkResp = resp.getUsedCapacityResp();
        // The capacity and usage figures are updated only when the reply includes usage; otherwise
        // CustomApp keeps its earlier values.
        if (bkResp != null) {
            //总容量单位为GB
            CustomApp.getInstance().setCloudDiskLimitCapacity(resp.getCapacity() * 1073741824L);
            CustomApp.getInstance().setPicUsedCapacity(bkResp.getPicLen());
            CustomApp.getInstance().setVideoUsedCapacity(bkResp.getVideoLen());
            CustomApp.getInstance().setDocUsedCapacity(bkResp.getDocLen());
            CustomApp.getInstance().setAudioUsedCapacity(bkResp.getAudioLen());
            CustomApp.getInstance().setWallpaperPicSize(bkResp.getWallpaperPicSize());
        }
        CustomApp.getInstance().setUserName(resp.getUserName());
        LoginStatusMgr.getInstance().saveLoginStatus(resp.getUserId(), resp.getPhoneNum(), resp.getUserName(),
                md5Pwd, resp.getSecureKey(), resp.getIsPayUser(), resp.getIsInActiveTime(), resp.getActiveTime(),
                resp.getFileServerInterfaceAddr(), resp.getFileServerDownloadAddr());
        // The maintenance tip is kept in two places: the persistent cache and the static Common
        // field read elsewhere at runtime.
        CacheInfoTool.saveIsMaintenance(resp.isMaintenance());
        CacheInfoTool.saveMaintenanceTip(resp.getMaintenanceTip());
        Common.fileServerMaintenanceTip = resp.getMaintenanceTip();
        CustomApp.getInstance().setAvatarUrl(resp.getAvatarUrl());
        // setResult must come before finish so the launching screen receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 拉起微信授权，授权码由WXEntryActivity写入WeixinCommon
     */
    private void reqWeixinAuth() {
        // The API object is created and registered with the app id before sendReq, as the WeChat
        // SDK requires.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WeixinConst.APP_ID, false);
        api.registerApp(WeixinConst.APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        // The userinfo scope is what lets the access token later read the user info that holds the
        // unionid.
        req.scope = "snsapi_userinfo";
        req.state = "dongji_login";
        // Cleared before the request so that onResume cannot pick up a code left by an earlier
        // authorisation.
        WeixinCommon.weiXinLoginCode = null;
        // sendReq returns false when WeChat cannot be launched. The flag is set only on success,
        // so onResume ignores returns from any other screen.
        if (api.sendReq(req)) {
            isReqWeixinLogin = true;
        } else {
            Toaster.show(activity, "微信登录无法调用，请更换登录方式");
        }
    }

    //处理微信授权结果
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is reset on the first resume after the request, whether or not a code arrived,
        // so a cancelled authorisation ends quietly. A received code is used once and then
        // cleared.
        if (isReqWeixinLogin) {
            isReqWeixinLogin = false;
            if (WeixinCommon.weiXinLoginCode != null) {
                getWeixinAccessToken(WeixinCommon.weiXinLoginCode);
                WeixinCommon.weiXinLoginCode = null;
            }
        }
    }

    //用授权码换取access_token和openid
    private void getWeixinAccessToken(String code) {
        // OAuth2 code-for-token request. The JSON reply's access_token and openid are read in
        // onJson.
        String url = WeixinConst.OAUTH2_ACCESS_TOKEN_URL + "?appid=" + WeixinConst.APP_ID
                + "&secret=" + WeixinConst.APP_SECRET + "&code=" + code + "&grant_type=authorization_code";
        RequestHttpClient.get(activity, url, new WeixinCallback() {
            @Override
            void onJson(JSONObject jsObj) throws JSONException {
                getWeixinUnionId(jsObj.getString("access_token"), jsObj.getString("openid"));
            }
        });
    }

    //用access_token获取微信用户信息中的unionId，再用它登录
    private void getWeixinUnionId(String accessToken, String openId) {
        // The token is appended directly to USERINFO_ACCESS_TOKEN_URL, so that constant has to end
        // exactly where the token value begins.
        String url = WeixinConst.USERINFO_ACCESS_TOKEN_URL + accessToken + "&openid=" + openId;
        RequestHttpClient.get(activity, url, new WeixinCallback() {
            @Override
            void onJson(JSONObject jsObj) throws JSONException {
                // If unionid is missing, getString throws; WeixinCallback.onSuccess catches that
                // and only prints it, so no login starts.
                weixinLogin(jsObj.getString("unionid"));
            }
        });
    }

    /**
     * 微信接口应答：出错时应答带errcode和errmsg
     */
    private abstract class WeixinCallback implements HttpResponseCallback {
        /**
         * Receives only replies that parsed as JSON and carry no errcode.
         */
        abstract void onJson(JSONObject jsObj) throws JSONException;

        @Override
        public void onSuccess(String s) {
            if (isFinishing() || s == null) {
                return;
            }
            try {
                JSONObject jsObj = new JSONObject(s);
                // The presence of errcode marks an error, whatever its value.
                if (jsObj.has("errcode")) {
                    Toaster.show(activity, "微信授权失败：" + jsObj.getString("errmsg"));
                } else {
                    onJson(jsObj);
                }
            } catch (JSONException e) {
                // Unparseable replies and keys missing inside onJson are only logged, and the user
                // sees no message.
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String errorMsg) {
            if (isFinishing()) {
                return;
            }
            Toaster.show(activity, errorMsg);
        }

        @Override
        public void onFinish() {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After registration, the account field is filled from the last saved login account and
        // any typed password is cleared.
        if (requestCode == REQ_CODE_REG && resultCode == RESULT_OK) {
            //注册成功，填入注册的手机号，用密码登录
            etAccount.setText(CacheInfoTool.pickLastLoginAccount());
            etPwd.setText("");
        } else if (requestCode == REQ_CODE_BIND_WEIXIN && resultCode == RESULT_OK) {
            //绑定手机号后，用该微信登录
            weixinLogin(data.getStringExtra("unionId"));
        }
    }
}
