/*
 * Tests the Retrofit helper directly: session cookie handling, what reaches the log, mapping of
 * HTTP errors and empty bodies, and cancellation by tag. send queues a call under the tag
 * NetworkTest with request code 1. The callback stores "data" or the error code and message in
 * error, so a null error means no callback ran.
 */
package com.torneren.www.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torneren.www.AppTestBase;
import com.torneren.www.acticity.login.LoginMvpView;
import com.torneren.www.acticity.share.ShareView;
import com.torneren.www.presenter.login.LoginPresenter;
import com.torneren.www.presenter.share.SharePresenter;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;

public class NetworkTest extends AppTestBase {

    private final RetrofitHelper helper = RetrofitHelper.INSTANCE;
    /**
     * Written by the callbacks and read by the waits; reset to null between calls in the same
     * test.
     */
    private String error;

    private <T> void send(Call<T> call) {
        helper.asyncNetWork("NetworkTest", 1, call, new RetrofitHelper.NetworkResponse<T>() {
            @Override
            public void onDataReady(T result) {
                error = "data";
            }

            @Override
            public void onDataError(int requestCode, int errorCode, String errorMsg) {
                error = errorCode + " " + errorMsg;
            }
        });
    }

    @Test
    public void sessionFromLoginGoesOutOnAddCookieRequests() {
        String userId = server.addUser("13844440001", "pass123", null, null);
        String[] url = new String[1];
        new LoginPresenter(new LoginMvpView() {
            public void loginSuccess(String mallUrl) {
                url[0] = mallUrl;
            }

            public void loginFail(String msg) {
            }

            public void showToast(String msg) {
            }
        }).login("13844440001", "pass123");
        waitFor(() -> url[0] != null);
        // After login, SessionManager holds a cookie whose name is SESSION.
        assertTrue(SessionManager.getSession().startsWith("SESSION="));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("/APP/login")));
        // The login path must appear in the log, but neither the password nor the session cookie
        // may.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("pass123") || log.msg.contains("SESSION=")));

        // The proxy answers every ShareView call with null, so the presenter runs without a real
        // view.
        ShareView view = (ShareView) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ShareView.class}, (p, m, a) -> null);
        new SharePresenter(view).shareSucc(new ArrayList<>(Arrays.asList("P101")));
        // The server's share record carries the logged-in user id, which ties the request to the
        // stored session.
        waitFor(() -> server.shares.contains(userId + ":P101"));
    }

    @Test
    public void httpErrorsAndEmptyBodiesAreMapped() {
        // A body that is not JSON gets a 400, reported with the code again in parentheses.
        send(helper.getApiServer().login(helper.getRequestBody("not json")));
        waitFor(() -> error != null);
        assertEquals("400 请求参数错误(400)", error);

        error = null;
        // A share URL with no data gives an empty body, which is mapped to code 204.
        send(helper.getApiServer().getShare(helper.getRequestBody("{\"url\":\"/mall/none\"}")));
        waitFor(() -> error != null);
        assertEquals("204 数据请求失败，请重试", error);
    }

    @Test
    public void cancelledCallReportsNothing() throws Exception {
        send(helper.getApiServer().checkUpdate());
        // Cancels right after sending. The sleep and the looper idle give any late callback time
        // to run, so a null error shows that none did.
        helper.cancelTagCall("NetworkTest");
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(error);
    }
}
