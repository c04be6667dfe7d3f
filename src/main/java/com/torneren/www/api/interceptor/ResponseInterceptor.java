/*
 * OkHttp interceptor that lets each request go through unchanged, then scans the response's
 * Set-Cookie headers and hands the pieces of any session cookie to SessionManager.
 */
package com.torneren.www.api.interceptor;

import com.torneren.www.api.SessionManager;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ResponseInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        List<String> headers = response.headers("Set-Cookie");
        if(headers != null) {
            for (String header : headers) {
                String session = null, path = null, httponly = null;
                // Split on ';' only, so segments keep their leading spaces: "SESSION=abc; Path=/;
                // HttpOnly" gives session "SESSION=abc", path " Path=/", httponly " HttpOnly";
                // segments past the third are ignored.
                String [] data = header.split(";");
                if(data.length >= 3) {
                    session = header.split(";")[0];
                    path = header.split(";")[1];
                    httponly = header.split(";")[2];
                } else if(data.length == 2){
                    session = header.split(";")[0];
                    path = header.split(";")[1];
                } else {
                    session = header.split(";")[0];
                }
                // The match is a substring test on the first segment; path and httponly stay null
                // when the header lacks them.
                if(session.contains("SESSION")) {
                    SessionManager.setSession(session);
                    SessionManager.setPath(path);
                    SessionManager.setHttpOnly(httponly);
                }
            }
        }
        return response;
    }
}
