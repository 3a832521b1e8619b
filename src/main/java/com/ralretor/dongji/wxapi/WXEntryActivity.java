/*
 * Receives WeChat SDK callbacks in a short-lived activity: onCreate hands the launching intent to
 * the SDK, which dispatches it to onReq or onResp, and then finishes at once. A successful login
 * authorization leaves its code in a static field on WeixinCommon, where other screens read it.
 */
package com.ralretor.dongji.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.ralretor.dongji.pay.weixin.WeixinCommon;
import com.ralretor.dongji.pay.weixin.WeixinConst;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调页面：接收微信登录授权结果，把授权码留给登录页面
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity itself is the event handler. The false argument turns off signature
        // checking when the API object is created.
        WXAPIFactory.createWXAPI(this, WeixinConst.APP_ID, false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        //用户同意授权
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // Only a successful SendAuth response writes the code; a denial or cancel leaves any
            // earlier value in place.
            WeixinCommon.weiXinLoginCode = ((SendAuth.Resp) resp).code;
        }
    }
}
