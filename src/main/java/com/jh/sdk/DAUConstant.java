package com.jh.sdk;

import android.content.Context;

import com.jh.utils.DAULogger;
import com.weltaria.common.utils.UnionIdUtils;

import java.util.HashMap;

/** The ad core's constants: the attribution values reported with the ad events. */
public class DAUConstant {

    private static final DAUConstant instance = new DAUConstant();
    private final HashMap<String, String> reportParams = new HashMap<>();

    public static DAUConstant getInstance() {
        return instance;
    }

    /** Takes the AppsFlyer values stored by the conversion callback into the report parameters. */
    public synchronized void setReportParams(Context context) {
        reportParams.put("af_id", UnionIdUtils.getAppsflyerId(context));
        reportParams.put("af_media", UnionIdUtils.getAppsflyerMedia(context));
        reportParams.put("af_camp", UnionIdUtils.getAppsflyerCamp(context));
        DAULogger.LogDByDebug("DAUConstant setReportParams " + reportParams);
    }
}
