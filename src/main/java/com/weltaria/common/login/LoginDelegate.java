package com.weltaria.common.login;

/** The game's login callback: the user, or a failure (code 0 closed, 1 failed, 2 no client). */
public interface LoginDelegate {
    void onLoginSuccess(UserInfo userInfo);

    void onLoginFailed(int code, String msg);
}
