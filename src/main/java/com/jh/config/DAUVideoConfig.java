package com.jh.config;

/** The rewarded-video position's config, handed by the mediation core to its video adapters. */
public class DAUVideoConfig {
}
