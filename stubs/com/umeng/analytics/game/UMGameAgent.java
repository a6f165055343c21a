// Stand-in for Umeng's game analytics (UMGameAgent), not served here; each call is logged, and the
// session calls go on to the real MobclickAgent, as the game agent takes their place.
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

public class UMGameAgent {

    private static final String TAG = "UMGameAgent";

    public static void init(Context context) {
        Log.d(TAG, "init " + context.getClass().getSimpleName());
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume");
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause");
        MobclickAgent.onPause(context);
    }

    public static void startLevel(String level) {
        Log.d(TAG, "startLevel " + level);
    }

    public static void failLevel(String level) {
        Log.d(TAG, "failLevel " + level);
    }

    public static void finishLevel(String level) {
        Log.d(TAG, "finishLevel " + level);
    }

    public static void buy(String item, int number, double price) {
        Log.d(TAG, "buy " + item + " x" + number + " price " + price);
    }
}
