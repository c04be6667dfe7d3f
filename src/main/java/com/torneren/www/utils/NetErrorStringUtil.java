/*
 * Turns failed requests into short Chinese messages for the user. One overload maps HTTP status
 * codes and the other maps exceptions thrown by the network stack. Neither overload reads its
 * Context.
 */
package com.torneren.www.utils;

import android.content.Context;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * 网络错误提示语
 */
public class NetErrorStringUtil {

    /**
     * 401 and 403 share one message, as do 502 to 504. Any code not listed falls to the default
     * with the code appended, so 418 gives 网络请求失败(418).
     */
    public static String getErrString(Context context, int httpCode) {
        switch (httpCode) {
            case 400:
                return "请求参数错误(400)";
            case 401:
            case 403:
                return "没有访问权限(" + httpCode + ")";
            case 404:
                return "请求的地址不存在(404)";
            case 500:
                return "服务器内部错误(500)";
            case 502:
            case 503:
            case 504:
                return "服务器暂时不可用(" + httpCode + ")";
            default:
                return "网络请求失败(" + httpCode + ")";
        }
    }

    /**
     * 请求被取消时返回空字符串
     */
    public static String getErrString(Context context, Throwable t) {
        if (t instanceof SocketTimeoutException) {
            return "网络连接超时，请重试";
        } else if (t instanceof ConnectException) {
            return "网络连接失败，请检查网络";
        } else if (t instanceof UnknownHostException) {
            return "无法连接服务器，请检查网络";
        } else if (t instanceof IOException && ("Canceled".equals(t.getMessage()) || "Socket closed".equals(t.getMessage()))) {
            return "";
        }
        return "网络异常，请稍后重试";
    }
}
