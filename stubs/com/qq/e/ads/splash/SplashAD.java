// Stand-in for the GDT ad SDK's splash ad, not served here; only the type the zoom-out keeps.
package com.qq.e.ads.splash;

public class SplashAD {
}
