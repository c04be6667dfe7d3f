/*
 * Full-screen entry screen before login that offers login, registration and WeChat authorization,
 * asks for external storage write access after creation, and opens NotificationWebActivity with
 * the stored notification content when some exists and has not yet been shown. A WeChat tap opens
 * a loading dialog and starts authorization. onComplete reads the profile fields from the platform
 * data and passes them to the presenter's wxLogin. The outcome returns through loginSucceed or
 * loginFailed, and the same dialog field serves the authorization callbacks and loginFailed. Two
 * back presses within 2 seconds end the process.
 */
package com.torneren.www.acticity.prelogin;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.torneren.www.R;
import com.torneren.www.acticity.BaseActivity;
import com.torneren.www.acticity.BaseWebViewActivity;
import com.torneren.www.acticity.login.LoginActivity;
import com.torneren.www.acticity.notification.NotificationWebActivity;
import com.torneren.www.acticity.register.RegisterActivity;
import com.torneren.www.presenter.prelogin.PreLoginMvpPresenter;
import com.torneren.www.presenter.prelogin.PreLoginPresenter;
import com.torneren.www.utils.AppPreferencesHelper;
import com.torneren.www.utils.LoadingDialog;
import com.torneren.www.utils.LogUtils;
import com.torneren.www.utils.PermissionUtil;
import com.torneren.www.utils.TextUtil;
import com.torneren.www.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PreLoginActivity extends BaseActivity implements PreLoginMvpView, PlatformActionListener, View.OnClickListener {
    private LoadingDialog dialog;
    private PreLoginMvpPresenter mPresenter;
    /**
     * Starts at 0, so the first back press always shows the toast, because the current time minus
     * 0 exceeds 2000.
     */
    private long firstTime;
    private PermissionUtil mPermissionUtil;
    /**
     * Passed to verifyPermissions; PermissionUtil matches it in both result callbacks.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 11;
    private String[] PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private String[] REASON_MESSAGES = new String[]{"示例应用需要读写内部存储"};

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // mPermissionUtil is created in onPostCreate, and these callbacks rely on it being set by
        // then.
        mPermissionUtil.onPermissionResult(requestCode, permissions, grantResults, REASON_MESSAGES);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPermissionUtil.onActivityResult(requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pre_login);
        init();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has set up the layout and run init, which may already have started
        // the notification screen.
        mPermissionUtil = new PermissionUtil(this, PERMISSIONS);
        mPermissionUtil.verifyPermissions(REQUEST_CODE_PERMISSIONS);
    }

    public void init() {
        mPresenter = new PreLoginPresenter(this);
        Button login = findViewById(R.id.btn_pre_login_login);
        Button register = findViewById(R.id.btn_pre_login_register);
        ImageView wx = findViewById(R.id.iv_pre_login_wx);
        login.setOnClickListener(this);
        register.setOnClickListener(this);
        wx.setOnClickListener(this);
        //有通知内容且尚未显示过时，打开通知页面
        if (!"not found".equals(AppPreferencesHelper.getInstance().getString("notificationContent"))
                && !AppPreferencesHelper.getInstance().getState("isShowedNotification")) {
            Intent intent = new Intent(this, NotificationWebActivity.class);
            intent.putExtra("notification", AppPreferencesHelper.getInstance().getString("notificationContent"));
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pre_login_login:
                Intent loginIntent = new Intent(this, LoginActivity.class);
                // Only this path sets "from".
                loginIntent.putExtra("from", "PreLogin");
                startActivity(loginIntent);
                break;
            case R.id.btn_pre_login_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.iv_pre_login_wx:
                // Each tap creates a new dialog and replaces the field that the authorization
                // callbacks and loginFailed dismiss.
                dialog = new LoadingDialog(this);
                dialog.setContent("授权中");
                dialog.show();
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                wechat.setPlatformActionListener(this);
                // The outcome arrives later, through onComplete, onError or onCancel on this
                // listener.
                wechat.authorize();
                break;
            default:
                break;
        }
    }

    @Override
    public void loginSucceed(String url) {
        String mallUrl = "";
        if (url != null) {
            mallUrl = TextUtil.encryptUrl(url);
        }
        AppPreferencesHelper.getInstance().saveInt("logintype", 2);
        startActivity(new Intent(this, BaseWebViewActivity.class).putExtra("MallUrl", mallUrl));
        finish();
    }

    @Override
    public void loginFailed(String msg) {
        dialog.dismissFail(msg);
    }

    @Override
    public void onBackPressed() {
        // Example: with firstTime at 0, a press at 10000 ms shows the toast and sets firstTime to
        // 10000. A press at 11500 gives 1500, which is not over 2000, so the process exits. A
        // press at 12500 instead gives 2500 and shows the toast again.
        if (System.currentTimeMillis() - firstTime > 2000) {
            new ToastUtil(this).show("再按一次退出程序");
            firstTime = System.currentTimeMillis();
        } else {
            // Ends the whole process, not only this activity.
            System.exit(0);
        }
    }

    /**
     * 第三方授权
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        LogUtils.LogE("tag", "onComplete");
        // The dialog closes before parsing; on a parse failure, loginFailed shows the failure
        // message through it.
        dialog.dismiss();
        try {
            // Every key is required; if any is missing, a JSONException stops wxLogin and the
            // failure is shown.
            JSONObject jsonObject = new JSONObject(platform.getDb().exportData());
            String openid = jsonObject.getString("openid");
            String nickname = jsonObject.getString("nickname");
            String icon = jsonObject.getString("icon");
            String country = jsonObject.getString("country");
            String province = jsonObject.getString("province");
            String city = jsonObject.getString("city");
            String unionid = jsonObject.getString("unionid");
            // The numeric gender is raised by one and sent as text, so 0 becomes "1" and 1 becomes
            // "2".
            String gender = (jsonObject.getInt("gender") + 1) + "";
            mPresenter.wxLogin(openid, nickname, icon, country, province, city, unionid, gender);
        } catch (JSONException e) {
            e.printStackTrace();
            loginFailed("授权失败");
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        dialog.dismissFail("授权失败，请检查是否安装微信App");
    }

    @Override
    public void onCancel(Platform platform, int i) {
        dialog.dismissFail("取消授权");
    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        // Cancels the pending presenter call before the reference is dropped.
        mPresenter.cancelCall();
        mPresenter = null;
        super.onDestroy();
    }
}
