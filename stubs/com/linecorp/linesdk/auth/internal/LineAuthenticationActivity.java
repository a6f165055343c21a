package com.linecorp.linesdk.auth.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.linecorp.linesdk.LineApiResponseCode;

/**
 * Stand-in for the LINE SDK's login page (com.linecorp.linesdk.auth.internal), not served here.
 * This phone has no LINE app and no browser login to reach, so it ends at once with
 * AUTHENTICATION_AGENT_ERROR, unless a test has set the signed-in LINE account
 * (setSignedInAccount), whose profile it then answers with.
 */
public class LineAuthenticationActivity extends Activity {
    private static String userId;
    private static String displayName;

    /** For tests: the LINE account that the next logins answer with (null user id: no LINE app). */
    public static void setSignedInAccount(String userId, String displayName) {
        LineAuthenticationActivity.userId = userId;
        LineAuthenticationActivity.displayName = displayName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("LineSdk", "login, channel " + getIntent().getStringExtra("channel_id"));
        Intent result = new Intent();
        if (userId == null) {
            result.putExtra("response_code", LineApiResponseCode.AUTHENTICATION_AGENT_ERROR.name());
            setResult(RESULT_CANCELED, result);
        } else {
            result.putExtra("response_code", LineApiResponseCode.SUCCESS.name());
            result.putExtra("user_id", userId);
            result.putExtra("display_name", displayName);
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
