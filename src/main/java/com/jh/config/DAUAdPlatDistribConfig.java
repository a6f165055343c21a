package com.jh.config;

/** One ad platform's slot as the mediation core hands it to an adapter: its id and its ids string. */
public class DAUAdPlatDistribConfig {

    /** The platform id (e.g. 101 for GDT, 711 for Kuaishou). */
    public int platId;

    /** The platform's ids, comma separated (e.g. "appId,placementId"). */
    public String adIdVals;
}
