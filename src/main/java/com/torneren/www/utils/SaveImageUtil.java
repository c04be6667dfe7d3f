/*
 * Downloads an image from a URL, decodes it to a Bitmap and writes it as a JPEG into a MySaveImage
 * folder on external storage, then asks the media scanner to index the file. url2bitmap stores the
 * URL in picUrl, and save2Album later reads it to name the file, so the two must run in that order
 * on the same instance. Every outcome is reported by a toast posted through runOnUiThread, so the
 * network and file work can run off the UI thread. The inner AsyncTask instead copies the raw
 * response bytes to a file without decoding, and shares onSaveSuccess for the scan and the toast.
 */
package com.torneren.www.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class SaveImageUtil {
    private static final String TAG = "SaveImageUtil";
    private Activity mActivity;
    private String picUrl;

    public SaveImageUtil(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Blocks the calling thread on the network. Any exception lands in the catch and shows the
     * failure toast, including a ClassCastException when the connection is not an
     * HttpURLConnection.
     */
    public void url2bitmap(String urlString) {
        // Stored before any network work because save2Album takes the file name from it.
        picUrl = urlString;
        Bitmap bitmap = null;
        URL mURL = null;
        try {
            mURL = new URL(urlString);
            // 打开URL对应的资源输入流
            URLConnection connection = mURL.openConnection();
            // getContentLength gives -1 when the size is unknown (e.g. a chunked answer); the
            // buffer then takes a default size.
            int length = ((HttpURLConnection) connection).getContentLength();
            connection.connect();
            InputStream is = connection.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is, length > 0 ? length : 8192);
            bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();// 关闭流
            // decodeStream returns null for data it cannot decode. Nothing is saved then, and the
            // failure toast below is shown.
            if (null != bitmap) {
                save2Album(bitmap);
            } else {
                throw new IOException("not an image: " + urlString);
            }
        } catch (final Exception e) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, "保存失败", Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
        }
    }

    private void save2Album(Bitmap bitmap) {
        File filePic;
        // mkdir creates only this one level, directly under the external storage root.
        File fileDir = new File(Environment.getExternalStorageDirectory(), "MySaveImage");//文件夹名
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }

        String[] imgStr = picUrl.split("/");
        String imageName = imgStr[imgStr.length - 1];
        filePic = new File(fileDir, imageName);

        try {
            FileOutputStream fos = new FileOutputStream(filePic);
            // Quality 100 is the highest JPEG quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            onSaveSuccess(filePic);
        } catch (final IOException e) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, "保存失败2", Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
        }
    }

    /**
     * Sends ACTION_MEDIA_SCANNER_SCAN_FILE for the new file so gallery apps can list it, then
     * shows the success toast. Both steps run on the UI thread, so callers on any thread can use
     * this method.
     */
    private void onSaveSuccess(final File filePic) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(filePic)));
                Toast.makeText(mActivity, "保存成功", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Copies the HTTP response body byte for byte without decoding, so the saved file keeps the
     * server's format.
     */
    private class SaveImage extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... values) {
            String result = "";
            //点查看图把当前imageview所加载的图片的网络链接分离出来.
            String url = values[0];
            try {
                String root = Environment.getExternalStorageDirectory().toString();
                File myDir = new File(root);
                if (!myDir.exists()) {
                    myDir.mkdirs();
                }

                //取url的后缀名生成文件名
                String extName = url.substring(url.lastIndexOf("."));
                String fname = root + "/Download" + extName;
                File f = new File(fname);
                Log.e(TAG, "-----onLongClick-----picUrl----1-->" + f.getAbsolutePath());


                //开始读取网络数据
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(20 * 1000);
                InputStream inStream = null;
                // For any status other than 200, inStream stays null and the read loop throws,
                // which the catch turns into the failure message.
                if (conn.getResponseCode() == 200) {
                    inStream = conn.getInputStream();
                }
                byte[] buffer = new byte[1024 * 4];
                int len = 0;
                //创建一个向具有指定 name 的文件中写入数据的输出文件流。
                FileOutputStream outStream = new FileOutputStream(f);
                //写入数据
                while ((len = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                //关闭文件流
                outStream.close();
                result = "图片已保存至：" + f.getAbsolutePath();
                Log.e(TAG, "-----onLongClick-----picUrl---2--->" + f.getAbsolutePath());

                // Called from the background thread; onSaveSuccess posts its work to the UI
                // thread.
                onSaveSuccess(f);
            } catch (Exception e) {
                result = "保存失败！" + e.getLocalizedMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Toast.makeText(mActivity, "保存成功", Toast.LENGTH_SHORT).show();

        }
    }
}
