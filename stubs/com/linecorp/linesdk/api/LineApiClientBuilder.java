package com.linecorp.linesdk.api;

import android.content.Context;
import android.util.Log;

/** Stand-in for the LINE SDK's API client builder (com.linecorp.linesdk.api), not served here: its client's logout logs the channel. */
public class LineApiClientBuilder {
    private final String channelId;

    public LineApiClientBuilder(Context context, String channelId) {
        this.channelId = channelId;
    }

    public LineApiClient build() {
        return new LineApiClient() {
            @Override
            public void logout() {
                Log.d("LineSdk", "logout, channel " + channelId);
            }
        };
    }
}
