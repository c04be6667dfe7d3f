/*
 * Drives the share popup and the direct sharing helper under Robolectric, and checks what each
 * button hands to the ShareSDK platform classes. Each check opens a fresh popup on a new activity
 * and clicks one platform row. It then reads the platform name and parameters left in the static
 * fields Platform.lastSharePlatform and Platform.lastShare. Those fields hold only the most recent
 * share, so each click must come directly before its own check.
 */
package com.torneren.www.acticity.appshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.torneren.www.AppTestBase;
import com.torneren.www.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cn.sharesdk.framework.Platform;

public class ShareTest extends AppTestBase {

    private static final String LINK = "https://wap.example/mall/normaldetail?goodsId=12";
    private static final String IMAGE = "https://wap.example/img/12.png";

    /**
     * Builds a throwaway activity and shows the popup on it. It then returns the content view of
     * the newest popup window the application shadow has recorded, so ids are looked up in the
     * popup just shown and not in an earlier one.
     */
    private View popup(String url, Bitmap bitmap, String redPacketUrl) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new MyShareSDKPopupWindow(activity, url, "小明", "好物推荐", IMAGE, "", bitmap, redPacketUrl).showAtLocation();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Asserts which platform received the last share before turning its parameters into a map, so
     * a share sent to the wrong platform fails here instead of at a key lookup.
     */
    private Map<String, Object> shared(String platform) {
        assertEquals(platform, Platform.lastSharePlatform);
        return Platform.lastShare.toMap();
    }

    @Test
    public void buttonsShareTheLink() {
        popup(LINK, null, null).findViewById(R.id.wechetLayout).performClick();
        Map<String, Object> wechat = shared("Wechat");
        assertEquals(LINK, wechat.get("url"));
        assertEquals("来自小明的分享", wechat.get("text"));
        assertEquals(IMAGE, wechat.get("imageUrl"));

        popup(LINK, null, null).findViewById(R.id.frandsLayout).performClick();
        assertEquals(LINK, shared("WechatMoments").get("url"));
        popup(LINK, null, null).findViewById(R.id.QQLayout).performClick();
        assertEquals(LINK, shared("QQ").get("titleUrl"));
        popup(LINK, null, null).findViewById(R.id.sinaLayout).performClick();
        assertEquals(LINK, shared("SinaWeibo").get("titleUrl"));

        // A second helper is built with a different name and never used. The QZone text below must
        // still carry the first helper's name, so building the second must not change what the
        // first one shares.
        MyShareSDk own = new MyShareSDk(RuntimeEnvironment.getApplication(), LINK, IMAGE, "小明", "签名", "小明");
        new MyShareSDk(RuntimeEnvironment.getApplication(), LINK, IMAGE, "小红", "签名", "小红");
        own.QZ();
        // The QZone text is the sharer line followed directly by the link, with no separator
        // between them.
        assertEquals("来自小明的分享" + LINK, shared("QZone").get("text"));
    }

    @Test
    public void bitmapAndRedPacketVariants() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        popup(LINK, bitmap, null).findViewById(R.id.wechetLayout).performClick();
        // With a bitmap given, the WeChat share is expected to carry that same Bitmap object under
        // imageData.
        assertEquals(bitmap, shared("Wechat").get("imageData"));

        // A red-packet image URL changes the moments share in three ways: the title becomes a
        // red-packet line built from the sharer name, the image becomes that URL, and the popup's
        // fourth constructor argument becomes the text.
        popup(LINK, null, "https://wap.example/img/red.png").findViewById(R.id.frandsLayout).performClick();
        Map<String, Object> red = shared("WechatMoments");
        assertEquals("小明发了个红包", red.get("title"));
        assertEquals("https://wap.example/img/red.png", red.get("imageUrl"));
        assertEquals("好物推荐", red.get("text"));
    }

    @Test
    public void missingLinkIsRefused() {
        // Cleared first, so the null check below passes only if the refused click recorded
        // nothing.
        Platform.lastShare = null;
        // An empty link makes the click show an error toast and skip sharing entirely.
        popup("", null, null).findViewById(R.id.wechetLayout).performClick();
        assertEquals("分享链接获取异常", ShadowToast.getTextOfLatestToast());
        assertNull(Platform.lastShare);
    }
}
