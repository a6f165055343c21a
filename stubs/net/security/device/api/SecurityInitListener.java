// Stand-in for AliDun's device-security SDK (SecurityInitListener), not served here.
package net.security.device.api;

public interface SecurityInitListener {
    void onInitFinish(int code);
}
