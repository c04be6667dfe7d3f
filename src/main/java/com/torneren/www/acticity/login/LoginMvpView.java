/*
 * Callbacks through which the login presenter reports results and messages.
 */
package com.torneren.www.acticity.login;

public interface LoginMvpView {
    void loginSuccess(String mallUrl);

    void loginFail(String msg);

    void showToast(String msg);
}
