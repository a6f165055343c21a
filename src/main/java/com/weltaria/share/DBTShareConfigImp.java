/*
 * Fetches share settings from a remote endpoint and caches them in the "COMMON_SHARE_SPCONFIG"
 * preferences: a link and text for a general share, and a link and text for a friend-room share.
 * The four getters read only that cache and return the caller's default until a fetch has stored a
 * value. initConfig does the network work on the app's thread pool, so values appear some time
 * after it returns. share() builds a plain-text message from the cached text and link, opens the
 * system chooser, and registers ShareComponentBroadcastReceiver to learn which app was picked.
 */
package com.weltaria.share;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltaria.common.UserApp;
import com.weltaria.common.net.NetUtil;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.LocaleUtils;
import com.weltaria.share.shareinterface.DBTShareConfigInterface;

import java.lang.reflect.Type;
import java.util.HashMap;

public class DBTShareConfigImp implements DBTShareConfigInterface {

    public static final String TAG = "DBT-DBTShareConfigImp";

    /**
     * Volatile is what makes the double-checked locking in getInstance work: another thread cannot
     * see a reference to an object that is not yet fully built.
     */
    private static volatile DBTShareConfigImp instance = null;

    private DBTShareConfigImp() {
    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static DBTShareConfigImp getInstance() {
        if (instance == null) {
            synchronized (DBTShareConfigImp.class) {
                if (instance == null) {
                    instance = new DBTShareConfigImp();
                }
            }
        }

        return instance;
    }

    @Override
    public String getShareUrl(String defaultStr) {
        SharedPreferences sp = UserApp.curApp().getSharedPreferences(
                "COMMON_SHARE_SPCONFIG", Context.MODE_PRIVATE);
        // Returns defaultStr while the key is absent, for example before the first successful
        // fetch, or after a fetch whose response lacked this field.
        return sp.getString("shareUrl", defaultStr);
    }

    @Override
    public String getShareContent(String defaultStr) {
        SharedPreferences sp = UserApp.curApp().getSharedPreferences(
                "COMMON_SHARE_SPCONFIG", Context.MODE_PRIVATE);
        return sp.getString("gameDesc", defaultStr);
    }

    @Override
    public String getFriendRoomShareUrl(String defaultStr) {
        SharedPreferences sp = UserApp.curApp().getSharedPreferences(
                "COMMON_SHARE_SPCONFIG", Context.MODE_PRIVATE);
        return sp.getString("friendRoomUrl", defaultStr);
    }

    @Override
    public String getFriendRoomShareContent(String defaultStr) {
        SharedPreferences sp = UserApp.curApp().getSharedPreferences(
                "COMMON_SHARE_SPCONFIG", Context.MODE_PRIVATE);
        return sp.getString("friendRoomDesc", defaultStr);
    }

    @Override
    public void initConfig() {
        DBTLogger.LogD(TAG, "dai-responseMessage initConfig");
       /*
       get方式的请求参数
    dbtId  应用中友盟id
    lang  语言
    chnl  主包渠道
    oriChnl 包内渠道
    shareVer    版本号*/
        final String path = "https://share.example:8452/ShareServ/getShare.do?dbtId=" + UserApp.curApp().getUmengAppKey()
                + "&chnl=" + UserApp.curApp().getAppChannel()
                + "&oriChnl=" + UserApp.curApp().getUmengChannel()
                + "&lang=" + getLanguage()
                + "&shareVer=" + "1.0";
        // shareVer is fixed at "1.0". Language comes from getLanguage, and the other parameters
        // come from the app's key and channel getters.
        DBTLogger.LogD(TAG,"path:" + path);

        // Runs off the caller's thread, so initConfig returns at once. Getters called before the
        // task finishes still see the old cached values or their defaults.
        UserApp.curApp().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Renaming affects the pooled thread itself, so the name stays on that thread for
                // later tasks too.
                Thread.currentThread().setName("DBTShareConfigImp-Thread");
                DBTLogger.LogD(TAG, "dai-ThreadName:" + Thread.currentThread().getName());
                try {
                    String responseMessage = NetUtil.getUrlData(path);
                    DBTLogger.LogD(TAG,"dai-responseContent" + responseMessage);
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass captures the generic type, so Gson builds a
                    // map of strings. A nested object or malformed body throws and lands in the
                    // catch below.
                    Type type = new TypeToken<HashMap<String,String>>(){}.getType();
                    HashMap<String, String> jsonToMap = gson.fromJson(responseMessage, type);
                    // Only code "0" counts as success. The constant-first equals also handles a
                    // missing code. Any other result leaves the cache as it was.
                    if (jsonToMap != null && "0".equals(jsonToMap.get("code"))) {
                        // 分享的URL
                        String shareUrl = jsonToMap.get("shareUrl");
                        // 分享的描述内容
                        String gameDesc = jsonToMap.get("gameDesc");
                        // 分享的好友房Url
                        String friendRoomUrl = jsonToMap.get("friendRoomUrl");
                        // 分享好友房的描述内容
                        String friendRoomDesc = jsonToMap.get("friendRoomDesc");

                        // 存储到本地
                        SharedPreferences.Editor editor = UserApp.curApp().getSharedPreferences(
                                "COMMON_SHARE_SPCONFIG", Context.MODE_PRIVATE).edit();
                        // A field missing from the response gives null, and putString with null
                        // removes the key, so the matching getter falls back to its default.
                        editor.putString("shareUrl", shareUrl);
                        editor.putString("gameDesc", gameDesc);
                        editor.putString("friendRoomUrl", friendRoomUrl);
                        editor.putString("friendRoomDesc", friendRoomDesc);
                        // apply updates the in-memory preferences at once and writes to disk in
                        // the background.
                        editor.apply();
                    }

                } catch (Exception e) {
                    // Network or parse failures are only printed, and earlier cached values stay
                    // in place.
                    e.printStackTrace();
                }
            }
        });
    }

    /** The one receiver of the chooser's broadcast; it unregisters itself when an app is chosen. */
    private ShareComponentBroadcastReceiver shareReceiver;

    /**
     * Shares the stored text and link through the system chooser; the chosen app comes back to
     * ShareComponentBroadcastReceiver, registered here for the chooser's broadcast. A cancelled
     * chooser sends nothing, so its registration is replaced, not added to.
     */
    public void share(Activity activity) {
        // Prefixing the package name keeps this action distinct from the same suffix used by other
        // apps.
        String action = activity.getPackageName() + ".SHARE_COMPONENT_CHOSEN";
        Context app = activity.getApplicationContext();
        if (shareReceiver == null) {
            shareReceiver = new ShareComponentBroadcastReceiver();
        } else {
            try {
                // This throws IllegalArgumentException when the receiver already unregistered
                // itself in onReceive.
                app.unregisterReceiver(shareReceiver);
            } catch (IllegalArgumentException alreadyUnregistered) {
                // the last share's app was chosen
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out; this registration form
            // with the flag is required on Android 13 and later.
            app.registerReceiver(shareReceiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(shareReceiver, new IntentFilter(action));
        }
        // Text is content, then a space, then the link. For example, "Play now" and "u" give "Play
        // now u". With nothing cached, both getters return "" and the text is a single space.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, getShareContent("") + " " + getShareUrl(""));
        // Mutable, so that the chooser can add EXTRA_CHOSEN_COMPONENT to the broadcast.
        PendingIntent chosen = PendingIntent.getBroadcast(activity, 0, new Intent(action).setPackage(activity.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every share reuse one PendingIntent.
        // setPackage confines its broadcast to this app, and the chooser fires it after the user
        // picks a target.
        activity.startActivity(Intent.createChooser(send, null, chosen.getIntentSender()));
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static String getLanguage() {
        DBTLogger.LogD(TAG,"getLanguage");
        // Starts from the locale's language only. The numeric code below may replace it.
        String language = LocaleUtils.getInstance().getLocaleOnlyLanguage(UserApp.curApp());
        int languageCode = LocaleUtils.getInstance().getLanguageCode(UserApp.curApp());
        DBTLogger.LogD(TAG,"language:" + language + ",languageCode:" + languageCode);
        // Code 2 becomes "zh-TW" and code 22 becomes "id". Every other code keeps the language
        // from LocaleUtils.
        if (2 == languageCode) {
            language = "zh-TW";
        }else if (22 == languageCode) {
            language = "id";
        }
        DBTLogger.LogD(TAG,"getLanguage---result:" + language);
        return language;
    }
}
