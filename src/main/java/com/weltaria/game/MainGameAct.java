package com.weltaria.game;

import android.app.Activity;
import android.os.Bundle;

import com.weltaria.common.UserApp;

/** The game's main activity base: its lifecycle sets the SDK's parts going. */
public class MainGameAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserApp.curApp().setMainAct(this);
    }

    /** Ends the game. */
    public void finishAct() {
        UserApp.curApp().doAppExit();
    }
}
