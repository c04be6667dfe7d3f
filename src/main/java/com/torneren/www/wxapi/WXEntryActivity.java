/*
 * Receives messages that WeChat sends back to the app through the ShareSDK handler activity,
 * logging each one first. A get request with a message relaunches the app through its own launcher
 * intent. A show request whose media is app-extension data shows that data's extInfo as a short
 * toast.
 */
package com.torneren.www.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.torneren.www.utils.LogUtils;

public class WXEntryActivity extends WechatHandlerActivity {


    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        LogUtils.LogE("tag", "WXCallBack" + msg);
        if (msg != null) {
            Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
            startActivity(iLaunchMyself);
        }
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        LogUtils.LogE("tag", "WXCallBack" + msg);
        if (msg != null && msg.mediaObject != null
                && (msg.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();

        }
    }


}
