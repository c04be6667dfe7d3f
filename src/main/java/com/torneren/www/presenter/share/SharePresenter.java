/*
 * Sends web-page share requests, share-success reports and WeChat login data to the server on
 * behalf of the ShareView. Each method builds a JSON body, sends it through the shared
 * RetrofitHelper tagged with this class's name, and passes the parsed entity to a view callback.
 * Network errors from all three requests go to webFail. Success callbacks fire only for a non-null
 * entity, and a share result that is not successful produces no view call at all. cancelCall
 * cancels tagged requests and clears the view.
 */
package com.torneren.www.presenter.share;

import android.text.TextUtils;

import com.torneren.www.acticity.share.ShareView;
import com.torneren.www.api.RetrofitHelper;
import com.torneren.www.api.entity.ShareEntity;
import com.torneren.www.api.entity.ShareSuccEntity;
import com.torneren.www.api.entity.WxLoginEntity;
import com.torneren.www.utils.LogUtils;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 向服务端发消息
 */
public class SharePresenter implements ShareMvpPresenter {

    private final String TAG = getClass().getSimpleName();
    /**
     * Receives every result; it is null after cancelCall.
     */
    private ShareView mView;
    private RetrofitHelper retrofitHelper;

    public SharePresenter(ShareView mView) {
        this.mView = mView;

        retrofitHelper = RetrofitHelper.INSTANCE;
    }

    /**
     * 与服务端交互
     *
     * @param Url
     * @param Type
     * @param s
     * @param loginName
     * @param password
     */
    @Override
    public void share(String Url, String Type, ArrayList<String> s, String loginName, String password) {
        JSONObject object = new JSONObject();
        try {
            object.put("url", Url);
            object.put("type", Type);
            // The share flag is always sent as the string "1".
            object.put("share", "1");

            // TextUtils.isEmpty covers both null and "", so loginname is always in the body: a
            // null loginName is sent as "" instead of dropping the key, which a plain put of null
            // would do.
            if (TextUtils.isEmpty(loginName)) {
                object.put("loginname", "");
            } else {
                object.put("loginname",loginName);
            }
            if (TextUtils.isEmpty(password)) {
                object.put("password", "");
            } else {
                object.put("password",password);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = retrofitHelper.getRequestBody(object.toString());
        retrofitHelper.asyncNetWork(TAG, RetrofitHelper.RequestTAG.SHARE, retrofitHelper.getApiServer().getShare(requestBody), new RetrofitHelper.NetworkResponse<ShareEntity>() {
            @Override
            public void onDataReady(ShareEntity entity) {
                // A null entity or ext.success false ends here with no callback, so the view hears
                // about failures only through onDataError.
                if (entity != null && entity.ext.success) {
                    mView.webSuccess(entity);
                }
            }

            @Override
            public void onDataError(int errorCode, int errorSubCode, String errorMessage) {
                mView.webFail(errorMessage);
            }
        });
    }

    /**
     * 分享成功上报服务端
     * @param proveIds
     *
     */
    @Override
    public void shareSucc(ArrayList<String> proveIds) {
        // Every id is logged, but only the first one is reported.
        for (String proveId : proveIds) {
            LogUtils.LogE("share", "s == " + proveId);
        }
        JSONObject object = new JSONObject();
        try {
            // Only index 0 is sent. An empty list throws IndexOutOfBoundsException here, before
            // any request is made.
            object.put("awardProveId",proveIds.get(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = retrofitHelper.getRequestBody(object.toString());
        // Uses the same SHARE request tag as share().
        retrofitHelper.asyncNetWork(TAG, RetrofitHelper.RequestTAG.SHARE, retrofitHelper.getApiServer().shareSucc(requestBody), new RetrofitHelper.NetworkResponse<ShareSuccEntity>() {
            @Override
            public void onDataReady(ShareSuccEntity entity) {
                // Checks entity.success directly, not ext.success as share() does.
                if (entity != null && entity.success){
                    mView.webShareUpSuccess(entity);
                }
            }

            @Override
            public void onDataError(int errorCode, int errorSubCode, String errorMessage) {
                mView.webFail(errorMessage);
            }
        });
    }

    /**
     * 第三方登录
     *
     * @param openId 用户标识
     * @param nickName 昵称
     * @param headPic 头像
     * @param sex 男或者女
     */
    @Override
    public void loginWx(String openId, String nickName, String headPic, String country, String province, String city, String sex, String unionId, String extra) {
        JSONObject object = new JSONObject();
        try {
            object.put("openId", openId);
            object.put("nickname", nickName);
            object.put("headImgURL", headPic);
            object.put("country", country);
            object.put("province", province);
            object.put("city", city);
            object.put("sex", sex);
            object.put("unionID", unionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = retrofitHelper.getRequestBody(object.toString());
        retrofitHelper.asyncNetWork(TAG, RetrofitHelper.RequestTAG.WX_LOGIN, retrofitHelper.getApiServer().WeChat(requestBody), new RetrofitHelper.NetworkResponse<WxLoginEntity>() {
            @Override
            public void onDataReady(WxLoginEntity entity) {
                // success true goes to webWxSuccess and false goes to webBindWxSuccess. The two
                // tests cannot both pass, and a null entity triggers neither.
                if (entity != null && entity.success) {
                    mView.webWxSuccess(entity);
                }
                if (entity != null && !entity.success) {
                    mView.webBindWxSuccess(entity);
                }
            }

            @Override
            public void onDataError(int errorCode, int errorSubCode, String errorMessage) {
                mView.webFail(errorMessage);
            }
        });
    }

    @Override
    public void cancelCall() {
        // Cancels pending requests before clearing the view.
        retrofitHelper.cancelTagCall(TAG);
        mView = null;
    }
}
