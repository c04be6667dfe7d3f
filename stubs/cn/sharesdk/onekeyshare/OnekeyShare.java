package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK (not served by any registry reachable here): the called members only.
 * Sharing is a service that is not rebuilt: show() keeps what was shared in lastShown and
 * reports onComplete to the callback.
 */
public class OnekeyShare {

    public static HashMap<String, String> lastShown;

    private final HashMap<String, String> params = new HashMap<>();
    private PlatformActionListener callback;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        lastShown = new HashMap<>(params);
        if (callback != null) {
            callback.onComplete(null, 9, new HashMap<>());
        }
    }
}
