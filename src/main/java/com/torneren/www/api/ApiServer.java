/*
 * Retrofit interface declaring the app's POST endpoints as paths relative to the base URL that
 * RetrofitHelper configures. Most methods take a prebuilt JSON RequestBody, and each returns a
 * Call that Gson parses into the named entity. Methods annotated with ADD_COOKIE carry that extra
 * static request header; getShare, login and loginByWx are sent without it. checkUpdate and
 * getUser post to the same path with no body, and Retrofit parses the response into UpdateEntity
 * or UserEntity depending on which method was called.
 */
package com.torneren.www.api;

import com.torneren.www.api.entity.BaseEntity;
import com.torneren.www.api.entity.JPushNotificationEntity;
import com.torneren.www.api.entity.ShareEntity;
import com.torneren.www.api.entity.ShareSuccEntity;
import com.torneren.www.api.entity.UpdateEntity;
import com.torneren.www.api.entity.UserEntity;
import com.torneren.www.api.entity.WxLoginEntity;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ApiServer {


    String ADD_COOKIE = "Add-Cookie:true";


    @Headers({ADD_COOKIE})
    @POST("APP/FBCorrection")
    Call<BaseEntity> retrievePw(@Body RequestBody req);

    @Headers({ADD_COOKIE})
    @POST("APP/regaction")
    Call<BaseEntity> registered(@Body RequestBody req);

    @Headers({ADD_COOKIE})
    @POST("APP/sendmsg")
    Call<BaseEntity> registerSendMsg(@Body RequestBody req);

    @POST("APP/getShareGoods")
    Call<ShareEntity> getShare(@Body RequestBody req);

    @POST("APP/login")
    Call<BaseEntity> login(@Body RequestBody req);

    @Headers({ADD_COOKIE})
    @POST("APP/PushMsg")
    Call<JPushNotificationEntity> getNotificationContent(@Body RequestBody req);

    @POST("APP/loginByWx")
    Call<BaseEntity> loginByWx(@Body RequestBody req);

    @Headers({ADD_COOKIE})
    @POST("APP/AndroidUpdateSP")
    Call<UpdateEntity> checkUpdate();

    @Headers({ADD_COOKIE})
    @POST("APP/AndroidUpdateSP")
    Call<UserEntity> getUser();

    /**
     * Paths under torneren/ resolve against the same base URL as the APP/ ones.
     */
    @Headers({ADD_COOKIE})
    @POST("torneren/share_app")
    Call<ShareSuccEntity> shareSucc(@Body RequestBody req);


    @Headers({ADD_COOKIE})
    @POST("APP/FPsendMsg")
    Call<BaseEntity> forgotPwdGetCode(@Body RequestBody req);

    @Headers({ADD_COOKIE})
    @POST("APP/WeChat")
    Call<WxLoginEntity> WeChat(@Body RequestBody req);


    @Headers({ADD_COOKIE})
    @POST("torneren/bind_wx_phone")
    Call<WxLoginEntity> relationWx(@Body RequestBody req);

}
