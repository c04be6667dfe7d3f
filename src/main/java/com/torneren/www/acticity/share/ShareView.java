/*
 * Callbacks through which the results of share-related requests reach a screen: loaded share data,
 * WeChat login and binding results, share-report success, failure text and toast messages.
 */
package com.torneren.www.acticity.share;

import com.torneren.www.api.entity.ShareEntity;
import com.torneren.www.api.entity.ShareSuccEntity;
import com.torneren.www.api.entity.WxLoginEntity;

public interface ShareView {

    void showToast(String msg);

    void webSuccess(ShareEntity entity);

    void webFail(String msg);

    void webWxSuccess(WxLoginEntity entity);

    void webBindWxSuccess(WxLoginEntity entity);

    void webShareUpSuccess(ShareSuccEntity entity);
}
