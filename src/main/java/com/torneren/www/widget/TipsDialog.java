/*
 * A reusable dialog with no window title that inflates a fixed layout and exposes setters for its
 * title, message, two buttons, a divider line and a text input. The constructor binds every view
 * once, so the setters and getter work any time after construction. Callers wire button behavior
 * through click listeners and read the trimmed input afterwards.
 */
package com.torneren.www.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torneren.www.R;

public class TipsDialog extends Dialog {
	private TextView title;
	private TextView msg;
	private Button ok;
	private Button cancel;
	private TextView line;
	private EditText input;
	private Context mContext;
	
	public TipsDialog(@NonNull Context context) {
		super(context);
		mContext=context;
		init();
	}

	/**
	 * requestWindowFeature has to run before setContentView, because Android rejects window
	 * features requested once content is set.
	 */
	private void init() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tips_dialog);
		title = findViewById(R.id.tv_tips_dialog_title);
		msg = findViewById(R.id.tv_tips_dialog_message);
		ok = findViewById(R.id.btn_tips_dialog_ok);
		cancel = findViewById(R.id.btn_tips_dialog_cancel);
		line = findViewById(R.id.tv_line);
		input = findViewById(R.id.et_dlg_input);
	}
	public void setTitleText(String text){
		title.setText(text);
	}
	/**
	 * Resolves the string through the stored context's resources, while setMsgText(int) passes the
	 * resource id straight to the TextView.
	 */
	public void setTitleText(int id){
		title.setText(mContext.getResources().getString(id));
	}
	public void setOkBtnText(String text){
		ok.setText(text);
	}
	public void setCancelBtnText(String text){
		cancel.setText(text);
	}
	public void setMsgText(String text){
		msg.setText(text);
	}
	public void setMsgText(int id){
		msg.setText(id);
	}
	
	public void setBtnOkListener(View.OnClickListener listener){
		ok.setOnClickListener(listener);
	}
	public void setBtnCancelListener(View.OnClickListener listener){
		cancel.setOnClickListener(listener);
	}
	/**
	 * Takes View.VISIBLE, View.INVISIBLE or View.GONE, and the same holds for the other visibility
	 * setters.
	 */
	public void setOkBtnVisibility(int visibility){
		ok.setVisibility(visibility);
	}
	public void setCancelBtnVisibility(int visibility){
		cancel.setVisibility(visibility);
	}
	public void setLineVisibility(int visibility){
		line.setVisibility(visibility);
	}
	public void setInputVisibility(int visibility){
		input.setVisibility(visibility);
	}
	/**
	 * Leading and trailing whitespace is stripped, so input of only spaces comes back as an empty
	 * string.
	 */
	public String getInputText(){
		return input.getText().toString().trim();
	}
}
