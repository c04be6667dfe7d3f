/*
 * A dialog with no title and one line of text. Callers set the message while work runs. Both
 * result methods show the result text, make sure the dialog is visible, and then dismiss it after
 * one second.
 */
package com.torneren.www.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.torneren.www.R;

/**
 * 加载中对话框,结束时可先显示结果再关闭
 */
public class LoadingDialog extends Dialog {

    private static final long RESULT_SHOW_TIME = 1000;
    private TextView mContent;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loading_dialog);
        mContent = findViewById(R.id.tv_loading_dialog_content);
    }

    public void setContent(String content) {
        mContent.setText(content);
    }

    public void dismissSuc(String msg) {
        showThenDismiss(msg);
    }

    public void dismissFail(String msg) {
        showThenDismiss(msg);
    }

    private void showThenDismiss(String msg) {
        setContent(msg);
        show();
        // The dismiss is posted on the text view, so it runs on the main thread 1000 ms later.
        // Calling show() first means the result is seen even if the dialog had already been
        // closed.
        mContent.postDelayed(this::dismiss, RESULT_SHOW_TIME);
    }
}
