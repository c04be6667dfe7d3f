/*
 * Runs the password-recovery flow. sendMsg asks for a verification code, and retrievePassword
 * submits that code with the new password entered twice. Both send a JSON body through the shared
 * RetrofitHelper under this class's TAG. Results go to the RetrieveMvpView: only a successful
 * reset reaches modifySuccess, and every other outcome becomes a toast.
 */
package com.torneren.www.presenter.retrieve;

import com.torneren.www.acticity.retrieve.RetrieveMvpView;
import com.torneren.www.api.RetrofitHelper;
import com.torneren.www.api.entity.BaseEntity;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description  找回密码的presenter
 */
public class RetrievePresenter implements RetrieveMvpPresenter {

    /**
     * Tag shared by both requests so that cancelCall can stop them together.
     */
    private final String TAG = getClass().getSimpleName();
    private RetrieveMvpView mRetrieveMvpView;
    private RetrofitHelper helper;

    public RetrievePresenter(RetrieveMvpView mRetrieveMvpView) {
        this.mRetrieveMvpView = mRetrieveMvpView;

        helper = RetrofitHelper.INSTANCE;

    }

    /**
     * 获取手机验证码
     * @param phone
     */
    @Override
    public void sendMsg(String phone) {
        JSONObject object = new JSONObject();

        try {
            object.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = helper.getRequestBody(object.toString());
        helper.asyncNetWork(TAG, RetrofitHelper.RequestTAG.SEND_MSG, helper.getApiServer().forgotPwdGetCode(requestBody), new RetrofitHelper.NetworkResponse<BaseEntity>() {
            @Override
            public void onDataReady(BaseEntity entity) {
                // The server message is shown whether or not the code was sent, since ext.success
                // is not checked here.
                mRetrieveMvpView.showToast(entity.ext.msg);
            }

            @Override
            public void onDataError(int errorCode, int errorSubCode, String errorMessage) {
                mRetrieveMvpView.showToast(errorMessage);
            }
        });
    }

    /**
     * 找回密码
     * @param phone
     * @param messageCode
     * @param passWord
     * @param repwd 密码确认
     */
    @Override
    public void retrievePassword(String phone, String messageCode, String passWord, String repwd) {

        JSONObject object = new JSONObject();

        try {
            object.put("phone", phone);
            // The code the user typed is sent under the key "token", not "code".
            object.put("token", messageCode);
            object.put("password", passWord);
            // Both password fields are sent as given; this method does not compare passWord with
            // repwd.
            object.put("repwd", repwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = helper.getRequestBody(object.toString());
        helper.asyncNetWork(TAG, RetrofitHelper.RequestTAG.RETRIEVE, helper.getApiServer().retrievePw(requestBody), new RetrofitHelper.NetworkResponse<BaseEntity>() {
            @Override
            public void onDataReady(BaseEntity entity) {
                if (entity.ext.success){
                    // On success the server's message goes to modifySuccess instead of a toast.
                    mRetrieveMvpView.modifySuccess(entity.ext.msg);
                }else {
                    mRetrieveMvpView.showToast(entity.ext.msg);
                }
            }

            @Override
            public void onDataError(int errorCode, int errorSubCode, String errorMessage) {
                mRetrieveMvpView.showToast(errorMessage);
            }
        });
    }

    @Override
    public void cancelCall() {
        // Stops pending requests first; after this the view field is null.
        helper.cancelTagCall(TAG);
        mRetrieveMvpView = null;
    }
}
