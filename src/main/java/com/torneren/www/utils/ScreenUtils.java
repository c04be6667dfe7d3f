/*
 * Looks up the platform dimension named status_bar_height and returns its size in pixels, or 0
 * when the resource is not found.
 */
package com.torneren.www.utils;

import android.content.Context;

public class ScreenUtils {

    /**
     * 获取状态栏高度
     */
    public static int getStatusHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
