/*
 * Tests registration: sending the SMS code, registering with it and a referrer, server refusals,
 * and a refused WeChat authorization. sendCode opens a fresh activity for each phone and replaces
 * the activity field, and register then fills in the rest of that same screen. A successful
 * registration finishes with result code 2000 and a url extra, which the login screen consumes.
 */
package com.torneren.www.acticity.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.torneren.www.AppTestBase;
import com.torneren.www.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

public class RegisterTest extends AppTestBase {

    private RegisterActivity activity;

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Clears toasts first so the wait sees only this click's toast. The send button must turn into
     * a seconds countdown and stay disabled. Returns the code the server recorded for the phone.
     */
    private String sendCode(String phone) {
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(R.id.et_register_phone, phone);
        Button send = activity.findViewById(R.id.btn_register_send_msg);
        ShadowToast.reset();
        click(send);
        waitFor(() -> toastText() != null && send.getText().toString().matches("\\d+秒后发送"));
        assertFalse(send.isEnabled());
        return server.codeSentTo(phone);
    }

    private void register(String code, String referrer, String password) {
        type(R.id.et_register_verify_code, code);
        type(R.id.et_register_order_code, referrer);
        type(R.id.et_register_password, password);
        ((CheckBox) activity.findViewById(R.id.cb_register)).setChecked(true);
        click(activity.findViewById(R.id.btn_register_register));
    }

    @Test
    public void registerWithTextedCodeReturnsMallUrl() {
        String referrerId = server.addUser("13822220009", "pass123", null, null);
        String code = sendCode("13822220001");
        assertEquals("验证码已发送", toastText());
        assertTrue(server.smsLog.contains("[SMS to 13822220001] 您的验证码是" + code));

        register(code, "13822220009", "pass123");
        waitFor(activity::isFinishing);
        assertEquals(2000, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getStringExtra("url").matches(".*code=[a-y]{4}u\\d+[a-y]{4}&token=.*"));
        // The referrer field takes the referrer's phone number, and the server must link the new
        // user to that user's id.
        assertEquals(referrerId, server.referrerOf("13822220001"));
    }

    @Test
    public void serverRefusalsAreShown() throws InterruptedException {
        server.addUser("13822220002", "pass123", null, null);
        // sendCode still waits for the countdown, so the button counts down even when the server
        // refuses the phone.
        sendCode("13822220002");
        assertEquals("该手机号已注册", toastText());

        String code = sendCode("13822220003");
        // Picks a code that always differs from the real one: a real 1234 gives 4321, and anything
        // else gives 1234.
        register(code.equals("1234") ? "4321" : "1234", "x", "pass123");
        waitFor(() -> "验证码错误".equals(toastText()));
        assertFalse(activity.isFinishing());

        Button send = activity.findViewById(R.id.btn_register_send_msg);
        // Once endAppThreads returns, the button is expected back at its initial label and enabled
        // again.
        endAppThreads();
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isEnabled());
    }

    @Test
    public void refusedAuthorizationShowsMessageAndCloses() {
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // ShowDialog is called directly to raise the authorizing dialog. Authorizing with the
        // activity as listener and no WeChat user set then reports failure, replaces the dialog
        // text and closes the screen.
        activity.ShowDialog();
        assertEquals("授权中", dialogText());
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(activity);
        wechat.authorize();
        assertEquals("授权失败，请检查是否安装微信App", dialogText());
        assertTrue(activity.isFinishing());
    }
}
