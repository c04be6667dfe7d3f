/*
 * Sets up the app at launch: it stores itself as a static context, then starts JPush, ShareSDK,
 * logging and the X5 web environment. The static setAlias, deleteAlias and setTag methods do not
 * call JPush directly. Each posts a message to one static handler, which makes the JPush call with
 * the message code as its sequence number. Those calls read the static mContext, so onCreate must
 * have run first. The class also keeps text at the default font scale by resetting the resource
 * configuration whenever fontScale is not 1.
 */
package com.torneren.www;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.tencent.smtt.sdk.QbSdk;
import com.torneren.www.utils.AppPreferencesHelper;
import com.torneren.www.utils.LogUtils;

import java.util.Set;

public class MyApplication extends Application {

    /**
     * Null until onCreate assigns it; the static helpers and the handler pass it to JPush.
     */
    public static Context mContext;
    public static String userid = "";
    public static boolean isPayOk = false;

    public static Context getApplicationInstance() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before initJPush, because setLatestNotificationNumber there receives mContext
        // rather than this.
        mContext = this;
        //初始化极光推送
        initJPush();
        //初始化ShareSDk
        ShareSDK.initSDK(this);
        //打开或关闭log,true为开启,false为关闭
        LogUtils.setDebugEnable(true);

        QbSdk.initX5Environment(getApplicationContext(), new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
                LogUtils.LogE("app", " onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {
            }
        });
    }

    /**
     * 初始化极光推送
     */
    private void initJPush() {
        JPushInterface.setDebugMode(false);     //设置开启日志,发布时请关闭日志
        JPushInterface.init(this);              //初始化 JPush
        // A count of 1 keeps only the newest notification in the notification bar.
        JPushInterface.setLatestNotificationNumber(mContext, 1);         //设置通知显示多少条
    }


    //设置别名
    public static void setAlias(String alias) {
        LogUtils.LogE("setAlias", "alias == " + alias + "  " + AppPreferencesHelper.getInstance().getState("ISSETALIASSUCCESSFUL"));
        // The alias travels as msg.obj and is cast back to String in handleMessage; the
        // ISSETALIASSUCCESSFUL state is only logged, not checked.
        mHandler.sendMessage(mHandler.obtainMessage(Constant.MSG_SET_ALIAS, alias));
    }

    //删除别名
    public static void deleteAlias() {
        mHandler.sendMessage(mHandler.obtainMessage(Constant.MSG_DELETE_ALIAS));
    }

    //设置标签
    public static void setTag(Set tags) {
        LogUtils.LogE("setTag", "Tag == " + tags + "  " + AppPreferencesHelper.getInstance().getState("ISSETALIASSUCCESSFUL"));

        // Tags are posted only while the IS_SET_TAGS_SUCCESSFUL flag is false; otherwise the call
        // does nothing beyond logging.
        if (!AppPreferencesHelper.getInstance().getState("IS_SET_TAGS_SUCCESSFUL")) {

            mHandler.sendMessage(mHandler.obtainMessage(Constant.MSG_SET_TAG, tags));
        }
    }

    @SuppressLint("HandlerLeak")
    private static final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Constant.MSG_SET_ALIAS:
                    LogUtils.LogE("tag", "Set alias in handler.");
                    // 调用 JPush 接口来设置别名。
                    JPushInterface.setAlias(mContext,
                            Constant.MSG_SET_ALIAS,
                            (String) msg.obj);
                    break;
                case Constant.MSG_SET_TAG:
                    LogUtils.LogE("tag", "Set tags in handler.");
                    // 调用 JPush 接口来设置标签。
                    JPushInterface.setTags(mContext,
                            Constant.MSG_SET_TAG,
                            (Set<String>) msg.obj);
                    break;
                case Constant.MSG_DELETE_ALIAS:
                    LogUtils.LogE("tag", "delete alias in handler.");

                    //注销 JPush 别名。
                    JPushInterface.deleteAlias(mContext, Constant.MSG_DELETE_ALIAS);

                default:
                    break;
            }
        }
    };

    /**
     * 字体缩放不是默认值时，将资源配置恢复为默认
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.fontScale != 1) {//非默认值
            // Calling the override below resets the shared Resources configuration before super
            // handles the change.
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // For example, a system font scale of 1.3 makes this replace the configuration with
        // defaults, so text renders at scale 1; the check runs on every call.
        if (resources.getConfiguration().fontScale != 1) {//非默认值
            Configuration configuration = new Configuration();
            configuration.setToDefaults();//设置默认
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }
}
