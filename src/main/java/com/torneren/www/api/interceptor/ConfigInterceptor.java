/*
 * Rewrites outgoing OkHttp requests that carry the marker header, taking the marker's name from
 * the text of ApiServer.ADD_COOKIE before its first colon. The marker is removed, and if
 * SessionManager holds a non-empty session it is sent as the Cookie header. All other requests
 * pass through unchanged.
 */
package com.torneren.www.api.interceptor;

import android.text.TextUtils;

import com.torneren.www.api.ApiServer;
import com.torneren.www.api.SessionManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 带有Add-Cookie头的请求,去掉该头并带上登录时保存的session
 */
public class ConfigInterceptor implements Interceptor {

    private static final String ADD_COOKIE_HEADER = ApiServer.ADD_COOKIE.split(":")[0];

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.header(ADD_COOKIE_HEADER) != null) {
            // The marker is removed even when no session is stored, so a request made before login
            // goes out with neither header.
            Request.Builder builder = request.newBuilder().removeHeader(ADD_COOKIE_HEADER);
            String session = SessionManager.getSession();
            if (!TextUtils.isEmpty(session)) {
                builder.header("Cookie", session);
            }
            request = builder.build();
        }
        return chain.proceed(request);
    }
}
