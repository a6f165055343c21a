// Stand-in for Toutiao's analytics SDK (TeaConfigBuilder), not served here; builds the config that
// TeaAgent.init takes.
package com.ss.android.common.applog;

import android.content.Context;

public class TeaConfigBuilder {

    /** The built config. */
    public static class TeaConfig {
        public final Context context;
        public final String appName;
        public final String channel;
        public final int aid;

        TeaConfig(Context context, String appName, String channel, int aid) {
            this.context = context;
            this.appName = appName;
            this.channel = channel;
            this.aid = aid;
        }
    }

    private final Context context;
    private String appName;
    private String channel;
    private int aid;

    private TeaConfigBuilder(Context context) {
        this.context = context;
    }

    public static TeaConfigBuilder create(Context context) {
        return new TeaConfigBuilder(context);
    }

    public TeaConfigBuilder setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public TeaConfigBuilder setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public TeaConfigBuilder setAid(int aid) {
        this.aid = aid;
        return this;
    }

    public TeaConfig createTeaConfig() {
        return new TeaConfig(context, appName, channel, aid);
    }
}
