/*
 * Contract for a login presenter: start a phone/password login, and cancel pending calls.
 */
package com.torneren.www.presenter.login;

public interface LoginMvpPresenter {

    void login(String userName, String passWord);

    void cancelCall();
}
