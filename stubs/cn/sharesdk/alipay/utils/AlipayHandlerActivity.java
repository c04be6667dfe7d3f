package cn.sharesdk.alipay.utils;

import android.app.Activity;

/**
 * Stand-in for ShareSDK (not served by any registry reachable here): the called members only.
 * A plain activity whose hooks the Alipay app would call.
 */
public class AlipayHandlerActivity extends Activity {
}
