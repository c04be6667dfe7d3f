/*
 * Exercises the login screen against the server object from the base class: form validation, the
 * login request, the screen opened afterwards and what gets stored. A successful login should
 * finish the activity and start the mall web view with a code and token in its URL. It should also
 * save the phone, the password and login type 1 to preferences, and set the push alias to the user
 * id. Other tests cover prefilling from preferences, the share-login mode that only closes, the
 * links to other screens, and the storage-permission flow with request code 11.
 */
package com.torneren.www.acticity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.torneren.www.AppTestBase;
import com.torneren.www.R;
import com.torneren.www.acticity.BaseWebViewActivity;
import com.torneren.www.acticity.register.RegisterActivity;
import com.torneren.www.acticity.retrieve.RetrieveActivity;
import com.torneren.www.utils.AppPreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

public class LoginTest extends AppTestBase {

    /**
     * Each call builds a new activity through setup; a null intent starts it with no extras.
     */
    private LoginActivity open(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * Fills both fields and ticks the agreement before clicking, because the button is enabled
     * only when all three are valid.
     */
    private void login(LoginActivity activity, String phone, String password) {
        ((EditText) activity.findViewById(R.id.et_login_username)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_login_password)).setText(password);
        ((CheckBox) activity.findViewById(R.id.cb_login)).setChecked(true);
        click(activity.findViewById(R.id.btn_login));
    }

    @Test
    public void loginOpensMallWithEncryptedUrlAndSavesTheUser() {
        String userId = server.addUser("13811110001", "pass123", null, null);
        LoginActivity activity = open(null);
        login(activity, "13811110001", "pass123");

        ShadowActivity shadow = shadowOf(activity);
        // Login completes asynchronously, so the started activity is read only after the activity
        // is finishing.
        waitFor(activity::isFinishing);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), next.getComponent().getClassName());
        // Only the shape is checked. The user id sits between the letter u and four letters a to y
        // on each side, and the token is lowercase hex. For user id 7, code=abcdu7efgh would
        // match.
        assertTrue(next.getStringExtra("MallUrl").matches(".*code=[a-y]{4}u" + userId + "[a-y]{4}&token=[0-9a-f]+"));
        AppPreferencesHelper prefs = AppPreferencesHelper.getInstance();
        assertEquals("13811110001", prefs.getString("phone"));
        assertEquals("pass123", prefs.getString("password"));
        assertEquals(1, prefs.getInt("logintype"));
        assertEquals(userId, JPushInterface.alias);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        server.addUser("13811110002", "pass123", null, null);
        LoginActivity activity = open(null);
        login(activity, "13811110002", "wrong99");
        // The dialog shows the server's message, so the wait covers the whole round trip.
        waitFor(() -> "手机号或密码错误".equals(dialogText()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void buttonNeedsValidPhonePasswordAndAgreement() {
        LoginActivity activity = open(null);
        EditText phone = activity.findViewById(R.id.et_login_username);
        EditText password = activity.findViewById(R.id.et_login_password);
        CheckBox agreement = activity.findViewById(R.id.cb_login);
        Button button = activity.findViewById(R.id.btn_login);

        phone.setText("13800000001");
        password.setText("secret1");
        // A valid phone and a seven-character password still leave the button off until the
        // agreement is ticked.
        assertFalse(button.isEnabled());
        agreement.setChecked(true);
        assertTrue(button.isEnabled());
        // Five characters disable the button again, while six, set below, are enough.
        password.setText("12345");
        assertFalse(button.isEnabled());
        password.setText("123456");
        // This number has eleven digits but is still rejected by the format check.
        phone.setText("15412345678");
        assertFalse(button.isEnabled());

        // The format error is set only when the phone field loses focus, so the listener is called
        // directly with hasFocus false.
        phone.getOnFocusChangeListener().onFocusChange(phone, false);
        assertEquals("手机号码格式错误", phone.getError().toString());
    }

    @Test
    public void savedPhoneAndPasswordArePrefilled() {
        AppPreferencesHelper.getInstance().saveString("phone", "13800000009");
        AppPreferencesHelper.getInstance().saveString("password", "kept123");
        LoginActivity activity = open(null);
        assertEquals("13800000009", ((EditText) activity.findViewById(R.id.et_login_username)).getText().toString());
        assertEquals("kept123", ((EditText) activity.findViewById(R.id.et_login_password)).getText().toString());
        // The button is expected to be enabled straight after opening, without this test ticking
        // the agreement.
        assertTrue(activity.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void shareLoginOnlyCloses() {
        server.addUser("13811110003", "pass123", null, null);
        // With loginType "share" the success path finishes the activity but starts no other
        // screen.
        LoginActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("loginType", "share"));
        login(activity, "13811110003", "pass123");
        waitFor(activity::isFinishing);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void linksStartTheirScreens() {
        LoginActivity activity = open(null);
        ShadowActivity shadow = shadowOf(activity);

        click(activity.findViewById(R.id.tv_login_forget_pw));
        assertEquals(RetrieveActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        click(activity.findViewById(R.id.tv_announce));
        Intent agreement = shadow.getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("login", agreement.getStringExtra("from"));

        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        // Removing the account first means the valid authorization asserted below can come only
        // from the click.
        wechat.removeAccount(true);
        HashMap<String, Object> user = new HashMap<>();
        user.put("openid", "wx-login-1");
        // The WeChat user is set just around the click and cleared in finally, so later tests do
        // not start with a signed-in user.
        Platform.setAppUser(Wechat.NAME, user);
        try {
            click(activity.findViewById(R.id.wx_img));
            assertTrue(wechat.isAuthValid());
        } finally {
            Platform.setAppUser(Wechat.NAME, null);
        }

        click(activity.findViewById(R.id.tv_register));
        ShadowActivity.IntentForResult register = shadow.getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), register.intent.getComponent().getClassName());
        // Result code 2000 with a url extra is what registration hands back. The login screen
        // opens the mall with that URL unchanged and records login type 1.
        shadow.receiveResult(register.intent, 2000, new Intent().putExtra("url", "http://mall/index?code=abc"));
        Intent mall = shadow.getNextStartedActivity();
        assertEquals("http://mall/index?code=abc", mall.getStringExtra("MallUrl"));
        assertEquals(1, AppPreferencesHelper.getInstance().getInt("logintype"));
    }

    @Test
    public void refusedPermissionShowsReasonAndAsksAgainAfterSettings() {
        String storage = "android.permission.WRITE_EXTERNAL_STORAGE";
        // Write-storage permission is denied up front, so creating the activity asks for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        LoginActivity activity = open(null);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest first = shadow.getLastRequestedPermission();
        assertEquals(11, first.requestCode);

        // The denial is delivered by hand with request code 11, which brings up the dialog
        // explaining why storage is needed.
        activity.onRequestPermissionsResult(11, new String[]{storage}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("醉伙商城需要读写内部存储", shadowOf(reason).getMessage().toString());
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work queued by the click before the started settings
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());

        // A result with request code 5 must not ask again, so the last request stays the same
        // object. The result of the settings intent does trigger a new request.
        activity.onActivityResult(5, 0, null);
        assertSame(first, shadow.getLastRequestedPermission());
        shadow.receiveResult(settings.intent, 0, null);
        assertNotSame(first, shadow.getLastRequestedPermission());
    }
}
