/*
 * Tests the first screens of the app. Launching through the manifest's launcher intent opens the
 * guide on the first run and the mall home web view on later runs. The guide's enter button
 * appears only on its last page and opens the home.
 */
package com.torneren.www.acticity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.torneren.www.AppTestBase;
import com.torneren.www.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

public class LaunchTest extends AppTestBase {

    /**
     * Builds the splash screen from the launcher intent, then runs the main looper for up to ten
     * seconds until a next activity starts, and returns that intent.
     */
    private Intent launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        ShadowApplication shadowApp = shadowOf(app);
        // A one-element array lets the lambda store the intent it polls for.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowApp.getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void firstRunShowsGuideThenLaterRunsOpenMallHome() {
        // Two launches in one test: the first goes to the guide and the second to the home with
        // from=home, so the splash must record that the guide was shown.
        assertEquals(NavigateActivity.class.getName(), launch().getComponent().getClassName());

        Intent home = launch();
        assertEquals(BaseWebViewActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("home", home.getStringExtra("from"));
    }

    @Test
    public void guideShowsEnterButtonOnlyOnLastPage() {
        NavigateActivity guide = Robolectric.buildActivity(NavigateActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.navigate_viewpager);
        Button enter = guide.findViewById(R.id.navtgate_btn);
        assertEquals(3, pager.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // Page drawables must come from resources named default0 to default2, in that order.
            int resId = shadowOf(guide.srclist.get(i).getDrawable()).getCreatedFromResId();
            assertEquals("default" + i, guide.getResources().getResourceEntryName(resId));
        }
        // The button is hidden on pages 0 and 1 and shown only on page 2, including after moving
        // back and forward.
        assertEquals(View.INVISIBLE, enter.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, enter.getVisibility());
        pager.setCurrentItem(1);
        assertEquals(View.INVISIBLE, enter.getVisibility());
        pager.setCurrentItem(2);

        click(enter);
        Intent home = shadowOf(guide).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("home", home.getStringExtra("from"));
        // Entering the home also finishes the guide.
        assertTrue(guide.isFinishing());
    }
}
