/*
 * Plays the game developer's part in login through DBTLoginUtil's singleton: a login with app
 * login type "0", a print of the stored tourist id, then a login with type "034" whose dialog is
 * checked for visible buttons and whose wechat button is clicked. Every outcome is printed through
 * GameExample.print.
 */
package com.weltaria.game.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tallara.dbtlogin.DBTLoginUtil;
import com.weltaria.common.login.AppInfoBean;
import com.weltaria.common.login.LoginConfigBean;
import com.weltaria.common.login.LoginConfigBean.PlatformConfigBean;
import com.weltaria.common.login.LoginDelegate;
import com.weltaria.common.login.UserInfo;
import com.weltaria.game.MainGameAct;

import org.robolectric.shadows.ShadowDialog;

/** The game developer's login calls: a tourist login, then the login dialog. */
class LoginExample {

    static void run(MainGameAct act) {
        AppInfoBean app = new AppInfoBean();
        app.setDbtId("dbt-example");
        LoginDelegate delegate = new LoginDelegate() {
            public void onLoginSuccess(UserInfo user) {
                GameExample.print("login success: " + user.type + " " + user.userId);
            }

            public void onLoginFailed(int code, String msg) {
                GameExample.print("login failed: " + code + " " + msg);
            }
        };
        DBTLoginUtil.getInstance().login(act, 1, app, config("0"), delegate);
        // Read right after the first login call returns, so it shows whatever user the utility
        // holds at that moment.
        GameExample.print("tourist id: " + DBTLoginUtil.getInstance().getUserInfo(act).userId);

        DBTLoginUtil.getInstance().login(act, 1, app, config("034"), delegate);
        // One idle of the main looper runs posted work, such as showing a dialog, before
        // ShadowDialog is asked for the latest dialog.
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder buttons = new StringBuilder();
        for (String name : new String[]{"tourist", "qq", "wechat", "facebook", "google", "line"}) {
            // The tourist button's id breaks the dbtlogin_<name>_view pattern; a name missing from
            // the layout resolves to id 0.
            View button = dialog.findViewById(id(act, name.equals("tourist") ? "dbtlogin_tourist" : "dbtlogin_" + name + "_view"));
            if (button.getVisibility() == View.VISIBLE) {
                TextView label = dialog.findViewById(id(act, "dbtlogin_" + name + "_text"));
                // Falls back to the platform name when the button has no label TextView.
                buttons.append(label != null ? label.getText() : name).append(' ');
            }
        }
        GameExample.print("login dialog buttons: " + buttons.toString().trim());
        dialog.findViewById(id(act, "dbtlogin_wechat_view")).performClick();
        // null when the click started no activity, and then printed as "-".
        Intent started = shadowOf(act).getNextStartedActivity();
        GameExample.print("WeChat login goes to: " + (started == null ? "-" : started.getComponent().getClassName()));
    }

    static LoginConfigBean config(String type) {
        LoginConfigBean c = new LoginConfigBean();
        c.setAppLoginType(type);
        // Both calls get the same qq and wx configs; only the login type differs between them.
        c.setQq(new PlatformConfigBean("qq-example", ""));
        c.setWx(new PlatformConfigBean("wx-example", "wx-key"));
        return c;
    }

    /**
     * getIdentifier looks the name up at run time and returns 0 when no id resource has that name.
     */
    static int id(MainGameAct act, String name) {
        return act.getResources().getIdentifier(name, "id", act.getPackageName());
    }
}
