/*
 * Pre-login presenter offering two logins that share one way of handling the reply: phone/password
 * through login, and wx profile fields through loginByWx. Both send a JSON body tagged with the
 * class name, pass a non-empty userid to MyApplication.setAlias, and hand URL to loginSucceed or
 * ext.msg/errorMsg to loginFailed. They differ in what they save: the password login saves
 * credentials only when the isRememberPassWord state is set, and the wx login always saves openid
 * and unionid.
 */
package com.torneren.www.presenter.prelogin;

import com.torneren.www.MyApplication;
import com.torneren.www.acticity.prelogin.PreLoginMvpView;
import com.torneren.www.api.RetrofitHelper;
import com.torneren.www.api.entity.BaseEntity;
import com.torneren.www.utils.AppPreferencesHelper;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class PreLoginPresenter implements PreLoginMvpPresenter {
    /**
     * The same value is used for every asyncNetWork call here and for cancelTagCall, so one cancel
     * covers both kinds of login.
     */
    private final String TAG = getClass().getSimpleName();
    private PreLoginMvpView mView;
    private RetrofitHelper helper;


    public PreLoginPresenter(PreLoginMvpView view) {
        mView = view;
        helper = RetrofitHelper.INSTANCE;
    }

    @Override
    public void login(final String phone, final String password) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            jsonObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = helper.getRequestBody(jsonObject.toString());

        Call<BaseEntity> call = helper.getApiServer().login(body);
        // Tagged USER_LOGIN, unlike LoginPresenter, which sends the same login call under LOGIN.
        helper.asyncNetWork(TAG, RetrofitHelper.RequestTAG.USER_LOGIN, call, new RetrofitHelper.NetworkResponse<BaseEntity>() {
            @Override
            public void onDataReady(BaseEntity data) {
                if (data.ext.success) {
                    // Credentials are stored only if isRememberPassWord is set; otherwise nothing
                    // is saved, and unlike LoginPresenter no reUserId is kept.
                    if (AppPreferencesHelper.getInstance().getState("isRememberPassWord")) {
                        AppPreferencesHelper.getInstance().saveString("phone", phone);
                        AppPreferencesHelper.getInstance().saveString("password", password);
                    }
                    //登录成功 极光推送
                    if (data.userId != null && !"".equals(data.userId)) {
                        MyApplication.setAlias(data.userId);
                    }
                    mView.loginSucceed(data.URL);
                } else
                    mView.loginFailed(data.ext.msg);
            }

            @Override
            public void onDataError(int status, int request_code, String errorMsg) {
                // Only errorMsg reaches the view; the status codes are dropped.
                mView.loginFailed(errorMsg);
            }
        });
    }

    @Override
    public void wxLogin(final String openId, final String nickname, final String headImgUrl,
                        final String country, final String province, final String city,
                        final String unionid, final String sex) {

        // Two key names differ from the parameters in case, headImgURL and unionID, and the server
        // receives these spellings.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("openId", openId);
            jsonObject.put("headImgURL", headImgUrl);
            jsonObject.put("sex", sex);
            jsonObject.put("country", country);
            jsonObject.put("province", province);
            jsonObject.put("unionID", unionid);
            jsonObject.put("city", city);
            jsonObject.put("nickname", nickname);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = helper.getRequestBody(jsonObject.toString());

        Call<BaseEntity> call = helper.getApiServer().loginByWx(body);
        helper.asyncNetWork(TAG, RetrofitHelper.RequestTAG.WX_LOGIN, call, new RetrofitHelper.NetworkResponse<BaseEntity>() {
            @Override
            public void onDataReady(BaseEntity data) {
                if (data.ext.success) {
                    // The identifiers come from the arguments that were sent, not from the reply.
                    AppPreferencesHelper.getInstance().saveString("openid", openId);
                    AppPreferencesHelper.getInstance().saveString("unionid", unionid);

                    //登录成功 极光推送
                    if (data.userId != null && !"".equals(data.userId)) {
                        MyApplication.setAlias(data.userId);
                    }
                    mView.loginSucceed(data.URL);
                } else
                    mView.loginFailed(data.ext.msg);
            }

            @Override
            public void onDataError(int status, int request_code, String errorMsg) {
                mView.loginFailed(errorMsg);
            }
        });
    }

    @Override
    public void cancelCall() {
        // Cancels both kinds of pending login under the shared tag, then drops the view.
        helper.cancelTagCall(TAG);
        mView = null;
    }
}
