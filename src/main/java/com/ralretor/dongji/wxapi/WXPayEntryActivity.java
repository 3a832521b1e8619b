/*
 * Receives WeChat pay results in a short-lived activity. It passes its launching intent to the SDK
 * and finishes at once. Each payment response is mapped into one static result code on
 * WeixinCommon.
 */
package com.ralretor.dongji.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.ralretor.dongji.pay.weixin.WeixinCommon;
import com.ralretor.dongji.pay.weixin.WeixinConst;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付回调页面：把支付结果留给购买页面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent routes the intent to onReq or onResp with this activity as handler; finish
        // follows so that no screen stays visible.
        WXAPIFactory.createWXAPI(this, WeixinConst.APP_ID, false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses that are not payments are ignored. Success maps to OK and a user cancel to
        // CANCEL. Every other error code, such as a generic failure or a refused request, maps to
        // FAILED.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                WeixinCommon.payResultCode = WeixinConst.PayResultCode.OK;
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                WeixinCommon.payResultCode = WeixinConst.PayResultCode.CANCEL;
            } else {
                WeixinCommon.payResultCode = WeixinConst.PayResultCode.FAILED;
            }
        }
    }
}
