/*
 * Builds a single OkHttp client and Retrofit instance once, exposes the generated ApiServer, and
 * runs calls for callers. asyncNetWork and syncNetWork clone a call that has already run, record
 * it in a map keyed by page tag and request code, and turn the response into onDataReady or
 * onDataError on a NetworkResponse listener. Each finished call is dropped from that map again
 * through cancelCall, while cancelTagCall cancels everything a page still has in flight.
 * getRequestBody wraps JSON text for the ApiServer methods that take a body.
 */
package com.torneren.www.api;

import android.content.Context;
import android.util.Log;

import com.torneren.www.MyApplication;
import com.torneren.www.R;
import com.torneren.www.api.interceptor.ConfigInterceptor;
import com.torneren.www.api.interceptor.ResponseInterceptor;
import com.torneren.www.utils.LogUtils;
import com.torneren.www.utils.NetErrorStringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Single-element enum: the constructor runs once, when the enum class is first initialized, and
 * reads MyApplication.mContext, so that context must be set before INSTANCE is first used.
 */
public enum RetrofitHelper {

    INSTANCE;

    /**
     * Read timeout in seconds passed to the OkHttp builder.
     */
    private final int TIME_READ = 25;

    private final int TIME_CONNECTION = 25;

    private final OkHttpClient okHttpClient;


    private final ApiServer apiServer;

    private final Retrofit retrofit;


    /**
     * Relative ApiServer paths are appended to this, so it has to end with a slash, as Retrofit
     * requires. The system property mall.baseurl, read where the client is built, points the app
     * at another server.
     */
    public static final String BASEURL = "https://m.shop.example/";


    /**
     * 请求唯一标识，由于需要查询缓存标识 ok，所以必须保证唯一性
     */
    public interface RequestTAG {
        //修改密码
        int MODIFY = 0x01;

        //登录
        int LOGIN = 0x02;

        //wx登录
        int WX_LOGIN = 0x03;

        //用户信息
        int USER_LOGIN = 0x04;

        //GetMSG获取验证码
        int GET_MSG = 0x05;
        //注册
        int REGISTER = 0x06;


        /**
         * 发送短信
         */
        int SEND_MSG = 0x07;

        //找回密码
        int RETRIEVE = 0x08;


        //检测更新
        int CHECK_UPDATE = 0x09;


        // 请求推送消息内容接口
        int GET_NOTIFICATION_CONTENT = 10;


        int SHARE = 11;

        int USER = 12;
        // 未登录
        String notLogin = "请您先登录";

    }


    /**
     * Outer key is the page tag and inner key the request code. A second call with the same tag
     * and code replaces the first entry, so only the latest one can be cancelled through the map.
     * Both levels are concurrent maps because the callbacks can remove entries on other threads.
     */
    private Map<String, Map<Integer, Call>> mRequestMap = new ConcurrentHashMap<>();


    RetrofitHelper() {
        Cache cache = new Cache(MyApplication.mContext.getCacheDir(), 1024 * 1024 * 10);
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BASIC level logs only request and response lines, never headers or payloads, which
        // carry passwords, codes and session cookies.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();


        // ResponseInterceptor is a network interceptor, so it sees each response actually sent
        // over the wire, redirects included. The application interceptors run in the order added,
        // so the BASIC log shows requests after ConfigInterceptor has handled them. Only the read
        // timeout is set; the other timeouts keep OkHttp defaults.
        okHttpClient = builder
                .addNetworkInterceptor(new ResponseInterceptor())
                .addInterceptor(new ConfigInterceptor())
                .addInterceptor(interceptor)
                .retryOnConnectionFailure(true)
                .readTimeout(TIME_READ, TimeUnit.SECONDS)
                .build();


        // The system property overrides BASEURL when present. Gson converts bodies, and the RxJava
        // adapter lets ApiServer methods return Observables as well as plain Calls.
        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(System.getProperty("mall.baseurl", BASEURL))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        // Retrofit generates a proxy implementing every ApiServer method; it is created once and
        // shared.
        apiServer = retrofit.create(ApiServer.class);
    }

    public ApiServer getApiServer() {

        return this.apiServer;
    }

    /**
     * Builds a TLS socket factory whose trust anchors come only from the BKS keystore in raw
     * resource abc, loaded with the given password.
     */
    private static SSLSocketFactory getsslsocketfactoryCertificate(Context context) {
        SSLContext sslContext = null;
        try {

            // 根据指定算法生成一个SSLContext对象
            sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());


            KeyStore clientKeyStore = KeyStore.getInstance("BKS");
            final InputStream inputStream = context.getResources().openRawResource(R.raw.abc);
            try {
                clientKeyStore.load(inputStream, "KEYSTORE_PASSWORD".toCharArray());
            } finally {
                // Closing in finally releases the resource stream even when load throws, for
                // example on a wrong password or a corrupt store.
                inputStream.close();
            }


            trustManagerFactory.init(clientKeyStore);
            // 用TrustManagerFactory.getTrustManagers初始化sslContext
            sslContext.init(null, getWrappedTrustManagers(trustManagerFactory.getTrustManagers()), null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("SslContextFactory", e.getMessage());
        }
        // 用SSLContext对象，生成SSLSocketFactory对象
        return sslContext.getSocketFactory();
    }

    /**
     * Casts the first trust manager to X509TrustManager, which throws ClassCastException if it is
     * another kind, and returns one wrapper that delegates all three checks to it unchanged.
     */
    private static javax.net.ssl.TrustManager[] getWrappedTrustManagers(javax.net.ssl.TrustManager[] trustManagers) {

        final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];
        return new javax.net.ssl.TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                        return originalTrustManager.getAcceptedIssuers();
                    }

                    @Override
                    public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                        originalTrustManager.checkClientTrusted(certs, authType);
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                        originalTrustManager.checkServerTrusted(certs, authType);
                    }
                }
        };
    }


    /**
     * onDataReady gets only a non-null body from a 2xx response; every other outcome goes to
     * onDataError.
     */
    public interface NetworkResponse<T> {
        void onDataReady(T result);

        /**
         * 网络错误回调
         *
         * @param requestCode 接口标识
         * @param errorCode   错误码
         * @param errorMsg    错误信息
         */
        void onDataError(int requestCode, int errorCode, String errorMsg);
    }


    /**
     * 异步网络请求
     *
     * @param requestCode      接口标识
     * @param pApiServerCall   请求的call类
     * @param responseListener 请求回调接口
     * @param <T>              返回的实体类
     */
    public <T> void asyncNetWork(
            final String TAG,
            final int requestCode,
            Call<T> pApiServerCall,
            final NetworkResponse<T> responseListener
    ) {
        // Without a listener the call is neither tracked nor sent.
        if (responseListener == null) return;
        Call <T> call;
        // A Retrofit Call can run only once, so an executed one is cloned into a fresh call for
        // the same request.
        if (pApiServerCall.isExecuted()) {
            call = pApiServerCall.clone(); // 克隆之前的请求实例
        } else {
            call = pApiServerCall;
        }
        //缓存接口
        addCall(TAG, requestCode, call);
        // On Android, Retrofit delivers these callbacks on the main thread, so listeners may
        // update views directly.
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // 取消网络请求
                cancelCall(TAG, requestCode);
                // isSuccessful means a 2xx code; a 404, for example, goes to the else branch with
                // the text NetErrorStringUtil gives for 404.
                if (response.isSuccessful()) {
                    final T result = response.body();
                    // A 2xx response with no body, such as a 204, is reported as an error carrying
                    // that status code.
                    if (result == null) {
                        LogUtils.LogE("request", "class:" + TAG + "|requestCode：" + requestCode + "||result null");
                        responseListener.onDataError(requestCode, response.code(), "数据请求失败，请重试");
                        return;
                    }

                    responseListener.onDataReady(result);
                } else {
                    LogUtils.LogE("request", "class:" + TAG + "|requestCode：" + requestCode + "||response isSuccessful  false");
                    responseListener.onDataError(requestCode, response.code(), NetErrorStringUtil.getErrString(MyApplication.mContext, response.code()));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // 取消网络请求
                cancelCall(TAG, requestCode);
                String errorMsg = NetErrorStringUtil.getErrString(MyApplication.mContext, t);
                LogUtils.LogE("request", "class:" + TAG + "|requestCode：" + requestCode + "||onFailure：" + t.getMessage());
                // When NetErrorStringUtil yields an empty string for the throwable, the listener
                // gets no callback at all.
                if (!"".equals(errorMsg)) {
                    responseListener.onDataError(requestCode, 0, errorMsg);
                }
            }
        });
    }


    /**
     * 同步网络请求
     *
     * @param requestCode      接口标识
     * @param pApiServerCall   请求的call类
     * @param responseListener 请求回调接口
     * @param <T>              返回的实体类
     */
    public <T> void syncNetWork(
            String TAG,
            final int requestCode,
            Call<T> pApiServerCall,
            final NetworkResponse<T> responseListener
    ) {
        // Blocks the calling thread until the response or an error arrives, so on Android it must
        // run off the main thread.
        if (responseListener == null) return;
        Call<T> call;
        try {
            if (pApiServerCall.isExecuted()) {
                call = pApiServerCall.clone(); // 克隆之前的请求实例
            } else {
                call = pApiServerCall;
            }

            //缓存接口
            addCall(TAG, requestCode, call);
            Response<T> response = call.execute();
            if (response.isSuccessful()) {
                final T result = response.body();
                if (result != null) {
                    responseListener.onDataReady(result);
                } else {
                    responseListener.onDataError(requestCode, response.code(), "数据请求失败，请重试");
                }
            } else {
                responseListener.onDataError(requestCode, response.code(), NetErrorStringUtil.getErrString(MyApplication.mContext, response.code()));
            }
        } catch (IOException e) {
            // Transport failures have no HTTP status, so they are reported with error code 0.
            responseListener.onDataError(requestCode, 0, NetErrorStringUtil.getErrString(MyApplication.mContext, e));
        } finally {
            // 取消网络请求
            cancelCall(TAG, requestCode);
        }
    }

    /**
     * 添加网络请求
     *
     * @param TAG         页面标识
     * @param requestCode 接口标识
     * @param call        网络请求call接口
     */
    private void addCall(String TAG, Integer requestCode, Call call) {
        // A call without a tag is still sent, but it is never tracked and cannot be cancelled by
        // tag.
        if (TAG == null) return;
        // The first call for a tag creates its inner map; later calls add to it.
        if (mRequestMap.get(TAG) == null) {
            Map<Integer, Call> map = new ConcurrentHashMap<>();
            map.put(requestCode, call);
            mRequestMap.put(TAG, map);
        } else {
            mRequestMap.get(TAG).put(requestCode, call);

        }
    }

    /**
     * 取消网络请求
     *
     * @param TAG         页面标识
     * @param requestCode 接口标识
     */
    public boolean cancelCall(String TAG, Integer requestCode) {
        // Returns true only when the tag still has tracked calls afterwards. With codes 2 and 4
        // under one tag, cancelling 2 returns true, and then cancelling 4 empties the map, drops
        // the tag and returns false.
        if (TAG == null) return false;
        Map<Integer, Call> map = mRequestMap.get(TAG);
        if (map == null) return false;

        // A null request code cancels every call under the tag and forgets the tag.
        if (requestCode == null) {
            for (Integer key : map.keySet()) {
                Call call = map.get(key);
                if (call == null) continue;
                call.cancel();
            }
            mRequestMap.remove(TAG);
            return false;
        }

        if (map.containsKey(requestCode)) {
            Call call = map.get(requestCode);
            if (call != null) {
                call.cancel();
            }
            map.remove(requestCode);
        }

        if (map.size() == 0) {
            mRequestMap.remove(TAG);
            return false;
        }
        return true;
    }


    /**
     * 取消页面没有完成的网络请求
     *
     * @param TAG 页面标识
     */
    public void cancelTagCall(String TAG) {
        // Pages call this on teardown so their pending responses are cancelled and never reach the
        // listeners.
        cancelCall(TAG, null);
    }


    /**
     * Sends the string as the body unchanged, labelled as UTF-8 JSON, for the ApiServer methods
     * that take a RequestBody.
     */
    public RequestBody getRequestBody(String json) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
    }


}
