package com.weltaria.game.wxapi;

import com.tallara.dbtlogin.DBTLoginActivity;

/** The game's own WeChat entry: WeChat answers to <package>.wxapi.WXEntryActivity. */
public class WXEntryActivity extends DBTLoginActivity {
}
