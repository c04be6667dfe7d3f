/*
 * Static string helpers: an 11-digit mobile number check, a red foreground span for error text,
 * and a rewrite that pads the value of a URL's code parameter with random lowercase letters.
 */
package com.torneren.www.utils;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtil {
    //验证手机号是否合法
    public static boolean isPhoneNum(String phone) {
        // Accepts exactly 11 digits that start with 13, 15 or 18, where the digit after 15 may be
        // anything except 4. For example, "13812345678" matches and "15412345678" does not. The
        // pattern is compiled on every call.
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
        Matcher m = p.matcher(phone);
        return m.matches();
    }


    //设置msgError文字颜色
    public static SpannableStringBuilder setErrorText(String str) {
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.rgb(255, 0, 0));
        SpannableStringBuilder spannable = new SpannableStringBuilder(str);
        // The red span covers the whole string, from index 0 to its length.
        spannable.setSpan(colorSpan, 0, str.length(), 0);
        return spannable;
    }

    //在code参数值前后各插入4个随机小写字母
    public static String encryptUrl(String str) {
        String strLet;
        // Needs both "code=" and "&token" in the string; the value starts right after "code=", at
        // index + 5.
        int index = str.indexOf("code=");
        int index2;
        int index3;
        if (str.contains("&type")) {
            index2 = str.indexOf("&type");
            index3 = str.indexOf("&token");
            // When "&type" is present, the value ends at whichever of "&type" and "&token" comes
            // first, e.g. "code=7&type=1&token=x" gives "7".
            strLet = str.substring(index + 5, index2 >= index3 ? index3 : index2);
        } else {
            index2 = str.indexOf("&token");
            strLet = str.substring(index + 5, index2);
        }
        String[] strs = new String[]{"", ""};
        Random random = new Random();
        StringBuilder sb = new StringBuilder();

        for (int j = 0; j < 2; j++) {
            for (int i = 0; i < 4; i++) {
                // nextInt(25) gives 0 to 24, so each letter falls between 'a' and 'y'. Two groups
                // of four are built, and the builder is cleared between them.
                char c = (char) (random.nextInt(25) + 'a');
                sb.append(c);
            }
            strs[j] = sb.toString();
            sb.delete(0, sb.length());
        }
        // Only the code value itself changes, e.g. "code=ab12&token=x" becomes
        // "code=qwerab12wxcv&token=x".
        str = str.substring(0, index + 5) + strs[0] + strLet + strs[1] + str.substring(index + 5 + strLet.length());
        LogUtils.LogE("tag", "strs[0]:" + strs[0] + "|strs[1]:" + strs[1]);
        return str;
    }
}
