/*
 * Runs the sign-up screen. It collects a phone number, a four-character SMS code, an order code, a
 * password and agreement consent, and it enables the send and register buttons only when the typed
 * values pass its checks. Clicks go to a RegisterPresenter, which reports back through the
 * RegisterMvpView methods; sending a code also starts a 60-second countdown thread that controls
 * the send button's label. Profile fields filled by the platform authorization callback are sent
 * with the registration and stay null if no authorization completed. ShowDialog must run before
 * any authorization callback, since those callbacks dismiss the dialog it creates.
 */
package com.torneren.www.acticity.register;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.torneren.www.R;
import com.torneren.www.acticity.BaseActivity;
import com.torneren.www.acticity.BaseWebViewActivity;
import com.torneren.www.presenter.register.RegisterMvpPresenter;
import com.torneren.www.presenter.register.RegisterPresenter;
import com.torneren.www.utils.LoadingDialog;
import com.torneren.www.utils.LogUtils;
import com.torneren.www.utils.TextUtil;
import com.torneren.www.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements RegisterMvpView, View.OnClickListener, TextWatcher, PlatformActionListener {

    private Button btn_sendMsg, btn_register, btn_backLogin;
    private EditText et_phone, et_verifyCode, et_orderCode, et_password;
    private TextView tv_announce;

    /**
     * Profile values from the authorization callback; they stay null until onComplete parses them
     * and are passed unchanged to register.
     */
    private String phone, openId, nickName, headImgUrl, country, province, city, unionid, gender;
    private RegisterMvpPresenter registerPresenter;
    private CheckBox checkBox;
    private boolean isComplete = false;
    private LoadingDialog dialog;
    /**
     * Kept so onDestroy can interrupt a running countdown.
     */
    private Thread countDownThread;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        init();
    }

    public void init() {
        btn_sendMsg = findViewById(R.id.btn_register_send_msg);
        // Both buttons start disabled; onTextChanged and the checkbox listener enable them once
        // the input qualifies.
        btn_sendMsg.setEnabled(false);
        btn_register = findViewById(R.id.btn_register_register);
        btn_register.setEnabled(false);
        btn_backLogin = findViewById(R.id.btn_register_back_to_login);
        et_phone = findViewById(R.id.et_register_phone);
        et_phone.addTextChangedListener(this);
        et_verifyCode = findViewById(R.id.et_register_verify_code);
        et_verifyCode.addTextChangedListener(this);
        et_orderCode = findViewById(R.id.et_register_order_code);
        et_orderCode.addTextChangedListener(this);
        et_password = findViewById(R.id.et_register_password);
        et_password.addTextChangedListener(this);
        tv_announce = findViewById(R.id.tv_register_announce);
        checkBox = findViewById(R.id.cb_register);
        // Re-applies the register-button rule on each toggle, because onTextChanged runs only on
        // typing: a valid phone, a code of exactly 4 characters, a non-empty order code, a
        // password of at least 6 characters, and the box checked.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (TextUtil.isPhoneNum(et_phone.getText().toString()) && et_verifyCode.length() == 4 && et_orderCode.length() > 0 &&
                    et_password.length() >= 6 && isChecked)
                btn_register.setEnabled(true);
            else
                btn_register.setEnabled(false);
        });
        tv_announce.setOnClickListener(this);
        btn_sendMsg.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        btn_backLogin.setOnClickListener(this);

        registerPresenter = new RegisterPresenter(this);
    }

    @Override
    public void onClick(View v) {
        // The phone is read on every click, so sendMsg and register always use the field's current
        // text.
        phone = et_phone.getText().toString();
        switch (v.getId()) {
            case R.id.btn_register_send_msg:
                registerPresenter.sendMsg(phone);
                // The countdown starts as soon as the request is handed to the presenter, whatever
                // its outcome.
                countDown();
                break;
            case R.id.btn_register_register:
                String code = et_verifyCode.getText().toString();
                String orderCode = et_orderCode.getText().toString();
                String password = et_password.getText().toString();
                // The same password fills both password arguments, as this screen has no
                // confirmation field; the profile fields are null unless authorization completed.
                registerPresenter.register(phone, code, orderCode, password, password, openId, nickName, headImgUrl, country, province, city, unionid, gender);
                break;
            case R.id.btn_register_back_to_login:
                finish();
                break;
            case R.id.tv_register_announce:
                Intent intent = new Intent(this, BaseWebViewActivity.class);

                intent.putExtra("agreementUrl", "https://m.app.example/" + "APP/Protocol");
                intent.putExtra("from", "register");
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    /**
     * Runs 60 one-second ticks on a background thread, posting each label change to the UI thread.
     * The button stays disabled throughout and is re-enabled after the last tick, or when the
     * screen is closed and the countdown ends.
     */
    @SuppressLint("DefaultLocale")
    private void countDown() {
        countDownThread = new Thread(() -> {
            for (int i = 60; i > 0; i--) {
                // A per-tick copy, since the UI lambda can capture only an effectively final
                // value.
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
    public void ShowToast(String s) {
        new ToastUtil(this).show(s);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Sending is enabled only while the phone is valid and the button shows the literal idle
        // label; during a countdown the label shows seconds remaining, so typing cannot re-enable
        // it early.
        if (TextUtil.isPhoneNum(et_phone.getText().toString())) {
            if (btn_sendMsg.getText().toString().equals("获取验证码"))
                btn_sendMsg.setEnabled(true);
        } else {
            btn_sendMsg.setEnabled(false);
        }


        if (TextUtil.isPhoneNum(et_phone.getText().toString()) && et_verifyCode.length() == 4 && et_orderCode.length() > 0 &&
                et_password.length() >= 6) {
            // With all fields valid but the box unchecked, the button is left as it is; the
            // checkbox listener enables it once the box is checked.
            if (checkBox.isChecked())
                btn_register.setEnabled(true);
        } else
            btn_register.setEnabled(false);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void setEnable(boolean enable) {
        tv_announce.setEnabled(enable);
    }

    @Override
    public void watchAnnounce(String enable) {
    }

    @Override
    public void registerSucceed(String url) {
        // A null url becomes an empty string; any other value goes through TextUtil.encryptUrl
        // before it is returned.
        String result = url != null ? TextUtil.encryptUrl(url) : "";
        Intent intent = new Intent();
        intent.putExtra("url", result);
        // Result code 2000 and the url extra go to whichever activity started this one for a
        // result.
        setResult(2000, intent);
        finish();
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

        LogUtils.LogE("tag", "onComplete:" + platform.getDb().exportData());

        isComplete = true;
        // Requires ShowDialog to have run first, since dialog is created only there.
        dialog.dismiss();
        try {
            // A missing key makes getString throw JSONException, so fields after that key keep
            // their previous values while earlier ones are already updated.
            JSONObject object = new JSONObject(platform.getDb().exportData());


            openId = object.getString("openid");
            nickName = object.getString("nickname");
            headImgUrl = object.getString("icon");

            country = object.getString("country");
            province = object.getString("province");
            city = object.getString("city");
            unionid = object.getString("unionid");
            // Integer addition happens before string concatenation, so a stored gender of 0
            // becomes "1" and 1 becomes "2".
            gender = object.getInt("gender") + 1 + "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

        // Both failure paths show a message on the loading dialog and then close the screen.
        dialog.dismissFail("授权失败，请检查是否安装微信App");
        finish();
    }

    @Override
    public void onCancel(Platform platform, int i) {

        dialog.dismissFail("取消授权");
        finish();
    }


    @Override
    public void ShowDialog() {
        dialog = new LoadingDialog(this);
        dialog.setContent("授权中");
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // The countdown ends with the screen.
        if (countDownThread != null) countDownThread.interrupt();
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
        // The presenter is asked to cancel its call before its reference is dropped.
        registerPresenter.cancelCall();
        registerPresenter = null;
        super.onDestroy();
    }
}
