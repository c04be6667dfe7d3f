/*
 * Shows a notification page in an X5 WebView that is built in code and placed in a container view,
 * starting from the URL passed in the "notification" intent extra, and finishes at once when that
 * extra is missing or empty. The WebViewClient closes the loading dialog when a page finishes or
 * any error arrives, unless the activity is already destroyed. The presenter callback can load a
 * new URL or inline HTML, reopen the dialog for that load, and record that the notification has
 * been shown. Back steps through the WebView history before finishing. onDestroy cancels the
 * presenter's call, then detaches and destroys the WebView.
 */
package com.torneren.www.acticity.notification;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.torneren.www.R;
import com.torneren.www.acticity.BaseActivity;
import com.torneren.www.presenter.notification.NotificationMvpPresenter;
import com.torneren.www.presenter.notification.NotificationPresenter;
import com.torneren.www.utils.AppPreferencesHelper;
import com.torneren.www.utils.CommentUtil;
import com.torneren.www.utils.LoadingDialog;
import com.torneren.www.utils.MyWebChromeClient;
import com.torneren.www.utils.ScreenUtils;
import com.torneren.www.utils.SystemStatusManager;

/**
 * 显示通知内容的页面
 * Shows one notification in an X5 WebView; the loading dialog covers each page load until the
 * client reports finish or error.
 */
public class NotificationWebActivity extends BaseActivity implements NotificationMvpView {
    /**
     * Created in initView; cancelCall runs both when the dialog is cancelled and in onDestroy,
     * which then drops the reference.
     */
    private NotificationMvpPresenter mPresenter;
    private LoadingDialog mLoadingDialog;
    /**
     * Replaced by getStringExtra, which returns null when the extra is absent; TextUtils.isEmpty
     * treats null and "" alike.
     */
    private String notificationUrl = "";
    private WebView mWebView;
    private RelativeLayout webViewContainer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        // Must run before getIntentData, which loads a URL into the WebView built here.
        initView();
        getIntentData();
    }

    private void initView() {
        mPresenter = new NotificationPresenter(this);
        webViewContainer = findViewById(R.id.rl_web_view_container);
        // Created in code and added to the container, so freeWebView can later empty the container
        // before destroying this instance.
        mWebView = new WebView(this);
        mWebView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webViewContainer.addView(mWebView);
        // The extension can be null, so the scroll bars are hidden only when it exists.
        IX5WebViewExtension ix5 = mWebView.getX5WebViewExtension();
        if (ix5 != null) {
            ix5.setHorizontalScrollBarEnabled(false);
            ix5.setVerticalScrollBarEnabled(false);
        }

        mWebView.setClickable(true);
        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        // Touches outside cannot dismiss the dialog, but any other cancel also aborts the
        // presenter's pending request.
        mLoadingDialog.setOnCancelListener(dialog -> mPresenter.cancelCall());

        TextView middle = findViewById(R.id.tv_action_bar_middle);
        Button left = findViewById(R.id.btn_action_bar_left);
        RelativeLayout topContent = findViewById(R.id.top);
        topContent.setVisibility(View.GONE);
        // The toolbar back button behaves like the system back key.
        left.setOnClickListener(v -> back());
        initWebViewSetting();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            notificationUrl = intent.getStringExtra("notification");
        }
        // A missing or empty URL closes the activity without loading anything.
        if (TextUtils.isEmpty(notificationUrl)) {
            finish();
        } else {
            mWebView.loadUrl(notificationUrl);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebViewSetting() {
        WebSettings mWebSetting = mWebView.getSettings();
        // With no cache and the app cache off, every visit fetches the content again.
        mWebSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSetting.setDomStorageEnabled(true);
        mWebSetting.setJavaScriptEnabled(true);
        mWebSetting.setAllowContentAccess(true);
        mWebSetting.setAppCacheEnabled(false);
        // Single-column layout, a wide viewport and overview mode together fit the page width to
        // the screen.
        mWebSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebSetting.setUseWideViewPort(true);
        mWebSetting.setLoadWithOverviewMode(true);
        mWebSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        // setMixedContentMode exists from API 21; the platform android.webkit constant is passed
        // to the X5 settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 不允许混合内容
            mWebSetting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(new MyWebChromeClient(this));
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setTranslucentStatus(View topView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window mWindow = getWindow();
            WindowManager.LayoutParams params = mWindow.getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            mWindow.setAttributes(params);
            SystemStatusManager mTintManager = new SystemStatusManager(this);
            mTintManager.setStatusBarTintEnabled(true);
            mTintManager.setStatusBarTintResource(android.R.color.transparent);
            int height = ScreenUtils.getStatusHeight(this);
            android.view.ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
            layoutParams.height = height + CommentUtil.dp2px(this, 50);
            topView.setLayoutParams(layoutParams);
            topView.setPadding(0, height, 0, 0);
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * The start and resource hooks only call super; the finish hook and both error hooks end the
     * loading state.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
            // Callbacks can still arrive after destruction, when the dialog has already been
            // released.
            if (isDestroyed()) {
                return;
            }

            dismissDialog();
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
            if (isDestroyed()) {
                return;
            }

            dismissDialog();
        }

        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
            super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
            if (isDestroyed()) {
                return;
            }

            dismissDialog();
        }

        @Override
        public void onLoadResource(WebView webView, String s) {
            super.onLoadResource(webView, s);
        }
    };

    /**
     * 获取通知内容回调
     *
     * @param isSuccess 是否成功
     * @param result    内容
     */
    @Override
    public void getNotificationContentCallBack(boolean isSuccess, String result) {
        if (isDestroyed())
            return;

        if (isSuccess) {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismissSuc("获取成功");
            }
            if (result != null && !"".equals(result)) {
                if (result.startsWith("http")) {
                    mWebView.loadUrl(result);
                } else {
                    // The charset travels in the MIME type, so the encoding argument is left null.
                    mWebView.loadData(result, "text/html; charset=UTF-8", null);
                }
                // Reopened after dismissSuc so that it covers the new load; onPageFinished or an
                // error hook closes it.
                mLoadingDialog.setContent("内容加载中...");
                mLoadingDialog.show();
                // PreLoginActivity reads this flag and stops opening this page once it is true.
                AppPreferencesHelper.getInstance().setState("isShowedNotification", true);
            } else {
                finish();
            }
        } else {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismissFail(result);
            }
            finish();
        }
    }

    private void back() {
        // Walks back through the pages visited in the WebView, and finishes only when no earlier
        // page remains.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Both arguments may be null. The container is emptied first, so the WebView is detached
     * before its history is cleared and it is destroyed.
     */
    private void freeWebView(RelativeLayout containerView, WebView freedWebView) {
        if (containerView != null) {
            containerView.removeAllViews();
        }
        if (freedWebView != null) {
            freedWebView.removeAllViews();
            freedWebView.clearHistory();
            freedWebView.destroy();
        }
    }

    private void dismissDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The call is cancelled before the reference is dropped; any callback that still arrives
        // returns early through the isDestroyed check.
        mPresenter.cancelCall();
        mPresenter.destroy();
        mPresenter = null;

        freeWebView(webViewContainer, mWebView);

        dismissDialog();
        mLoadingDialog = null;

        System.gc();
        super.onDestroy();
    }
}
