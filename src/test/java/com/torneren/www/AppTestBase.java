package com.torneren.www;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.smtt.sdk.WebView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import mallserver.MallServer;

/**
 * Starts the mall server stand-in once per test JVM and gives the waits a user would make.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static MallServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = MallServer.start();
    }

    /** The user has granted what the screens ask for. */
    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE");
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached");
    }

    /** The text of the latest toast, plain or drawn by ToastUtil. */
    protected static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            return ((TextView) toast.getView().findViewById(R.id.tv_toast_text)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** The message the latest LoadingDialog shows. */
    protected static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_loading_dialog_content)).getText().toString();
    }

    protected static void click(View view) {
        assertTrue("enabled", view.isEnabled());
        view.performClick();
    }

    /** The system web view that X5 falls back to here. */
    protected static android.webkit.WebView inner(WebView webView) {
        return (android.webkit.WebView) webView.getView();
    }
}
