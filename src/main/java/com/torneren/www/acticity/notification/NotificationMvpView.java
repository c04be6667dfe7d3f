/*
 * Single callback, implemented by NotificationWebActivity, delivering a success flag with either
 * the content or an error message.
 */
package com.torneren.www.acticity.notification;

public interface NotificationMvpView {

    void getNotificationContentCallBack(boolean isSuccess, String result);
}
