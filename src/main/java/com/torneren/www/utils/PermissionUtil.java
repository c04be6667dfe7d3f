/*
 * Requests runtime permissions for one Activity and follows up when the user refuses.
 * verifyPermissions asks only for permissions not yet granted and remembers the request code. The
 * Activity must forward its permission results to onPermissionResult, which shows a reason with a
 * button to the app's settings page. It must also forward its activity results to
 * onActivityResult, which checks again after the user returns from settings.
 */
package com.torneren.www.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 安卓6.0动态权限申请
 */
public class PermissionUtil {

    private static final int REQUEST_CODE_SETTINGS = 0x0100;
    private Activity mActivity;
    private String[] mPermissions;
    /**
     * Set by verifyPermissions and 0 before it runs. Results carrying any other code are ignored.
     */
    private int mRequestCode;

    public PermissionUtil(Activity activity, String[] permissions) {
        mActivity = activity;
        mPermissions = permissions;
    }

    /**
     * 申请尚未获得的权限
     */
    public void verifyPermissions(int requestCode) {
        mRequestCode = requestCode;
        List<String> denied = new ArrayList<>();
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // When everything is already granted nothing is requested, so no permission result will
        // arrive.
        if (!denied.isEmpty()) {
            ActivityCompat.requestPermissions(mActivity, denied.toArray(new String[0]), requestCode);
        }
    }

    /**
     * 有权限被拒绝时,显示与权限下标对应的原因,并可前往应用设置
     */
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults, String[] reasons) {
        if (requestCode != mRequestCode) {
            return;
        }
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // reasons is indexed by position in the constructor's array, not in the result
                // arrays, because only the missing permissions were requested. With {A, B} where
                // only B was requested, permissions[0] is B and reasons[1] is shown.
                int index = Arrays.asList(mPermissions).indexOf(permissions[i]);
                new AlertDialog.Builder(mActivity)
                        .setTitle("提示")
                        .setMessage(reasons[index])
                        .setPositiveButton("去设置", (dialog, which) -> {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", mActivity.getPackageName(), null));
                            mActivity.startActivityForResult(intent, REQUEST_CODE_SETTINGS);
                        })
                        .setNegativeButton("取消", null)
                        .show();
                // Only one dialog appears per result, for the first refused permission.
                return;
            }
        }
    }

    /**
     * 从设置页返回后重新检查权限
     */
    public void onActivityResult(int requestCode) {
        // After the settings page, the check runs again with the last request code, so anything
        // still missing is requested again.
        if (requestCode == REQUEST_CODE_SETTINGS) {
            verifyPermissions(mRequestCode);
        }
    }
}
