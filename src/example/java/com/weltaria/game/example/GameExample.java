/*
 * Runs the SDK's flow once as a Robolectric JUnit test and prints each result with the "[example]"
 * prefix. run starts the UpdateServer, ShareServer and LoginServer helpers and prepares the
 * shadowed device: clock, Wi-Fi, a bound DownloadService and MainGameAct as the top task. It then
 * goes through the update check and dialog, LoginExample's logins, the share settings, one
 * rewarded video through GDTVideoAdapter and the channel and security values, and ends by printing
 * initialisation log lines. Results that arrive asynchronously are reached by idling the main
 * looper, either for a fixed span or by polling through waitFor.
 */
package com.weltaria.game.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.jh.adapters.DAUVideoAdapter;
import com.jh.adapters.GDTVideoAdapter;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUVideoConfig;
import com.jh.listenser.DAUVideoCoreListener;
import com.lorlatra.common.appupdate.R;
import com.lorlatra.common.appupdate.data.UpdateApp;
import com.lorlatra.common.appupdate.managers.UpdateHelper;
import com.lorlatra.common.appupdate.service.DownloadService;
import com.lorlatra.common.appupdate.utils.UpdateSpUtil;
import com.weltaria.common.managers.AliDunManager;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.WangZhuanChannelManager;
import com.weltaria.game.MainGameAct;
import com.weltaria.share.DBTShareConfigImp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.LoginServer;
import standin.ShareServer;
import standin.UpdateServer;

/**
 * The example: it does the host's part only. Robolectric plays Android (it starts UserApp and
 * MainGameAct), the stand-in servers of stubs/ play the product's servers, and this runner plays
 * the game developer's calls and the ad mediation core, printing what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /**
     * Base address of the strategy's banner and package URLs; only the strategy JSON text uses it.
     */
    static final String HOST = "https://config.service.example:8445";

    @Test
    public void run() throws Exception {
        // The Robolectric application, whose system services are the shadowed ones set up below.
        // The strategy given to UpdateServer.start has force_update 1, show_count 2 and
        // show_frequency 30, and it is passed together with a 100,000-byte array and an empty one.
        Application app = RuntimeEnvironment.getApplication();
        // the servers: a strategy for version 2.0.0, the share settings, the login server
        UpdateServer.start("{\"strategyId\":\"example\",\"info\":{\"alert_type\":1,\"alert_style\":0,"
                + "\"app_update_title\":\"新版本来了\",\"app_update_info\":\"修复问题\\n新增关卡\","
                + "\"app_update_time\":\"2026-12-18\",\"app_version\":\"2.0.0\",\"file_size\":\"12M\","
                + "\"app_update_bg_url\":\"" + HOST + "/img/banner.png\",\"app_download_url\":\"" + HOST + "/pkg/game.apk\"},"
                + "\"control\":{\"force_update\":1,\"update_store\":0,\"silent_download\":0,\"resident\":1,"
                + "\"download_type\":1,\"show_count\":2,\"show_frequency\":30,\"show_ignore\":1}}",
                new byte[100_000], new byte[0]);
        // Four share values handed to ShareServer.start; the run later waits until
        // DBTShareConfigImp reports a non-empty share URL.
        Map<String, String> share = new HashMap<>();
        share.put("shareUrl", "https://share.example/game");
        share.put("gameDesc", "来一起玩吧");
        share.put("friendRoomUrl", "https://share.example/room");
        share.put("friendRoomDesc", "进房间一起玩");
        ShareServer.start(share);
        LoginServer.start();

        // the device: wall-clock time, Wi-Fi, the download service, the game in front
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis()));
        // Makes the shadowed ConnectivityManager report an active, connected Wi-Fi network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // Registers the binder of a created DownloadService for its component, so bindService
        // calls for it, such as DownloadService.bindService, connect to a real DownloadBinder;
        // calling onBind here also sets DownloadService's static sBinder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                Robolectric.buildService(DownloadService.class).create().get().onBind(null));
        // setup() takes the activity through create, start, resume and visible.
        MainGameAct act = Robolectric.buildActivity(MainGameAct.class).setup().get();
        // A one-entry task list whose top activity is MainGameAct, so ActivityManager's running
        // tasks show the game in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(act, MainGameAct.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        // past the 10 s update check
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        // The strategy request completes off the test thread, so the main looper is idled
        // repeatedly until UpdateSpUtil returns a stored strategy.
        waitFor(() -> UpdateSpUtil.getUserAppJsonBean(app) != null);
        UpdateApp found = UpdateSpUtil.getUserAppJsonBean(app);
        print("update found: version " + found.getNewVersion() + ", strategy " + found.getStrategyID());
        // Asks for the update dialog directly; waitFor then idles the looper until the newest
        // dialog reports isShowing().
        new UpdateHelper().showUpdateDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // text() casts each view, so each of these ids must name a TextView inside this dialog.
        print("update dialog shown: " + text(dialog, R.id.tv_update_dialog_title) + " / "
                + text(dialog, R.id.tv_version_name) + " / " + text(dialog, R.id.tv_package_size));
        // Dismissed before the login steps, which open a dialog of their own.
        dialog.dismiss();

        LoginExample.run(act);

        // The share settings arrive asynchronously; polling ends once getShareUrl returns a
        // non-empty string when given an empty fallback.
        waitFor(() -> !DBTShareConfigImp.getInstance().getShareUrl("").isEmpty());
        DBTShareConfigImp sc = DBTShareConfigImp.getInstance();
        print("share settings: " + sc.getShareUrl("-") + " | " + sc.getShareContent("-") + " | "
                + sc.getFriendRoomShareUrl("-") + " | " + sc.getFriendRoomShareContent("-"));

        rewardedVideo(act);

        print("WZ channel: " + DBTClient.getManager(WangZhuanChannelManager.class).getWZChannel()
                + ", AliDun session: " + DBTClient.getManager(AliDunManager.class).getSecuritySession());

        // ShadowLog keeps the run's android.util.Log calls; only messages containing "init" in any
        // letter case, or a fixed Chinese term, are printed.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            String msg = String.valueOf(item.msg);
            if (msg.toLowerCase().contains("init") || msg.contains("初始化")) {
                print("log " + item.tag + ": " + msg);
            }
        }
        UpdateServer.stop();
    }

    /** The ad mediation core's part: one rewarded video through GDTVideoAdapter. */
    static void rewardedVideo(MainGameAct act) {
        // Builds the slot the mediation core would hand over: the adapter's own platform id and
        // two comma-separated ids.
        DAUAdPlatDistribConfig plat = new DAUAdPlatDistribConfig();
        plat.platId = GDTVideoAdapter.ADPLAT_ID;
        plat.adIdVals = "1101152570,8863364436303842593";
        // Takes the mediation core's place: each adapter notify* call lands in one of these
        // methods and is only printed.
        DAUVideoCoreListener core = new DAUVideoCoreListener() {
            public void onVideoAdLoaded(DAUVideoAdapter a) { print("video loaded"); }
            public void onVideoAdFailedToLoad(DAUVideoAdapter a, String msg) { print("video failed: " + msg); }
            public void onVideoStarted(DAUVideoAdapter a) { print("video started"); }
            public void onVideoRewarded(DAUVideoAdapter a, String reward) { print("video reward given"); }
            public void onVideoCompleted(DAUVideoAdapter a) { print("video completed"); }
            public void onVideoAdClicked(DAUVideoAdapter a) { print("video clicked"); }
            public void onVideoAdClosed(DAUVideoAdapter a) { print("video closed"); }
        };
        // DAUVideoConfig has no fields, so the adapter works from the context, the slot and the
        // listener.
        GDTVideoAdapter ad = new GDTVideoAdapter(act, new DAUVideoConfig(), plat, core);
        // The printed boolean only says whether the request was accepted; the load's success or
        // failure is printed by the listener during the idle that follows.
        print("video requested: " + ad.startRequestAd());
        // One second of looper time lets main-thread load callbacks run before isLoaded is
        // checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        print("video isLoaded: " + ad.isLoaded() + ", uuid " + ad.getVideoUUID());
        // Twenty seconds of idle time give the show's start, reward, completion and close
        // callbacks, if any, time to reach the listener.
        ad.startShowAd();
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
    }

    /**
     * Throws ClassCastException if the view isn't a TextView, and NullPointerException if the
     * dialog has no view with that id.
     */
    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static void print(String line) {
        System.out.println("[example] " + line);
    }

    /**
     * Polls done up to 500 times; each round runs the main looper's pending tasks, where Volley
     * responses and Handler posts arrive, then sleeps 20 ms so background threads can progress. It
     * returns as soon as done is true, or after the 500th round (at least 10 s) without throwing.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
