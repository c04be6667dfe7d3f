/*
 * Shows a bottom popup with four share targets. Each button delegates to a MyShareSDk built from
 * the constructor arguments and then closes the popup. The WeChat and friends buttons first prefer
 * a bitmap share, then require a non-empty Url, then prefer redPacketUrl over the plain link
 * share. showAtLocation, dismiss and freeWindow control display of the one PopupWindow.
 */
package com.torneren.www.acticity.appshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torneren.www.R;

public class MyShareSDKPopupWindow {

    private View view;
    private MyShareSDk myShareSDk;
    private PopupWindow popupWindow;


    public MyShareSDKPopupWindow(final Context context, final String Url, final String Title, final String Text, final String ShareImageUrl, final String SiteUrl, final Bitmap bitmap, final String redPacketUrl) {
        view = LayoutInflater.from(context).inflate(R.layout.mysharepopupwindow, null);
        // The popup spans the full width and is as tall as its content.
        popupWindow = new PopupWindow(view, RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background lets outside taps and the back key dismiss the popup together with
        // the outside-touch and focus flags.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        // The argument order differs from this constructor's: ShareImageUrl comes before Title,
        // and Title is passed again as the last argument.
        myShareSDk = new MyShareSDk(context, Url, ShareImageUrl, Title, Text, Title);

        TextView sina = view.findViewById(R.id.sinaLayout);
        TextView wechat = view.findViewById(R.id.wechetLayout);
        TextView frands = view.findViewById(R.id.frandsLayout);
        TextView QQ = view.findViewById(R.id.QQLayout);
        //监听
        sina.setOnClickListener(v -> {
            myShareSDk.SinaShare();
            dismiss();
        });
        wechat.setOnClickListener(v -> {
            // A bitmap always wins, so a QR share happens even when Url is empty.
            if (bitmap != null) {
                myShareSDk.QR_WeChat(bitmap);
            } else {
                if (Url == null || "".equals(Url)) {
                    Toast.makeText(context, "分享链接获取异常", Toast.LENGTH_SHORT).show();
                    // Returning here skips dismiss, so the popup stays open after the toast.
                    return;
                }
                // For example, a set Url with an empty redPacketUrl gives the plain WeChat share,
                // while a non-empty redPacketUrl replaces it.
                if (redPacketUrl != null && !"".equals(redPacketUrl)) {
                    myShareSDk.redPacket_web_WeChat(redPacketUrl);
                } else {
                    myShareSDk.WeChat();
                }
            }

            dismiss();
        });
        frands.setOnClickListener(v -> {
            if (bitmap != null) {
                myShareSDk.QR_WeChatMa(bitmap);
            } else {
                if (Url == null || "".equals(Url)) {
                    Toast.makeText(context, "分享链接获取异常", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (redPacketUrl != null && !"".equals(redPacketUrl)) {
                    myShareSDk.redPacket_web_WeChatMa(redPacketUrl);
                } else {
                    myShareSDk.WeChatMa();
                }
            }


            dismiss();
        });
        QQ.setOnClickListener(v -> {
            myShareSDk.QQ();
            dismiss();
        });

        // All three callbacks are empty, so share results have no effect on this popup.
        myShareSDk.setOnSharedListener(new MyShareSDk.OnSharedListener() {
            @Override
            public void onError() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onComplete() {

            }
        });

    }

    //设置窗口的显示位置
    public void showAtLocation() {

        // The popup sits at the bottom of the window with no x or y offset.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void freeWindow() {
        // Nulls the window only when it is showing; after that, showAtLocation and dismiss must
        // not be called on this instance.
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
}
