/*
 * Runs account login for an Android app through one shared instance. login picks a path from the
 * configured type: an immediate tourist, a third-party SDK login through PayManagerTemplate, or a
 * dialog of channel buttons whose choice launches a channel activity. Channel results return
 * through doFinish and SDK results through a wrapping delegate. Both reach getLoginFromServer,
 * which tags the user by the static curChannel, stores it encrypted, then notifies and clears the
 * queued LoginDelegate callbacks. The selection dialog is reused for progress and the result, and
 * two encrypted preference entries hold the local tourist and the current user.
 */
package com.tallara.dbtlogin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Keep;
import android.support.v4.content.pm.PackageInfoCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.weltaria.ad.AdsContantReader;
import com.weltaria.ad.PayManager;
import com.weltaria.ad.PayManagerTemplate;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.login.AppInfoBean;
import com.weltaria.common.login.LoginConfigBean;
import com.weltaria.common.login.LoginDelegate;
import com.weltaria.common.login.UserInfo;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.PrivacyManager;
import com.weltaria.common.policy.PrivacyHelper;
import com.weltaria.common.utils.AESCrypt;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.TypeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One instance holds the state of the login in progress: the activity, the config, both dialogs,
 * the touch blocker and the delegate queue. Overlapping logins share and overwrite these.
 */
@Keep
public class DBTLoginUtil {
    /**
     * Key handed to AESCrypt for both stored user entries. Encrypt and decrypt must use the same
     * key and IV, or every stored entry fails to decrypt and reads fall back to a tourist.
     */
    private final String PASSWORD = "AES_KEY_16_BYTES";
    /**
     * Static, so one setShowResult call affects every later login; false makes showLoginResult
     * only dismiss the dialog instead of showing the result panel.
     */
    private static boolean showResult = true;
    /**
     * volatile is needed for the double-checked locking in getInstance, so no thread sees a partly
     * built instance.
     */
    private static volatile DBTLoginUtil instance;

    /**
     * Selection dialog, also reused by showProgress and showLoginResult, which do nothing while it
     * is null.
     */
    private Dialog selectDialog;
    private static int REQUEST_CODE_LOGIN = 1020;
    private Activity activity;
    /**
     * Callbacks waiting for a channel or SDK result; addLoginDelegate adds them without duplicates
     * and deleveryDelegate empties the list after one delivery.
     */
    private List<LoginDelegate> loginDelegateList;
    private LoginConfigBean loginConfigBean;
    private AppInfoBean appInfoBean;

    /**
     * Gates logD and logE.
     */
    public static boolean DEBUG = true;
    private static String LOG_TAG = "DBTLogin";
    /**
     * Static and set only by generateTourist, so it holds the last tourist made in this process;
     * setLocalUserInfo and coverUserInfo write it out.
     */
    private static UserInfo currentUserInfo;
    /**
     * Retry-or-exit alert shown after a forced third-party login fails; dismissed before each new
     * attempt.
     */
    private AlertDialog dialog;
    /**
     * Touch-swallowing overlay added by reLoginThirdSDK. null means none is attached, which keeps
     * it from being added twice.
     */
    private View interruptView = null;
    /**
     * Static key of the last channel chosen by doLogin, such as "wx" or "qq". doFinish,
     * onActivityResult, getLoginFromServer and the switch-account logout read it, and the shown
     * code never resets it.
     */
    static String curChannel = "";
    private LoginDelegate loginDelegate;

    private DBTLoginUtil() {
    }

    public static DBTLoginUtil getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner one stops two threads that both saw null from each making an instance.
        if (instance == null) {
            synchronized (DBTLoginUtil.class) {
                if (instance == null) {
                    instance = new DBTLoginUtil();
                }

            }
        }
        return instance;
    }

    private String getLocalUserId() {
        logD("getLocalUserId");
        // Reads through getUserInfo, so the first call also creates and stores a tourist. Later
        // calls return the same id while the stored entry decrypts.
        return getUserInfo(activity).userId;
    }

    /**
     * Reads the locally stored user info, or creates a tourist if none can be read.
     */
    public UserInfo getUserInfo(Context context) {
        logD("getUserInfo");
        UserInfo userInfo;
        // An empty value means nothing is stored. Any decrypt or parse exception is handled like a
        // missing entry: a fresh tourist is made and overwrites the stored one.
        String userInfoStr = UserApp.curApp().getSharePrefParamValue(context, "login_user_info", "");
        if (!userInfoStr.equals("")) {
            try {
                userInfoStr = AESCrypt.decrypt(userInfoStr, PASSWORD, "0000000000000000");
                userInfo = new Gson().fromJson(userInfoStr, UserInfo.class);
                if (userInfo == null) { // AESCrypt gives "" for a value it cannot decrypt, and Gson null for ""
                    userInfo = generateTourist(context);
                }
            } catch (Exception e) {
                userInfo = generateTourist(context);
            }
        } else {
            userInfo = generateTourist(context);
        }
        return userInfo;
    }

    /**
     * Creates a default tourist user and stores it locally.
     */
    private UserInfo generateTourist(Context context) {
        logD("generateTourist");
        UserInfo userInfo = new UserInfo();
        // The id is the device id, a dash, and a random double in [100000, 1000000) as text. For
        // Math.random() = 0.5 that is (0.5 * 9 + 1) * 100000 = 550000.0, giving
        // "<deviceId>-550000.0".
        userInfo.userId = UserApp.getDeviceId(false)
                + "-"
                + ((Math.random() * 9 + 1) * 100000);
        userInfo.nickName = "\u6e38\u5ba2";
        userInfo.userName = "\u6e38\u5ba2";
        userInfo.type = UserInfo.UserType.TOURIST;
        // Must be set before setLocalUserInfo, which stores currentUserInfo rather than a
        // parameter.
        currentUserInfo = userInfo;
        setLocalUserInfo(context);
        return userInfo;
    }

    /**
     * Stores the current user info locally, encrypted.
     *
     * @param context
     */
    private void setLocalUserInfo(Context context) {
        logD("setLocalUserInfo");
        String userInfoStr = "";
        // currentUserInfo is null until generateTourist runs in this process; in that case the
        // empty string is encrypted instead of JSON.
        if (currentUserInfo != null) {
            userInfoStr = new Gson().toJson(currentUserInfo);
        }
        userInfoStr = AESCrypt.encrypt(userInfoStr, PASSWORD, "0000000000000000");
        UserApp.curApp().setSharePrefParamValue(context, "login_user_info", userInfoStr);
    }

    /**
     * Overwrites the local user info with the current one when userId is "01".
     */
    public void coverUserInfo(Activity activity, String userId) {
        logD("coverUserInfo");
        // Any other id does nothing. With "01" this writes the last tourist generated in this
        // process, held in currentUserInfo, not a user passed in; a null userId throws here.
        if (userId.equals("01")) {
            setLocalUserInfo(activity);
        }
    }

    /**
     * Starts the login.
     *
     * @param uiType          dialog type, 0 shows the switch-account title
     * @param appInfoBean
     * @param loginConfigBean login configuration
     * @param loginDelegate   login callback
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void login(final Activity activity, int uiType, AppInfoBean appInfoBean, LoginConfigBean loginConfigBean,
                      LoginDelegate loginDelegate) {
        logD("login");
        // A null activity is rejected before it is stored, so the activity from an earlier login
        // stays in place.
        if (null == activity) {
            logE("login context is null");
            return;
        }
        this.activity = activity;
        // Missing beans stop the login with a toast and no delegate callback, so the caller gets
        // no result.
        if (null == appInfoBean || null == loginConfigBean) {
            UserApp.showToast(activity, "\u53c2\u6570\u4e3anull,\u8bf7\u627e\u5f00\u53d1\u68c0\u67e5");
            return;
        }
        if (appInfoBean.getDbtId().equals("")) {
            UserApp.showToast(activity, "dbtId\u4e3a\u7a7a,\u8bf7\u627e\u5f00\u53d1\u68c0\u67e5");
            return;
        }
        String appLoginType = loginConfigBean.getAppLoginType();
        // types "2" and "0" need no third-party ids
        if (!appLoginType.equals("2") && !appLoginType.equals("0")) {
            try {
                // getIdentifier returns 0 for a missing resource and getString(0) throws
                // Resources.NotFoundException. An app without these two strings therefore lands in
                // the catch and gets the same toast.
                String facebook_app_id = activity.getString(activity.getResources().getIdentifier("facebook_app_id", "string", activity.getPackageName()));
                String fb_login_protocol_scheme = activity.getString(activity.getResources().getIdentifier("fb_login_protocol_scheme", "string", activity.getPackageName()));
                // Warns only when both the qq and wx beans are present yet unusable, the Facebook
                // values are missing or "1", the type has neither "5" nor "7", and there is no
                // platform map. It only shows a toast; the login still goes on.
                if (loginConfigBean.getQq() != null && loginConfigBean.getQq().getId().equals("")
                        && loginConfigBean.getWx() != null && (loginConfigBean.getWx().getId().equals("") || loginConfigBean.getWx().getKey().equals(""))
                        && (TextUtils.isEmpty(facebook_app_id) || "1".equals(facebook_app_id)
                        || TextUtils.isEmpty(fb_login_protocol_scheme) || "1".equals(fb_login_protocol_scheme))
                        && !appLoginType.contains("5")
                        && !appLoginType.contains("7")
                        && loginConfigBean.getPlatform() == null
                ) {
                    UserApp.showToast(activity, "\u767b\u5f55\u53c2\u6570\u914d\u7f6e\u9519\u8bef");
                }
            } catch (Exception e) {
                UserApp.showToast(activity, "\u767b\u5f55\u53c2\u6570\u914d\u7f6e\u9519\u8bef");
            }
        }
        logD("uiType:" + uiType);
        logD("appInfoBean:" + appInfoBean.toString());
        logD("appLoginType:" + appLoginType);

        // Stored only after validation; doLogin later reads loginConfigBean for the chosen
        // channel's platform settings.
        this.loginConfigBean = loginConfigBean;
        this.loginDelegate = loginDelegate;
        this.appInfoBean = appInfoBean;

        // "0": tourist only, "2": third-party SDK login, otherwise choose in the dialog
        if ("0".equals(appLoginType)) {
            // Type exactly "0": the tourist reuses the stored local id and the delegate is called
            // directly, not queued. A combined type such as "03" does not equal "0" and goes to
            // the dialog instead.
            UserInfo userInfo = new UserInfo();
            userInfo.userId = getLocalUserId();
            userInfo.nickName = "\u6e38\u5ba2";
            userInfo.userName = "\u6e38\u5ba2";
            userInfo.type = UserInfo.UserType.TOURIST;
            if (loginDelegate != null) {
                loginDelegate.onLoginSuccess(userInfo);
            }
        } else if ("2".equals(appLoginType)) {
            // Market type 7 makes the SDK login forced, so a failure offers retry or exit instead
            // of being reported to the delegates.
            int marketType = PayManager.getInstance().getMarketType();
            boolean forceLogin = (marketType == 7);
            logD("marketType:" + marketType + ",forceLogin:" + forceLogin);
            reLoginThirdSDK(activity, forceLogin, loginDelegate);
        } else {
            // Each digit in the type shows one button: "0" tourist, "3" qq, "4" wx, "5" line, "6"
            // facebook, "7" google. For "346" the dialog shows qq, wx and facebook.
            showLoginDialog(activity, uiType, appLoginType, loginDelegate);
        }
    }

    /**
     * Logs in with the given account type for binding.
     *
     * @param activity
     * @param loginType login type
     * @param loginDelegate
     */
    public void bindLogin(final Activity activity, final int loginType, LoginConfigBean loginConfigBean, final LoginDelegate loginDelegate) {
        DBTLogger.LogD(LOG_TAG, "bindLogin---loginType:" + loginType + ",loginConfigBean:" + loginConfigBean.toString());
        this.loginConfigBean = loginConfigBean;
        // Queued before the client check, so the not-installed failure below reaches this delegate
        // and any others already queued through deleveryDelegate, with code 2.
        addLoginDelegate(loginDelegate);
        String channel = "";
        // Codes map to channel keys. Any other code, such as 1, leaves the key empty, which
        // isHaveThirdClient reports as not installed, so the call fails with code 2.
        switch (loginType) {
            case 2:
                channel = "alipay";
                break;
            case 3:
                channel = "qq";
                break;
            case 4:
                channel = "wx";
                break;
            case 5:
                channel = "line";
                break;
            case 6:
                channel = "facebook";
                break;
            case 7:
                channel = "google";
                break;
            default:
                break;
        }
        if (!isHaveThirdClient(activity, channel)) {
            deleveryDelegate(false, 2, "not install client:" + channel, null);
            return;
        }

        // If no selection dialog was created earlier, showProgress and the result panel do
        // nothing, and the outcome reaches only the queued delegates.
        doLogin(activity, channel);
    }

    public void forceLogin(final Activity activity) {
        DBTLogger.LogD(LOG_TAG, "forceLogin");
        // The online value "dbt_force_login" is converted with the ads constant "DBTForceLogin"
        // (default 0) as the fallback; only 1 starts a login.
        int force = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(UserApp.curApp().getMainAct(), "dbt_force_login"), AdsContantReader.getAdsContantValueInt("DBTForceLogin", 0));
        DBTLogger.LogD(LOG_TAG, "dbtForceLogin:" + force);
        if (force == 1) {
            // This delegate only logs. Because the login is forced, a failure keeps the touch
            // blocker and shows the retry-or-exit dialog, so the app stays blocked until login
            // succeeds or the app exits.
            reLoginThirdSDK(activity, true, new LoginDelegate() {
                @Override
                public void onLoginSuccess(UserInfo userInfo) {
                    DBTLogger.LogD(LOG_TAG, "onLoginSuccess---userInfo:" + userInfo);
                }

                @Override
                public void onLoginFailed(int code, String msg) {
                    DBTLogger.LogD(LOG_TAG, "onLoginFailed---code:" + code + ",msg:" + msg);
                }

            });
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void reLoginThirdSDK(final Activity context, final boolean forceLogin, final LoginDelegate callback) {
        // Queues callback once; a retry from the failure dialog finds it already queued.
        logD("reLoginThirdSDK");
        addLoginDelegate(callback);
        // The blocker is added only when none exists; a retry keeps the one already attached.
        if (interruptView == null) {
            // full-screen view that swallows touches while the login runs
            interruptView = new View(context);
            interruptView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
            // addContentView layers it over the activity's content at full size, so it receives
            // touches first.
            context.addContentView(interruptView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        // Closes a retry dialog left from an earlier failure before starting again.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }

        // Wraps the SDK result. Success removes the touch blocker and goes through
        // getLoginFromServer. Failure either removes it and reports code 1 or, when forced, keeps
        // it and shows a retry-or-exit dialog.
        final LoginDelegate loginCallback = new LoginDelegate() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                logD("onLoginSuccess");
                removeInterruptView();
                getLoginFromServer(new Gson().toJson(userInfo));
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                logD("onLoginFailed");
                // Any earlier alert is closed first, because dialog is overwritten below.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // A failure that is not forced gives the game its touches back and is reported
                // once with code 1, and the queued delegates are cleared.
                if (!forceLogin) {
                    removeInterruptView();
                    deleveryDelegate(false, 1, msg, null);
                    return;
                }
                // All five strings must exist in the app. A missing one gives id 0, and getString
                // then throws inside this callback.
                int titleId = context.getResources().getIdentifier("login_title", "string", context.getPackageName());
                String title = context.getString(titleId);
                int hintId = context.getResources().getIdentifier("login_hint", "string", context.getPackageName());
                String hint = context.getString(hintId);
                int againId = context.getResources().getIdentifier("login_again", "string", context.getPackageName());
                String again = context.getString(againId);
                int exitId = context.getResources().getIdentifier("exit_app", "string", context.getPackageName());
                String exit = context.getString(exitId);
                int failHintId = context.getResources().getIdentifier("login_failed_hint", "string", context.getPackageName());
                final String failHint = context.getString(failHintId);

                AlertDialog.Builder builder;
                // The material alert theme is passed only on Lollipop and later, where it exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(context);
                }
                builder.setTitle(title)
                        .setMessage(hint)
                        .setPositiveButton(again, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Retry calls back in with the same outer callback and forced
                                // flag. The blocker stays attached and the callback stays queued
                                // once.
                                reLoginThirdSDK(context, true, callback);
                            }
                        })
                        .setNegativeButton(exit, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                UserApp.showToast(context, failHint);
                                // Posting with a delay of 0 runs the shutdown after the current
                                // click handling returns.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // close the whole app
                                        context.finish();
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                        System.exit(0);
                                    }
                                }, 0);
                            }
                        });
                // Not cancelable, so back presses and outside taps cannot close it while the
                // blocker stays attached.
                builder.setCancelable(false);
                dialog = builder.create();
                dialog.show();
            }

        };

        // Success goes through getLoginFromServer, whose user type comes from curChannel. It is
        // SDK if no channel login has run, but the last channel's type after one has.
        PayManagerTemplate.getInstance().thirdUserLogin(loginCallback);
    }

    public void removeInterruptView() {
        // Detaches the view from its parent, if any, and clears the field so the next
        // reLoginThirdSDK adds a fresh one; does nothing when none is attached.
        if (interruptView != null) {
            ViewGroup parentView = (ViewGroup) interruptView.getParent();
            if (parentView != null) {
                parentView.removeView(interruptView);
            }
            interruptView = null;
        }
    }

    private void addLoginDelegate(LoginDelegate loginDelegate) {
        if (loginDelegateList == null) {
            loginDelegateList = new ArrayList<>();
        }
        // Duplicates are skipped by equals, so a delegate is notified at most once per delivery.
        if (!loginDelegateList.contains(loginDelegate)) {
            loginDelegateList.add(loginDelegate);
        }
    }

    private void deleveryDelegate(final boolean isSuc, final int code, final String msg, final UserInfo userInfo) {
        // Nothing is delivered or cleared when the queue is empty or was never created.
        if (loginDelegateList != null && loginDelegateList.size() > 0) {
            for (final LoginDelegate delegate : loginDelegateList) {
                // A success with null userInfo calls no delegate but still clears the queue.
                if (isSuc && userInfo != null) {
                    delegate.onLoginSuccess(userInfo);
                } else if (!isSuc) {
                    // Failures arrive as ErrorBean JSON: code 2 with "not install client:qq"
                    // becomes {"errorCode":"2","errorMsg":"not install client:qq"}.
                    ErrorBean errorBean = new ErrorBean(code + "", msg);
                    delegate.onLoginFailed(code, new Gson().toJson(errorBean));
                }
            }
            // Cleared after every delivery, so each delegate hears one outcome and must be queued
            // again for the next login.
            loginDelegateList.clear();
        }
    }

    /**
     * Shows the dialog in which the user picks a login method.
     */
    private void showLoginDialog(final Context context, final int uiType, String appLoginType, final LoginDelegate callback) {
        logD("showLoginDialog");
        // The callback is queued for channel logins. The tourist and close buttons take it out of
        // the queue and call it directly instead.
        addLoginDelegate(callback);
        // One-element array so the listeners below can change the agreement state; it starts
        // checked.
        final boolean[] checkBoxSelected = new boolean[1];
        // Only one selection dialog exists at a time; the old one is dismissed before the field is
        // replaced.
        if (null != selectDialog) {
            selectDialog.dismiss();
        }
        // The style, layout and view ids are looked up by name in the app's package, so the host
        // app must define all of them.
        int style = context.getResources().getIdentifier("dbtlogin_dialog_style", "style", context.getPackageName());
        selectDialog = new Dialog(context, style);
        selectDialog.setCancelable(false);
        selectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int selectorId = context.getResources().getIdentifier("layout_dbtlogin_selector", "layout", context.getPackageName());
        selectDialog.setContentView(selectorId);
        Window window = selectDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // The dialog is as wide as the screen in pixels, set before it is shown.
        window.getAttributes().width = metrics.widthPixels;
        int touristId = context.getResources().getIdentifier("dbtlogin_tourist", "id", context.getPackageName());
        int qqId = context.getResources().getIdentifier("dbtlogin_qq", "id", context.getPackageName());
        int wxId = context.getResources().getIdentifier("dbtlogin_wechat", "id", context.getPackageName());
        int fbId = context.getResources().getIdentifier("dbtlogin_facebook", "id", context.getPackageName());
        int googleId = context.getResources().getIdentifier("dbtlogin_google", "id", context.getPackageName());
        int lineId = context.getResources().getIdentifier("dbtlogin_line", "id", context.getPackageName());
        int qqGap = context.getResources().getIdentifier("gap_qq", "id", context.getPackageName());
        int wxGap = context.getResources().getIdentifier("gap_wechat", "id", context.getPackageName());
        int fbGap = context.getResources().getIdentifier("gap_facebook", "id", context.getPackageName());
        int googleGap = context.getResources().getIdentifier("gap_google", "id", context.getPackageName());
        int lineGap = context.getResources().getIdentifier("gap_line", "id", context.getPackageName());
        int qqViewId = context.getResources().getIdentifier("dbtlogin_qq_view", "id", context.getPackageName());
        int wxViewId = context.getResources().getIdentifier("dbtlogin_wechat_view", "id", context.getPackageName());
        int fbViewId = context.getResources().getIdentifier("dbtlogin_facebook_view", "id", context.getPackageName());
        int googleViewId = context.getResources().getIdentifier("dbtlogin_google_view", "id", context.getPackageName());
        int lineViewId = context.getResources().getIdentifier("dbtlogin_line_view", "id", context.getPackageName());
        int titleId = context.getResources().getIdentifier("dbtlogin_title", "id", context.getPackageName());
        int closeId = context.getResources().getIdentifier("dbtlogin_close", "id", context.getPackageName());
        int agreeBtnId = context.getResources().getIdentifier("dbtlogin_checkbox_iv", "id", context.getPackageName());
        int agreePolicy = context.getResources().getIdentifier("dbtlogin_yszc_tv", "id", context.getPackageName());
        int agreeService = context.getResources().getIdentifier("dbtlogin_yhxy_tv", "id", context.getPackageName());
        int agreeAgreeDes = context.getResources().getIdentifier("dbtlogin_agreement", "id", context.getPackageName());
        int btnAgreeId = context.getResources().getIdentifier("dbtlogin_agree_view", "id", context.getPackageName());
        int guestStringId = context.getResources().getIdentifier("dtblogin_fast_login", "string", context.getPackageName());
        final int changeStringId = context.getResources().getIdentifier("dtblogin_exchange_account", "string", context.getPackageName());
        final int cancelStringId = context.getResources().getIdentifier("com_login_cancel", "string", context.getPackageName());
        final int agreeStringId = context.getResources().getIdentifier("com_login_agree", "string", context.getPackageName());
        // isShow decides whether the agreement checkbox gates the channel buttons. When it is
        // false, channel logins go ahead even with the box unchecked.
        final boolean isShow = PrivacyHelper.isShowPrivacy(context);
        DBTClient.getManager(PrivacyManager.class).isAgreePrivacy();
        logD("isShow:" + isShow + ",isAgree:true");
        checkBoxSelected[0] = true;

        // contains tests single characters, so each digit in the type turns on its row. The
        // button, its gap and its clickable view are toggled together.
        if (appLoginType.contains("0")) {
            selectDialog.findViewById(touristId).setVisibility(View.VISIBLE);
        } else {
            selectDialog.findViewById(touristId).setVisibility(View.GONE);
        }
        if (appLoginType.contains("3")) {
            selectDialog.findViewById(qqId).setVisibility(View.VISIBLE);
            selectDialog.findViewById(qqGap).setVisibility(View.VISIBLE);
            selectDialog.findViewById(qqViewId).setVisibility(View.VISIBLE);
        } else {
            selectDialog.findViewById(qqId).setVisibility(View.GONE);
            selectDialog.findViewById(qqGap).setVisibility(View.GONE);
            selectDialog.findViewById(qqViewId).setVisibility(View.GONE);
        }
        if (appLoginType.contains("4")) {
            selectDialog.findViewById(wxId).setVisibility(View.VISIBLE);
            selectDialog.findViewById(wxGap).setVisibility(View.VISIBLE);
            selectDialog.findViewById(wxViewId).setVisibility(View.VISIBLE);
        } else {
            selectDialog.findViewById(wxId).setVisibility(View.GONE);
            selectDialog.findViewById(wxGap).setVisibility(View.GONE);
            selectDialog.findViewById(wxViewId).setVisibility(View.GONE);
        }
        if (appLoginType.contains("6")) {
            selectDialog.findViewById(fbId).setVisibility(View.VISIBLE);
            selectDialog.findViewById(fbGap).setVisibility(View.VISIBLE);
            selectDialog.findViewById(fbViewId).setVisibility(View.VISIBLE);
        } else {
            selectDialog.findViewById(fbId).setVisibility(View.GONE);
            selectDialog.findViewById(fbGap).setVisibility(View.GONE);
            selectDialog.findViewById(fbViewId).setVisibility(View.GONE);
        }
        if (appLoginType.contains("5")) {
            selectDialog.findViewById(lineId).setVisibility(View.VISIBLE);
            selectDialog.findViewById(lineGap).setVisibility(View.VISIBLE);
            selectDialog.findViewById(lineViewId).setVisibility(View.VISIBLE);
        } else {
            selectDialog.findViewById(lineId).setVisibility(View.GONE);
            selectDialog.findViewById(lineGap).setVisibility(View.GONE);
            selectDialog.findViewById(lineViewId).setVisibility(View.GONE);
        }
        if (appLoginType.contains("7")) {
            selectDialog.findViewById(googleId).setVisibility(View.VISIBLE);
            selectDialog.findViewById(googleGap).setVisibility(View.VISIBLE);
            selectDialog.findViewById(googleViewId).setVisibility(View.VISIBLE);
        } else {
            selectDialog.findViewById(googleId).setVisibility(View.GONE);
            selectDialog.findViewById(googleGap).setVisibility(View.GONE);
            selectDialog.findViewById(googleViewId).setVisibility(View.GONE);
        }

        // uiType 0 is switch-account mode. INVISIBLE hides the tourist row but keeps its space,
        // and the last channel is logged out through a new instance of its implementation.
        if (uiType == 0) {
            TextView textview = (TextView) selectDialog.findViewById(titleId);
            textview.setText(context.getString(changeStringId));
            selectDialog.findViewById(touristId).setVisibility(View.INVISIBLE);

            // log out of the previous channel before switching accounts
            try {
                if (!curChannel.equals("")) {
                    // getCurChannelImp yields null when the class cannot be built; the exception
                    // that follows is ignored, as is any logout error.
                    getCurChannelImp(curChannel).logout((Activity) context);
                }
            } catch (Exception e) {
            }

        }

        final CheckBox cBox = (CheckBox) selectDialog.findViewById(agreeBtnId);
        cBox.setChecked(checkBoxSelected[0]);
        cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkBoxSelected[0] = isChecked;
            }
        });
        selectDialog.findViewById(btnAgreeId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logD("onClick");
                // Tapping the agree area flips the checkbox, and the checked listener above then
                // updates checkBoxSelected.
                cBox.setChecked(!checkBoxSelected[0]);
            }
        });

        selectDialog.findViewById(closeId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivityHelper.onEvent("DBTJHLogin", "dlg_cancel");
                BaseActivityHelper.onNewEvent("dbt_jh_login_dlg_cancle");
                dismissDialog();
                // The callback is taken out of the queue and gets code 0 with the cancel string as
                // a plain message, not ErrorBean JSON.
                loginDelegateList.remove(callback);
                if (callback != null) {
                    callback.onLoginFailed(0, context.getString(cancelStringId));
                }
            }
        });

        selectDialog.findViewById(qqViewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocked only when the privacy notice applies and the box is unchecked. Otherwise
                // doLogin starts the channel, and the result later reaches the queued callback.
                if (!checkBoxSelected[0] && isShow) {
                    UserApp.showToast(context, context.getString(agreeStringId));
                } else {
                    doLogin((Activity) context, "qq");
                }
            }
        });
        selectDialog.findViewById(wxViewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkBoxSelected[0] && isShow) {
                    UserApp.showToast(context, context.getString(agreeStringId));
                } else {
                    doLogin((Activity) context, "wx");
                }
            }
        });
        selectDialog.findViewById(fbViewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkBoxSelected[0] && isShow) {
                    UserApp.showToast(context, context.getString(agreeStringId));
                } else {
                    doLogin((Activity) context, "facebook");
                }
            }
        });

        selectDialog.findViewById(googleViewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkBoxSelected[0] && isShow) {
                    UserApp.showToast(context, context.getString(agreeStringId));
                } else {
                    doLogin((Activity) context, "google");
                }
            }
        });

        selectDialog.findViewById(lineViewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkBoxSelected[0] && isShow) {
                    UserApp.showToast(context, context.getString(agreeStringId));
                } else {
                    doLogin((Activity) context, "line");
                }
            }
        });

        selectDialog.findViewById(touristId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivityHelper.onEvent("DBTJHLogin", "tourist_start");
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("name", "tourist");
                BaseActivityHelper.onNewEvent("dbt_jh_login_start", map);

                // Tourist skips the agreement check and the progress view, and answers the
                // callback directly after removing it from the queue.
                selectDialog.dismiss();
                loginDelegateList.remove(callback);

                UserInfo userInfo = new UserInfo();
                userInfo.userId = getLocalUserId();
                userInfo.nickName = "\u6e38\u5ba2";
                userInfo.userName = "\u6e38\u5ba2";
                userInfo.type = UserInfo.UserType.TOURIST;
                if (callback != null) {
                    callback.onLoginSuccess(userInfo);
                }


                BaseActivityHelper.onEvent("DBTJHLogin", "tourist_success");
                HashMap<String, Object> successMap = new HashMap<String, Object>();
                successMap.put("name", "tourist");
                BaseActivityHelper.onNewEvent("dbt_jh_login_success", successMap);
            }
        });

        selectDialog.findViewById(agreeService).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { // terms of service
                PrivacyHelper.gotoTermsServiceStatic((Activity) context);
            }
        });

        selectDialog.findViewById(agreePolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { // privacy policy
                PrivacyHelper.gotoPrivacyPolicyStatic((Activity) context);
            }
        });

        // The analytics events fire only after the dialog is shown.
        selectDialog.show();
        BaseActivityHelper.onEvent("DBTJHLogin", "dlg_show");
        BaseActivityHelper.onNewEvent("dbt_jh_login_dlg_show");
    }

    private void showProgress(Context context) {
        // Hiding the close button below stops the user from cancelling while a channel login runs.
        if (this.selectDialog == null)
            return;
        int llId = context.getResources().getIdentifier("dbtlogin_progress_ll", "id", context.getPackageName());
        int progressId = context.getResources().getIdentifier("dbtlogin_progress", "id", context.getPackageName());
        int closeId = context.getResources().getIdentifier("dbtlogin_close", "id", context.getPackageName());
        this.selectDialog.findViewById(closeId).setVisibility(View.GONE);
        this.selectDialog.findViewById(llId).setVisibility(View.VISIBLE);
        // The cast requires the layout's progress view to be a DBTLoginProgressView.
        DBTLoginProgressView progressView = (DBTLoginProgressView) this.selectDialog.findViewById(progressId);
        progressView.startAnimate();
    }

    private void stopProgress(Context context) {
        int progressId = context.getResources().getIdentifier("dbtlogin_progress", "id", context.getPackageName());
        if (this.selectDialog == null)
            return;
        DBTLoginProgressView progressView = (DBTLoginProgressView) this.selectDialog.findViewById(progressId);
        // Unlike showProgress, this tolerates a missing progress view.
        if (progressView != null) {
            progressView.stopAnimate();
        }
    }

    private void showLoginSuccess() {
        showLoginResult(true);
    }

    private void showLoginFail() {
        showLoginResult(false);
    }

    public static void setShowResult(boolean show) {
        showResult = show;
    }

    private void showLoginResult(boolean isSuccess) {
        // Needs both the activity saved by login and a selection dialog, so bindLogin without an
        // earlier dialog shows nothing.
        if (this.activity == null) {
            return;
        }
        if (this.selectDialog == null) {
            return;
        }
        stopProgress(this.activity);
        if (showResult == false) {
            dismissDialog();
            return;
        }
        final Context context = this.activity;
        int llId = context.getResources().getIdentifier("dbtlogin_result_ll", "id", context.getPackageName());
        int ivId = context.getResources().getIdentifier("dbtlogin_result_iv", "id", context.getPackageName());
        int tvId = context.getResources().getIdentifier("dbtlogin_result_tv", "id", context.getPackageName());
        int confirmId = context.getResources().getIdentifier("dbtlogin_confirm", "id", context.getPackageName());
        int iconSuccess = context.getResources().getIdentifier("dbtlogin_result_success", "drawable", context.getPackageName());
        int iconFail = context.getResources().getIdentifier("dbtlogin_result_fail", "drawable", context.getPackageName());
        int tvSuccess = context.getResources().getIdentifier("dbtlogin_result_success", "string", context.getPackageName());
        int tvFail = context.getResources().getIdentifier("dbtlogin_result_fail", "string", context.getPackageName());
        // The result panel appears inside the same dialog, and its confirm button dismisses it.
        selectDialog.findViewById(llId).setVisibility(View.VISIBLE);
        if (isSuccess) {
            ((ImageView) selectDialog.findViewById(ivId)).setImageResource(iconSuccess);
            ((TextView) selectDialog.findViewById(tvId)).setText(tvSuccess);
        } else {
            ((ImageView) selectDialog.findViewById(ivId)).setImageResource(iconFail);
            ((TextView) selectDialog.findViewById(tvId)).setText(tvFail);
        }
        ((ImageView) selectDialog.findViewById(ivId)).setVisibility(View.VISIBLE);
        ((TextView) selectDialog.findViewById(tvId)).setVisibility(View.VISIBLE);
        selectDialog.findViewById(confirmId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });
    }

    private void dismissDialog() {
        logD("dismissDialog");
        if (null != selectDialog && selectDialog.isShowing()) {
            selectDialog.dismiss();
        }
    }

    private void doLogin(final Activity context, final String channel) {
        logD("doLogin");
        // curChannel must be set first, because doFinish, onActivityResult and getLoginFromServer
        // all read it to know which channel answered.
        curChannel = channel;
        showProgress(context);
        try {
            logD("\u89e3\u6790\u767b\u5f55\u6e20\u9053:" + curChannel);
            BaseActivityHelper.onEvent("DBTJHLogin", curChannel + "_start");
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("name", curChannel);
            BaseActivityHelper.onNewEvent("dbt_jh_login_start", map);

            // wx starts the app's own <package>.wxapi.WXEntryActivity by explicit class name, and
            // every other channel goes through DBTLoginActivity. Both receive the channel's
            // platform settings as JSON under the same extra key.
            if (DBTLoginChannelConfig.WX.name.equals(curChannel)) {
                String className = context.getPackageName() + ".wxapi.WXEntryActivity";
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(context, className));
                intent.putExtra("com.tallara.dbtlogin.DBTLoginActivity.LOGIN", new Gson().toJson(loginConfigBean.getPlatform(channel)));
                context.startActivity(intent);
                return;
            }

            Intent intent = new Intent(context, DBTLoginActivity.class);
            intent.putExtra("com.tallara.dbtlogin.DBTLoginActivity.LOGIN", new Gson().toJson(loginConfigBean.getPlatform(channel)));
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            logE("\u8bf7\u68c0\u67e5AndroidManifest.xml\u4e2d\u662f\u5426\u6ce8\u518c\u4e86 \u5305\u540d.wxapi.WXEntryActivity\u7684\u7c7b");
            doFinish("fail", ex.getMessage());
        }
    }

    public static void logD(String message) {
        if (DEBUG) {
            Log.d(LOG_TAG, message);
        }
    }

    static void logE(String message) {
        if (DEBUG) {
            Log.e(LOG_TAG, message);
        }
    }

    public void doFinish(String result, String msg) {
        logD("doFinish");
        // The result "success" means msg carries the user info JSON. Any other result is a
        // failure, with analytics events only for "cancel" and "fail".
        if (result.equals("success")) {
            getLoginFromServer(msg);
        } else {
            if ("cancel".equals(result)) {
                BaseActivityHelper.onEvent("DBTJHLogin", curChannel + "_cancel");
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("name", curChannel);
                BaseActivityHelper.onNewEvent("dbt_jh_login_cancle", map);
            } else if ("fail".equals(result)) {
                BaseActivityHelper.onEvent("DBTJHLogin", curChannel + "_failed");
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("name", curChannel);
                BaseActivityHelper.onNewEvent("dbt_jh_login_failed", map);
            }
            // The failure goes to the queue with code 1 before the fail panel is shown.
            deleveryDelegate(false, 1, msg, null);
            showLoginFail();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        logD("DBTLoginUtil---onActivityResult---requestCode:" + requestCode + ",resultCode:" + resultCode);
        // Each call forwards to a new instance of the last channel's implementation; nothing is
        // forwarded before a channel has been chosen.
        if (!curChannel.equals("")) {
            getCurChannelImp(curChannel).onActivityResult(requestCode, resultCode, data);
        }
    }

    private void getLoginFromServer(String userInfoStr) {
        logD("getLoginFromServer---userInfo:" + userInfoStr);
        // JSON from a channel, or JSON rebuilt from the SDK's UserInfo, is parsed back into a
        // UserInfo, and its type is then overwritten from curChannel.
        UserInfo uInfo = new Gson().fromJson(userInfoStr, UserInfo.class);
        switch (curChannel) {
            case "wx":
                uInfo.type = UserInfo.UserType.WECHAT;
                break;
            case "alipay":
                uInfo.type = UserInfo.UserType.ALIPAY;
                break;
            case "qq":
                uInfo.type = UserInfo.UserType.QQ;
                break;
            case "facebook":
                uInfo.type = UserInfo.UserType.FACEBOOK;
                break;
            case "google":
                uInfo.type = UserInfo.UserType.GOOGLE;
                break;
            case "line":
                uInfo.type = UserInfo.UserType.LINE;
                break;
            // An empty or unknown channel key marks the user as SDK.
            default:
                uInfo.type = UserInfo.UserType.SDK;
                break;
        }
        if (!curChannel.isEmpty()) {
            BaseActivityHelper.onEvent("DBTJHLogin", curChannel + "_success");
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("name", curChannel);
            BaseActivityHelper.onNewEvent("dbt_jh_login_success", map);
        }
        logD("getLoginFromServer---beforeSuccess---uInfo.type:" + uInfo.type);
        // Saved as the current user before delegates are told, so getCurrentUserInfo inside a
        // success callback already returns it.
        setCurrentUserInfo(uInfo);
        // The code and message are not used on success.
        deleveryDelegate(true, 1, "", uInfo);
        showLoginSuccess();
    }

    public static IDBTLoginChannel getCurChannelImp(String channelKey) {
        logD("getCurChannelImp---channelKey:" + channelKey);
        // DBTLoginChannelConfig maps the key to a class name, which is built with its public
        // no-argument constructor. Any reflection failure returns null, and the cast passes the
        // null through.
        return (IDBTLoginChannel) newInstance(DBTLoginChannelConfig.getClassByKey(channelKey));
    }

    private static Object newInstance(String className) {
        Object obj = null;
        try {
            obj = Class.forName(className).getConstructor().newInstance();
        } catch (Exception e) {
            logE("newInstance error:" + e.getMessage());
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Reads the stored info of the currently logged-in user, or creates a tourist if none can be read.
     */
    public UserInfo getCurrentUserInfo(Context context) {
        // Without a readable current user this hands back the stored tourist through getUserInfo,
        // which makes one only when none is stored, and leaves "login_user_info_current" unchanged.
        logD("getCurrentUserInfo");
        UserInfo userInfo;
        // A separate entry from "login_user_info": it holds the last channel or SDK user, written
        // by setCurrentUserInfo.
        String userInfoStr = UserApp.curApp().getSharePrefParamValue(context, "login_user_info_current", "");
        if (!userInfoStr.equals("")) {
            try {
                userInfoStr = AESCrypt.decrypt(userInfoStr, PASSWORD, "0000000000000000");
                userInfo = new Gson().fromJson(userInfoStr, UserInfo.class);
                if (userInfo == null) { // AESCrypt gives "" for a value it cannot decrypt, and Gson null for ""
                    userInfo = getUserInfo(context);
                }
            } catch (Exception e) {
                userInfo = getUserInfo(context);
            }
        } else {
            userInfo = getUserInfo(context);
        }
        return userInfo;
    }

    /**
     * Stores the info of the currently logged-in user, encrypted.
     */
    private void setCurrentUserInfo(UserInfo userInfo) {
        logD("setCurrentUserInfo");
        String userInfoStr = "";
        if (userInfo != null) {
            userInfoStr = new Gson().toJson(userInfo);
        }
        userInfoStr = AESCrypt.encrypt(userInfoStr, PASSWORD, "0000000000000000");
        // The main activity from UserApp supplies the context, since no caller context is passed
        // in.
        UserApp.curApp().setSharePrefParamValue(UserApp.curApp().getMainAct(), "login_user_info_current", userInfoStr);
    }

    @Keep
    private class ErrorBean {
        /**
         * Gson writes these field names as the JSON keys that delegates receive, so renaming them
         * changes the failure message format.
         */
        private String errorCode = "";
        private String errorMsg = "";

        public ErrorBean(String code, String msg) {
            errorCode = code;
            errorMsg = msg;
        }
    }

    private boolean isHaveThirdClient(Context context, String channel) {
        // Each channel's client app (Play services for Google). A client counts as installed when
        // its version code is above 0.
        logD("isHaveThirdClient---channel:" + channel);
        boolean isHave = false;
        PackageManager packageManager = context.getPackageManager();
        String packageName = "";
        // An unknown channel leaves the name empty; the lookup then fails and the result is false.
        if ("alipay".equals(channel)) {
            packageName = "com.eg.android.AlipayGphone";
        } else if ("wx".equals(channel)) {
            packageName = "com.tencent.mm";
        } else if ("qq".equals(channel)) {
            packageName = "com.tencent.mobileqq";
        } else if ("line".equals(channel)) {
            packageName = "jp.naver.line.android";
        } else if ("facebook".equals(channel)) {
            packageName = "com.facebook.katana";
        } else if ("google".equals(channel)) {
            packageName = "com.google.android.gms";
        }
        if (getAppVersionCode(packageManager, packageName) > 0) {
            isHave = true;
        }
        logD("isHaveThirdClient---result:" + isHave);
        return isHave;
    }

    /**
     * Returns the version code of the given package, or 0 if it is not installed.
     */
    private int getAppVersionCode(PackageManager packageManager, String packageName) {
        logD("getAppVersionCode");
        int versionCode = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            // getLongVersionCode joins versionCodeMajor and versionCode. The int cast keeps the
            // low 32 bits, which are versionCode.
            versionCode = (int) PackageInfoCompat.getLongVersionCode(packageInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        logD("getAppVersionCode---versionCode:" + versionCode);
        return versionCode;
    }
}
