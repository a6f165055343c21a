package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;

/**
 * Stand-in for the LINE SDK's login API (com.linecorp.linesdk.auth.LineLoginApi, 4.x calls), not
 * served here: the login intent opens the SDK's login page, whose result comes back through the
 * caller's onActivityResult and is read here.
 */
public final class LineLoginApi {
    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId) {
        return new Intent(context, LineAuthenticationActivity.class).putExtra("channel_id", channelId);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null);
        }
        LineApiResponseCode code = LineApiResponseCode.valueOf(intent.getStringExtra("response_code"));
        LineProfile profile = null;
        if (code == LineApiResponseCode.SUCCESS) {
            profile = new LineProfile(intent.getStringExtra("user_id"), intent.getStringExtra("display_name"));
        }
        return new LineLoginResult(code, profile);
    }
}
