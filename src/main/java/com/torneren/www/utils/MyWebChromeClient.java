/*
 * Extends the com.tencent.smtt WebChromeClient. The constructor accepts an Activity but keeps
 * nothing from it, so the client behaves like its base class.
 */
package com.torneren.www.utils;

import android.app.Activity;

import com.tencent.smtt.sdk.WebChromeClient;

/**
 * 页面使用的WebChromeClient
 */
public class MyWebChromeClient extends WebChromeClient {

    public MyWebChromeClient(Activity activity) {
    }
}
