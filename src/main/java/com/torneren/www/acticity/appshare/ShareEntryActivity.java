/*
 * Activity inheriting all behavior from ShareSDK's Alipay handler, adding nothing.
 */
package com.torneren.www.acticity.appshare;

import cn.sharesdk.alipay.utils.AlipayHandlerActivity;

public class ShareEntryActivity extends AlipayHandlerActivity{

}
