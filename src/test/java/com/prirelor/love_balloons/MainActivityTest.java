/*
 * Checks that each menu button starts its screen, and that the classic mode takes its sound and
 * music settings from the SOUND and MUSIC extras that MainActivity.opens copies from the two check
 * boxes.
 */
package com.prirelor.love_balloons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void eachButtonStartsItsScreenAndModesGetTheSoundAndMusicBoxes() {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] buttons = {R.id.btn_classic, R.id.btn_double, R.id.btn_lives, R.id.btn_speed, R.id.btn_ultra,
                R.id.btn_highscore, R.id.btn_instructions};
        Class<?>[] screens = {GameplayActivity.class, GameplayDoubleActivity.class, GameplayLivesActivity.class,
                GameplaySpeedActivity.class, GameplayUltraActivity.class, HighScoreActivity.class, InstructionsActivity.class};
        // Both boxes start checked; the click unchecks sound, so every intent carries SOUND false
        // and MUSIC true.
        assertTrue(menu.soundCheck.isChecked() && menu.musicCheck.isChecked());
        menu.soundCheck.performClick();

        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            // Started intents are taken in order, so each click's intent is checked right after
            // the click.
            Intent started = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            if (i == 0) {
                // The first intent starts the classic mode for real, and its MediaPlayer needs the
                // same media info that Game's constructor sets.
                ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
                GameplayActivity classic = Robolectric.buildActivity(GameplayActivity.class, started).setup().get();
                assertFalse(classic.soundOn);
                assertTrue(classic.musicOn);
            }
        }
    }
}
