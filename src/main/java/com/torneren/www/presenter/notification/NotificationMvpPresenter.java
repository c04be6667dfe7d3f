/*
 * Contract for fetching a notification's content by id, with cancelling requests and releasing the
 * view as separate steps.
 */
package com.torneren.www.presenter.notification;

public interface NotificationMvpPresenter {

    void getNotificationContent(String nid);

    void cancelCall();

    void destroy();
}
