/*
 * Notification presenter that posts the id as {"nid": ...} and reports back through a single view
 * callback taking a success flag and a text. The text is the notice context on success, ext.msg on
 * a reported failure, errorMsg on a request error, or a fixed server-error message when the reply
 * or notice is missing. cancelCall and destroy are separate: cancelling keeps the view.
 */
package com.torneren.www.presenter.notification;

import com.torneren.www.acticity.notification.NotificationMvpView;
import com.torneren.www.api.RetrofitHelper;
import com.torneren.www.api.entity.JPushNotificationEntity;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class NotificationPresenter implements NotificationMvpPresenter {

    private NotificationMvpView mView;
    /**
     * Class simple name, passed as the request tag so cancelCall can target this presenter's
     * calls.
     */
    private String TAG = getClass().getSimpleName();
    private RetrofitHelper mHelper;

    public NotificationPresenter(NotificationMvpView view) {
        mView = view;
        mHelper = RetrofitHelper.INSTANCE;
    }

    @Override
    public void getNotificationContent(String nid) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("nid", nid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = mHelper.getRequestBody(jsonObject.toString());

        Call<JPushNotificationEntity> call = mHelper.getApiServer().getNotificationContent(body);
        mHelper.asyncNetWork(TAG, RetrofitHelper.RequestTAG.GET_NOTIFICATION_CONTENT, call, new RetrofitHelper.NetworkResponse<JPushNotificationEntity>() {
            @Override
            public void onDataReady(JPushNotificationEntity data) {
                // A null reply or missing ext is treated like a server error instead of being
                // read.
                if (data != null && data.ext != null) {
                    if (data.ext.success) {
                        // A successful reply with no notice object still counts as a failure to
                        // the view.
                        if (data.pushNotificationInfo != null)
                            mView.getNotificationContentCallBack(true, data.pushNotificationInfo.context);
                        else
                            mView.getNotificationContentCallBack(false, "服务器异常，请稍后重试");
                    } else {
                        mView.getNotificationContentCallBack(false, data.ext.msg);
                    }
                } else
                    mView.getNotificationContentCallBack(false,"服务器异常，请稍后重试");

            }

            @Override
            public void onDataError(int status, int request_code, String errorMsg) {
                mView.getNotificationContentCallBack(false, errorMsg);
            }
        });
    }

    @Override
    public void cancelCall() {
        mHelper.cancelTagCall(TAG);
    }

    @Override
    public void destroy() {
        // Does not cancel requests; cancelCall does that.
        mView = null;
    }
}
