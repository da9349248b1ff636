/*
 * Plays one whole game in each of the five modes through the Game helper, with sound and music on,
 * and checks the entry dialog, level 1, level 2 up to game over, the stored best and a restart.
 * Each test only hands its mode's numbers to playsAGame: the starting hearts, the balloon counts
 * of levels 1 and 2, level 1's rise duration in milliseconds, and the view id where
 * HighScoreActivity shows that mode's best. The best that ends up stored is firstCount - 1, since
 * level 1 pops all but one balloon and level 2 pops none.
 */
package com.prirelor.love_balloons;

import static com.prirelor.love_balloons.Game.message;
import static com.prirelor.love_balloons.Game.pop;
import static com.prirelor.love_balloons.Game.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.balloon.BalloonView;

/** Each mode plays a whole game, from GO to the game over, with sound and music on. */
@RunWith(RobolectricTestRunner.class)
public class GameModesTest {
    @Test
    public void classic() throws Exception {
        // Classic: 5 hearts, 20 then 25 balloons and a 4750 ms rise, so the best it stores is 19.
        playsAGame(GameplayActivity.class, 5, 20, 25, 4750, R.id.high_score);
    }

    @Test
    public void doubleMode() throws Exception {
        playsAGame(GameplayDoubleActivity.class, 10, 20, 40, 4750, R.id.high_score_double);
    }

    @Test
    public void lives() throws Exception {
        // Lives starts with 200 hearts, so loseEveryHeart plays many levels before the game ends.
        playsAGame(GameplayLivesActivity.class, 200, 20, 25, 4750, R.id.high_score_lives);
    }

    @Test
    public void speed() throws Exception {
        playsAGame(GameplaySpeedActivity.class, 30, 20, 30, 2100, R.id.high_score_speed);
    }

    @Test
    public void ultra() throws Exception {
        // Ultra has the same count, 50, on both levels and the shortest rise, 750 ms.
        playsAGame(GameplayUltraActivity.class, 50, 50, 50, 750, R.id.high_score_ultra);
    }

    /**
     * Each check relies on the state the one before left, so the steps can't be reordered; hearts,
     * firstCount and secondCount must match what the mode's entry dialog and displays show.
     */
    static <A extends AppCompatActivity> void playsAGame(Class<A> mode, int hearts, int firstCount, int secondCount,
                                                        long firstRise, int highScoreId) throws Exception {
        Game<A> game = new Game<>(mode, true, true);
        // Game's constructor already idled the looper, so the dialog shown at start is the latest
        // AlertDialog.
        AlertDialog entry = Game.dialog();
        assertTrue(message(entry).contains(hearts + " hearts"));
        assertTrue(message(entry).contains(firstCount + " balloons"));
        // The idle lets the dismissal run before isShowing is checked.
        entry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Game.idle();
        assertFalse(entry.isShowing());

        // Level 1: all balloons but one are popped, and that one escapes.
        game.go();
        assertEquals(1, game.number(R.id.level_display));
        assertEquals(firstCount, game.number(R.id.remaining_display));
        assertTrue(game.musicPlaying());
        List<BalloonView> balloons = game.spawn(firstCount);
        // Index 0 is the balloon that will escape; it starts with its y at the area's height, at
        // the bottom edge, and rises for the mode's duration.
        assertEquals(firstRise, balloons.get(0).animator.getDuration());
        assertEquals(game.area.getHeight(), balloons.get(0).getY(), 0);
        // Each pop scores one point: with 20 balloons, popping 19 gives score 19 and leaves 1
        // remaining.
        pop(balloons.subList(1, firstCount));
        assertEquals(firstCount - 1, game.number(R.id.score_display));
        assertEquals(1, game.number(R.id.remaining_display));
        assertTrue(game.played(R.raw.balloon_pop));
        assertFalse(game.played(R.raw.noo));
        // Idling lets the last balloon rise past the top, which costs one heart, plays the noo cue
        // and ends level 1.
        game.escape();
        assertEquals(hearts - 1, game.number(R.id.hearts_number));
        assertTrue(game.played(R.raw.noo));
        assertEquals("Level 1 done", title(Game.dialog()));
        assertTrue(game.played(R.raw.level_done));
        assertFalse(game.musicPlaying());
        assertEquals("Level 2", game.text(R.id.go_button));

        // Level 2 keeps the score; then every balloon escapes until no heart is left.
        game.go();
        assertEquals(2, game.number(R.id.level_display));
        assertEquals(secondCount, game.number(R.id.remaining_display));
        assertEquals(firstCount - 1, game.number(R.id.score_display));
        assertTrue(game.musicPlaying());
        // Level 2 scores nothing, so the final score stays firstCount - 1 and beats the stored
        // best, which starts at 0.
        game.loseEveryHeart();
        assertEquals("Game over", ShadowToast.getTextOfLatestToast());
        assertTrue(game.balloons().isEmpty());
        assertEquals(0, game.number(R.id.hearts_number));
        assertTrue(game.played(R.raw.game_over));
        assertFalse(game.musicPlaying());
        AlertDialog best = Game.dialog();
        assertEquals("New high score!", title(best));
        assertTrue(message(best).contains(String.valueOf(firstCount - 1)));
        // A fresh HighScoreActivity reads the best back from shared preferences, so this shows
        // game over saved it under this mode's key.
        HighScoreActivity highScores = Robolectric.buildActivity(HighScoreActivity.class).setup().get();
        assertEquals(String.valueOf(firstCount - 1), HighScoreActivityTest.text(highScores, highScoreId));

        // GO starts a new game.
        game.go();
        // After game over GO resets level, hearts and score, while the high score display keeps
        // the best just saved.
        assertEquals(1, game.number(R.id.level_display));
        assertEquals(hearts, game.number(R.id.hearts_number));
        assertEquals(0, game.number(R.id.score_display));
        assertEquals(firstCount, game.number(R.id.remaining_display));
        assertEquals(firstCount - 1, game.number(R.id.high_score_display));
    }
}
