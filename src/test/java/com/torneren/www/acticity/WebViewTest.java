/*
 * Robolectric tests of the mall web view screen. Each test opens BaseWebViewActivity with an
 * intent and then inspects the underlying system WebView through its shadow: the last loaded URL,
 * the JSInterface bridge, the clients and the listeners. Requests the bridge makes to MallServer
 * are checked through server.lastRequest, and share sheets through OnekeyShare.lastShown. WeChat
 * login and payment are driven through Platform users and WXPayEntryActivity. Bridge work finishes
 * later on the main looper, so the tests wait with waitFor.
 */
package com.torneren.www.acticity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;
import com.torneren.www.AppTestBase;
import com.torneren.www.MyApplication;
import com.torneren.www.R;
import com.torneren.www.acticity.login.LoginActivity;
import com.torneren.www.utils.UIHelper;
import com.torneren.www.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

public class WebViewTest extends AppTestBase {

    /**
     * The base page the screen falls back to, and the page it reloads after login or logout.
     */
    private static final String WAP = "https://wap.example/";
    /**
     * Both fields are replaced by each open() call. The lifecycle tests use controller to pause,
     * resume and destroy.
     */
    private ActivityController<BaseWebViewActivity> controller;
    private BaseWebViewActivity activity;

    /**
     * Clears the WeChat user set by wxLoginAs, so a later wxLogin finds no authorized user.
     */
    @After
    public void signOutOfWeChat() {
        Platform.setAppUser(Wechat.NAME, null);
    }

    private static Intent mall() {
        return new Intent(RuntimeEnvironment.getApplication(), BaseWebViewActivity.class);
    }

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup();
        activity = controller.get();
    }

    /**
     * The X5 WebView runs on the system WebView here, so every shadow check goes through inner().
     */
    private android.webkit.WebView web() {
        return inner((WebView) activity.findViewById(R.id.WebView));
    }

    private String loaded() {
        return shadowOf(web()).getLastLoadedUrl();
    }

    /**
     * Calls the registered client's onPageFinished directly, because no real page loads here. The
     * URL given becomes the page the bridge treats as current.
     */
    private void pageFinished(String url) {
        shadowOf(web()).getWebViewClient().onPageFinished(web(), url);
    }

    /**
     * The object registered under the name JSInterface. Tests call its methods as page script
     * would.
     */
    private BaseWebViewActivity.JavaScriptInterface bridge() {
        return (BaseWebViewActivity.JavaScriptInterface) shadowOf(web()).getJavascriptInterface("JSInterface");
    }

    @Test
    public void notificationUrlOpensInMallView() {
        String url = WAP + "mall/notice?id=5";
        // A notification extra makes the splash screen finish and start the web view screen, which
        // loads exactly that URL.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent().putExtra("notification", url)).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        open(next);
        assertEquals(url, loaded());
    }

    @Test
    public void mallUrlLoadsWithBridgeAndUserAgent() {
        // MallUrl is loaded as given. The page also gets the bridge, a user agent ending in the
        // app marker, and mixed content disabled.
        open(mall().putExtra("MallUrl", WAP + "mall/index"));
        assertEquals(WAP + "mall/index", loaded());
        assertTrue(bridge() != null);
        assertTrue(web().getSettings().getUserAgentString().endsWith("; HFWSH /101101"));
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, web().getSettings().getMixedContentMode());

        // With from=home and no MallUrl, agreementUrl is the page that loads.
        open(mall().putExtra("from", "home").putExtra("agreementUrl", WAP));
        assertEquals(WAP, loaded());
    }

    @Test
    public void agreementModeShowsTitleAndBackCloses() {
        // from=register loads the agreement URL, shows the agreement title in the action bar, and
        // finishes the screen on a single back press.
        open(mall().putExtra("from", "register").putExtra("agreementUrl", WAP + "APP/Protocol"));
        assertEquals(WAP + "APP/Protocol", loaded());
        assertEquals("平台用户协议", ((TextView) activity.findViewById(R.id.tv_action_bar_middle)).getText().toString());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingUrlShowsToastAndWapHome() {
        // With no URL extra, a toast asks the user to log in again and WAP loads instead.
        open(mall());
        assertEquals("与服务器链接异常，请重新登陆", toastText());
        assertEquals(WAP, loaded());
    }

    @Test
    public void backWalksHistoryThenAsksThenExits() {
        open(mall().putExtra("MallUrl", WAP + "mall/index"));
        // With two history entries, the first back press steps back to the index, leaving nothing
        // further back and showing no toast.
        shadowOf(web()).pushEntryToHistory(WAP + "mall/index");
        shadowOf(web()).pushEntryToHistory(WAP + "mall/normaldetail?goodsId=12");
        activity.onBackPressed();
        assertFalse(web().canGoBack());
        assertNull(toastText());
        // At the start of history, one back press only warns with a toast and the next finishes
        // the activity.
        activity.onBackPressed();
        assertEquals("再按一次退出程序", toastText());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // The WebView is taken before destroy so its shadow can still be checked afterwards.
        android.webkit.WebView web = web();
        controller.destroy();
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void pageFinishedKeepsLoginCookiesAndShareType() {
        String page = WAP + "mall/tztdetail?goodsId=30";
        // Login name and password cookies for the page are read when the page finishes and are
        // sent with the share request.
        CookieManager.getInstance().setCookie(page, "COOKIE_LOGINNAME=13800000000");
        CookieManager.getInstance().setCookie(page, "COOKIE_PASSWORD=pw123");
        open(mall().putExtra("MallUrl", page));
        pageFinished(page);
        // Both markers are cleared so the waits below see only this share's sheet and request.
        OnekeyShare.lastShown = null;
        server.lastRequest.clear();
        bridge().share();
        waitFor(() -> OnekeyShare.lastShown != null && server.lastRequest.containsKey("/APP/getShareGoods"));
        // The request carries the page path without the host, type 3 for a tztdetail page, and the
        // credentials from the cookies.
        assertEquals("/mall/tztdetail?goodsId=30", server.lastRequest.get("/APP/getShareGoods").get("url").getAsString());
        assertEquals("3", server.lastRequest.get("/APP/getShareGoods").get("type").getAsString());
        assertEquals("13800000000", server.lastRequest.get("/APP/getShareGoods").get("loginname").getAsString());
        assertEquals("pw123", server.lastRequest.get("/APP/getShareGoods").get("password").getAsString());

        // dataClean removes the page's cookies, after which share sends an empty loginname.
        bridge().dataClean();
        waitFor(() -> CookieManager.getInstance().getCookie(page) == null);
        server.lastRequest.clear();
        bridge().share();
        waitFor(() -> server.lastRequest.containsKey("/APP/getShareGoods"));
        assertEquals("", server.lastRequest.get("/APP/getShareGoods").get("loginname").getAsString());

        // logout sends the web view back to WAP.
        bridge().logout();
        waitFor(() -> WAP.equals(loaded()));

        CookieManager.getInstance().setCookie(page, "COOKIE_LOGINNAME=");
        // A progress of 50 shows the loading dialog. The next page finish, with the login name
        // cookie emptied, closes it once the looper runs.
        shadowOf(web()).getWebChromeClient().onProgressChanged(web(), 50);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        pageFinished(page);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shareShowsSheetAndReportsTypeTwoShare() {
        OnekeyShare.lastShown = null;
        open(mall().putExtra("MallUrl", WAP + "mall/index"));
        // The page that is shared comes from the last page finish, not from the MallUrl first
        // loaded.
        pageFinished(WAP + "mall/normaldetail?goodsId=12");
        // Sharing with an argument ends by loading free_join for depot D200. The sheet shows the
        // goods title, text and image, and the page URL moved onto server.base.
        bridge().share(new String[]{"P100"});
        waitFor(() -> (WAP + "mall/free_join?depotId=D200").equals(loaded()));
        assertEquals("醇香白酒 500ml", OnekeyShare.lastShown.get("title"));
        assertEquals("醇香白酒 500ml 限时特惠", OnekeyShare.lastShown.get("text"));
        assertEquals(server.base + "img/goods12.png", OnekeyShare.lastShown.get("imageUrl"));
        assertEquals(server.base + "mall/normaldetail?goodsId=12", OnekeyShare.lastShown.get("url"));

        // On an erweima page the shared URL becomes the server's register link, with reUserId
        // taken from userId (u77 here).
        pageFinished(WAP + "mall/erweima?userId=u77");
        bridge().share();
        waitFor(() -> (server.base + "mall/register?reUserId=u77").equals(OnekeyShare.lastShown.get("url")));
    }

    /**
     * Fakes an authorized WeChat user whose unionid is "union-" plus the openid, then starts the
     * bridge's WeChat login.
     */
    private void wxLoginAs(String openId) {
        HashMap<String, Object> user = new HashMap<>();
        user.put("openid", openId);
        user.put("unionid", "union-" + openId);
        user.put("nickname", "小明");
        Platform.setAppUser(Wechat.NAME, user);
        bridge().wxLogin();
    }

    @Test
    public void wxLoginBoundLoadsHomeWithSessionUnboundLoadsBindPage() {
        // The server has a user bound to wx-bound-1, so that login reloads WAP with a SESSION
        // cookie set.
        server.addUser("13855550001", "pass123", "wx-bound-1", null);
        open(mall().putExtra("MallUrl", WAP + "mall/login"));
        wxLoginAs("wx-bound-1");
        waitFor(() -> WAP.equals(loaded()));
        assertTrue(CookieManager.getInstance().getCookie(WAP).contains("SESSION="));

        // An openid with no bound user loads the bind page, with the openid in the query.
        wxLoginAs("wx-unbound-1");
        waitFor(() -> (server.base + "mall/bind_wx?openId=wx-unbound-1").equals(loaded()));
    }

    @Test
    public void refusedWxAuthorizationClosesDialog() {
        open(mall().putExtra("MallUrl", WAP + "mall/login"));
        // With no WeChat user set, authorization is refused. The loading dialog still shows its
        // first text, is closed, and the login page stays loaded.
        bridge().wxLogin();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("加载中...", ((TextView) dialog.findViewById(R.id.tv_loading_dialog_content)).getText().toString());
        assertFalse(dialog.isShowing());
        assertEquals(WAP + "mall/login", loaded());
    }

    @Test
    public void wxPayResultBringsPayTipsPage() {
        open(mall().putExtra("MallUrl", WAP + "mall/order"));
        // WxApp takes nine fields. The sixth (db or car) chooses the result page, and the ninth is
        // the id that page gets: D300 as depotId here.
        bridge().WxApp(new String[]{"partner", "nonce", "prepay", "", "", "db", "1700000000", "sign", "D300"});
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The web screen is paused while the pay screen handles the response, as when the user
        // leaves to pay.
        controller.pause();

        WXPayEntryActivity payEntry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        // errCode 0 is ERR_OK and a PayResp reports the pay type, so the entry screen sets isPayOk
        // and finishes.
        PayResp resp = new PayResp();
        resp.errCode = 0;
        payEntry.onResp(resp);
        assertTrue(payEntry.isFinishing());
        assertTrue(MyApplication.isPayOk);

        // On resume the flag leads to the pay tips page and is reset to false, so a later resume
        // does not open it again.
        controller.resume();
        assertEquals(WAP + "mall/pay_tips?depotId=D300", loaded());
        assertFalse(MyApplication.isPayOk);

        bridge().WxApp(new String[]{"partner", "nonce", "prepay", "", "", "car", "1700000000", "sign", "T400"});
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Setting the flag directly has the same effect as the pay screen. The car order opens the
        // cart tips page with its tradeId.
        MyApplication.isPayOk = true;
        controller.pause().resume();
        assertEquals(WAP + "mall/pay_tips_cart?tradeId=T400", loaded());

        // An eight-field array is rejected with an order-failure toast.
        bridge().WxApp(new String[]{"a", "b", "c", "d", "e", "f", "g", "h"});
        assertEquals("下单失败，请重新下单", toastText());
    }

    @Test
    public void initUserIdSetsPushAlias() {
        open(mall().putExtra("MallUrl", WAP + "mall/index"));
        // The id becomes the push alias, which reaches JPushInterface after the looper runs.
        bridge().initUserId("u88");
        waitFor(() -> "u88".equals(JPushInterface.alias));
    }

    @Test
    public void downloadLinkOpensViewIntent() {
        open(mall().putExtra("MallUrl", WAP + "mall/index"));
        // Starting a download passes the URL to another app with an ACTION_VIEW intent.
        shadowOf(web()).getDownloadListener().onDownloadStart(WAP + "app.apk", "ua", "", "application/octet-stream", 10);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(WAP + "app.apk", view.getDataString());

        // tel: links are not loaded in the page. The client returns true and starts an intent with
        // the same URI.
        assertTrue(shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), "tel://10086"));
        assertEquals("tel://10086", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Makes the long press land on an image at url, expects the listener to consume it, and
     * confirms the save dialog's positive button.
     */
    private void longPressImage(String url) {
        shadowOf(web()).setHitTestResult(ShadowWebView.createHitTestResult(android.webkit.WebView.HitTestResult.IMAGE_TYPE, url));
        assertTrue(shadowOf(web()).getOnLongClickListener().onLongClick(web()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void longPressSavesImage() throws Exception {
        open(mall().putExtra("MallUrl", WAP + "mall/index"));
        // The image is saved under MySaveImage with its own file name, and its first two bytes
        // match what the server sent.
        longPressImage(server.base + "img/goods12.png");
        waitFor(() -> "保存成功".equals(toastText()));
        byte[] saved = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "MySaveImage/goods12.png").toPath());
        assertEquals((byte) 0xFF, saved[0]);
        assertEquals((byte) 0xD8, saved[1]);

        // Passing length 0 to sendResponseHeaders makes the JDK server use chunked encoding, so
        // the save must work without a Content-Length.
        HttpServer chunked = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        chunked.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(Files.readAllBytes(new File("stubs/mallserver/img/erweima.png").toPath()));
            exchange.close();
        });
        chunked.start();
        longPressImage("http://127.0.0.1:" + chunked.getAddress().getPort() + "/img/erweima.png");
        waitFor(() -> new File(Environment.getExternalStorageDirectory(), "MySaveImage/erweima.png").exists());
        chunked.stop(0);

        // Port 1 on loopback normally refuses connections, so the save ends with the failure
        // toast.
        longPressImage("http://127.0.0.1:1/img/none.png");
        waitFor(() -> "保存失败".equals(toastText()));
    }

    @Test
    public void shareNeedsLoginDialogOpensLogin() {
        open(mall().putExtra("MallUrl", WAP + "mall/index"));
        // The prompt's positive button, labelled 登录, starts LoginActivity for a result with
        // loginType share.
        UIHelper.showNormalDialog(activity, activity.mOnClickListener);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("share", login.getStringExtra("loginType"));
    }
}
