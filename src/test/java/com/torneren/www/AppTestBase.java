package com.torneren.www;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.smtt.sdk.WebView;

import org.junit.After;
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

    /**
     * The app's own threads (the send-code countdown runs 60 seconds) would post to the main looper
     * after their test, into the next test's set-up. Each of their sleeps is cut short until they
     * end, and what they posted runs here.
     */
    @After
    public void endAppThreads() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            while (thread != Thread.currentThread() && thread.isAlive() && startedByApp(thread)
                    && System.currentTimeMillis() < end) {
                thread.interrupt();
                thread.join(10);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean startedByApp(Thread thread) {
        StackTraceElement[] stack = thread.getStackTrace();
        int runner = stack.length > 1 && stack[stack.length - 1].getClassName().equals(Thread.class.getName()) ? 2 : 1;
        return stack.length >= runner && stack[stack.length - runner].getClassName().startsWith("com.torneren.www.");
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
