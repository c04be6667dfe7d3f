package com.torneren.www.presenter.retrieve;

/**
 * @Description 找回密码的presenter
 */
public interface RetrieveMvpPresenter {

    /**
     * 获取手机验证码
     * @param phone
     */
    void sendMsg(String phone);

    /**
     * 找回密码
     * @param phone
     * @param messageCode 手机验证码
     * @param passWord
     * @param repwd 密码确认
     */
    void retrievePassword(String phone, String messageCode, String passWord,String repwd);

    void cancelCall();
}
