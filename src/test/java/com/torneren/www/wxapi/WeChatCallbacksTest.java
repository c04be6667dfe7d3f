/*
 * Checks WXEntryActivity's two WeChat hooks: a get-message request starts SplashActivity, and a
 * show-message request carrying a WXAppExtendObject shows its extInfo as a toast.
 */
package com.torneren.www.wxapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.torneren.www.AppTestBase;
import com.torneren.www.acticity.SplashActivity;
import com.torneren.www.acticity.appshare.ShareEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;

public class WeChatCallbacksTest extends AppTestBase {

    @Test
    public void wechatRequestBringsAppToFrontAndExtendMessageIsShown() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onGetMessageFromWXReq(new WXMediaMessage());
        assertEquals(SplashActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());

        WXMediaMessage msg = new WXMediaMessage();
        WXAppExtendObject extend = new WXAppExtendObject();
        extend.extInfo = "来自微信的消息";
        msg.mediaObject = extend;
        entry.onShowMessageFromWXReq(msg);
        assertEquals("来自微信的消息", toastText());

        // There is no assertion: this passes if ShareEntryActivity's setup throws nothing.
        Robolectric.buildActivity(ShareEntryActivity.class).setup();
    }
}
