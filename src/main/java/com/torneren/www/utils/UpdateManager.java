/*
 * Checks the server for a newer app version, offers an optional or a forced update dialog,
 * downloads the APK on a worker thread and hands it to the system installer. checkUpdate compares
 * the server's androidVersionCode with the installed versionCode and stores apkUrl for the
 * download. The download runnable reports through mHandler: what 1 moves the progress bar, 2 ends
 * the download and installs, and 0 marks a failure that is retried a limited number of times. The
 * fields progress, interceptFlag, apkUrl and mApkFile link the UI thread and the download thread.
 * Before installing, the APK's package name and signatures must match the running app.
 */
package com.torneren.www.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.torneren.www.R;
import com.torneren.www.api.RetrofitHelper;
import com.torneren.www.api.entity.UpdateEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Arrays;

/**
 * App更新管理
 */
@SuppressLint("HandlerLeak")
public class UpdateManager {

    private final String SAVE_NAME = "HPMall.apk";//下载后保存的名称
    private int progress = 0;
    private final int DOWNLOADING = 1;//正在下载
    private final int DOWNLOAD_OVER = 2;//下载结束
    private final String TAG = "版本更新";
    private final String IGNORE_THIS_VERSION = "ignoreThisVersion";
    private final String IGNORE_THIS_VERSION_COUNTS = "ignoreThisVersionCounts";
    /**
     * Only ever incremented, so the handler's limit of five retries covers the whole lifetime of
     * this instance.
     */
    private int requestTime = 0;//失败后重试次数

    private Activity mContext;
    private RetrofitHelper helper;
    private final String REQUEST_TAG = getClass().getSimpleName();

    private Dialog noticeDialog;//非重要更新提示框
    private ProgressDialog progressDialog;//下载进度条对话框
    /**
     * Set by the Cancel button of an optional download. The download loop checks it after each
     * chunk, and while it is true a failure does not restart the download.
     */
    private Boolean interceptFlag = false;//是否停止下载
    private String apkUrl;//下载apk文件的路径
    /**
     * Written by the download thread before the first chunk and read by installApk after
     * DOWNLOAD_OVER.
     */
    private File mApkFile;
    private boolean isMain;
    private Thread downloadApkThread = null;//下载线程

    public UpdateManager(Activity context) {
        mContext = context;
        helper = RetrofitHelper.INSTANCE;
    }

    /**
     * 检查App更新
     *
     */
    public void checkUpdate(boolean isMain) {
            LogUtils.LogE(TAG, "检查版本更新");
        checkUpdate();
        // Assigned after the request is issued. onDataReady reads it when the response arrives and
        // skips the already-latest toast when it is true.
        this.isMain = isMain;
    }

    /**
     * 获取当前客户端版本信息
     */
    private int getVersionCode() throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);

        // versionCode is the integer compared with the server's code; versionName is only logged.
        int versionCode = packageInfo.versionCode;
        LogUtils.LogE(TAG, packageInfo.versionName + "\n" + versionCode);
        return versionCode;
    }

    /**
     * 从服务器获取版本信息并比对版本号
     */
    private void checkUpdate() {
        helper.asyncNetWork(REQUEST_TAG, RetrofitHelper.RequestTAG.CHECK_UPDATE, helper.getApiServer().checkUpdate(), new RetrofitHelper.NetworkResponse<UpdateEntity>() {
            @Override
            public void onDataReady(UpdateEntity response) {
                if (response.ext.success) {//成功
                    // Integer.valueOf throws NumberFormatException if the server sends a
                    // non-numeric code.
                    int serverCode = Integer.valueOf(response.androidVersionCode);

                    // If the package lookup fails, versionCode stays -1, so any server code of 0
                    // or more counts as newer. Otherwise a server code of 12 against an installed
                    // 11 offers the update, and 11 against 11 does not.
                    int versionCode = -1;
                    try {
                        versionCode = getVersionCode();
                        LogUtils.LogE(TAG, "getversionCode" + versionCode);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    //版本判断
                    if (serverCode > versionCode) {
                        // Stored before either dialog, because the download thread reads apkUrl
                        // once the user accepts.
                        apkUrl = response.androidAddr;
                        // State 1 selects the forced dialog; any other value gives the optional
                        // one.
                        if (response.state == 1) {
                            LogUtils.LogE(TAG, "重要更新");
                            mContext.runOnUiThread(() -> showFatalUpdateDialog());
                            return;
                        } else {
                            LogUtils.LogE(TAG, "非重要更新");
                            mContext.runOnUiThread(() -> showNoticeDialog());
                        }
                    } else {
                        // When isMain is true, an up-to-date app shows no toast.
                        if (!isMain) {
                            mContext.runOnUiThread(() -> Toast.makeText(mContext, R.string.latest_version, Toast.LENGTH_SHORT).show());
                        }
                    }
                } else {
                    mContext.runOnUiThread(() -> Toast.makeText(mContext, response.ext.msg, Toast.LENGTH_SHORT).show());
                }
            }

            @Override
            public void onDataError(int errorCode, int requestCode, final String message) {
                // Only the message is shown; the check itself is not retried.
                mContext.runOnUiThread(() -> Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show());
            }
        });
    }

    /**
     * 显示版本更新通知对话框
     */
    private void showNoticeDialog() {
        AlertDialog.Builder builder;
        // The Material_Dialog theme is used only on API 21 and above; older versions get the
        // default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(mContext, R.style.Material_Dialog);
        } else {
            builder = new AlertDialog.Builder(mContext);
        }
        builder.setTitle(R.string.update_app);
        builder.setMessage(R.string.updateMsg);
        builder.setPositiveButton(R.string.btn_update, (dialogInterface, i) -> {
            // noticeDialog holds the dialog created below, so the button lambdas dismiss that same
            // instance.
            noticeDialog.dismiss();
            showDownloadDialog(false);
        });
        builder.setNegativeButton(R.string.btn_later, (dialogInterface, i) -> noticeDialog.dismiss());
        noticeDialog = builder.create();
        noticeDialog.show();
    }

    /**
     * 显示下重要版本更新通知对话框
     */
    private void showFatalUpdateDialog() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(mContext, R.style.Material_Dialog);
        } else {
            builder = new AlertDialog.Builder(mContext);
        }
        builder.setTitle(R.string.fatal_update);
        builder.setMessage(R.string.fatal_update_msg);
        // Not cancelable: the user can only update or exit.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.btn_update, (dialogInterface, i) -> {
            noticeDialog.dismiss();
            showDownloadDialog(true);
        });
        builder.setNegativeButton(R.string.btn_exit, (dialogInterface, i) -> {
            noticeDialog.dismiss();
            // Ends the whole process, so the app cannot be used without taking the forced update.
            System.exit(0);
        });
        noticeDialog = builder.create();
        noticeDialog.show();
    }

    /**
     * 显示下载对话框
     */
    private void showDownloadDialog(boolean isFatal) {
        //创建进度条对话框
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(mContext, R.style.Material_Dialog);
        } else {
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setTitle(R.string.update_app);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCanceledOnTouchOutside(false);
        // Only optional updates get a Cancel button. A forced download either runs to the end or
        // fails.
        if (!isFatal) {
            progressDialog.setMessage(mContext.getResources().getString(R.string.downloading));
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getResources().getString(R.string.btn_cancel), (dialogInterface, i) -> {
                progressDialog.dismiss();
                // The download thread stops after its current chunk. The partial file stays on
                // disk and is not installed.
                interceptFlag = true;
            });
        } else {
            progressDialog.setMessage(mContext.getResources().getString(R.string.fatal_download_msg));
        }
        // Storage is a runtime permission from API 23 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            LogUtils.LogE(TAG, "showDownloadDialog: " + permission);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // If denied, the download never starts and the progress dialog is dismissed
                // without being shown. A forced update can't be passed by: its dialog comes back.
                new AlertDialog.Builder(mContext, R.style.Material_Dialog)
                        .setTitle("提示")
                        .setMessage("请在-应用设置-权限-中，允许使用存储权限来保存用户数据")
                        .setCancelable(!isFatal)
                        .setPositiveButton("知道了", (dialog, which) -> {
                            dialog.dismiss();
                            if (isFatal) showFatalUpdateDialog();
                        }).create().show();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                return;
            }
        }
        // runOnUiThread shows the dialog at once when already on the UI thread and otherwise posts
        // it. The download starts without waiting for it.
        mContext.runOnUiThread(() -> progressDialog.show());
        downloadLatestVersionApk();
    }

    /**
     * 下载apk文件
     */
    private void downloadLatestVersionApk() {
        // Each call, including each retry, starts a new thread on the same runnable and replaces
        // the stored thread reference.
        downloadApkThread = new Thread(downloadApkRunnable);
        downloadApkThread.start();
    }

    /**
     * Handler() binds to the Looper of the thread that constructs UpdateManager, so the dialog
     * updates in handleMessage run on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOADING://更新进度条
                    // Reads the shared progress field, which the download thread writes before
                    // each DOWNLOADING message.
                    progressDialog.setProgress(progress);
                    break;
                case DOWNLOAD_OVER://更新结束
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Saved before installApk because installApk ends the process once the
                    // installer starts.
                    AppPreferencesHelper.getInstance().setState("isCheckUpdate", true);
                    installApk();
                    break;
                case 0://链接失败时，尝试重新链接
                    // The first failure finds requestTime 0 and restarts, and the fifth finds 4
                    // and restarts. The sixth finds 5 and shows the failure dialog, so at most six
                    // attempts run.
                    if (requestTime < 5) {
                        requestTime++;
                        // After a cancel the count still rises, but no new download starts.
                        if (interceptFlag == false)
                            downloadLatestVersionApk();
                    } else {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            new AlertDialog.Builder(mContext, R.style.Material_Dialog).setCancelable(false).
                                    setTitle(R.string.update_app).
                                    setMessage(R.string.update_app_failed).
                                    setPositiveButton(R.string.ok, null).show();
                        } else {
                            new AlertDialog.Builder(mContext).setCancelable(false).
                                    setTitle(R.string.update_app).
                                    setMessage(R.string.update_app_failed).
                                    setPositiveButton(R.string.ok, null).show();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 下载apk的runnable
     */
    private Runnable downloadApkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                //创建本地存储目录
                new File(Environment.getExternalStorageDirectory() + File.separator + mContext.getPackageName()).mkdirs();
                //创建网络连接
                HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
                // A 3-second connect timeout; a timeout lands in the catch and goes through the
                // retry path.
                conn.setConnectTimeout(3 * 1000);
                //获取文件的长度
                int length = conn.getContentLength();
                LogUtils.LogE("版本更新", "length" + length);
                //判断，为了避免出现网络问题，则提醒
                if (length == -1) {
                    mHandler.sendEmptyMessage(0);
                    return;
                }
                //获取输入流
                InputStream is = conn.getInputStream();
                //创建apk文件
                mApkFile = new File(Environment.getExternalStorageDirectory() + File.separator + mContext.getPackageName(), SAVE_NAME);
                LogUtils.LogE("版本更新", "apkFile is exits: " + mApkFile.exists() + " apkFile path " + mApkFile.getPath());
                //创建输出流
                FileOutputStream fos = new FileOutputStream(mApkFile);
                //创建byte类型数组
                byte[] buffer = new byte[1024];
                //记录下载的长度，便于计算比率
                int count = 0;
                while (true) {
                    //循环读取，读取长度
                    int numread = is.read(buffer);
                    //记录下载的总长度,以便更新进度条
                    count += numread;
                    //添加进度比率
                    progress = (int) (((float) count / length) * 100);
                    //更新进度条
                    mHandler.sendEmptyMessage(DOWNLOADING);
                    //读到数据则写入，读完则通知下载结束
                    if (numread > 0) {
                        fos.write(buffer, 0, numread);//未停止，则写入
                    } else {
                        mHandler.sendEmptyMessage(DOWNLOAD_OVER);
                        break;
                    }
                    //判断是否被用户停止更新
                    if (interceptFlag) {
                        break;
                    }
                }
                is.close();//关闭流
                fos.close();
            } catch (SocketTimeoutException | SocketException e) {
                mHandler.sendEmptyMessage(0);
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(0);
            }
        }
    };

    //获取apk文件存放在本地的路径  文件夹名为filename。
    public String getAPKStorageDir(String fileName) {
        // Builds a folder named fileName under the public Downloads directory. mkdirs also returns
        // false when the folder already exists, so the log line appears then too, and the path is
        // returned either way.
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), fileName);
        if (!file.mkdirs()) {
            LogUtils.LogE(TAG, "Directory not created");
        }
        return file.getPath();
    }


    /**
     * 安装apk文件
     */
    private void installApk() {
        // Returns without any message when the file is missing.
        if (!mApkFile.exists()) {//如果文件不存在
            return;
        }
        // A file whose package name or signatures differ from the running app is deleted and never
        // reaches the installer.
        if (!hasSameSignature(mApkFile)) {//包名或签名与当前应用不一致
            mApkFile.delete();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);

        //sdk版本在24以上，安装方式调整
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //provider authorities
            Uri apkUri = FileProvider.getUriForFile(mContext, "com.torneren.www.fileProvider", mApkFile);
            //Granting Temporary Permissions to a URI
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(mApkFile), "application/vnd.android.package-archive");
        }
        mContext.startActivity(intent);
        // Killing the process right after starting the installer means nothing after this line
        // runs.
        Process.killProcess(Process.myPid());
    }

    /**
     * 校验apk文件的包名和签名是否与当前应用一致
     */
    private boolean hasSameSignature(File apkFile) {
        PackageManager pm = mContext.getPackageManager();
        // getPackageArchiveInfo returns null for a file that is not a readable APK. Together with
        // the other checks, this rejects missing or empty signatures and a different package name.
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !mContext.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the two signature arrays element by element in order, so both
            // must have the same signatures in the same order.
            return Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
