/*
 * Drives the registration screen. Each public method builds a JSON body from its arguments, sends
 * it through the shared RetrofitHelper under this class's TAG, and reports the result to the
 * RegisterMvpView. A successful register call goes straight into login with the same phone and
 * password. A successful login may save those credentials, sets a push alias from the user id and
 * passes the returned URL to the view. cancelCall cancels requests under the same TAG and clears
 * the view reference, so it belongs at the end of the view's life.
 */
package com.torneren.www.presenter.register;

import com.torneren.www.MyApplication;
import com.torneren.www.acticity.register.RegisterMvpView;
import com.torneren.www.api.RetrofitHelper;
import com.torneren.www.api.entity.BaseEntity;
import com.torneren.www.utils.AppPreferencesHelper;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 注册的Presenter
 */
public class RegisterPresenter implements RegisterMvpPresenter {

    /**
     * Simple class name, passed as the tag of every request here so that cancelCall can cancel
     * them together.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Receives every callback; it is null after cancelCall.
     */
    private RegisterMvpView mRegisterMvpView;
    private RetrofitHelper helper;

    public RegisterPresenter(RegisterMvpView mRegisterMvpView) {
        this.mRegisterMvpView = mRegisterMvpView;

        helper = RetrofitHelper.INSTANCE;

    }

    @Override
    public void getDefaultOrgCode() {
    }

    @Override
    public void sendMsg(String phone) {

        JSONObject object = new JSONObject();

        try {
            // A null phone leaves the key out, because org.json's put removes the mapping for a
            // null value, so the body is sent as {}.
            object.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request is asynchronous, so this method returns before either callback runs.
        RequestBody requestBody = helper.getRequestBody(object.toString());
        helper.asyncNetWork(TAG, RetrofitHelper.RequestTAG.GET_MSG, helper.getApiServer().registerSendMsg(requestBody), new RetrofitHelper.NetworkResponse<BaseEntity>() {
            @Override
            public void onDataReady(BaseEntity entity) {
                mRegisterMvpView.ShowToast(entity.ext.msg);
            }

            @Override
            public void onDataError(int errorCode, int errorSubCode, String errorMessage) {
                mRegisterMvpView.ShowToast(errorMessage);
            }
        });
    }

    @Override
    public void register(final String phone, String token, String code, final String passWord, String repwd, String openId, String nickname, String headImgURL, String country, String province, String city, String unionId, String sex) {

        JSONObject object = new JSONObject();

        try {
            object.put("phone", phone);
            object.put("password", passWord);
            object.put("repwd", repwd);

            object.put("token", token);
            object.put("code", code);

            // All third-party profile fields travel in the same body as the phone fields; a null
            // argument simply drops its key.
            object.put("openId", openId);
            object.put("headImgURL", headImgURL);
            object.put("sex", sex);
            object.put("country", country);
            object.put("province", province);
            object.put("unionID", unionId);
            object.put("city", city);
            object.put("nickname", nickname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = helper.getRequestBody(object.toString());
        helper.asyncNetWork(TAG, RetrofitHelper.RequestTAG.REGISTER, helper.getApiServer().registered(requestBody), new RetrofitHelper.NetworkResponse<BaseEntity>() {
            @Override
            public void onDataReady(BaseEntity entity) {
                if (entity.ext.success) {
                    // Registration does not reach the view directly; only the login that follows
                    // calls registerSucceed, with the same phone and password.
                    login(phone, passWord);
                }
                // The toast shows after a successful register too, because login only starts its
                // request here and its result arrives in a later callback.
                mRegisterMvpView.ShowToast(entity.ext.msg);
            }

            @Override
            public void onDataError(int errorCode, int errorSubCode, String errorMessage) {
                mRegisterMvpView.ShowToast(errorMessage);
            }
        });
    }

    @Override
    public void login(final String userName, final String passWord) {
        JSONObject object = new JSONObject();

        try {
            object.put("phone", userName);
            object.put("password", passWord);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = helper.getRequestBody(object.toString());
        helper.asyncNetWork(TAG, RetrofitHelper.RequestTAG.LOGIN, helper.getApiServer().login(requestBody), new RetrofitHelper.NetworkResponse<BaseEntity>() {
            @Override
            public void onDataReady(BaseEntity entity) {
                if (entity.ext.success) {
                    // Credentials are written only when the isRememberPassWord flag is set;
                    // otherwise any values saved earlier are left untouched.
                    if (AppPreferencesHelper.getInstance().getState("isRememberPassWord")){
                        AppPreferencesHelper.getInstance().saveString("phone",userName);
                        AppPreferencesHelper.getInstance().saveString("password",passWord);
                    }
                    // A null or empty userId skips setAlias, but the login still counts as
                    // successful.
                    if(entity.userId != null &&!"".equals(entity.userId)){
                        MyApplication.setAlias(entity.userId);
                    }
                    // The URL from the login response is the only data handed on to the view.
                    mRegisterMvpView.registerSucceed(entity.URL);
                } else {
                    // A failed login shows the server's message and does not move the view on.
                    mRegisterMvpView.ShowToast(entity.ext.msg);
                }
            }

            @Override
            public void onDataError(int errorCode, int errorSubCode, String errorMessage) {
                mRegisterMvpView.ShowToast(errorMessage);
            }
        });
    }

    @Override
    public void cancelCall() {
        // Cancels this presenter's pending requests before the view reference is cleared.
        helper.cancelTagCall(TAG);
        mRegisterMvpView = null;
    }


}
