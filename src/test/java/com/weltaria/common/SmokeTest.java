package com.weltaria.common;

import static org.junit.Assert.*;

import android.app.Application;
import org.robolectric.RuntimeEnvironment;
import com.weltaria.ad.AdsContantReader;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.UmengAnalyticManager;
import com.sun.net.httpserver.HttpsServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void harness() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof UserApp);
        assertEquals(164302, AdsContantReader.getAdsContantValueInt("TOUTIAO_APP_ID", 0));
        assertEquals("official", UserApp.getAppChannelStatic());
        assertNotNull(DBTClient.getManager(UmengAnalyticManager.class));
        HttpsServer s = standin.StandInServer.https(8445);
        s.createContext("/x", e -> standin.StandInServer.sendText(e, 200, "hi"));
        s.start();
        java.net.URL u = new java.net.URL("https://config.service.example:8445/x");
        assertEquals("hi", new String(standin.StandInServer.readAll(u.openStream())));
        s.stop(0);
        assertEquals("1.0.0", com.weltaria.common.utils.VersionUtils.getInstance().getVersionName(app));
    }
}
