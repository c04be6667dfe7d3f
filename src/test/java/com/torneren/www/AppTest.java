/*
 * Robolectric tests of app-wide helpers. They check that the push alias and tags set through
 * MyApplication reach JPushInterface once the main looper runs, that the styled toast shows
 * readable white text, and that the font scale stays at 1.0.
 */
package com.torneren.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.torneren.www.utils.AppPreferencesHelper;
import com.torneren.www.utils.ToastUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashSet;

import cn.jpush.android.api.JPushInterface;

public class AppTest extends AppTestBase {

    @Test
    public void aliasAndTagsReachPushThroughHandler() {
        MyApplication.setAlias("u2001");
        MyApplication.setTag(new HashSet<>(Collections.singleton("vip")));
        // Alias and tags are applied through a handler on the main looper, so nothing reaches
        // JPushInterface until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("u2001", JPushInterface.alias);
        assertEquals(Collections.singleton("vip"), JPushInterface.tags);

        // With IS_SET_TAGS_SUCCESSFUL stored as true, the next setTag is not sent, so the tags
        // stay {vip}. deleteAlias still clears the alias to null.
        AppPreferencesHelper.getInstance().setState("IS_SET_TAGS_SUCCESSFUL", true);
        MyApplication.setTag(new HashSet<>(Collections.singleton("new")));
        MyApplication.deleteAlias();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singleton("vip"), JPushInterface.tags);
        assertNull(JPushInterface.alias);
    }

    @Test
    public void styledToastKeepsReadableText() {
        new ToastUtil(RuntimeEnvironment.getApplication()).setText("已复制").show();
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text);
        assertEquals("已复制", text.getText().toString());
        assertEquals(Color.WHITE, text.getCurrentTextColor());
    }

    @Test
    public void fontScaleIsResetToDefault() {
        // Even after the font scale is set to 1.3, the application's resources must report 1.0.
        RuntimeEnvironment.setFontScale(1.3f);
        assertEquals(1.0f, RuntimeEnvironment.getApplication().getResources().getConfiguration().fontScale, 0);
    }
}
