package com.weltaria.common.managers;

/** The user's privacy agreement; DBTClient hands back the privacy code's answer. */
public interface PrivacyManager {
    boolean isAgreePrivacy();
}
