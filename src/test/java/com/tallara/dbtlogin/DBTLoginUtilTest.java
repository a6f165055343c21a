/*
 * Drives DBTLoginUtil end to end on a resumed MainGameAct: login or bindLogin opens the dialog or
 * starts a channel, the test replays each started intent into DBTLoginActivity or a channel's own
 * page, and then checks what the Rec delegate received and what the dialog's result panel shows.
 * setUp clears static state that would otherwise carry over between tests: the singleton,
 * curChannel, the pay manager's user, the signed-in QQ and LINE accounts, and the Alipay field.
 * The helpers chain together: pressChannel opens a one-button dialog and clicks it, startChannel
 * turns the next started intent into a running DBTLoginActivity, and answerPage runs the page that
 * activity started and hands its result back.
 */
package com.tallara.dbtlogin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;
import com.weltaria.ad.PayManagerTemplate;
import com.weltaria.common.UserApp;
import com.weltaria.common.login.AppInfoBean;
import com.weltaria.common.login.LoginConfigBean;
import com.weltaria.common.login.LoginConfigBean.PlatformConfigBean;
import com.weltaria.common.login.LoginDelegate;
import com.weltaria.common.login.UserInfo;
import com.weltaria.game.MainGameAct;
import com.weltaria.game.wxapi.WXEntryActivity;
import com.weltaria.third.manager.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class DBTLoginUtilTest {
    /**
     * Records each callback as one string, "ok:" plus the user type or "code:message", so a single
     * list shows both how many answers arrived and in what order.
     */
    static class Rec implements LoginDelegate {
        final List<String> got = new ArrayList<>();
        /**
         * Holds the user from the most recent success, for checking ids and names.
         */
        UserInfo user;

        public void onLoginSuccess(UserInfo u) {
            user = u;
            got.add("ok:" + u.type);
        }

        public void onLoginFailed(int code, String msg) {
            got.add(code + ":" + msg);
        }
    }

    MainGameAct act;
    Dialog selector;
    DBTLoginUtil util;
    AppInfoBean app = new AppInfoBean();

    @Before
    public void setUp() throws Exception {
        // Clearing the singleton field makes getInstance below build a new DBTLoginUtil, so
        // dialogs and delegates from an earlier test cannot receive this test's answers.
        Field f = DBTLoginUtil.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // An empty string means no channel is chosen; b3 sets "wx" itself.
        DBTLoginUtil.curChannel = "";
        PayManagerTemplate.getInstance().setUser(null);
        Tencent.setSignedInAccount(null);
        LineAuthenticationActivity.setSignedInAccount(null, null);
        com.alipay.sdk.app.OpenAuthTask.f = 0; // the Alipay SDK's time of its last auth, kept across tests
        // setup() runs create, start and resume, so the activity can show dialogs and start
        // activities.
        act = Robolectric.buildActivity(MainGameAct.class).setup().get();
        util = DBTLoginUtil.getInstance();
        // login needs a non-empty dbtId; loginRejectsBadArgumentsAndActivityCancelPaths shows an
        // empty one is refused with a toast.
        app.setDbtId("dbt-1");
    }

    /**
     * As the tests use it, type "0" alone logs a tourist in without a dialog, "2" goes to channel
     * SDK sign-in, and digit strings such as "034" or "5" pick the dialog's buttons; the platform
     * map supplies ids for the channels that setQq and setWx do not cover.
     */
    static LoginConfigBean config(String type) {
        LoginConfigBean c = new LoginConfigBean();
        c.setAppLoginType(type);
        c.setQq(new PlatformConfigBean("qq-id", ""));
        c.setWx(new PlatformConfigBean("wx-id", "wx-key"));
        HashMap<String, PlatformConfigBean> p = new HashMap<>();
        p.put("alipay", new PlatformConfigBean("2021-ali", ""));
        p.put("line", new PlatformConfigBean("line-id", ""));
        p.put("facebook", new PlatformConfigBean("fb-id", "fb-token"));
        p.put("google", new PlatformConfigBean("google-id", ""));
        c.setPlatform(p);
        return c;
    }

    Dialog openDialog(int uiType, Rec rec) {
        return openDialog(uiType, "034", rec);
    }

    Dialog openDialog(int uiType, String type, Rec rec) {
        util.login(act, uiType, app, config(type), rec);
        // The dialog is shown in a posted task, so the looper must run before the latest dialog is
        // read.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the dialog with the channel's button (digit) only, presses it and runs DBTLoginActivity. */
    DBTLoginActivity pressChannel(String digit, String name, Rec rec) {
        // The dialog is kept in selector so that assertAnswer can read its result panel after the
        // channel answers.
        selector = openDialog(1, digit, rec);
        selector.findViewById(id("dbtlogin_" + name + "_view")).performClick();
        return startChannel().get();
    }

    /** Runs the page that login started for a result, lets the user act on it (user may be null), hands its result back. */
    <T extends Activity> Intent answerPage(DBTLoginActivity login, Class<T> page, Consumer<T> user) {
        // Fails unless the login activity's next start is the expected page.
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(page.getName(), started.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(page, started);
        // The page sees the login activity as its caller, as it would after
        // startActivityForResult.
        shadowOf(controller.get()).setCallingActivity(login.getComponentName());
        controller.setup();
        if (user != null) {
            user.accept(controller.get());
        }
        idle();
        // Delivers the page's result code and data to the login activity's onActivityResult, just
        // as if the page had finished.
        shadowOf(login).receiveResult(started, shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
        return started;
    }

    /** The delegate's one answer and the result panel. */
    void assertAnswer(String got, String panel, Rec rec) {
        // Comparing the whole list requires exactly one answer, with no late second call.
        assertEquals(got, rec.got.toString());
        assertEquals(View.VISIBLE, selector.findViewById(id("dbtlogin_result_ll")).getVisibility());
        assertEquals(panel, ((TextView) selector.findViewById(id("dbtlogin_result_tv"))).getText().toString());
    }

    /** Puts the channel's client app on the phone. */
    void installClient(String packageName) {
        PackageInfo client = new PackageInfo();
        client.packageName = packageName;
        // The package manager now lists the package; without it, b4 shows bindLogin reporting code
        // 2 and starting nothing.
        client.versionCode = 10;
        shadowOf(act.getPackageManager()).installPackage(client);
    }

    int id(String name) {
        // Ids are looked up by name in the app's resources at run time.
        return act.getResources().getIdentifier(name, "id", act.getPackageName());
    }

    static void idle() {
        // Runs every main-looper task that is due at the current clock time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent that doLogin started, sent to DBTLoginActivity. */
    ActivityController<DBTLoginActivity> startChannel() {
        Intent started = shadowOf(act).getNextStartedActivity();
        assertNotNull(started);
        // The extras are copied onto an intent aimed at DBTLoginActivity, so the helper works even
        // when the started intent names another class, such as WXEntryActivity.
        Intent intent = new Intent(act, DBTLoginActivity.class).putExtras(started);
        // Advancing 5 s on each call also clears the window for the second Alipay bind in
        // b7_alipayChannelAnswersUserAndCancel.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5)); // Alipay refuses a second auth within 3 s
        ActivityController<DBTLoginActivity> login = Robolectric.buildActivity(DBTLoginActivity.class, intent).setup();
        idle();
        return login;
    }

    @Test
    public void b1_touristTypeZeroGivesTheSameStoredTourist() {
        Rec a = new Rec(), b = new Rec();
        // With type "0", both calls answer at once, with no dialog and no looper run.
        util.login(act, 1, app, config("0"), a);
        util.login(act, 1, app, config("0"), b);
        assertEquals("[ok:TOURIST]", a.got.toString());
        assertEquals(a.user.userId, b.user.userId);
        // The tourist id is the device id, a dash, and a suffix.
        assertTrue(a.user.userId.startsWith(UserApp.getDeviceId(false) + "-"));
        String stored = UserApp.curApp().getSharePrefParamValue(act, "login_user_info", "");
        // The stored entry must be present and must not hold the id as plain text; b6 shows that a
        // plain-text entry is treated as unreadable.
        assertFalse(stored.isEmpty() || stored.contains(a.user.userId));
    }

    @Test
    public void b2_dialogButtonsTouristCloseAndAgreement() {
        Rec rec = new Rec();
        // Type "034" shows the tourist, QQ and WeChat buttons; every other channel's button is
        // GONE.
        Dialog d = openDialog(1, rec);
        assertTrue(d.isShowing());
        assertEquals(View.VISIBLE, d.findViewById(id("dbtlogin_tourist")).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(id("dbtlogin_qq_view")).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(id("dbtlogin_wechat_view")).getVisibility());
        for (int id : new int[]{id("dbtlogin_facebook_view"), id("dbtlogin_google_view"), id("dbtlogin_line_view")}) {
            assertEquals(View.GONE, d.findViewById(id).getVisibility());
        }
        d.findViewById(id("dbtlogin_tourist")).performClick();
        assertFalse(d.isShowing());
        assertEquals("[ok:TOURIST]", rec.got.toString());
        assertEquals(util.getUserInfo(act).userId, rec.user.userId);

        Rec closed = new Rec();
        d = openDialog(1, closed);
        d.findViewById(id("dbtlogin_close")).performClick();
        assertEquals("[0:Login cancelled]", closed.got.toString());

        d = openDialog(1, new Rec());
        // The agreement box starts checked, so one click clears it.
        d.findViewById(id("dbtlogin_agree_view")).performClick();
        assertFalse(((CheckBox) d.findViewById(id("dbtlogin_checkbox_iv"))).isChecked());
        // With the agreement unchecked, a channel press only shows the agreement toast.
        d.findViewById(id("dbtlogin_wechat_view")).performClick();
        assertEquals(act.getString(act.getResources().getIdentifier("com_login_agree", "string", act.getPackageName())), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(act).getNextStartedActivity());
        // a channel login after them answers its own caller only: no WeChat app here, so it fails
        d.findViewById(id("dbtlogin_agree_view")).performClick();
        d.findViewById(id("dbtlogin_wechat_view")).performClick();
        // This failure goes to the third dialog's new Rec, which is why the earlier delegates
        // still hold only their own answers.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(act).getNextStartedActivity()).setup();
        assertEquals("[ok:TOURIST]", rec.got.toString());
        assertEquals("[0:Login cancelled]", closed.got.toString());
    }

    @Test
    public void b2_b7_weChatReachesItsChannelAndItsFailureEndsInThePanel() {
        Rec rec = new Rec();
        Dialog d = openDialog(1, rec);
        shadowOf(act.getApplication()).checkActivities(true); // only what the manifest declares starts
        d.findViewById(id("dbtlogin_wechat_view")).performClick();
        Intent started = shadowOf(act).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), started.getComponent().getClassName());
        // While a channel works, the progress row is shown and the close button is hidden.
        assertEquals(View.VISIBLE, d.findViewById(id("dbtlogin_progress_ll")).getVisibility());
        assertEquals(View.GONE, d.findViewById(id("dbtlogin_close")).getVisibility());
        // The WeChat page is assigned to a DBTLoginActivity, so it runs the same finishing path as
        // the other channels.
        DBTLoginActivity login = Robolectric.buildActivity(WXEntryActivity.class, started).setup().get();
        // no WeChat app here: the channel answers failure at once
        assertTrue(login.isFinishing());
        // A failure arrives as code 1 with a JSON body holding the code again and the message.
        assertEquals("[1:{\"errorCode\":\"1\",\"errorMsg\":\"WeChat is not installed\"}]", rec.got.toString());
        assertEquals(View.VISIBLE, d.findViewById(id("dbtlogin_result_ll")).getVisibility());
        assertEquals("Login failed", ((TextView) d.findViewById(id("dbtlogin_result_tv"))).getText().toString());
        // The confirm button on the result panel closes the dialog.
        d.findViewById(id("dbtlogin_confirm")).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void b7_alipayChannelAnswersUserAndCancel() {
        // Without the Alipay client installed, bindLogin would report code 2 instead of starting
        // the channel.
        installClient("com.eg.android.AlipayGphone");
        Rec one = new Rec(), two = new Rec();
        Dialog d = openDialog(1, one);
        // bindLogin is called while the dialog's login is still waiting, and the success below
        // reaches both delegates.
        util.bindLogin(act, 2, config("034"), two);
        DBTLoginActivity login = startChannel().get();
        // DBTLoginActivity goes on to the Alipay SDK's H5 auth page; the class is named by string.
        assertEquals("com.alipay.sdk.app.H5OpenAuthActivity", shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("alipay", DBTLoginUtil.curChannel);
        login.doFinish("success", "{\"userId\":\"auth-1\",\"openId\":\"auth-1\"}");
        // A second finish is ignored, so each delegate keeps a single answer.
        login.doFinish("fail", "late");
        assertEquals("[ok:ALIPAY]", one.got.toString());
        assertEquals("[ok:ALIPAY]", two.got.toString());
        // The current user becomes the channel's userId, with type ALIPAY.
        UserInfo current = util.getCurrentUserInfo(act);
        assertEquals("auth-1", current.userId);
        assertEquals(UserInfo.UserType.ALIPAY, current.type);
        assertEquals("Login succeeded", ((TextView) d.findViewById(id("dbtlogin_result_tv"))).getText().toString());

        Rec three = new Rec();
        util.bindLogin(act, 2, config("034"), three);
        // "cancel" maps to failure code 1 with the channel's message, and the current user stays
        // auth-1.
        startChannel().get().doFinish("cancel", "user cancel");
        assertEquals("[1:{\"errorCode\":\"1\",\"errorMsg\":\"user cancel\"}]", three.got.toString());
        assertEquals("auth-1", util.getCurrentUserInfo(act).userId);
    }

    @Test
    public void b7_weChatAnswerMapsToResult() {
        final List<String> got = new ArrayList<>();
        DBTLoginChannelWX wx = new DBTLoginChannelWX();
        // With no WeChat app, login reports "fail" at once; this is the first entry in got.
        wx.login(act, "wx-id", "wx-key", (result, msg) -> got.add(result + ":" + msg));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "code-1";
        // The default error code together with an auth code gives success, with that code as both
        // userId and openId.
        wx.onResp(resp);
        // The same Resp is reused, so code stays "code-1"; only errCode changes the outcome: user
        // cancel maps to "cancel", and auth denied maps to a generic "fail".
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        wx.onResp(resp);
        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        wx.onResp(resp);
        assertEquals("[fail:WeChat is not installed, success:{\"userId\":\"code-1\",\"openId\":\"code-1\"},"
                + " cancel:user cancel, fail:channel result fail]", got.toString());
    }

    @Test
    public void b3_switchAccountTitleWithoutTourist() {
        DBTLoginUtil.curChannel = "wx";
        // uiType 0 shows the switch-account title and hides the tourist button, which stays
        // INVISIBLE rather than GONE, so it keeps its space.
        Dialog d = openDialog(0, new Rec());
        assertEquals("Switch account", ((TextView) d.findViewById(id("dbtlogin_title"))).getText().toString());
        assertEquals(View.INVISIBLE, d.findViewById(id("dbtlogin_tourist")).getVisibility());
    }

    @Test
    public void b4_bindLoginWithoutClientReportsCodeTwo() {
        Rec rec = new Rec();
        // bindLogin type 4 is WeChat; with no client installed it answers code 2 and starts no
        // activity.
        util.bindLogin(act, 4, config("034"), rec);
        assertEquals("[2:{\"errorCode\":\"2\",\"errorMsg\":\"not install client:wx\"}]", rec.got.toString());
        assertNull(shadowOf(act).getNextStartedActivity());
        // with the QQ app there, binding a QQ account starts the QQ login
        installClient("com.tencent.mobileqq");
        // Type 3 is QQ; once the QQ app is installed, the login activity is started and curChannel
        // records "qq".
        util.bindLogin(act, 3, config("034"), rec);
        assertEquals(DBTLoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertEquals("qq", DBTLoginUtil.curChannel);
    }

    @Test
    public void b5_channelSdkLoginFailsOrAsksToRetryWhenForced() {
        Rec rec = new Rec();
        ViewGroup content = act.findViewById(android.R.id.content);
        // The child count is taken before login so the check below can prove the blocking view was
        // removed after the failure.
        int views = content.getChildCount();
        util.login(act, 1, app, config("2"), rec);
        assertEquals("[1:{\"errorCode\":\"1\",\"errorMsg\":\"channel sign-in is not available\"}]", rec.got.toString());
        assertEquals(views, content.getChildCount()); // the touch blocker is gone

        // With dbt_force_login set to "1" in DBTOnlineConfig, forceLogin shows a retry dialog with
        // "Log in again" and "Exit game".
        act.getSharedPreferences("DBTOnlineConfig", 0).edit().putString("dbt_force_login", "1").commit();
        util.forceLogin(act);
        idle();
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        assertEquals("Log in again", retry.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Exit game", retry.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        UserInfo sdkUser = new UserInfo();
        sdkUser.userId = "sdk-7";
        // Once the pay manager holds a user, the retried channel sign-in succeeds with type SDK.
        PayManagerTemplate.getInstance().setUser(sdkUser);
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(retry.isShowing());
        assertEquals(UserInfo.UserType.SDK, util.getCurrentUserInfo(act).type);
        assertEquals(1, TestSupport.logs("DBTLogin", "onLoginSuccess---userInfo")); // once, after a retry
    }

    @Test
    public void b6_storedUsersAndCorruptEntry() {
        UserInfo first = util.getCurrentUserInfo(act); // no channel login yet: the stored tourist
        assertEquals(first.userId, util.getCurrentUserInfo(act).userId);
        assertEquals(first.userId, util.getUserInfo(act).userId);
        // A value that cannot be read makes getUserInfo create a new tourist and store it, so the
        // next call returns the same id.
        UserApp.curApp().setSharePrefParamValue(act, "login_user_info", "not-encrypted");
        UserInfo tourist = util.getUserInfo(act);
        assertEquals(UserInfo.UserType.TOURIST, tourist.type);
        assertEquals(tourist.userId, util.getUserInfo(act).userId);
        String stored = UserApp.curApp().getSharePrefParamValue(act, "login_user_info", "");
        UserApp.curApp().setSharePrefParamValue(act, "login_user_info", "");
        // On an empty entry, "02" leaves the entry empty, while "01" writes back the entry saved
        // in stored.
        util.coverUserInfo(act, "02");
        assertEquals("", UserApp.curApp().getSharePrefParamValue(act, "login_user_info", ""));
        util.coverUserInfo(act, "01");
        assertEquals(stored, UserApp.curApp().getSharePrefParamValue(act, "login_user_info", ""));
    }

    @Test
    public void loginRejectsBadArgumentsAndActivityCancelPaths() {
        Rec rec = new Rec();
        // A null config produces no callback at all, as the emptiness check below confirms.
        util.login(act, 1, app, null, rec);
        app.setDbtId("");
        util.login(act, 1, app, config("0"), rec);
        assertEquals("dbtId\u4e3a\u7a7a,\u8bf7\u627e\u5f00\u53d1\u68c0\u67e5", ShadowToast.getTextOfLatestToast());
        assertTrue(rec.got.isEmpty());

        installClient("com.eg.android.AlipayGphone");
        util.bindLogin(act, 2, config("034"), rec);
        // Takes the started intent so the login activity below is built without it.
        shadowOf(act).getNextStartedActivity();
        // A DBTLoginActivity started with no login intent answers the pending bindLogin delegate
        // with code 1.
        Robolectric.buildActivity(DBTLoginActivity.class).setup();
        assertEquals("[1:{\"errorCode\":\"1\",\"errorMsg\":\"intent login is empty\"}]", rec.got.toString());

        rec.got.clear();
        util.bindLogin(act, 2, config("034"), rec);
        ActivityController<DBTLoginActivity> login = startChannel();
        assertTrue(rec.got.isEmpty());
        // Resuming without the channel having answered finishes the activity with one failure
        // answer.
        login.pause().resume(); // back by hand, not through a new intent
        assertTrue(login.get().isFinishing());
        assertEquals(1, rec.got.size());
    }

    @Test
    public void b7_qqLoginFailsWithoutQQAndGivesTheSignedInAccount() {
        Rec failed = new Rec(), ok = new Rec();
        // No QQ client is installed, so the Tencent SDK logs one login for app qq-id and then
        // fails.
        pressChannel("3", "qq", failed);
        assertEquals(1, TestSupport.logs("Tencent", "login, app qq-id"));
        assertAnswer("[1:{\"errorCode\":\"1\",\"errorMsg\":\"qq login fail: no QQ app to log in with\"}]", "Login failed", failed);
        // With a signed-in account set, the next press succeeds, and its open id becomes both
        // userId and openId.
        Tencent.setSignedInAccount("qq-open-7");
        pressChannel("3", "qq", ok);
        assertAnswer("[ok:QQ]", "Login succeeded", ok);
        assertEquals("qq-open-7", ok.user.userId);
        assertEquals("qq-open-7", ok.user.openId);
        openDialog(0, new Rec()); // switching account logs out of QQ
        assertEquals(1, TestSupport.logs("Tencent", "logout, app qq-id"));
    }

    @Test
    public void b7_lineLoginFailsWithoutLineAndGivesTheSignedInAccount() {
        Rec failed = new Rec(), ok = new Rec();
        // A null user leaves the LINE page to answer on its own, and it fails with
        // AUTHENTICATION_AGENT_ERROR; the started intent carries the LINE id from the platform map
        // as channel_id.
        Intent started = answerPage(pressChannel("5", "line", failed), LineAuthenticationActivity.class, null);
        assertEquals("line-id", started.getStringExtra("channel_id"));
        assertAnswer("[1:{\"errorCode\":\"1\",\"errorMsg\":\"line login fail: AUTHENTICATION_AGENT_ERROR\"}]", "Login failed", failed);
        // The signed-in LINE account supplies the user id and the display name.
        LineAuthenticationActivity.setSignedInAccount("line-u7", "Ann");
        answerPage(pressChannel("5", "line", ok), LineAuthenticationActivity.class, null);
        assertAnswer("[ok:LINE]", "Login succeeded", ok);
        assertEquals("line-u7", ok.user.userId);
        assertEquals("line-u7", ok.user.openId);
        assertEquals("Ann", ok.user.nickName);
    }

    @Test
    public void b7_facebookWebLoginLeftThenSignedIn() {
        // Facebook's web login needs the INTERNET permission to open its page.
        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        Rec failed = new Rec(), ok = new Rec();
        // no Facebook app here: FacebookActivity shows Facebook's web login; the user leaves it
        answerPage(pressChannel("6", "facebook", failed), FacebookActivity.class, page -> ShadowDialog.getLatestDialog().cancel());
        // The SDK's application id comes from the "facebook" entry of the platform map.
        assertEquals("fb-id", FacebookSdk.getApplicationId());
        assertAnswer("[1:{\"errorCode\":\"1\",\"errorMsg\":\"user cancel\"}]", "Login failed", failed);
        // then signs in: the web page redirects with the token and the signed request of user fb-7
        answerPage(pressChannel("6", "facebook", ok), FacebookActivity.class, page -> {
            // The web login dialog keeps its WebView in a private field named webView.
            WebView web = ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "webView");
            // The redirect carries the token and a signed request of the form signature, a dot,
            // then Base64 JSON; the user id fb-7 is taken from that JSON.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "fbconnect://success#access_token=token-7"
                    + "&expires_in=3600&signed_request=sig." + Base64.encodeToString("{\"user_id\":\"fb-7\"}".getBytes(), Base64.NO_WRAP));
        });
        assertAnswer("[ok:FACEBOOK]", "Login succeeded", ok);
        assertEquals("fb-7", ok.user.userId);
        assertEquals("fb-7", ok.user.openId);
        openDialog(0, new Rec()); // switching account logs out of Facebook
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void b7_googleSignInFailsWithoutPlayServicesAndGivesTheAccount() throws Exception {
        Rec failed = new Rec(), ok = new Rec();
        // no Play services here: the sign-in page answers status 12500 (sign-in failed)
        Intent started = answerPage(pressChannel("7", "google", failed), SignInHubActivity.class, null);
        // The sign-in intent carries a SignInConfiguration, and its server client id is the
        // "google" id from the platform map.
        SignInConfiguration config = started.getBundleExtra("config").getParcelable("config");
        assertEquals("google-id", config.zzm().getServerClientId());
        assertAnswer("[1:{\"errorCode\":\"1\",\"errorMsg\":\"google sign-in fail: 12500\"}]", "Login failed", failed);
        // with Play services the page answers the account, as here
        DBTLoginActivity login = pressChannel("7", "google", ok);
        // zaa builds an account from this JSON, giving the id g-7 and the display name Ann.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-7\",\"displayName\":\"Ann\","
                + "\"expirationTime\":9999999999,\"obfuscatedIdentifier\":\"o\",\"grantedScopes\":[]}");
        // The account is handed straight to the login activity as a RESULT_OK answer, without
        // running the sign-in page.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));
        assertAnswer("[ok:GOOGLE]", "Login succeeded", ok);
        assertEquals("g-7", ok.user.userId);
        assertEquals("g-7", ok.user.openId);
        assertEquals("Ann", ok.user.nickName);
    }
}
