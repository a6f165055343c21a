// Stand-in for AliDun's device-security SDK (SecuritySession), not served here: a code and a session token.
package net.security.device.api;

public class SecuritySession {
    public int code;
    public String session;

    public SecuritySession(int code, String session) {
        this.code = code;
        this.session = session;
    }
}
