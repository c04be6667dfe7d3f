/*
 * Callbacks the registration presenter uses to drive the sign-up screen.
 */
package com.torneren.www.acticity.register;

public interface RegisterMvpView {
    void ShowToast(String s);

    void setEnable(boolean enable);

    void watchAnnounce(String enable);

    void registerSucceed(String url);

    void ShowDialog();
}
