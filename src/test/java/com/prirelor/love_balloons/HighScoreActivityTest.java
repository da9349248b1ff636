/*
 * Checks that HighScoreActivity shows each mode's stored best, reads the bests again on resume,
 * and finishes when its back button is pressed. storeBest writes straight into the preferences
 * file and key that GameHelper reads for a mode; text reads a TextView's text and is shared with
 * Game.
 */
package com.prirelor.love_balloons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HighScoreActivityTest {
    /**
     * apply updates the in-memory preferences at once, so an activity built or resumed next sees
     * the value.
     */
    static void storeBest(String preferences, String key, int score) {
        RuntimeEnvironment.getApplication().getSharedPreferences(preferences, Context.MODE_PRIVATE)
                .edit().putInt(key, score).apply();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsEachModesBestAgainOnResumeAndBackLeaves() {
        storeBest("prefs_global", "pref_top_score", 11);
        storeBest("double_prefs_global", "double_pref_top_score", 22);
        storeBest("lives_prefs_global", "lives_pref_top_score", 33);
        storeBest("speed_prefs_global", "speed_pref_top_score", 44);
        ActivityController<HighScoreActivity> controller = Robolectric.buildActivity(HighScoreActivity.class).setup();
        HighScoreActivity activity = controller.get();
        assertEquals("11", text(activity, R.id.high_score));
        assertEquals("22", text(activity, R.id.high_score_double));
        assertEquals("33", text(activity, R.id.high_score_lives));
        assertEquals("44", text(activity, R.id.high_score_speed));
        // Ultra has nothing stored yet, so it shows the default 0.
        assertEquals("0", text(activity, R.id.high_score_ultra));

        storeBest("ultra_prefs_global", "ultra_pref_top_score", 55);
        storeBest("prefs_global", "pref_top_score", 12);
        // 55 and 12 only show if resuming reloads every best from the preferences.
        controller.pause().resume();
        assertEquals("55", text(activity, R.id.high_score_ultra));
        assertEquals("12", text(activity, R.id.high_score));

        activity.findViewById(R.id.btn_back_highscore).performClick();
        assertTrue(activity.isFinishing());
    }
}
