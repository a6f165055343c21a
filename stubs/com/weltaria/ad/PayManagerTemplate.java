package com.weltaria.ad;

import com.weltaria.common.login.LoginDelegate;
import com.weltaria.common.login.UserInfo;

/**
 * Stand-in for the channel's sign-in layer, not served here: there is no channel account, so
 * thirdUserLogin answers failure, unless a test has set the user it should answer with.
 */
public class PayManagerTemplate {
    private static final PayManagerTemplate instance = new PayManagerTemplate();
    private UserInfo user;

    public static PayManagerTemplate getInstance() {
        return instance;
    }

    /** For tests: the user the next sign-ins answer with (null: they fail). */
    public void setUser(UserInfo user) {
        this.user = user;
    }

    public void thirdUserLogin(LoginDelegate delegate) {
        if (user != null) {
            delegate.onLoginSuccess(user);
        } else {
            delegate.onLoginFailed(1, "channel sign-in is not available");
        }
    }
}
