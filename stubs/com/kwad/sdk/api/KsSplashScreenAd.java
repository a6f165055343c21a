// Stand-in for the Kuaishou ad SDK's splash ad, not served here; only the type KSAdApp keeps.
package com.kwad.sdk.api;

public interface KsSplashScreenAd {
}
