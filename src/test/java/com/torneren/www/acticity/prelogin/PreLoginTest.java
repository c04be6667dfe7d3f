/*
 * Tests the screen shown before login: its buttons to login and register, forwarding of a saved
 * notification, exiting on a second back press, and WeChat login. WeChat login is simulated by
 * putting a user map into Platform.setAppUser and clicking the WeChat icon. The After method
 * clears that user so no test inherits one. A bound openid should reach the mall with login type 2
 * and a saved openid and unionid, while a missing or unbound user gets a dialog.
 */
package com.torneren.www.acticity.prelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torneren.www.AppTestBase;
import com.torneren.www.R;
import com.torneren.www.acticity.BaseWebViewActivity;
import com.torneren.www.acticity.login.LoginActivity;
import com.torneren.www.acticity.notification.NotificationWebActivity;
import com.torneren.www.acticity.register.RegisterActivity;
import com.torneren.www.utils.AppPreferencesHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.security.Permission;
import java.util.HashMap;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;

public class PreLoginTest extends AppTestBase {

    private PreLoginActivity activity;

    @After
    public void signOutOfWeChat() {
        Platform.setAppUser(Wechat.NAME, null);
    }

    private void open() {
        activity = Robolectric.buildActivity(PreLoginActivity.class).setup().get();
    }

    /**
     * Builds a full WeChat profile map for the given openid; the unionid is derived from it, so
     * the saved value can be predicted.
     */
    private void wxLoginAs(String openId) {
        HashMap<String, Object> user = new HashMap<>();
        user.put("openid", openId);
        user.put("unionid", "union-" + openId);
        user.put("nickname", "小红");
        user.put("icon", "http://img/icon.png");
        user.put("country", "中国");
        user.put("province", "四川");
        user.put("city", "成都");
        user.put("gender", 1);
        Platform.setAppUser(Wechat.NAME, user);
        click(activity.findViewById(R.id.iv_pre_login_wx));
    }

    @Test
    public void buttonsOpenLoginAndRegister() {
        open();
        click(activity.findViewById(R.id.btn_pre_login_login));
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("PreLogin", login.getStringExtra("from"));
        click(activity.findViewById(R.id.btn_pre_login_register));
        assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pendingNotificationOpensItsPage() {
        // A saved notificationContent makes setup start the notification page with that URL
        // straight away.
        AppPreferencesHelper.getInstance().saveString("notificationContent", "https://wap.example/notice");
        open();
        Intent notice = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationWebActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("https://wap.example/notice", notice.getStringExtra("notification"));
    }

    @Test
    public void backTwiceExits() {
        open();
        activity.onBackPressed();
        // The first back press only shows a toast.
        assertEquals("再按一次退出程序", toastText());
        SecurityManager previous = System.getSecurityManager();
        // The second press must call System.exit with status 0. A security manager that turns
        // checkExit into an exception lets the test see the status without stopping the JVM, and
        // the empty checkPermission lets every other check pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.onBackPressed();
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally, so later tests run under the previous manager even if the
            // assertion fails.
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void wxLoginOfBoundUserOpensMall() {
        String userId = server.addUser("13866660001", "pass123", "wx-pre-1", null);
        open();
        wxLoginAs("wx-pre-1");
        waitFor(activity::isFinishing);
        Intent mall = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), mall.getComponent().getClassName());
        // Uses the same code shape as password login; the token is not checked here.
        assertTrue(mall.getStringExtra("MallUrl").matches(".*code=[a-y]{4}u" + userId + "[a-y]{4}&token=.*"));
        AppPreferencesHelper prefs = AppPreferencesHelper.getInstance();
        assertEquals("wx-pre-1", prefs.getString("openid"));
        assertEquals("union-wx-pre-1", prefs.getString("unionid"));
        assertEquals(2, prefs.getInt("logintype"));
        // The gender value 1 from WeChat must reach the loginByWx request as sex "2".
        assertEquals("2", server.lastRequest.get("/APP/loginByWx").get("sex").getAsString());
        assertEquals(userId, JPushInterface.alias);
    }

    @Test
    public void wxLoginFailuresShowTheirMessage() {
        open();
        // With no WeChat user set, authorization fails and the dialog asks the user to check that
        // WeChat is installed.
        click(activity.findViewById(R.id.iv_pre_login_wx));
        assertEquals("授权失败，请检查是否安装微信App", dialogText());

        wxLoginAs("wx-pre-unbound");
        // An openid with no bound account gets the server's message shown in a dialog.
        waitFor(() -> "该微信尚未绑定账号".equals(dialogText()));
    }
}
