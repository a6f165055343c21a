package com.weltaria.common;

/** Hands on to UserApp, which holds the app-wide state. */
public class UserAppHelper {

    private static final UserAppHelper instance = new UserAppHelper();

    public static UserAppHelper getInstance() {
        return instance;
    }

    public static UserApp curApp() {
        return UserApp.curApp();
    }

    public void doAppExit() {
        UserApp.curApp().doAppExit();
    }
}
