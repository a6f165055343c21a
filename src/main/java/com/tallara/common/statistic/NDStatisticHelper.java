package com.tallara.common.statistic;

import com.weltaria.common.UserApp;
import com.weltaria.common.utils.SharedPreferencesUtil;

import java.util.HashMap;

/** The new-event statistics' ids: an id is uploaded as an event when it differs from the one last uploaded. */
public class NDStatisticHelper {

    public static void notifyIdFetchedAndUploadIfNecessary(String idName, String idValue, int platform) {
        String spKey = "nd_uploaded_id_" + idName;
        if (idValue == null || idValue.equals(SharedPreferencesUtil.getInstance().getString(UserApp.curApp(), spKey, null))) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", idValue);
        StatisticHelper.onNewEvent(idName, params, new int[]{platform});
        SharedPreferencesUtil.getInstance().setString(UserApp.curApp(), spKey, idValue);
    }
}
