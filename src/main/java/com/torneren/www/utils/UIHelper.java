/*
 * Static UI shortcuts: opening the home web view and finishing the caller, a login prompt dialog,
 * and a one-key share sheet filled from a ShareEntity.
 */
package com.torneren.www.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.torneren.www.acticity.BaseWebViewActivity;
import com.torneren.www.api.entity.ShareEntity;
import com.torneren.www.utils.data.StringUtils;

public class UIHelper {
    private final static String TAG = "UIHelper";

    /**
     * 跳转主页
     */
    public static void autoHome(Activity mContext) {
        // Passes "from" = "home" and a start URL as extras, then finishes the caller so Back does
        // not return to it.
        Intent intent = new Intent(mContext, BaseWebViewActivity.class);
        intent.putExtra("from", "home");
        intent.putExtra("agreementUrl", "https://m.shop.example/");
        mContext.startActivity(intent);
        mContext.finish();
    }

    /**
     * 显示使用登录提示框
     */
    public static void showNormalDialog(Activity mContext, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("登录");
        builder.setMessage("分享请先登录");
        // Only the positive button has a listener; the negative button just closes the dialog.
        builder.setPositiveButton("登录", listener);
        builder.setNegativeButton("关闭", null);
        builder.show();
    }

    /**
     * 点击分享
     */
    public static void showShare(Activity mContext, ShareEntity shareEntity, PlatformActionListener listener, String shareCode) {
        // A fresh instance each time, so nothing set for an earlier share is shared again.
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        // Title, text and image are set only when non-empty, so blank fields are never passed to
        // OnekeyShare.
        if (shareEntity.title != null && !"".equals(shareEntity.title)) {
            oks.setTitle(shareEntity.title);
        }
        if (shareEntity.goodsname != null && !"".equals(shareEntity.goodsname)) {
            oks.setText(shareEntity.goodsname);
        }
        if (shareEntity.imgurl != null && !"".equals(shareEntity.imgurl)) {
            oks.setImageUrl(shareEntity.imgurl);
        }
        if (!StringUtils.isEmpty(shareEntity.shareurl)) {
            // A share URL ending in "=" gets shareCode appended, e.g. "...?invite=" plus "A1"
            // gives "...?invite=A1". Any other URL is used as it is.
            if (shareEntity.shareurl.endsWith("=")) {
                LogUtils.LogE(TAG, "---goods--shareurl--->" +shareEntity.shareurl + shareCode);
                oks.setUrl(shareEntity.shareurl + shareCode);
            } else {
                oks.setUrl(shareEntity.shareurl);
            }
        }
        oks.setCallback(listener);
        oks.show(mContext);
    }

}
