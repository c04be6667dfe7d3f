/*
 * Runs the password-reset screen, which takes a phone number, a four-character SMS code and a new
 * password typed twice. Each keystroke re-evaluates which buttons are enabled and flags the repeat
 * field when the two passwords differ. Clicks hand the values to a RetrievePresenter, and sending
 * a code starts a 60-second countdown thread. When the presenter reports success through
 * modifySuccess, a non-cancelable TipsDialog shows its message, and its only button closes the
 * screen.
 */
package com.torneren.www.acticity.retrieve;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.torneren.www.R;
import com.torneren.www.acticity.BaseActivity;
import com.torneren.www.presenter.retrieve.RetrieveMvpPresenter;
import com.torneren.www.presenter.retrieve.RetrievePresenter;
import com.torneren.www.utils.TextUtil;
import com.torneren.www.utils.ToastUtil;
import com.torneren.www.widget.TipsDialog;

public class RetrieveActivity extends BaseActivity implements RetrieveMvpView, View.OnClickListener, TextWatcher {

    private Button btn_sendMsg, btn_retrieve;
    private EditText et_phone, et_verifyCode, et_password, et_rePassword;
    private String phone;
    private TipsDialog dialog;
    /**
     * Kept so onDestroy can interrupt a running countdown.
     */
    private Thread countDownThread;

    private RetrieveMvpPresenter retrievePresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_password);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        init();
    }


    public void init() {
        // The success dialog is prepared up front, so modifySuccess only has to set the message
        // and show it.
        dialog = new TipsDialog(this);
        dialog.setTitleText("修改密码");
        dialog.setOkBtnText("返回登录");
        dialog.setBtnOkListener(v -> {
            finish();
            dialog.dismiss();
        });
        // With the cancel button hidden and back and outside taps ignored, the OK button is the
        // dialog's only exit, and it closes the screen.
        dialog.setCancelBtnVisibility(View.GONE);
        dialog.setLineVisibility(View.GONE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        et_phone = findViewById(R.id.et_retrieve_phone);
        et_phone.addTextChangedListener(this);
        btn_sendMsg = findViewById(R.id.btn_retrieve_send_msg);
        et_verifyCode = findViewById(R.id.et_retrieve_verify_code);
        et_verifyCode.addTextChangedListener(this);
        et_password = findViewById(R.id.et_retrieve_password);
        et_password.addTextChangedListener(this);
        et_rePassword = findViewById(R.id.et_retrieve_repassword);
        et_rePassword.addTextChangedListener(this);
        btn_retrieve = findViewById(R.id.btn_retrieve_retrieve_password);
        btn_sendMsg.setOnClickListener(this);
        btn_retrieve.setOnClickListener(this);
        // Both buttons start disabled until onTextChanged sees qualifying input.
        btn_sendMsg.setEnabled(false);
        btn_retrieve.setEnabled(false);

        retrievePresenter = new RetrievePresenter(this);
    }


    /**
     * Same 60-tick countdown as registration, ended when the screen is closed. The send button
     * stays disabled until the last tick, then gets its idle label back.
     */
    private void countDown() {
        countDownThread = new Thread(() -> {
            for (int i = 60; i > 0; i--) {
                // A per-tick copy for the UI lambda, which needs an effectively final value.
                final int finalI = i;
                runOnUiThread(() -> {
                    btn_sendMsg.setText(String.format("%d秒后发送", finalI));
                    btn_sendMsg.setEnabled(false);
                });
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
            runOnUiThread(() -> {
                btn_sendMsg.setText(R.string.get_verify_code);
                btn_sendMsg.setEnabled(true);
            });
        });
        countDownThread.start();
    }

    @Override
    public void showToast(String s) {
        new ToastUtil(this).show(s);
    }

    @Override
    public void modifySuccess(String msg) {
        dialog.setMsgText(msg);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Read on every click so both requests use the field's current text.
        phone = et_phone.getText().toString();
        switch (v.getId()) {
            case R.id.btn_retrieve_retrieve_password:
                String code = et_verifyCode.getText().toString();
                String password = et_password.getText().toString();
                String rePassword = et_rePassword.getText().toString();
                // Both password values are passed, so the presenter receives the confirmation as
                // well as the match already checked in onTextChanged.
                retrievePresenter.retrievePassword(phone, code, password, rePassword);
                break;
            case R.id.btn_retrieve_send_msg:
                retrievePresenter.sendMsg(phone);
                // The countdown starts as soon as the request is handed to the presenter,
                // regardless of its outcome.
                countDown();
                break;
            default:
                break;
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Sending is enabled only for a valid phone and only while the button still shows the
        // literal idle label, so a running countdown keeps it disabled.
        if (TextUtil.isPhoneNum(et_phone.getText().toString())) {
            if (btn_sendMsg.getText().toString().equals("获取验证码"))
                btn_sendMsg.setEnabled(true);
        } else {
            btn_sendMsg.setEnabled(false);
        }


        // The final else binds to this outer check: invalid or too-short input just disables the
        // button, while complete input with differing passwords also sets an error on the repeat
        // field. For example, "abcdef" and "abcdeg" pass the length check but fail the match.
        if (TextUtil.isPhoneNum(et_phone.getText().toString()) && et_verifyCode.length() == 4 &&
                et_password.length() >= 6 && et_rePassword.length() >= 6)

            if (et_password.getText().toString().equals(et_rePassword.getText().toString())) {
                btn_retrieve.setEnabled(true);
            } else {
                btn_retrieve.setEnabled(false);
                et_rePassword.setError("两次输入密码不一致");
            }
        else
            btn_retrieve.setEnabled(false);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void onDestroy() {
        // The countdown ends with the screen.
        if (countDownThread != null) countDownThread.interrupt();
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
        // The presenter is asked to cancel its call before its reference is dropped.
        retrievePresenter.cancelCall();
        retrievePresenter = null;
        super.onDestroy();
    }
}
