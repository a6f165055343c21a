/*
 * Checks AliDunManager's security session and WangZhuanChannelManager's channel, both fetched from
 * DBTClient. The first test uses the manager already set up at app start and polls for a session
 * that arrives later. The second clears managers so init runs without that set-up and gets a fixed
 * session at once.
 */
package com.weltaria.third.manager;

import static com.weltaria.third.manager.TestSupport.*;
import static org.junit.Assert.*;

import com.weltaria.common.managers.AliDunManager;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.WangZhuanChannelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AliDunAndWZChannelTest {

    @Test
    public void aliDunSessionAfterAppInit() throws Exception {
        AliDunManager ali = DBTClient.getManager(AliDunManager.class); // UserApp.onCreate ran initApplication
        ali.init(app());
        String session = "";
        // Polls up to 100 times at 10 ms until the session is non-empty. The session must begin
        // with the hash of the game key followed by a dash.
        for (int i = 0; i < 100 && session.isEmpty(); i++) {
            Thread.sleep(10);
            session = ali.getSecuritySession();
        }
        assertTrue(session, session.startsWith("alidun-game-key".hashCode() + "-"));
    }

    @Test
    public void aliDunBeforeInitSucceeds() {
        freshManagers();
        AliDunManager ali = DBTClient.getManager(AliDunManager.class);
        ali.init(app());
        // Without the application set-up, init gives the session "10001" at once, with no wait.
        assertEquals("10001", ali.getSecuritySession());
    }

    @Test
    public void wzChannelFromHume() {
        assertEquals("official", DBTClient.getManager(WangZhuanChannelManager.class).getWZChannel());
        // getWZChannel asks HumeSDK for the channel exactly once.
        assertEquals(1, logs("HumeSDK", "getChannel official"));
    }
}
