/*
 * Draws a row of maxCount dot images that light up one after another in a loop, driven by a
 * Handler. initView adds the dots with the "off" drawable. startAnimate posts REFRESH after delay
 * ms. Each message advances index modulo maxCount, and refreshView lights that dot and posts the
 * next tick. stopAnimate sets stopFlag and drops the pending message; the flag is never cleared,
 * so later ticks draw nothing and do not post again.
 */
package com.tallara.dbtlogin;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class DBTLoginProgressView extends LinearLayout {
    private final int maxCount = 11;
    private final int delay = 100;
    /**
     * Starts at -1 so that the first tick moves it to 0, which lights the first dot and resets the
     * rest.
     */
    private int index = -1;
    private final int REFRESH = 0x0abc;
    private final String TAG = "DBTLogin";
    private Context context;
    private boolean stopFlag = false;

    public DBTLoginProgressView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }
    
    public DBTLoginProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }
    
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == REFRESH) {
                // Example: from index 10, (11) % 11 gives 0 and the cycle restarts; one full cycle
                // takes 11 ticks of 100 ms, about 1.1 s.
                index = (++index) % maxCount;
                refreshView();
            }
        }
    };
    
    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        int id_off = 0;
        int width = dip2px(context, 13);
        int height = dip2px(context, 14);
        int margin = dip2px(context, 2);
        for (int i = 0; i < maxCount; i++) {
            // The drawable is looked up by name in the app's package at runtime; getIdentifier
            // returns 0 if there is no such resource.
            id_off = context.getResources().getIdentifier("dbtlogin_progress_off",
                    "drawable", context.getPackageName());
            ImageView iv = new ImageView(context);
            iv.setImageResource(id_off);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            lp.setMarginEnd(margin);
            addView(iv, lp);
        }
    }

    public void startAnimate() {
        handler.sendEmptyMessageDelayed(REFRESH, delay);
    }
    
    public void stopAnimate() {
        stopFlag = true;
        handler.removeMessages(REFRESH);
    }
    
    private void refreshView() {
        if (stopFlag) {
            return;
        }
        int id_off = context.getResources().getIdentifier("dbtlogin_progress_off",
                "drawable", context.getPackageName());
        int id_on = context.getResources().getIdentifier("dbtlogin_progress_on",
                "drawable", context.getPackageName());
        // At index 0 every other dot is switched off; otherwise only the current dot is switched
        // on, so lit dots add up until the cycle wraps.
        if (0 == index) {
            ImageView on = (ImageView)getChildAt(0);
            if (null != on) {
                on.setImageResource(id_on);
            }
            ImageView off;
            for (int i = 1; i < maxCount; i++) {
                off = (ImageView)getChildAt(i);
                if (null != off) {
                    off.setImageResource(id_off);
                }
            }
        } else {
            ImageView on = (ImageView)getChildAt(index);
            if (null != on) {
                on.setImageResource(id_on);
            }
        }
        // Each refresh posts the next tick, which keeps the loop running until stopAnimate removes
        // the pending message.
        startAnimate();
    }
    
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest pixel, e.g. 13 dp at density 1.5
        // gives 19.5 + 0.5 = 20 px.
        return (int) (dpValue * scale + 0.5f);
    }

    private void log(String content) {
        Log.d(TAG, content);
    }
}
