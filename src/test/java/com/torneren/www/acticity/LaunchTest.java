package com.torneren.www.acticity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.torneren.www.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

public class LaunchTest extends AppTestBase {

    private Intent launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        ShadowApplication shadowApp = shadowOf(app);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowApp.getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void firstRunShowsGuideThenLaterRunsOpenMallHome() {
        assertEquals(NavigateActivity.class.getName(), launch().getComponent().getClassName());

        Intent home = launch();
        assertEquals(BaseWebViewActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("home", home.getStringExtra("from"));
    }
}
