/*
 * Builds custom-styled toasts from a single toast_style view that each ToastUtil inflates once and
 * keeps. The setters store text, colour, background, position and duration and return this for
 * chaining. show() then applies all of them to a new Toast that reuses the same view. show(String)
 * applies the same settings but writes the given text and leaves the text colour as the view last
 * had it.
 */
package com.torneren.www.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torneren.www.R;

/**
 * 自定义Toast工具类
 * 自定义toast样式、show()后默认使用上次设置的自定义样式
 */

public class ToastUtil {

    private Context context;
    private View viewParent;
    private TextView textView;//用于显示toast消息文字
    private int colorRes;//设置文字颜色
    private String toastText;//toast文字
    private int bgDrawable = R.drawable.toast_shape;//设置背景
    /**
     * The toast last shown by this instance. Each show() builds a new Toast.
     */
    private Toast toast;
    private int gravity = Gravity.CENTER;//设置显示位置,默认居中
    private int xOffset = 0;//X方向偏移量
    private int yOffset = 0;//Y方向偏移量
    /**
     * Defaults to 0, which is Toast.LENGTH_SHORT.
     */
    private int duration;//显示时长

    //构造器
    public ToastUtil(Context context) {
        this.context = context;
        // Inflated once with no parent. Every toast from this instance displays this same view, so
        // values written to it carry over between shows.
        viewParent = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toast_style, null);
        textView = viewParent.findViewById(R.id.tv_toast_text);
        // Until setTextColor is called, show() keeps the layout's text colour.
        colorRes = textView.getCurrentTextColor();
    }

    //使用已设置的文字和样式显示toast
    public void show() {
        // Settings are applied only here, so setters called after show() take effect on the next
        // show.
        textView.setBackground(context.getResources().getDrawable(bgDrawable));
        toast = new Toast(context);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.setDuration(duration);
        toast.setView(viewParent);
        textView.setText(toastText);
        textView.setTextColor(colorRes);
        toast.show();
    }

    //显示toast    用户传入text消息
    public void show(String text) {
        // Re-finds the same TextView. Neither the stored toastText nor the colour is used here, so
        // a later show() still displays the text given to setText.
        textView = viewParent.findViewById(R.id.tv_toast_text);
        textView.setBackground(context.getResources().getDrawable(bgDrawable));
        toast = new Toast(context);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.setDuration(duration);
        toast.setView(viewParent);
        textView.setText(text);
        toast.show();
    }

    //设置文字颜色
    public ToastUtil setTextColor(int colorRes) {
        this.colorRes = colorRes;
        return this;
    }

    //设置toast文字
    public ToastUtil setText(String text) {
        toastText = text;
        return this;
    }

    //设置背景
    public ToastUtil setBackground(int res) {
        bgDrawable = res;
        return this;
    }

    //设置显示位置
    public ToastUtil setLayoutGravity(int gravity, int xOffset, int yOffset) {
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        return this;
    }

    //显示时间
    public ToastUtil setDuration(int duration) {
        this.duration = duration;
        return this;
    }
}
