package com.linecorp.linesdk;

/** Stand-in for the LINE SDK's result codes (com.linecorp.linesdk), not served here; only those the stand-in answers. */
public enum LineApiResponseCode {
    SUCCESS, AUTHENTICATION_AGENT_ERROR, INTERNAL_ERROR
}
