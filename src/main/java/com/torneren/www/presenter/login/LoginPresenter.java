/*
 * Login presenter that posts phone and password as JSON and routes the reply to the view. A
 * successful reply saves the credentials, passes a non-empty userid to MyApplication.setAlias,
 * stores any non-empty reUserId, and hands URL to loginSuccess; other outcomes go to loginFail.
 * Requests are tagged with the class name so cancelCall can cancel them.
 */
package com.torneren.www.presenter.login;

import com.torneren.www.MyApplication;
import com.torneren.www.acticity.login.LoginMvpView;
import com.torneren.www.api.RetrofitHelper;
import com.torneren.www.api.entity.BaseEntity;
import com.torneren.www.utils.AppPreferencesHelper;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class LoginPresenter implements LoginMvpPresenter {

    /**
     * Evaluates to "LoginPresenter"; the same value is passed to asyncNetWork and to
     * cancelTagCall.
     */
    private final String TAG = getClass().getSimpleName();
    private LoginMvpView mView;
    private RetrofitHelper retrofitHelper;

    public LoginPresenter(LoginMvpView view) {
        mView = view;
        retrofitHelper = RetrofitHelper.INSTANCE;
    }

    @Override
    public void login(final String userName, final String passWord) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", userName);
            jsonObject.put("password", passWord);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = retrofitHelper.getRequestBody(jsonObject.toString());

        Call<BaseEntity> call = retrofitHelper.getApiServer().login(body);
        retrofitHelper.asyncNetWork(TAG, RetrofitHelper.RequestTAG.LOGIN, call, new RetrofitHelper.NetworkResponse<BaseEntity>() {
            @Override
            public void onDataReady(BaseEntity data) {
                // Success is decided only by ext.success; the credentials saved here are the ones
                // the user typed, not values from the reply.
                if (data.ext.success) {
                    //登录成功 保存用户名密码
                    AppPreferencesHelper.getInstance().saveString("phone", userName);
                    AppPreferencesHelper.getInstance().saveString("password", passWord);

                    //极光推送 设置别名
                    if (data.userId != null && !"".equals(data.userId)) {
                        MyApplication.setAlias(data.userId);
                    }
                    //保存上线干之间的关系
                    if (data.reUserId != null && !"".equals(data.reUserId)) {
                        AppPreferencesHelper.getInstance().saveString("reUserId", data.reUserId);
                    }

                    //登录成功返回URL
                    mView.loginSuccess(data.URL);
                } else
                    mView.loginFail(data.ext.msg);
            }

            // Only errorMsg reaches the view.
            @Override
            public void onDataError(int status, int request_code, String errorMsg) {
                mView.loginFail(errorMsg);
            }
        });
    }

    @Override
    public void cancelCall() {
        // Pending tagged calls are cancelled before the view is dropped; the presenter holds no
        // view afterwards.
        retrofitHelper.cancelTagCall(TAG);
        mView = null;
    }

}
