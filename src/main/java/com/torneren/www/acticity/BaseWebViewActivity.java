/*
 * Hosts the mall web app in a Tencent X5 WebView and connects page scripts to native WeChat login,
 * WeChat payment, sharing, cookie clearing and image saving. Page scripts call
 * JavaScriptInterface, whose methods only store their arguments in fields and post a message code
 * to mHandler, which then performs the native action on the thread that built the activity. When
 * each page finishes, the activity records the page type, share path, user id and the login name
 * and password found in the cookies, and a later share request sends them. Presenter results come
 * back through the ShareView callbacks, which mostly load a follow-up URL. After a payment,
 * onResume picks the result page from payType and depotid, which were set by WxApp or WxAppPay.
 */
package com.torneren.www.acticity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.torneren.www.MyApplication;
import com.torneren.www.R;
import com.torneren.www.acticity.appshare.MyShareSDKPopupWindow;
import com.torneren.www.acticity.login.LoginActivity;
import com.torneren.www.acticity.share.ShareView;
import com.torneren.www.api.SessionManager;
import com.torneren.www.api.entity.ShareEntity;
import com.torneren.www.api.entity.ShareSuccEntity;
import com.torneren.www.api.entity.WxLoginEntity;
import com.torneren.www.presenter.share.ShareMvpPresenter;
import com.torneren.www.presenter.share.SharePresenter;
import com.torneren.www.utils.CommentUtil;
import com.torneren.www.utils.LoadingDialog;
import com.torneren.www.utils.LogUtils;
import com.torneren.www.utils.MyWebChromeClient;
import com.torneren.www.utils.PermissionUtil;
import com.torneren.www.utils.SaveImageUtil;
import com.torneren.www.utils.ScreenUtils;
import com.torneren.www.utils.SystemStatusManager;
import com.torneren.www.utils.ToastUtil;
import com.torneren.www.utils.UIHelper;
import com.torneren.www.utils.UpdateManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 描述:基础的WebViewActivity
 *
 */

public class BaseWebViewActivity extends BaseActivity implements View.OnClickListener, ShareView {

    private static final String TAG = "BaseWebViewActivity";

    private WebView mWebView;            //WebView控件
    private JavaScriptInterface mInterface;
    private ProgressBar progressBar;   //加载进度条
    private TextView top_title;

    private LoadingDialog mLoadingDialog;
    private Button back;
    /**
     * The "from" extra. It chooses which extra supplies the start URL and whether back() closes
     * the screen at once.
     */
    private String from;
    /**
     * Time of the last back press at the bottom of the WebView history. A second press within 2000
     * ms of it finishes the activity.
     */
    private long firstTime;
    private Button enjoy;

    /**
     * Page category taken from the last finished URL: 3 for tztdetail, 2 for normaldetail or
     * pt_detail, 1 for erweima. Other URLs leave the previous value in place. It is sent as a
     * string with share requests, and a value of 2 triggers shareSucc after a share completes.
     */
    private int mType = 0;
    /**
     * Last finished URL. The progress callback compares against it, and because it starts empty
     * the loading dialog shows during the first load.
     */
    private String mUrl = "";
    private String mId;
    /**
     * Start URL read by getIntentData. webBindWxSuccess also uses it for the cookie lookup.
     */
    private String url;

    //三方登录字段开始
    private String mPassword;
    /**
     * Taken from the COOKIE_LOGINNAME cookie in syncCookie, emptied by clean(), and passed to
     * every share request along with mPassword.
     */
    private String mLoginName;

    //微信支付字段开始
    private String partnerid,noncestr,prepayid,timeStamp,sign,payType,depotid;
    /**
     * Request code used when mOnClickListener opens LoginActivity for a result.
     */
    private static final int SHARE_START = 1001;
    /**
     * Path part of the current page, including its leading slash, that is sent as the share
     * target.
     */
    private String mShareUrl = "";
    private MyShareSDKPopupWindow shareWindow;
    private ShareMvpPresenter mShareMvpPresenter;
    /**
     * Arguments from the latest share(String[]) call. The same list is cleared and refilled on
     * each call, and is also passed to shareSucc.
     */
    private ArrayList<String> mShareList;
    /**
     * Last non-null share entity. setShare keeps the previous one when handed null.
     */
    private ShareEntity mEntity;
    private String mAddress,mUserId;
    private LoadingDialog cleanDialog;
    private String  realmurl,amongurl,finalurl;
    private RelativeLayout top;
    //安卓6.0权限
    private final static int REQUEST_CODE_PERMISSIONS = 0x000b;
    /**
     * Runtime permissions checked in onPostCreate. Each entry is matched by index with
     * REASON_MESSAGES, the explanation shown if it is refused.
     */
    private String PERMISSIONS[] = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};
    //原因提示
    private String[] REASON_MESSAGES = {"示例应用需要读写内部存储", "示例应用需要去读手机状态"};

    /**
     * Created in onPostCreate. The permission callback and onActivityResult both forward to it.
     */
    private PermissionUtil mPermissionUtil;



    /**
     * Lets the permission helper handle the user's answer, passing the reason texts so it can
     * explain refused permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPermissionUtil.onPermissionResult(requestCode, permissions, grantResults,REASON_MESSAGES);
    }

    /**
     * Permissions are requested here, after onCreate has built the view and started the first
     * load.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        LogUtils.LogE(TAG,"---goods--onPostCreate--->");
        //支持安卓6.0权限
        mPermissionUtil = new PermissionUtil(this, PERMISSIONS);
        mPermissionUtil.verifyPermissions(REQUEST_CODE_PERMISSIONS);

    }

    /**
     * Reuses the existing screen for a new launch. setIntent makes later getIntent calls see the
     * new extras, but only a non-empty MallUrl is loaded; from and url keep their old values.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("tag","onNewINtent执行了");
        setIntent(intent);
        String mallUrl = intent.getStringExtra("MallUrl");
        if (!TextUtils.isEmpty(mallUrl)){
            mWebView.loadUrl(mallUrl);
        }

    }

    //调起微信支付
    private void goWeChatPay() {
        // Builds a WeChat PayReq from the fields that WxApp or WxAppPay filled and sends it to the
        // WeChat app. The package value is always "Sign=WXPay". Handler message 5 runs it.
        IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxapi.registerApp("YOUR_WECHAT_APP_ID");
        PayReq payReq = new PayReq();
        payReq.appId = "YOUR_WECHAT_APP_ID";
        payReq.partnerId = partnerid;
        payReq.prepayId = prepayid;
        payReq.nonceStr = noncestr;
        payReq.timeStamp = timeStamp;
        payReq.packageValue = "Sign=WXPay";
        payReq.sign = sign;
        LogUtils.LogE("goWeChatPay", "req.appId == " + payReq.appId);
        LogUtils.LogE("goWeChatPay", "req.partnerId == " + payReq.partnerId);
        LogUtils.LogE("goWeChatPay", "req.prepayId == " + payReq.prepayId);
        LogUtils.LogE("goWeChatPay", "req.nonceStr == " + payReq.nonceStr);
        LogUtils.LogE("goWeChatPay", "req.timeStamp == " + payReq.timeStamp);
        LogUtils.LogE("goWeChatPay", "req.packageValue == " + payReq.packageValue);
        LogUtils.LogE("goWeChatPay", "req.sign == " + payReq.sign);
        wxapi.sendReq(payReq);
    }

    /**
     * initView must run first: getIntentData writes to top_title, and both load paths need
     * mWebView. When no URL arrives, the home page is loaded directly without setWebView, so the
     * settings, clients and JSInterface bridge set up there are not installed for it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basewebview);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);    // 设置筛选屏幕方向为竖屏

        initView();
        new UpdateManager(this).checkUpdate(true);
        getIntentData();
        if (url == null || "".equals(url)) {
            showToast("与服务器链接异常，请重新登陆");
            mWebView.loadUrl("https://wap.example/");
        } else {
            setWebView(url);
        }
        // The presenter is created after loading starts. Bridge calls reach it only later, through
        // mHandler.
        initShare();
    }

    private void initShare() {
        mShareMvpPresenter = new SharePresenter(this);
    }

    /**
     * 获取传递过来的数据
     */
    private void getIntentData() {
        // A "home" origin and a login or register origin read agreementUrl, and the latter two
        // also set the agreement title. Any other origin, including a null one, reads MallUrl.
        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getStringExtra("from");
            if (from != null && "home".equals(from)) {
                url = intent.getStringExtra("agreementUrl");
            } else if (from != null && ("login".equals(from) || "register".equals(from))) {
                url = intent.getStringExtra("agreementUrl");
                top_title.setText("平台用户协议");
            } else {
                url = intent.getStringExtra("MallUrl");
            }
        }
        LogUtils.LogE("getIntentData", "url == " + url);
    }


    /**
     * 绑定控件
     */
    private void initView() {
        // Binds the views and hides the X5 scrollbars when the X5 extension object is available.
        // The back button runs the same logic as the system back key.
        progressBar = findViewById(R.id.prograssBar);
        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setContent("加载中...");
        mInterface = new JavaScriptInterface();
        mWebView = findViewById(R.id.WebView);
        IX5WebViewExtension ix5 = mWebView.getX5WebViewExtension();
        if (ix5 != null) {
            ix5.setHorizontalScrollBarEnabled(false);//水平不显示
            ix5.setVerticalScrollBarEnabled(false); //垂直不显示
        }
        top_title = findViewById(R.id.tv_action_bar_middle);
        back= findViewById(R.id.btn_action_bar_left);
        top = findViewById(R.id.top);
        enjoy= findViewById(R.id.btn_action_enjoy);
        enjoy.setOnClickListener(this);
        back.setOnClickListener(v -> back());
    }


    /**
     * 4.4以上 设置沉浸式透明状态栏，并为头部布局v留出状态栏高度
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setTranslucentStatus(View v) {//沉浸式状态栏
        // Only on KitKat or later: the status bar becomes translucent and transparent, and header
        // v grows by the status bar height, with that height used as top padding so its content
        // sits below the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //支持4.4以上版本

            Window window = getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.flags |=
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(attributes);

            SystemStatusManager mTintManager = new SystemStatusManager(this);// 创建状态栏的管理实例
            mTintManager.setStatusBarTintEnabled(true);// 激活状态栏设置
            mTintManager.setStatusBarTintResource(android.R.color.transparent);// 设置状态栏颜色
            int height = ScreenUtils.getStatusHeight(this);
            ViewGroup.LayoutParams lay = v.getLayoutParams();
            // Header height is the status bar height plus 50 dp converted by CommentUtil.dp2px.
            lay.height = height + CommentUtil.dp2px(this, 50);
            v.setLayoutParams(lay);
            v.setPadding(0, height, 0, 0);

        }

    }

    /**
     * 设置WebView的属性
     *
     * @param url 要加载的URL
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView(String url) {
        // Configures caching, JavaScript, layout and user agent, installs the bridge and the
        // chrome, download and page clients, enables long-press image saving, then loads url.
        com.tencent.smtt.sdk.WebSettings webSettings = mWebView.getSettings();
        webSettings.setCacheMode(com.tencent.smtt.sdk.WebSettings.LOAD_DEFAULT);// 设置缓存模式
        webSettings.setAppCacheEnabled(true);
        String cacheDirPath = getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(cacheDirPath);//设置  Application Caches 缓存目录
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);// 设置Application Caches 缓存大小
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);// 允许访问内容
        webSettings.setAppCacheEnabled(true);// 开启缓存功能
        webSettings.setLayoutAlgorithm(com.tencent.smtt.sdk.WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//将图片调整到适合WebView的大小
        webSettings.setUseWideViewPort(true);// 支持viewport
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Appends "; HFWSH /101101" to the default agent string, so pages can tell they are
        // running inside this app.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "; HFWSH /101101");
        // In web mode the native back and share buttons are hidden, and navigation is left to the
        // page.
        back.setVisibility(View.GONE);
        enjoy.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, HTTP resources are never loaded inside HTTPS pages.
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // 让JavaScript可以调用JavaInterface类中，被JavaScriptInterface注释过的方法
        mWebView.addJavascriptInterface(mInterface, "JSInterface");
        mWebView.setWebChromeClient(new MyWebChromeClient(this){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The dialog closes at 100 percent and shows otherwise. The "home" check uses
                // mUrl, which holds the previously finished page rather than the one now loading.
                if (newProgress == 100) {
                    //加载完成
                    mLoadingDialog.dismiss();
                } else {
                    if(!mUrl.contains("home")){
                        mLoadingDialog.show();
                    }
                }
            }

        });

        mWebView.getSettings().setJavaScriptEnabled(true);

        // Downloads are not handled here: the URL is passed to an ACTION_VIEW intent so another
        // app opens it.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                Log.e("download","url"+url);
                Log.e("download","contentDisposition"+contentDisposition);
                Log.e("download","mimetype"+mimetype);
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
                                      @Override
                                      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError sslError) {
                                          // Any certificate error cancels the load, so the page is
                                          // not shown.
                                          handler.cancel();
                                      }

                                      @Override
                                      public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                          // Scheme handling lives in mWebViewClient, so both
                                          // clients share one rule set.
                                          return mWebViewClient.shouldOverrideUrlLoading(view, url);
                                      }

                                      @Override
                                      public void onPageFinished(WebView view, String url) {
                                          // The shared client posts message 1, which closes the
                                          // loading dialog.
                                          mWebViewClient.onPageFinished(view, url);
                                          // The current cookie is read and fed to syncCookie,
                                          // which refreshes mLoginName and mPassword from it.
                                          String mCookie = getCookie(url); //获取Cookie值
                                          syncCookie(url, mCookie);
                                          mUrl = url;
                                          LogUtils.LogE(TAG, "---goods--realUrl--->" + url);
                                          //商品详情
                                          if (url.contains("/mall/tztdetail")) {
                                              mType = 3;
                                          } else if (url.contains("/mall/normaldetail") || url.contains("/mall/pt_detail")) {
                                              mType = 2;
                                          } else if (url.contains("/mall/erweima")) {//推荐注册人二维码
                                              mType = 1;
                                              // Takes the text after the first '=':
                                              // ".../mall/erweima?uid=42" gives "42". If there is
                                              // no '=', indexOf returns -1 and the whole URL is
                                              // kept.
                                              mUserId = url.substring(url.indexOf("=") + 1);
                                              LogUtils.LogE(TAG, "---goods--mUserId--->" + mUserId);
                                          }
                                          LogUtils.LogE(TAG, "---goods--mType--->" + mType);
                                          if (url.contains("https://wap.example/")) {
                                              mShareUrl = url.substring(19, url.length());
                                          }
                                          if (url.contains("http://wap.example/")) {
                                              mShareUrl = url.substring(18, url.length());
                                          }
                                      }
                                  }

        );
        // The long-press handler is attached before the first load.
        initGetImageLong();
        getCookie(url);
        mWebView.loadUrl(url);

    }

    /**
     * 长按保存图片
     */
    private void initGetImageLong(){
        // Offers to save a long-pressed image. The save runs on a new thread through
        // SaveImageUtil.url2bitmap.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult result = mWebView.getHitTestResult();
                // Only image and image-link hits are handled. Anything else returns false and gets
                // the default long-press behaviour.
                if(result.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE){
                    AlertDialog.Builder builder=new AlertDialog.Builder(BaseWebViewActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("是否保存图片到本地");
                    //点击确认保存图片
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // For image hits, getExtra holds the image URL. It is read when the
                            // user confirms.
                            String picUrl = result.getExtra();
                            // The save runs on its own thread, so the dialog callback on the UI
                            // thread does not wait for it.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e(TAG,"-----onLongClick-----picUrl------>"+picUrl);
                                    new SaveImageUtil(BaseWebViewActivity.this).url2bitmap(picUrl);
                                }
                            }).start();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.create().show();
                    // Returning true consumes the press, so no other long-click action runs after
                    // the dialog.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG,"onPause  payType   ========  "+payType);
        Log.e(TAG,"onPause  depotid   ========  "+depotid);
    }

    /**
     * Handles a finished payment once: the flag is cleared before loading, so the result page
     * loads only once per success. A payType of "car" loads pay_tips_cart with tradeId, "db" loads
     * pay_tips with depotId (for example depotid "88" gives "...pay_tips?depotId=88"), and any
     * other non-empty payType is loaded as a URL itself.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (MyApplication.isPayOk){
            MyApplication.isPayOk = false;
            if (!TextUtils.isEmpty(payType)){
                if (payType.equals("car")){
                    mWebView.loadUrl("https://wap.example/mall/pay_tips_cart?tradeId=" + depotid);
                }
            }
            if (!TextUtils.isEmpty(payType)){
                if (payType.equals("db")){
                    mWebView.loadUrl("https://wap.example/mall/pay_tips?depotId=" + depotid);
                }
            }
            if (!TextUtils.isEmpty(payType) && !payType.equals("car") && !payType.equals("db")){
                mWebView.loadUrl(payType);
            }

        }
        Log.e(TAG,"onResume   MyApplication.isPayOk   ========  "+MyApplication.isPayOk);
        Log.e(TAG,"onResume  payType   ========  "+payType);
        Log.e(TAG,"onResume  depotid   ========  "+depotid);
        Log.e(TAG,"onResume  url   ========  "+url);
    }

    /**
     * Forwards the request code to the permission helper, for example when the user returns from
     * the settings screen. A result code of 3005 is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPermissionUtil.onActivityResult(requestCode);
        if (resultCode == 3005){
                Log.e(TAG,"onActivityResult  payType   ========  "+payType);
                Log.e(TAG,"onActivityResult  depotid   ========  "+depotid);
        }


    }



    /**
     * Removes the first occurrence of StrE from StrS: "abcdef" with "cd" gives "abef". StrE must
     * occur in StrS, otherwise indexOf returns -1 and substring throws
     * StringIndexOutOfBoundsException.
     */
    public String getString(String StrS, String StrE) {
        int intS = StrS.indexOf(StrE);   //查找字符串的位置
        int intE = StrE.length();
        int totalLength = StrS.length();
        String newStr = StrS.substring(0, intS) + StrS.substring(intS + intE, totalLength);
        return newStr;
    }
    /**
     * 提取字符串中第一个URL的协议和主机部分
     */
    private static String getCompleteUrl(String source) {
        String regex = "((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(source);
        matcher.find();
        return matcher.group();
    }

    @Override
    public void showToast(String msg) {
        if (!isDestroyed()) {
            new ToastUtil(this).show(msg);
        }
    }


    /**
     * Runs on handler message 2, from the page's dataClean call. It removes every WebView cookie
     * and empties the stored credentials, so later share requests send empty strings.
     */
    private void clean() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();//移除
        cookieManager.removeAllCookie();
        mLoginName="";
        mPassword="";

    }



    /**
     * The dialog is dismissed before its reference is dropped. The WebView is destroyed before
     * super.onDestroy, and cancelCall stops pending presenter requests so their callbacks do not
     * reach a dead screen.
     */
    @Override
    protected void onDestroy() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = null;
        mWebView.destroy();
        mWebView = null;
        mWebViewClient = null;
        mShareMvpPresenter.cancelCall();
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * 处理返回事件
     */
    public void back() {
        if (from != null && ("login".equals(from) || "register".equals(from))) {
            finish();
        } else {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                if ((System.currentTimeMillis() - firstTime) > 2000) {
                    firstTime = System.currentTimeMillis();
                    new ToastUtil(this).show("再按一次退出程序");
                } else {
                    finish();
                }
            }
        }
    }


    /**
     * Share data from the presenter opens the share panel.
     */
    @Override
    public void webSuccess(ShareEntity shareEntity) {
        setShare(shareEntity);
    }

    @Override
    public void webWxSuccess(WxLoginEntity loginEntity) {
        mLoadingDialog.dismiss();
        if (loginEntity.success) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(this);
            }
            CookieManager cookieManager = CookieManager.getInstance();
            if (!TextUtils.isEmpty(SessionManager.getSession())) {
                cookieManager.setCookie("https://wap.example/", SessionManager.getSession());
            }
            mWebView.loadUrl("https://wap.example/");
        }

    }

    @Override
    public void webBindWxSuccess(WxLoginEntity bindWxEntity) {
        mLoadingDialog.dismiss();
        if (!bindWxEntity.success && !TextUtils.isEmpty(bindWxEntity.result)) {
            String mCookie = getCookie(url); //获取Cookie值
            LogUtils.LogE(TAG, "---webBindWxSuccess  cookie--->" + !TextUtils.isEmpty(mCookie));
            mWebView.loadUrl(bindWxEntity.result);
        }

    }


    @Override
    public void webShareUpSuccess(ShareSuccEntity shareSuccEntity) {
        if (shareSuccEntity.success && !TextUtils.isEmpty(shareSuccEntity.result)) {
            String freejoinUrl = "https://wap.example/mall/free_join?depotId=";
            LogUtils.LogE(TAG, "---goods-webShareUpSuccess--->" + shareSuccEntity.result);
            mWebView.loadUrl(freejoinUrl + shareSuccEntity.result);
        }
    }


    /**
     * 获取分享对象
     *
     * @param mEntity
     */
    private void setShare(ShareEntity mEntity) {
        mLoadingDialog.dismiss();
        if (mEntity != null) {
            this.mEntity = mEntity;
        }
        if (!TextUtils.isEmpty(SessionManager.getSession())) {
            LogUtils.LogE(TAG, "---goods--SessionManager--->");
        }
        UIHelper.showShare(this, this.mEntity, shareListener, mUserId);
    }

    @Override
    public void webFail(String msg) {
        LogUtils.LogE(TAG, "---goods--msg--->" + msg);
        mLoadingDialog.dismiss();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * 实现WebViewClient类，处理与页面加载时的相关事宜
     */
    private WebViewClient mWebViewClient = new WebViewClient() {

        /**
         * 加载开始调用
         */
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * 加载结束调用
         */
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mHandler.sendEmptyMessage(1);
        }

        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        /**
         * 当点击链接时,要跳转的URL
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.LogE("tag","url:"+url);
            if(url.startsWith("weixin://wap/pay?") || url.startsWith("alipays://") || url.startsWith("mailto://")
                    || url.startsWith("tel://") || url.startsWith("dianping://") || url.startsWith("mqqapi://")){
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                startActivity(intent);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

    };

    /**
     * Each method stores its arguments and posts a message code to mHandler: 0 logout, 2 clear
     * data, 3 share, 4 WeChat authorization, 5 payment.
     */
    public class JavaScriptInterface {

        @JavascriptInterface
        public void logout() {//退出
            mHandler.sendEmptyMessage(0);

        }

        @JavascriptInterface
        public void dataClean() {//清除
            mHandler.sendEmptyMessage(2);
        }

        //分享
        @JavascriptInterface
        public void share() {
            mHandler.sendEmptyMessage(3);
        }

        /**
         * Copies the page's share arguments into mShareList. Null or empty input leaves the list
         * empty but still starts a share.
         */
        @JavascriptInterface
        public void share(String[] str) {
            if (mShareList == null) {
                mShareList = new ArrayList<>();
            } else {
                mShareList.clear();
            }
            if (str != null && str.length > 0) {
                for (String s : str) {
                    LogUtils.LogE("share", "str == " + s);
                    mShareList.add(s);

                }
            }
            mHandler.sendEmptyMessage(3);
        }

        //绑定微信
        @JavascriptInterface
        public void wxBinding(String userId) {
            mUserId = userId;
            mHandler.sendEmptyMessage(4);
        }


        //微信下单
        @JavascriptInterface
        public void WxApp(String[] str) {
            LogUtils.LogE("WxApp", "str == " + Arrays.toString(str));
            if (str.length != 9) {
                showToast("下单失败，请重新下单");
                return;
            }
            partnerid=str[0];
            noncestr=str[1];
            prepayid=str[2];
            payType=str[5];
            timeStamp=str[6];
            sign=str[7];
            if (!TextUtils.isEmpty(payType)){
                if (payType.equals("db") || payType.equals("car")){
                depotid=str[8];
                }
            }

            Log.e(TAG,"WxApp  payType   ========  "+payType);
            Log.e(TAG,"WxApp  depotid   ========  "+depotid);

            mHandler.sendEmptyMessage(5);
        }
        //微信下单
        @JavascriptInterface
        public void WxAppPay(String[] str) {
            LogUtils.LogE("WxApp", "str == " + Arrays.toString(str));
            if (str.length != 10) {
                showToast("下单失败，请重新下单");
                return;
            }
            partnerid=str[0];
            noncestr=str[1];
            prepayid=str[3];
            payType=str[8];
            timeStamp=str[9];
            sign=str[5];

            Log.e(TAG,"WxApp  payType   ========  "+payType);

            mHandler.sendEmptyMessage(5);
        }


        //微信登录
        @JavascriptInterface
        public void wxLogin() {
            mHandler.sendEmptyMessage(4);
        }

        @JavascriptInterface
        public void loginInfo(String name,String passwd) {
        }

        @JavascriptInterface
        public void initUserId(String userId){
            LogUtils.LogE("initUserId", "initUserId == " + userId);
            mUserId = userId;
            if(!TextUtils.isEmpty(mUserId)){
                MyApplication.setAlias(mUserId);
            }
        }
    }


    /**
     * Runs on the thread that created the activity, where the WebView, dialogs and presenter are
     * touched. Case 3 sends the share path, the mType number as text, the arguments and the cookie
     * credentials.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://注销
                    mWebView.loadUrl("https://wap.example/");
                    break;
                case 1:
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    break;
                case 2://清除
                    clean();
                    break;
                case 3://分享
                    mLoadingDialog.show();
                    mShareMvpPresenter.share(mShareUrl, mType + "", mShareList, mLoginName, mPassword);
                    break;
                case 4://绑定微信
                    mLoadingDialog.show();
                    Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                    // Any existing WeChat authorization is removed first, so authorize() always
                    // runs a fresh login and wxAuthListener receives a current profile.
                    if (wechat.isAuthValid()) {
                        wechat.removeAccount(true);
                    }
                    wechat.SSOSetting(false);
                    wechat.setPlatformActionListener(wxAuthListener);
                    wechat.authorize();
                    break;
                case 5:
                    goWeChatPay();
                    break;
            }
        }
    };
    /**
     * On completion, reads the WeChat profile fields from the platform store and passes them with
     * mUserId to loginWx. On error or cancel it only closes the loading dialog.
     */
    private PlatformActionListener wxAuthListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            String openid = platform.getDb().get("openid");
            String name = platform.getDb().getUserName();
            String user_icon = platform.getDb().getUserIcon();
            String country = platform.getDb().get("country");
            String province = platform.getDb().get("province");
            String city = platform.getDb().get("city");
            String gender = platform.getDb().get("gender");
            String unionid = platform.getDb().get("unionid");
            mShareMvpPresenter.loginWx(openid, name, user_icon, country, province, city, gender, unionid, mUserId);
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            LogUtils.LogE("tag", "onError:" + i);
            mLoadingDialog.dismiss();
        }

        @Override
        public void onCancel(Platform platform, int i) {
            LogUtils.LogE("tag", "onCancel:" + i);
            mLoadingDialog.dismiss();
        }
    };
    /**
     * 将Cookie同步到WebView
     *
     * @param url    WebView要加载的url
     * @param cookie 要同步的cookie
     * @return true 同步cookie成功，false同步cookie失败
     * @Description: 同步一下cookie到WebView
     */
    public boolean syncCookie(String url, String cookie) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        if (!TextUtils.isEmpty(cookie) && cookie.contains("COOKIE_LOGINNAME") && cookie.contains("COOKIE_PASSWORD")) {
            cookieManager.setCookie(url, cookie);
        }
        String newCookie = cookieManager.getCookie(url);
        if (newCookie == null) {
            return false;
        }
        // 从cookie中取出登录名和密码
        String split_str[] = newCookie.split(";");
        for (String s : split_str) {
            if(s.indexOf("COOKIE_LOGINNAME")!=-1){
                // Index 1 is the text between the first and second '='. A token without '=' has no
                // index 1 and throws.
                mLoginName=s.split("=", -1)[1];
            }
            if(s.indexOf("COOKIE_PASSWORD")!=-1){
                mPassword=s.split("=", -1)[1];
            }
        }
        return !TextUtils.isEmpty(newCookie);
    }

    /***
     * 获取Cookie值
     * @param url 登录地址
     * @return
     */
    public String getCookie(String url) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        return cookieManager.getCookie(url);
    }

    //分享监听
    private PlatformActionListener shareListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            mLoadingDialog.dismiss();
            LogUtils.LogE(TAG, "---PlatformActionListener---> onComplete");
            if (mType == 2) {
                mShareMvpPresenter.shareSucc(mShareList);
            }
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            LogUtils.LogE(TAG, "---PlatformActionListener---> onError");
            mLoadingDialog.dismiss();
        }

        @Override
        public void onCancel(Platform platform, int i) {
            LogUtils.LogE(TAG, "---PlatformActionListener---> onCancel");
            mLoadingDialog.dismiss();
        }
    };
    /**
     * The positive button opens LoginActivity with loginType "share" and waits for its result
     * under SHARE_START. Other buttons do nothing.
     */
    DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    Intent i = new Intent(BaseWebViewActivity.this, LoginActivity.class);
                    i.putExtra("loginType", "share");
                    startActivityForResult(i, SHARE_START);
                    break;

            }
        }
    };
}
