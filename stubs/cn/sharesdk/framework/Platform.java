package cn.sharesdk.framework;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ShareSDK (not served by any registry reachable here): the called members only.
 * There is no WeChat (or other platform) app on this machine: authorize() reports onError unless
 * a test has named the user that the platform's app would sign in (setAppUser, the one
 * stand-in-only hook). share() keeps what was shared in lastShare and reports onComplete.
 */
public class Platform {

    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;

    private static final Map<String, Map<String, Object>> appUsers = new HashMap<>();
    public static String lastSharePlatform;
    public static ShareParams lastShare;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    /**
     * Stand-in-only hook: the user the platform's app signs in on authorize(); null for none.
     */
    public static synchronized void setAppUser(String platformName, Map<String, Object> user) {
        appUsers.put(platformName, user);
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return db.hasUser();
    }

    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void authorize() {
        Map<String, Object> user;
        synchronized (Platform.class) {
            user = appUsers.get(name);
        }
        if (user == null) {
            if (listener != null) {
                listener.onError(this, ACTION_AUTHORIZING, new IllegalStateException(name + " app is not installed"));
            }
            return;
        }
        db.putAll(user);
        if (listener != null) {
            listener.onComplete(this, ACTION_AUTHORIZING, new HashMap<>(user));
        }
    }

    public void share(ShareParams params) {
        lastSharePlatform = name;
        lastShare = params;
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<>());
        }
    }

    public static class ShareParams {

        private final HashMap<String, Object> params = new HashMap<>();

        public void setText(String text) {
            params.put("text", text);
        }

        public void setTitle(String title) {
            params.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            params.put("titleUrl", titleUrl);
        }

        public void setUrl(String url) {
            params.put("url", url);
        }

        public void setImageUrl(String imageUrl) {
            params.put("imageUrl", imageUrl);
        }

        public void setImageData(Bitmap imageData) {
            params.put("imageData", imageData);
        }

        public void setShareType(int shareType) {
            params.put("shareType", shareType);
        }

        public HashMap<String, Object> toMap() {
            return params;
        }
    }
}
