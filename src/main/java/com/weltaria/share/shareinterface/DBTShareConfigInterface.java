package com.weltaria.share.shareinterface;

/** The share settings: loaded from the share server by initConfig; each getter falls back to its default. */
public interface DBTShareConfigInterface {

    String getShareUrl(String defaultStr);

    String getShareContent(String defaultStr);

    String getFriendRoomShareUrl(String defaultStr);

    String getFriendRoomShareContent(String defaultStr);

    void initConfig();
}
