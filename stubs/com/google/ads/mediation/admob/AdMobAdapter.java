package com.google.ads.mediation.admob;

/**
 * Stand-in for the AdMob mediation adapter, which is not served here: it only names the network
 * that an ad request's extras are for.
 */
public class AdMobAdapter {
}
