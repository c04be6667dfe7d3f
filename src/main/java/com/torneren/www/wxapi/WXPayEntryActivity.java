/*
 * Receives callbacks from the WeChat SDK. The API object is created in onCreate and handles the
 * starting intent, and onNewIntent passes later intents to it as well. onResp records a successful
 * payment in MyApplication.isPayOk and closes the screen whatever the result.
 */
package com.torneren.www.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torneren.www.MyApplication;
import com.torneren.www.acticity.BaseActivity;
import com.torneren.www.utils.LogUtils;

/**
 * 接收微信支付结果
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() current when the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtils.LogE("WXPayEntryActivity", "errCode == " + resp.errCode);
        // Only a pay response with ERR_OK sets the flag. A failure or cancel leaves the flag as it
        // was rather than clearing it.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            MyApplication.isPayOk = true;
        }
        finish();
    }
}
