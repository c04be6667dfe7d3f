/*
 * Login screen that enables its button when the phone number is valid, the password has at least
 * six characters and the agreement box is checked. It then hands the credentials to LoginPresenter
 * while a loading dialog shows. The presenter answers through the LoginMvpView callbacks. On
 * success the mall URL is encrypted, a login type of 1 is saved and a web view opens, unless a
 * loginType extra was passed, in which case the screen just closes. Registration is started for a
 * result, and a returned URL opens the same web view. Storage permission is requested in
 * onPostCreate, and its results are routed to PermissionUtil.
 */
package com.torneren.www.acticity.login;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.torneren.www.R;
import com.torneren.www.acticity.BaseActivity;
import com.torneren.www.acticity.BaseWebViewActivity;
import com.torneren.www.acticity.register.RegisterActivity;
import com.torneren.www.acticity.retrieve.RetrieveActivity;
import com.torneren.www.presenter.login.LoginMvpPresenter;
import com.torneren.www.presenter.login.LoginPresenter;
import com.torneren.www.utils.AppPreferencesHelper;
import com.torneren.www.utils.LoadingDialog;
import com.torneren.www.utils.LogUtils;
import com.torneren.www.utils.PermissionUtil;
import com.torneren.www.utils.TextUtil;
import com.torneren.www.utils.ToastUtil;
import com.torneren.www.utils.data.StringUtils;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements LoginMvpView, View.OnClickListener,
    TextWatcher {

    /**
     * Request code handed to verifyPermissions; the same helper receives the grant results in
     * onRequestPermissionsResult.
     */
    private final static int REQUEST_CODE_PERMISSIONS = 11;
    private String[] PERMISSIONS = {
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Explanation texts given to PermissionUtil with the grant results: one message for the one
     * requested permission.
     */
    private String[] REASON_MESSAGES = {
        "醉伙商城需要读写内部存储",
    };

    private LoginMvpPresenter mPresenter;
    private EditText et_passWord ;
    private EditText et_userName ;
    private Button btn_login ;
    private LoadingDialog dialog;
    private CheckBox cb_announce;
    private static final String TAG = "tag";
    private PermissionUtil mPermissionUtil;
    /**
     * The loginType extra; when it is non-empty, loginSuccess closes the screen without opening
     * the web view.
     */
    private String mIsShare;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
        @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPermissionUtil.onPermissionResult(requestCode, permissions, grantResults, REASON_MESSAGES);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        mPermissionUtil.onActivityResult(requestCode);

        // 2000 is the request code used when opening RegisterActivity; a result code of 2000
        // carries a "url" extra, which opens the web view without the encryptUrl step used after a
        // password login.
        if (requestCode == 2000 && resultCode == 2000){
            String url = data.getStringExtra("url");
            LogUtils.LogE("Sam","url == " + url);
            AppPreferencesHelper.getInstance().saveInt("logintype",1);
            startActivity(new Intent(LoginActivity.this,BaseWebViewActivity.class).putExtra("MallUrl",url));
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //去掉信息栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_login);
        init();
    }

    @Override protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        //获取权限
        mPermissionUtil = new PermissionUtil(this, PERMISSIONS);
        mPermissionUtil.verifyPermissions(REQUEST_CODE_PERMISSIONS);
    }

    public void init(){

        mIsShare = getIntent().getStringExtra("loginType");
        findViewById(R.id.tv_register).setOnClickListener(this);

        mPresenter = new LoginPresenter(this);
        et_userName = findViewById(R.id.et_login_username);
        et_userName.addTextChangedListener(this);
        // Checks the number only when focus leaves the field; the disabled button lasts until the
        // next text or checkbox change re-evaluates it.
        et_userName.setOnFocusChangeListener((view, b) -> {
            if (!b && !TextUtil.isPhoneNum(et_userName.getText().toString())){
                et_userName.setError("手机号码格式错误");
                btn_login.setEnabled(false);
            }
        });
        et_passWord = findViewById(R.id.et_login_password);
        et_passWord.addTextChangedListener(this);

        btn_login = findViewById(R.id.btn_login);
        btn_login.setEnabled(false);
        TextView tv_forgetPW = findViewById(R.id.tv_login_forget_pw);
        cb_announce = findViewById(R.id.cb_login);
        // Prefills saved credentials unless the stored phone equals "not found". The setText calls
        // trigger onTextChanged, but the final setEnabled(true) overrides its result, so the
        // button is enabled whatever the checkbox state.
        if (!"not found".equals(AppPreferencesHelper.getInstance().getString("phone"))){
            et_userName.setText(AppPreferencesHelper.getInstance().getString("phone"));
            et_passWord.setText(AppPreferencesHelper.getInstance().getString("password"));
            btn_login.setEnabled(true);
        }
        // Applies the same three conditions as onTextChanged; example: a valid phone with a
        // five-character password stays disabled even when the box is checked.
        cb_announce.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b && TextUtil.isPhoneNum(et_userName.getText().toString()) && et_passWord.length() >= 6){
                btn_login.setEnabled(true);
            }else {
                btn_login.setEnabled(false);
            }
        });
        findViewById(R.id.tv_announce).setOnClickListener(this);
        btn_login.setOnClickListener(this);
        tv_forgetPW.setOnClickListener(this);

        findViewById(R.id.wx_img).setOnClickListener(view -> {
           Platform platform = ShareSDK.getPlatform(Wechat.NAME);
           platform.setPlatformActionListener(wxAuthListener);
           // Starts WeChat authorization. The outcome is only logged by wxAuthListener.
           platform.authorize();
        });

    }

    /**
     * Built when the activity object is constructed, so it exists before the WeChat button can be
     * tapped; it logs only the action code i.
     */
    private PlatformActionListener wxAuthListener = new PlatformActionListener() {
        @Override public void onComplete(Platform platform, int i,
            HashMap<String, Object> hashMap) {
            // authorization data holds tokens, so it is not logged
            LogUtils.LogE(TAG, "onComplete:" + i);
        }

        @Override public void onError(Platform platform, int i, Throwable throwable) {
            LogUtils.LogE(TAG, "onError:" + i);
        }

        @Override public void onCancel(Platform platform, int i) {
            LogUtils.LogE(TAG, "onCancel:" + i);
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_login:
                goLogin();
                break;
            case R.id.tv_login_forget_pw:
                startActivity(new Intent(LoginActivity.this,RetrieveActivity.class));
                break;
            case R.id.tv_register:
                startActivityForResult(new Intent(LoginActivity.this,RegisterActivity.class),2000);
                break;
            case R.id.tv_announce:
                // Opens the agreement page in the shared web view; the "from" extra marks the
                // caller as login.
                Intent intent = new Intent(LoginActivity.this,BaseWebViewActivity.class);
                intent.putExtra("agreementUrl", "https://m.mall.example/" + "APP/Protocol");
                intent.putExtra("from","login");
                startActivity(intent);
                break;
        }
    }

    /**
     * 登录
     */
    private void goLogin() {
        String phone = et_userName.getText().toString();
        String passWord = et_passWord.getText().toString();
        // A new dialog is created on each attempt and kept in the field so that loginSuccess,
        // loginFail and onDestroy can close it; those callbacks assume goLogin ran first.
        dialog = new LoadingDialog(this);
        dialog.setContent("登录中");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        mPresenter.login(phone,passWord);
    }

    @Override
    public void loginSuccess(String mallUrl) {
        // When mIsShare is empty this is a normal login; otherwise the screen finishes with the
        // dialog still showing, and onDestroy dismisses it.
        if (StringUtils.isEmpty(mIsShare)) {
            dialog.dismissSuc("登录成功");
            // A null URL becomes an empty string rather than being passed to encryptUrl.
            mallUrl = mallUrl != null ? TextUtil.encryptUrl(mallUrl) : "";
            AppPreferencesHelper.getInstance().saveInt("logintype", 1);
            startActivity(new Intent(LoginActivity.this, BaseWebViewActivity.class).putExtra("MallUrl", mallUrl));
        }
        finish();
    }

    @Override
    public void loginFail(String msg) {
        dialog.dismissFail(msg);
    }

    @Override
    public void showToast(String msg) {
        new ToastUtil(LoginActivity.this).show(msg);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Example: an accepted phone number, the password "abc123" (six characters) and a checked
        // box enable the button; five characters disable it.
        if (TextUtil.isPhoneNum(et_userName.getText().toString()) && et_passWord.length() >= 6 && cb_announce.isChecked()){
            btn_login.setEnabled(true);
        }else {
            btn_login.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    protected void onDestroy() {
        // Dismisses a still-showing dialog before the window goes away, which covers the branch of
        // loginSuccess that finishes without dismissing it.
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        dialog = null;
        mPresenter.cancelCall();
        mPresenter = null;
        super.onDestroy();
    }
}
