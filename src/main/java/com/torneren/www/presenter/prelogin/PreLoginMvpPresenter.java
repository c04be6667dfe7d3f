package com.torneren.www.presenter.prelogin;

/**
 * Contract for the pre-login screen: phone/password login, login with wx profile fields, and
 * cancelling pending calls.
 */
public interface PreLoginMvpPresenter {
    void login(String phone, String passWord);

    void wxLogin(String openId, String nickname, String headImgUrl,
                 String country, String province, String city,
                 String unionid, String sex);

    void cancelCall();
}
