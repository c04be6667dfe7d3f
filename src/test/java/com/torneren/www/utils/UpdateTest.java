/*
 * Drives the app's update check through BaseWebViewActivity opened on a mall URL, where the
 * release published on the test server decides the outcome. openMall waits until the activity has
 * posted its update request, then waits for a dialog or toast and returns the latest dialog.
 * update() publishes version 2 with a given state and presses that dialog's positive button. The
 * tests cover dialog text and cancelability per state, the storage-permission hint, a download
 * whose signatures don't match, a matching download that is installed, and failed downloads.
 * restoreRelease republishes version 1 after each test.
 */
package com.torneren.www.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Process;

import com.torneren.www.AppTestBase;
import com.torneren.www.R;
import com.torneren.www.acticity.BaseWebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The host's package parser can't read or verify an APK here: where the install branch is
 * tested, the test gives the package manager the archive's package and signatures, as a device
 * would parse them, and the app's own check compares them.
 */
public class UpdateTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Where the tests expect the downloaded release to be saved; the install test registers
     * archive info for this path and reads the saved bytes back from it.
     */
    private final File apk = new File(Environment.getExternalStorageDirectory(), "com.torneren.www/HPMall.apk");
    /**
     * Served as the release APK; the install test compares the saved file with these bytes.
     */
    private final byte[] bytes = "PK-new-release".getBytes();
    private BaseWebViewActivity activity;

    @After
    public void restoreRelease() {
        // Version code 1 with no APK or address, which checkShowsDialogOnlyForNewerVersion expects
        // to bring neither dialog nor toast.
        server.publishRelease(1, 0, "", null, null);
    }

    private AlertDialog openMall() {
        // Without this removal, a request left by an earlier openMall would end the wait below at
        // once, before this activity has checked.
        server.lastRequest.remove("/APP/AndroidUpdateSP");
        // Both resets make the latest dialog and toastText reflect only this opening.
        ShadowAlertDialog.reset();
        ShadowToast.reset();
        activity = Robolectric.buildActivity(BaseWebViewActivity.class,
                new Intent(app, BaseWebViewActivity.class).putExtra("MallUrl", "https://wap.example/mall/index")).setup().get();
        waitFor(() -> server.lastRequest.containsKey("/APP/AndroidUpdateSP"));
        // The deadline ends the wait after three seconds when the check shows nothing, so openMall
        // returns null in the no-update case.
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null || toastText() != null || System.currentTimeMillis() > end);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private void update(int state) {
        // A null address leaves the server to give its own download address for these bytes.
        server.publishRelease(2, state, "", bytes, null);
        openMall().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main thread before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void checkShowsDialogOnlyForNewerVersion() {
        assertNull(openMall());
        assertNull(toastText());

        // State 0 is an ordinary notice: cancelable, with a Later button.
        server.publishRelease(2, 0, "修复问题", bytes, null);
        AlertDialog notice = openMall();
        assertEquals(app.getString(R.string.updateMsg), message(notice));
        assertTrue(shadowOf(notice).isCancelable());
        assertEquals(app.getString(R.string.btn_later), notice.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // State 1 is a forced update: not cancelable, and its negative button exits.
        server.publishRelease(2, 1, "重要", bytes, null);
        AlertDialog fatal = openMall();
        assertEquals(app.getString(R.string.fatal_update_msg), message(fatal));
        assertFalse(shadowOf(fatal).isCancelable());
        assertEquals(app.getString(R.string.btn_exit), fatal.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // Version code 0 publishes no release, and the app shows the server's message as a toast.
        server.publishRelease(0, 0, "", null, null);
        openMall();
        assertEquals("暂无可用版本", toastText());
    }

    @Test
    public void refusedStoragePermissionShowsHint() {
        shadowOf(app).denyPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // Deleting first lets the later exists check prove nothing was written in this test.
        apk.delete();
        update(0);
        assertEquals("请在-应用设置-权限-中，允许使用存储权限来保存用户数据", message(ShadowAlertDialog.getLatestAlertDialog()));
        assertFalse(apk.exists());

        // With a forced update the hint can't be dismissed, and its positive button leads back to
        // the forced-update dialog.
        update(1);
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(hint).isCancelable());
        hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.fatal_update_msg), message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void downloadWithOtherSignatureIsDeleted() {
        update(0);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        // The file and the started activities are checked only after the isCheckUpdate preference
        // reads true.
        waitFor(() -> AppPreferencesHelper.getInstance().getState("isCheckUpdate"));
        // No archive info was registered here, so the app's comparison fails, the file is removed
        // and no installer is started.
        assertFalse(apk.exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void downloadWithSameSignatureInstalls() throws Exception {
        Signature[] signatures = {new Signature("30820122300d")};
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = signatures;
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = signatures;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
        // Clearing this makes wasKilled below reflect only this update.
        ShadowProcess.clearKilledProcesses();

        update(1);
        // A one-element array lets the lambda keep the intent it polled.
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("content://com.torneren.www.fileProvider/apk/HPMall.apk", install[0].getDataString());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // After starting the installer, the app kills its own process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertArrayEquals(bytes, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void refusedDownloadRetriesThenFails() {
        String failed = app.getString(R.string.update_app_failed);
        // Port 1 on loopback gives a refused connection. With null, the server gives its own
        // download address, but no APK bytes are published, so that download fails too.
        for (String address : new String[]{"http://127.0.0.1:1/HPMall.apk", null}) {
            server.publishRelease(2, 0, "", null, address);
            openMall().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The null check keeps message() from calling toString on a dialog that has no message
            // yet.
            waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
                    && failed.equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        }
    }
}
