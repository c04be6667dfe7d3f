/*
 * Checks the notification web screen and its presenter. open builds the activity with a
 * notification extra and returns the shadow of the web view found in the first child of the
 * container, passed through the base class's inner helper. The first test covers loading, back
 * navigation through history and a missing extra. The second drives the presenter with three
 * message ids, which lead to a URL load, an inline HTML load and the screen closing.
 */
package com.torneren.www.acticity.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.tencent.smtt.sdk.WebView;
import com.torneren.www.AppTestBase;
import com.torneren.www.R;
import com.torneren.www.presenter.notification.NotificationPresenter;
import com.torneren.www.utils.AppPreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class NotificationTest extends AppTestBase {

    private static final String URL = "https://wap.example/mall/notice?id=9";
    /**
     * Reassigned by every open call, so the presenter steps act on the latest screen.
     */
    private NotificationWebActivity activity;

    private ShadowWebView open(String notification) {
        activity = Robolectric.buildActivity(NotificationWebActivity.class,
                new Intent().putExtra("notification", notification)).setup().get();
        ViewGroup container = activity.findViewById(R.id.rl_web_view_container);
        return shadowOf(inner((WebView) container.getChildAt(0)));
    }

    @Test
    public void loadsNotificationAndBackWalksHistory() {
        ShadowWebView web = open(URL);
        assertEquals(URL, web.getLastLoadedUrl());
        // Two history entries let the first back press go back inside the web view; once that
        // entry is used, the second press finishes the activity.
        web.pushEntryToHistory(URL);
        web.pushEntryToHistory(URL + "#more");
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // With no notification extra, the activity finishes during setup.
        open(null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void presenterShowsPushMessageContent() {
        ShadowWebView web = open(URL);
        new NotificationPresenter(activity).getNotificationContent("1");
        // Id 1 leads to a page URL under the test server base and sets the isShowedNotification
        // flag.
        waitFor(() -> (server.base + "mall/notice?id=1").equals(web.getLastLoadedUrl()));
        assertTrue(AppPreferencesHelper.getInstance().getState("isShowedNotification"));

        new NotificationPresenter(activity).getNotificationContent("2");
        waitFor(() -> web.getLastLoadData() != null);
        // Id 2 yields HTML that is loaded as data rather than as a URL.
        assertEquals("<html><body><h3>您的订单已发货</h3></body></html>", web.getLastLoadData().data);

        // Id 99 is expected to end with the activity finishing.
        new NotificationPresenter(activity).getNotificationContent("99");
        waitFor(activity::isFinishing);
    }
}
