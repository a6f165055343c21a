/*
 * Runs the app-update flow end to end under Robolectric: UpdateHelper, UpdateModel, DialogManager,
 * ConfigManager and DownloadService against UpdateServer, which serves a strategy JSON, the APK
 * bytes and a PNG. Each test stores a strategy through check, shows the automatic or the click
 * dialog, presses its buttons, and then checks texts, toasts, DBTAppUpdate log lines, stored
 * preferences and started activities. setUp must run first: it aligns the clock, clears shared
 * static state, fakes Wi-Fi, binds the download service and creates the game activity. tearDown
 * destroys the helper and stops the server.
 */
package com.lorlatra.common.appupdate.managers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorlatra.common.appupdate.R;
import com.lorlatra.common.appupdate.data.UpdateApp;
import com.lorlatra.common.appupdate.data.UpdateAppBean;
import com.lorlatra.common.appupdate.dialogs.UpdateBaseDialog;
import com.lorlatra.common.appupdate.dialogs.UpdateNormalDlg;
import com.lorlatra.common.appupdate.dialogs.UpdateWithBannerDlg;
import com.lorlatra.common.appupdate.listener.IUpdateDownloadCallback;
import com.lorlatra.common.appupdate.service.DownloadService;
import com.lorlatra.common.appupdate.utils.UpdateCommonUtils;
import com.lorlatra.common.appupdate.utils.UpdateSpUtil;
import com.lorlatra.common.appupdate.view.UpdateProgressBar;
import com.weltaria.game.MainGameAct;
import com.weltaria.third.manager.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.UpdateServer;

/** The update part as a game drives it: UpdateHelper against the stand-in update server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {
    /**
     * The base of the banner and package URLs written into every strategy.
     */
    static final String HOST = "https://config.service.example:8445";
    /**
     * Package content of all zero bytes; the downloaded file and the installer's Uri are both
     * checked against its length.
     */
    static final byte[] APK = new byte[300_000];
    Application app;
    MainGameAct act;
    final UpdateHelper helper = new UpdateHelper();

    /** A strategy for version 2.0.0: type 1 plain / 0 banner, style 0/1, force 0 forced / 1 not. */
    static String strategy(String id, int type, int style, int force, int store, int silent, int resident) {
        // Fills in, in order: strategy id, alert type, style, the host twice, force, store, silent
        // download and resident. show_count 2 and show_frequency 30 match the "2 a day" and "30
        // minutes between" limits checked in dialogManagerSuppressesAutomaticDialogs. Example:
        // strategy("d", 1, 0, 1, 0, 0, 0) is a plain, unforced, non-store update with no silent
        // download.
        return String.format("{\"strategyId\":\"%s\",\"info\":{\"alert_type\":%d,\"alert_style\":%d,"
                + "\"app_update_title\":\"新版本来了\",\"app_update_info\":\"修复问题\\n新增关卡\","
                + "\"app_update_time\":\"2024-05-01\",\"app_version\":\"2.0.0\",\"file_size\":\"12M\","
                + "\"app_update_bg_url\":\"%s/img/banner.png\",\"app_download_url\":\"%s/pkg/game.apk\"},"
                + "\"control\":{\"force_update\":%d,\"update_store\":%d,\"silent_download\":%d,\"resident\":%d,"
                + "\"download_type\":1,\"show_count\":2,\"show_frequency\":30,\"show_ignore\":1}}",
                id, type, style, HOST, HOST, force, store, silent, resident);
    }

    static void waitFor(Callable<Boolean> c) throws Exception {
        // The work runs on background threads, so each round runs the main looper's queue and then
        // really sleeps 20 ms. There are up to 300 rounds, about 6 s, before the condition is
        // asserted.
        for (int i = 0; i < 300 && !c.call(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(c.call());
    }

    static void wifi(Context c, boolean on) {
        // Sets a connected active network of Wi-Fi or mobile type.
        shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, true));
    }

    static boolean logged(String msg) {
        // Compares whole messages under the DBTAppUpdate tag, so each report is matched by its
        // exact name.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DBTAppUpdate")) {
            if (item.msg.equals(msg)) return true;
        }
        return false;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Robolectric's clock (what DateUtils.isToday reads) starts in 1970; the update code stores wall time
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis()));
        // FileProvider keeps its roots across tests, and each test has its own cache folder
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Static flags that a dialog from an earlier test may have left set.
        UpdateBaseDialog.isShow = false;
        UpdateNormalDlg.isStopByUser = false;
        wifi(app, true);
        // Binding to DownloadService returns the binder of a real service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                Robolectric.buildService(DownloadService.class).create().get().onBind(null));
        act = Robolectric.buildActivity(MainGameAct.class).setup().get();
        // Lists MainGameAct as the top activity of the only running task.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(act, MainGameAct.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // Repeats MainGameAct's own create and resume calls on this test's helper.
        helper.onActivityCreate(act);
        helper.onActivityResume();
    }

    @After
    public void tearDown() {
        // Each test starts its own server in check, so the server is stopped here.
        helper.onActivityDestroy();
        UpdateServer.stop();
    }

    void check(String json) throws Exception {
        UpdateServer.start(json, APK, png());
        // The JSON starts with {"strategyId":", which is 15 characters, so the id runs from index
        // 15 to the next quote: "s10" for strategy("s10", ...).
        String id = json.substring(15, json.indexOf('"', 15));
        helper.checkUpdate();
        // Waits for this id rather than for any stored strategy, because several tests call check
        // more than once.
        waitFor(() -> UpdateSpUtil.getUserAppJsonBean(app) != null && id.equals(UpdateSpUtil.getUserAppJsonBean(app).getStrategyID()));
    }

    byte[] png() throws Exception {
        return standin.StandInServer.readAll(app.getResources().openRawResource(R.mipmap.dbt_update_progress_bg));
    }

    Dialog showAuto() throws Exception {
        return show(false);
    }

    Dialog show(boolean click) throws Exception {
        // Kept so the wait ignores a dialog left from an earlier show.
        Dialog before = ShadowDialog.getLatestDialog();
        // A click uses showClickDialog, and the automatic path uses showUpdateDialog.
        if (click) helper.showClickDialog(); else helper.showUpdateDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void a3ShowsPlainAndBannerDialogsInBothStyles() throws Exception {
        // Each {alert type, style} pair: type 1 is plain and type 0 has a banner, each in styles 0
        // and 1.
        int[][] cases = {{1, 0}, {1, 1}, {0, 0}, {0, 1}};
        for (int[] c : cases) {
            check(strategy("s" + c[0] + c[1], c[0], c[1], 1, 0, 0, 0));
            Dialog d = showAuto();
            assertEquals("新版本来了", text(d, R.id.tv_update_dialog_title));
            assertTrue(text(d, R.id.tv_version_name).contains("V2.0.0"));
            assertTrue(text(d, R.id.tv_package_size).endsWith("12M"));
            // The two rows are the two lines of app_update_info.
            assertEquals(2, ((RecyclerView) d.findViewById(R.id.tv_update_dialog_rv)).getAdapter().getItemCount());
            ImageView head = d.findViewById(R.id.iv_update_dialog_head);
            // Only the banner dialog has a head image, and it is loaded from the served PNG.
            assertEquals(c[0] == 0, head != null);
            if (head != null) {
                waitFor(() -> ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 14); // the served image
            }
            d.dismiss();
        }
    }

    void click(Dialog d, int id) throws Exception {
        Thread.sleep(410); // the dialog drops clicks closer than 400 ms
        d.findViewById(id).performClick();
    }

    String str(int id) {
        return app.getString(id);
    }

    File apkFile() {
        // The package path for the stored strategy; the FileProvider Uri in the install test ends
        // in update_2.0.0.apk.
        return UpdateCommonUtils.getAppFile(UpdateSpUtil.getUserAppJsonBean(app));
    }

    @Test
    public void a2DownloadsWithProgressAndInstalls() throws Exception {
        check(strategy("d", 1, 0, 1, 0, 0, 0));
        Dialog d = showAuto();
        // The right button starts the download. When it finishes, the same button shows the
        // install text, the bar stands at 100 and the installer has been started.
        click(d, R.id.bt_right);
        waitFor(() -> text(d, R.id.bt_right).equals(str(R.string.install_update)));
        assertEquals(100, ((UpdateProgressBar) d.findViewById(R.id.npb_update_progress)).getProgress());
        assertEquals(APK.length, apkFile().length());
        Intent install = shadowOf(act).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // a content:// Uri from the FileProvider, which the installer can read
        assertEquals("content://com.weltaria.game.updatefileprovider/update_external/update_2.0.0.apk", install.getDataString());
        assertEquals(APK.length, standin.StandInServer.readAll(app.getContentResolver().openInputStream(install.getData())).length);
        assertTrue(logged("reportClickDownload") && logged("reportWifiDownloadSuccess"));
        // A finished download leaves the download-on-Wi-Fi choice off.
        assertFalse(UpdateSpUtil.getIsWhenWifiToDownload(app));
    }

    @Test
    public void a4StopContinueWifiBoxAndNotToday() throws Exception {
        check(strategy("a", 1, 0, 1, 0, 0, 0));
        // Slows the server so the download is still running when stop is clicked.
        UpdateServer.throttleMs = 30;
        Dialog d = showAuto();
        click(d, R.id.bt_right);
        waitFor(DownloadService::isRunning);
        click(d, R.id.bt_left); // stop
        waitFor(() -> "下载已取消~".equals(ShadowToast.getTextOfLatestToast()));
        // After a stop, the left button offers next time and no partial package is left.
        assertEquals(str(R.string.will_next_time), text(d, R.id.bt_left));
        assertFalse(apkFile().exists());
        click(d, R.id.bt_right); // download again, then continue the game
        waitFor(() -> text(d, R.id.bt_right).equals(str(R.string.continue_game)));
        click(d, R.id.bt_right);
        // Continuing the game closes the dialog, but the download goes on in the background.
        assertFalse(d.isShowing());
        waitFor(() -> apkFile().exists());
        assertNull(shadowOf(act).getNextStartedActivity()); // no dialog, no install
        apkFile().delete();

        UpdateServer.throttleMs = 0;
        Dialog w = show(true); // the automatic one waits 30 minutes now
        click(w, R.id.bt_left); // later, with "download on Wi-Fi" ticked
        assertTrue(UpdateSpUtil.getIsWhenWifiToDownload(app) && logged("reportClickWifiAutoDownload"));
        assertFalse(w.isShowing());
        waitFor(() -> apkFile().exists());

        Dialog i = show(true); // the package is there: install dialog
        assertEquals(str(R.string.update_dialog_title_text_ready), text(i, R.id.tv_update_dialog_title));
        click(i, R.id.bt_left); // not today
        // Not today stores a flag for the day; a5 shows that a click still gets a dialog shown
        // while it is set.
        assertTrue(UpdateSpUtil.todayIsNotNeedShow(app) && logged("reportClickNotRemindToday"));
    }

    @Test
    public void a4ForcedRefuseDoubleCheckExitAndStore() throws Exception {
        // With update_store 1, the right button opens the store page for the package instead of
        // downloading.
        check(strategy("m", 1, 0, 1, 1, 0, 0));
        Dialog m = showAuto();
        assertEquals(str(R.string.refuse_update), text(m, R.id.bt_left));
        click(m, R.id.bt_right);
        assertEquals("market://details?id=com.weltaria.game", shadowOf(act).getNextStartedActivity().getDataString());

        check(strategy("f", 1, 0, 0, 0, 0, 0));
        // Writes the package at once so the forced dialog offers the install.
        try (FileOutputStream out = new FileOutputStream(apkFile())) {
            out.write(APK);
        }
        Dialog f = showAuto();
        click(f, R.id.bt_left); // refuse the forced install
        // Refusing a forced update opens a second dialog, whose left button exits the game and
        // finishes the activity.
        Dialog c = ShadowDialog.getLatestDialog();
        assertNotSame(f, c);
        assertEquals(str(R.string.update_dialog_title_text_old), text(c, R.id.tv_update_dialog_title));
        assertEquals(str(R.string.exit_game), text(c, R.id.bt_left));
        click(c, R.id.bt_left);
        assertTrue(act.isFinishing() && logged("reportClickExitGame"));
    }

    @Test
    public void a5EntranceFollowsResidentFlag() throws Exception {
        // With no stored strategy there is no entrance; once one is stored, its resident flag
        // decides.
        assertFalse(helper.checkShowUpdateEntrance());
        check(strategy("r0", 1, 0, 1, 0, 0, 0));
        assertFalse(helper.checkShowUpdateEntrance());
        check(strategy("r1", 1, 0, 1, 0, 0, 1));
        assertTrue(helper.checkShowUpdateEntrance());
        UpdateSpUtil.saveTodayIsNotNeedShow(app);
        show(true); // a click shows it even when the automatic one is off today
        assertTrue(logged("reportClickUpdateEntrance"));
    }

    @Test
    public void a6NewVersionReportedOnceAtStart() throws Exception {
        check(strategy("v", 1, 0, 1, 0, 0, 0));
        // Installing from 1.0.0 reports nothing by itself, and neither does a create at the same
        // version.
        UpdateCommonUtils.installApp(act, apkFile()); // the installer is started from 1.0.0
        helper.onActivityCreate(act);
        assertFalse(logged("reportInstallPackageSuccess"));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.0.0";
        TestSupport.freshManagers();
        // A start at 2.0.0 with fresh managers reports the install once, both in the log and as
        // one Umeng event. Afterwards no strategy is stored and checkIsNewVersionInstallSuccess is
        // false.
        Robolectric.buildActivity(MainGameAct.class).setup(); // the next start, in 2.0.0
        assertTrue(logged("reportInstallPackageSuccess"));
        assertEquals(1, TestSupport.logs("DBT-UmengAnalyticManager", "onEvent=dbt_app_update,param{type=install_package_success}"));
        assertNull(UpdateSpUtil.getUserAppJsonBean(app));
        assertFalse(UpdateSpUtil.checkIsNewVersionInstallSuccess(app));
    }

    @Test
    public void downloadRetriesOnceOnWifiAndRestartsOnReconnect() throws Exception {
        check(strategy("t", 1, 0, 1, 0, 0, 0));
        List<String> errors = new ArrayList<>();
        UpdateModel.getInstance().setDownloadCallbackByDialog(new IUpdateDownloadCallback() {
            public void onDownloadStart() {}
            public void onDownloadError(String msg) { errors.add(msg); }
            public void onSetDownloadMax(long max) {}
            public void onDownloadProgress(float percent, long download) {}
            public void onDownloadFinish(File file) {}
        });
        // Each failing download uses up one of failDownloads. On Wi-Fi the first failure is
        // retried once, so 2 failures reach the dialog as one error and 1 failure is covered by
        // the retry.
        UpdateServer.failDownloads = 2; // Wi-Fi: one retry, then the error goes to the dialog
        UpdateModel.getInstance().startDownload();
        waitFor(() -> errors.size() == 1);
        assertEquals(0, UpdateServer.failDownloads);
        UpdateServer.failDownloads = 1; // the retry gets it
        UpdateModel.getInstance().startDownload();
        waitFor(() -> apkFile().exists());
        assertEquals(1, errors.size());
        apkFile().delete();

        // Off Wi-Fi the first failure goes to the callback at once; a connectivity broadcast back
        // on Wi-Fi then starts the download again.
        wifi(app, false); // no retry off Wi-Fi; reconnecting restarts the download
        UpdateServer.failDownloads = 1;
        UpdateModel.getInstance().startDownload();
        waitFor(() -> errors.size() == 2);
        wifi(app, true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> apkFile().exists());
    }

    @Test
    public void a1CheckAfterStartStoresStrategyAndResetsCounts() throws Exception {
        UpdateSpUtil.saveTodayIsNotNeedShow(app);
        UpdateServer.start(strategy("s1", 1, 0, 1, 0, 0, 0), APK, new byte[0]);
        // There is no check call here: within ten seconds of setUp's create and resume, the helper
        // has asked the server by itself.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> UpdateSpUtil.getUserAppJsonBean(app) != null);
        assertEquals("s1", UpdateSpUtil.getUserAppJsonBean(app).getStrategyID());
        // The request names the package and its installed version, 1.0.0.
        assertTrue(UpdateServer.lastRequest.contains("\"pkg\":\"com.weltaria.game\"")
                && UpdateServer.lastRequest.contains("\"currentVersion\":\"1.0.0\""));
        // Storing the new strategy clears the not-today flag set above, and a plain unforced
        // strategy starts no download.
        assertFalse(UpdateSpUtil.todayIsNotNeedShow(app));
        assertFalse(DownloadService.isRunning());
    }

    @Test
    public void dialogsWithoutInfoShowTheDefaultLayout() {
        // A strategy with only a control part and no info must still show both kinds of dialog.
        UpdateApp noInfo = bean("{\"strategyId\":\"n\",\"control\":{\"force_update\":1}}");
        new UpdateNormalDlg(act, noInfo).showAlert();
        new UpdateWithBannerDlg(act, noInfo).showAlert();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    static UpdateApp bean(String json) {
        return new Gson().fromJson(json, UpdateAppBean.class);
    }

    SharedPreferences sp() {
        // The preferences file the test writes ALERT_LAST_DISPLAY_TIME into, to backdate the last
        // automatic dialog.
        return app.getSharedPreferences("dbt_update_app_config.xml", Context.MODE_PRIVATE);
    }

    /**
     * Dismisses after reading, so each call starts with no dialog on screen.
     */
    boolean shows(DialogManager dm, UpdateApp u, boolean auto) {
        dm.showDialogWithType(u, auto);
        boolean shown = dm.isDialogShowing();
        dm.dismissDialog();
        return shown;
    }

    @Test
    public void dialogManagerSuppressesAutomaticDialogs() {
        DialogManager dm = new DialogManager(act);
        // u has silent_download 2 and force_update 1; forced has force_update 0, the forced case
        // here, and no silent download.
        UpdateApp u = bean(strategy("x", 1, 0, 1, 0, 2, 0)), forced = bean(strategy("x", 1, 0, 0, 0, 0, 0));
        assertFalse(shows(dm, u, true)); // 0 of 2 off-Wi-Fi silent attempts
        assertTrue(shows(dm, u, false)); // a click is not held back
        UpdateSpUtil.saveCurSilentDownloadCount(app, 2);
        // Once the silent-download count reaches 2 the automatic dialog shows, and that show
        // counts toward the gap and the daily limit.
        assertTrue(shows(dm, u, true));
        assertFalse(shows(dm, u, true)); // 30 minutes between
        long old = System.currentTimeMillis() - 31 * 60_000;
        // Backdates the last show by 31 minutes to clear the 30-minute gap. The second backdate
        // clears it again, so only the count of 2 shows is left to refuse.
        sp().edit().putLong(UpdateSpUtil.ALERT_LAST_DISPLAY_TIME, old).commit();
        assertTrue(shows(dm, u, true));
        sp().edit().putLong(UpdateSpUtil.ALERT_LAST_DISPLAY_TIME, old).commit();
        assertFalse(shows(dm, u, true)); // 2 a day
        assertTrue(shows(dm, forced, true)); // limits hold for non-forced updates only
        // Resets the counts, after which each further case blocks the automatic dialog on its own:
        // an ignored version, activity status 1, or a running download.
        UpdateSpUtil.resetUpdateShowCount(app);
        UpdateSpUtil.saveCurSilentDownloadCount(app, 2);
        UpdateSpUtil.saveIgnoreCurVersion(app, "2.0.0");
        assertFalse(shows(dm, u, true));
        UpdateSpUtil.saveIgnoreCurVersion(app, "");
        dm.setActivityStatus(1);
        assertFalse(shows(dm, u, true));
        dm.setActivityStatus(0);
        ((DownloadService.DownloadBinder) Robolectric.buildService(DownloadService.class).create().get().onBind(null)).isDownloading = true;
        assertFalse(shows(dm, u, true));
        // A running download holds back only the automatic dialog; a click still shows it.
        assertTrue(shows(dm, u, false));
    }

    /** Runs ConfigManager's check with the server down: the stored strategy decides. */
    boolean downloads(String json, boolean wifiNow) throws Exception {
        UpdateApp u = bean(json);
        u.setTargetPath(app.getExternalCacheDir().getAbsolutePath());
        UpdateSpUtil.saveUpdateAppJsonBean(app, u);
        wifi(app, wifiNow);
        boolean[] started = {false};
        ConfigManager cm = new ConfigManager(app, app1 -> started[0] = true);
        int logs = ShadowLog.getLogsForTag("DBTAppUpdate-ConfigManager").size();
        cm.checkHaveNewUpdate();
        // The wait ends after two new ConfigManager log lines, taken as the end of the check.
        waitFor(() -> ShadowLog.getLogsForTag("DBTAppUpdate-ConfigManager").size() >= logs + 2);
        return started[0];
    }

    @Test
    public void configManagerDecidesTheDownload() throws Exception {
        // plain downloads only when the user asked for the Wi-Fi download and Wi-Fi is on.
        // silent_download 2 downloads on Wi-Fi unaided, unless update_store is 1.
        String plain = strategy("c", 1, 0, 1, 0, 0, 0), silent = strategy("c", 1, 0, 1, 0, 2, 0);
        assertFalse(downloads(plain, true));
        UpdateSpUtil.saveIsWhenWifiToDownload(app, true);
        assertTrue(downloads(plain, true));
        assertFalse(downloads(plain, false));
        UpdateSpUtil.saveIsWhenWifiToDownload(app, false);
        assertTrue(downloads(silent, true));
        assertFalse(downloads(strategy("c", 1, 0, 1, 1, 2, 0), true)); // store: no silent download
        for (int i = 1; i <= 3; i++) { // off Wi-Fi: counted up to the limit
            assertFalse(downloads(silent, false));
            // Each off-Wi-Fi try adds one, up to the limit of 2: after tries 1, 2 and 3 the count
            // is 1, 2 and 2.
            assertEquals(Math.min(i, 2), UpdateSpUtil.getCurSilentDownloadCount(app));
        }
        // Changing 2.0.0 to 1.0.0 makes the strategy's version the installed one, so nothing is
        // downloaded.
        assertFalse(downloads(silent.replace("2.0.0", "1.0.0"), true)); // installed already
        new File(app.getExternalCacheDir(), "update_2.0.0.apk").createNewFile();
        assertFalse(downloads(silent, true)); // package there already
    }
}
