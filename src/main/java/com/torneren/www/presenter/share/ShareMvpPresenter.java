package com.torneren.www.presenter.share;

import java.util.ArrayList;

/**
 * @Description Web的Presenter
 */
public interface ShareMvpPresenter {

    /**
     * 与服务端交互
     * @param Url
     * @param Type
     * @param shareType
     */
    void share(String Url, String Type, ArrayList<String> shareType, String loginName, String password);

    /**
     * 第三方登录
     * @param openId 用户标识
     * @param nickName 昵称
     * @param headPic 头像
     * @param sex 男或者女
     */
    void loginWx(String openId, String nickName, String headPic, String country, String province, String city, String sex, String unionId, String extra);

    void shareSucc(ArrayList<String> proveIds);

    void cancelCall();
}
