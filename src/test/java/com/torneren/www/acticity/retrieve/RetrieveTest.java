/*
 * Tests password recovery: sending a code, checking that the two passwords match, the confirmation
 * dialog and a wrong code. The main test ends by logging in on a new login screen with the new
 * password. That step passes only if the reset changed the password the server's login checks.
 */
package com.torneren.www.acticity.retrieve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.torneren.www.AppTestBase;
import com.torneren.www.R;
import com.torneren.www.acticity.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class RetrieveTest extends AppTestBase {

    private RetrieveActivity activity;

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void fill(String phone, String code, String password, String repassword) {
        type(R.id.et_retrieve_phone, phone);
        type(R.id.et_retrieve_verify_code, code);
        type(R.id.et_retrieve_password, password);
        type(R.id.et_retrieve_repassword, repassword);
    }

    /**
     * Waits for any toast, since the text differs between accepted and refused phones.
     */
    private String sendCode(String phone) {
        activity = Robolectric.buildActivity(RetrieveActivity.class).setup().get();
        type(R.id.et_retrieve_phone, phone);
        click(activity.findViewById(R.id.btn_retrieve_send_msg));
        waitFor(() -> toastText() != null);
        return server.codeSentTo(phone);
    }

    @Test
    public void resetPasswordThenLogInWithIt() {
        server.addUser("13833330001", "old1234", null, null);
        String code = sendCode("13833330001");
        assertEquals("验证码已发送", toastText());

        Button reset = activity.findViewById(R.id.btn_retrieve_retrieve_password);
        // The passwords differ only in the last character, which is enough to keep reset disabled
        // and set the error on the repeat field without any focus change.
        fill("13833330001", code, "new1234", "new1235");
        assertFalse(reset.isEnabled());
        assertEquals("两次输入密码不一致", ((EditText) activity.findViewById(R.id.et_retrieve_repassword)).getError().toString());

        type(R.id.et_retrieve_repassword, "new1234");
        click(reset);
        // The dialog appears only after the server answers, so the wait needs it to both exist and
        // be showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("修改密码", ((TextView) dialog.findViewById(R.id.tv_tips_dialog_title)).getText().toString());
        Button back = dialog.findViewById(R.id.btn_tips_dialog_ok);
        assertEquals("返回登录", back.getText().toString());
        click(back);
        assertTrue(activity.isFinishing());

        // A new login screen that finishes with the new password shows that the server stored it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_username)).setText("13833330001");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("new1234");
        ((CheckBox) login.findViewById(R.id.cb_login)).setChecked(true);
        click(login.findViewById(R.id.btn_login));
        waitFor(login::isFinishing);
    }

    @Test
    public void wrongCodeIsRefused() {
        server.addUser("13833330002", "old1234", null, null);
        String code = sendCode("13833330002");
        // Uses the same choice of a code that differs from the real one as the registration test.
        fill("13833330002", code.equals("1234") ? "4321" : "1234", "new1234", "new1234");
        click(activity.findViewById(R.id.btn_retrieve_retrieve_password));
        waitFor(() -> "验证码错误".equals(toastText()));
        assertFalse(activity.isFinishing());
    }
}
