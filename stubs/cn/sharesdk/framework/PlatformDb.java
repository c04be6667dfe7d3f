package cn.sharesdk.framework;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ShareSDK (not served by any registry reachable here): the called members only.
 * Holds the signed-in user's profile of one platform.
 */
public class PlatformDb {

    private final Map<String, Object> data = new HashMap<>();

    public String get(String key) {
        Object value = data.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public String getUserName() {
        return get("nickname");
    }

    public String getUserIcon() {
        return get("icon");
    }

    public String exportData() {
        return new JSONObject(data).toString();
    }

    boolean hasUser() {
        return !data.isEmpty();
    }

    void putAll(Map<String, Object> user) {
        data.putAll(user);
    }

    void clear() {
        data.clear();
    }
}
