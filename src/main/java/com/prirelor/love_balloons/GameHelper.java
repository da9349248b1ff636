package com.prirelor.love_balloons;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

/**
 * The game's helper: the best score that each mode's game over stores, 0 when none, and the start
 * of the ads SDK.
 */
public class GameHelper {
    /** Classic mode's best score. */
    public static int classicHighScore(Context context) {
        return best(context, "prefs_global", "pref_top_score");
    }

    /** Double mode's best score. */
    public static int doubleHighScore(Context context) {
        return best(context, "double_prefs_global", "double_pref_top_score");
    }

    /** Lives mode's best score. */
    public static int livesHighScore(Context context) {
        return best(context, "lives_prefs_global", "lives_pref_top_score");
    }

    /** Speed mode's best score. */
    public static int speedHighScore(Context context) {
        return best(context, "speed_prefs_global", "speed_pref_top_score");
    }

    /** Ultra mode's best score. */
    public static int ultraHighScore(Context context) {
        return best(context, "ultra_prefs_global", "ultra_pref_top_score");
    }

    /** Starts the ads SDK with the app's id. */
    public static void initializeAds(Context context, String appId) {
        MobileAds.initialize(context, appId);
    }

    private static int best(Context context, String preferences, String key) {
        return context.getSharedPreferences(preferences, Context.MODE_PRIVATE).getInt(key, 0);
    }
}
