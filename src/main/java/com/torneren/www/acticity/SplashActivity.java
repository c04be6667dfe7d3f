/*
 * Decides the first screen after launch. A non-empty "notification" extra opens
 * BaseWebViewActivity at that URL straight away and skips everything else. Otherwise a remembered
 * password or login type 2 goes home at once. Any other case starts a background thread that waits
 * 2.5 seconds, then shows the guide on the first run or goes home on later runs. onDestroy
 * interrupts that thread. The login callbacks send the user to the web view on success or to
 * PreLoginActivity on failure.
 */
package com.torneren.www.acticity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.WindowManager;

import com.torneren.www.R;
import com.torneren.www.acticity.prelogin.PreLoginActivity;
import com.torneren.www.acticity.prelogin.PreLoginMvpView;
import com.torneren.www.presenter.prelogin.PreLoginMvpPresenter;
import com.torneren.www.presenter.prelogin.PreLoginPresenter;
import com.torneren.www.utils.AppPreferencesHelper;
import com.torneren.www.utils.LogUtils;
import com.torneren.www.utils.TextUtil;
import com.torneren.www.utils.UIHelper;

public class SplashActivity extends BaseActivity implements PreLoginMvpView {
    /**
     * Created in onCreate only when there is no notification URL; loginSucceed and loginFailed are
     * its callbacks.
     */
    private PreLoginMvpPresenter presenter;
    /**
     * Set only on the delayed path; it stays null when home is opened directly.
     */
    private Thread myThread;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 从push通知栏的启动
        Intent intent = getIntent();
        if (null != intent) {
            String url = intent.getStringExtra("notification");
            // This early return comes before setContentView, so the splash layout never appears
            // and presenter stays null.
            if (!TextUtils.isEmpty(url)) {
                LogUtils.LogE("SplashActivity", "url:" + url);
                goHomeNotification(url);
                return;
            } else {
                LogUtils.LogE("SplashActivity", "url:null");
            }
        }
        setContentView(R.layout.activity_splash);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        presenter = new PreLoginPresenter(this);
        getIntentData();
        // Either saved flag skips the 2.5 second wait entirely.
        if (AppPreferencesHelper.getInstance().getState("isRememberPassWord")
                || AppPreferencesHelper.getInstance().getInt("logintype") == 2) {
            UIHelper.autoHome(SplashActivity.this);

        } else {

            //直接进入页面
            myThread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        // If the thread is interrupted during the sleep, the catch below swallows
                        // the exception and no screen is started.
                        sleep(2500);//使程序休眠2.5秒
                        //如果是第一次运行,则使用引导页面
                        SharedPreferences sp = getSharedPreferences("flag", MODE_PRIVATE);
                        // Defaulting to true makes a missing key count as the first run, so a
                        // fresh install sees the guide.
                        boolean user_first = sp.getBoolean("first", true);
                        if (user_first) {//运行一次
                            Intent i = new Intent(SplashActivity.this, NavigateActivity.class);
                            SharedPreferences.Editor editor = sp.edit();
                            // The flag is cleared before the guide starts, so every later launch
                            // takes the autoHome branch.
                            editor.putBoolean("first", false);
                            editor.apply();
                            startActivity(i);    //启动引导页面
                            finish();
                        } else {
                            UIHelper.autoHome(SplashActivity.this);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
            myThread.start();//启动线程
        }
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash screen cancels the delayed start of the next screen.
        if (myThread != null) {
            // Interrupt only affects the thread while it sleeps; once it is past sleep, navigation
            // still goes ahead.
            myThread.interrupt();
        }
        super.onDestroy();
    }

    private void goHomeNotification(String url) {
        LogUtils.LogE("goHomeNotification", "url:    == " + url);
        Intent intent = new Intent(this, BaseWebViewActivity.class);
        // The raw URL is passed under MallUrl, unlike loginSucceed, which passes it through
        // TextUtil.encryptUrl.
        intent.putExtra("MallUrl", url);
        startActivity(intent);
        finish();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (null != intent) {
            String notification = intent.getStringExtra("notification");
            // Only a non-null, non-empty value overwrites the stored notificationContent.
            if (notification != null && !"".equals(notification)) {
                AppPreferencesHelper.getInstance().saveString("notificationContent", notification);
            }
        }
    }

    /**
     * 自动登录
     */
    @SuppressLint("HandlerLeak")
    private void autoLogin() {
        AppPreferencesHelper helper = AppPreferencesHelper.getInstance();
        // Login type 1 signs in with the stored phone and password, 2 with the stored WeChat ids;
        // any other value falls to the delayed pre-login screen.
        switch (helper.getInt("logintype")) {
            case 1:
                String phone = AppPreferencesHelper.getInstance().getString("phone");
                String password = AppPreferencesHelper.getInstance().getString("password");
                presenter.login(phone, password);
                break;
            case 2:
                String openid = helper.getString("openid");
                String unionid = helper.getString("unionid");
                // Only openid and unionid come from storage; the other wxLogin arguments are
                // passed as empty strings.
                presenter.wxLogin(openid, "", "", "", "", "", unionid, "");
                break;
            default:
                Handler handler = new Handler() {

                    @Override

                    public void handleMessage(Message msg) {

                        startActivity(new Intent(SplashActivity.this, PreLoginActivity.class));

                        finish();

                    }


                };

                // After 2000 ms the handler opens PreLoginActivity and finishes this screen.
                handler.sendEmptyMessageDelayed(0, 2000);
                break;
        }
    }

    @Override
    public void loginSucceed(String url) {
        startActivity(new Intent(this, BaseWebViewActivity.class)
                .putExtra("MallUrl", TextUtil.encryptUrl(url)));
        finish();
    }

    @Override
    public void loginFailed(String msg) {
        startActivity(new Intent(this, PreLoginActivity.class));
        finish();
    }
}
