/*
 * Actions the registration screen's presenter offers: fetch a default org code, send a message to
 * a phone, register with phone, code, password and profile fields, log in, and cancel calls in
 * flight.
 */
package com.torneren.www.presenter.register;

/**
 * @Description 注册的presenter
 */
public interface RegisterMvpPresenter {

    void getDefaultOrgCode();

    void sendMsg(String phone);

    void register(String phone, String token, String code, String passWord, String repwd, String openId, String nickname, String headImgURL, String country, String province, String city, String unionId, String sex);

    void login(String userName, String passWord);

    void cancelCall();
}
