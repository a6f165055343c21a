/*
 * Runs LoginNetUtil's queryUserId and get against the local HTTPS server that LoginServer.start()
 * returns, collecting each callback as a string in got. The callbacks arrive asynchronously, so
 * await runs the main looper and sleeps between checks until n answers are in. The test checks
 * that the same userId maps to the same dbtId, that a different userId gets a different one, and
 * that get returns a response body or fails.
 */
package com.tallara.dbtlogin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpsServer;
import com.tallara.dbtlogin.net.DBTNetCallback;
import com.tallara.dbtlogin.net.DBTNetResultBean;
import com.weltaria.common.UserApp;
import com.weltaria.common.login.AppInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.LoginServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginNetUtilTest {
    /**
     * Shared by every callback, so await can count answers no matter which call made them.
     */
    final List<String> got = new ArrayList<>();

    /**
     * Polls up to 200 times at 25 ms each, about 5 s, then fails if the count is not exactly n.
     */
    void await(int n) throws InterruptedException {
        for (int i = 0; i < 200 && got.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(n, got.size());
    }

    void query(String user) {
        AppInfoBean app = new AppInfoBean();
        app.setDbtId("app-dbt");
        // The type is fixed at 4; a success records the result code and the returned dbtId.
        LoginNetUtil.queryUserId(user, 4, app, new DBTNetCallback<DBTNetResultBean>() {
            public void onSuccess(DBTNetResultBean r) {
                got.add(r.getCode() + ":" + r.getDbtId());
            }

            public void onFail(String msg) {
                got.add("fail");
            }
        });
    }

    IWXLoginCallback getCallback() {
        return new IWXLoginCallback() {
            public void onSuccess(String result) {
                got.add(result);
            }

            public void onFail() {
                got.add("fail");
            }
        };
    }

    @Test
    public void b8_queryUserIdAndGet() throws Exception {
        HttpsServer server = LoginServer.start();
        // Adds a /profile path that answers 200 with a small JSON body, which the first get must
        // return unchanged.
        server.createContext("/profile", e -> StandInServer.sendText(e, 200, "{\"nickname\":\"n\"}"));
        try {
            query("{\"userId\":\"wx-user-1\",\"openId\":\"o1\"}");
            await(1);
            query("{\"userId\":\"wx-user-1\",\"openId\":\"o1\"}");
            await(2);
            query("{\"userId\":\"wx-user-2\"}");
            await(3);
            // Code 0 and a non-empty word dbtId; the second query for the same user must match it,
            // while the other user must not.
            assertTrue(got.get(0).matches("0:\\w+"));
            assertEquals(got.get(0), got.get(1));
            assertNotEquals(got.get(0), got.get(2));

            got.clear();
            LoginNetUtil.get(UserApp.curApp(), "https://user.login-service.example:8443/profile", getCallback());
            await(1);
            // The second get records only "fail", so got ends with one body and one failure.
            LoginNetUtil.get(UserApp.curApp(), "https://user.login-service.example:8443/poly/login", getCallback());
            await(2);
            assertEquals("[{\"nickname\":\"n\"}, fail]", got.toString());
        } finally {
            server.stop(0);
        }
    }
}
