package com.linecorp.linesdk.api;

/** Stand-in for the LINE SDK's API client (com.linecorp.linesdk.api), not served here; only logout. */
public interface LineApiClient {
    /** Revokes the channel's access token; a network call, so not on the main thread. */
    void logout();
}
