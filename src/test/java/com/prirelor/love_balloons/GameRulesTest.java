/*
 * Checks, one rule per test, behaviour the game modes share: where spawned balloons appear, that a
 * new level stops the old spawn task, what back, leaving and returning do, the ad after even
 * levels, the sound and music switches and the high score rules. Most tests loop over Game.MODES
 * and build a fresh Game on each pass; one rule is checked only in the classic, double and ultra
 * modes. Tests that need a spawn task to run replace the executor that Game's constructor set to
 * drop every task.
 */
package com.prirelor.love_balloons;

import static com.prirelor.love_balloons.Game.pop;
import static com.prirelor.love_balloons.Game.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import app.balloon.BalloonView;
import app.feedback.SoundPlayer;

/** The rules that every mode's game rests on, each checked in every mode that has it. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
    /**
     * Presses the screen's own back button, as opposed to the system back that onBackPressed
     * stands for.
     */
    static void back(Game<?> game) {
        game.activity.findViewById(R.id.btn_back_gameplay).performClick();
    }

    /** Plays level 1 with its last balloon escaping. */
    static void finishLevelOne(Game<?> game) throws Exception {
        game.go();
        // Spawns exactly the level's remaining count and pops all but the first, so the one escape
        // costs one heart and ends level 1.
        List<BalloonView> balloons = game.spawn(game.number(R.id.remaining_display));
        pop(balloons.subList(1, balloons.size()));
        game.escape();
    }

    @Test
    public void spawnTaskPutsBalloonsJustBelowTheAreaAtARandomXInsideIt() throws Exception {
        for (Class<? extends AppCompatActivity> mode : Game.MODES) {
            Game<?> game = new Game<>(mode, false, false);
            // The mode's own spawn task runs, with real time between its balloons.
            ShadowPausedAsyncTask.overrideExecutor(null);
            // The listener records each balloon's position at the moment it is added, before it
            // starts to rise.
            List<Float> xs = new ArrayList<>(), ys = new ArrayList<>();
            game.area.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View balloon) {
                    xs.add(balloon.getX());
                    ys.add(balloon.getY());
                }

                @Override
                public void onChildViewRemoved(View parent, View balloon) {
                }
            });
            game.go();
            // Real time has to pass before the spawn task's first balloon; the loop sleeps 10 ms
            // and idles the looper so the task's posted work runs, giving up after 10 seconds,
            // after which xs.get(0) fails.
            for (long end = System.currentTimeMillis() + 10_000; xs.isEmpty() && System.currentTimeMillis() < end; ) {
                Thread.sleep(10);
                Game.idle();
            }
            // The first x must lie in [0, width - 200) and the first y equal the area's height,
            // just below its visible part.
            assertTrue(xs.get(0) >= 0 && xs.get(0) < game.area.getWidth() - 200);
            assertEquals(game.area.getHeight(), ys.get(0), 0);
            // Back leaves the screen before the next mode is tried.
            back(game);
        }
    }

    @Test
    public void theNextLevelStopsTheSpawnTaskThatTheLastOneLeftAsleep() throws Exception {
        for (Class<? extends AppCompatActivity> mode : Game.MODES) {
            Game<?> game = new Game<>(mode, false, false);
            // Each spawn task runs on a thread of its own, with real time between its balloons.
            List<Thread> tasks = new ArrayList<>();
            // Each task gets its own thread, started at once and kept in order, so level 1's task
            // is tasks.get(0).
            ShadowPausedAsyncTask.overrideExecutor(task -> {
                tasks.add(new Thread(task));
                tasks.get(tasks.size() - 1).start();
            });
            game.go();
            // Popping every balloon ends level 1 while its spawn task may still be sleeping
            // between balloons.
            pop(game.spawn(game.number(R.id.remaining_display)));
            // GO for level 2 must stop that task: join waits up to 3 seconds for its thread, and
            // the mode's name labels a failure.
            game.go();
            tasks.get(0).join(3000);
            assertFalse(mode.getSimpleName(), tasks.get(0).isAlive());
            back(game);
        }
    }

    @Test
    public void systemBackMidLevelStopsTheGameAndReleasesItsPlayers() throws Exception {
        for (Class<? extends AppCompatActivity> mode : Game.MODES) {
            Game<?> game = new Game<>(mode, true, true);
            game.go();
            game.spawn(game.number(R.id.remaining_display));
            int hearts = game.number(R.id.hearts_number);
            // onBackPressed, then the lifecycle down to destroy, as when system back closes the
            // screen.
            game.activity.onBackPressed();
            game.controller.pause().stop().destroy();
            // No balloon rises on to end the level or the game on the closed screen.
            game.escape();
            assertEquals(hearts, game.number(R.id.hearts_number));
            // Each SoundPlayer's MediaPlayer must have been released, which Robolectric's shadow
            // reports as state END.
            for (SoundPlayer player : game.players())
                assertEquals(ShadowMediaPlayer.State.END, shadowOf(player.music).getState());
        }
    }

    @Test
    public void aLevelThatEndsWhileTheScreenIsAwayShowsItsDialogOnReturn() throws Exception {
        for (Class<? extends AppCompatActivity> mode : Game.MODES) {
            Game<?> game = new Game<>(mode, false, false);
            game.go();
            List<BalloonView> balloons = game.spawn(game.number(R.id.remaining_display));
            pop(balloons.subList(1, balloons.size()));
            // The screen is left before the last balloon escapes, so level 1 ends while it is
            // stopped.
            game.controller.pause().stop();
            game.escape();
            // The level dialog is expected only once the screen is back in front.
            game.controller.restart().start().resume();
            assertEquals(mode.getSimpleName(), "Level 1 done", title(Game.dialog()));
        }
    }

    @Test
    public void backEndsTheGameKeepsABetterScoreAndLeavesButATieShowsNoDialog() throws Exception {
        for (Class<? extends AppCompatActivity> mode : Game.MODES) {
            // Music stays on here so musicPlaying can show that back also stops it.
            Game<?> first = new Game<>(mode, false, true);
            first.go();
            // Two pops give a score of 2, which beats the best of 0, since each mode keeps its
            // best under its own preferences file and key.
            pop(first.spawn(2));
            back(first);
            assertEquals("New high score!", title(Game.dialog()));
            assertTrue(first.activity.isFinishing());
            assertFalse(first.musicPlaying());

            // A second game of the same mode reads 2 as its best, scores exactly 2 again and must
            // not announce a new high score.
            Game<?> tie = new Game<>(mode, false, false);
            assertEquals(2, tie.number(R.id.high_score_display));
            tie.go();
            pop(tie.spawn(2));
            back(tie);
            assertNotEquals("New high score!", title(Game.dialog()));
            // A third game shows the stored best is still 2 after the tie.
            assertEquals(2, new Game<>(mode, false, false).number(R.id.high_score_display));
        }
    }

    @Test
    public void lastHeartOnTheLevelsLastBalloonEndsTheGameWithoutTheLevelDialog() throws Exception {
        for (Class<? extends AppCompatActivity> mode : List.of(GameplayActivity.class, GameplayDoubleActivity.class,
                GameplayUltraActivity.class)) {
            Game<?> game = new Game<>(mode, false, false);
            game.go();
            List<BalloonView> balloons = game.spawn(game.number(R.id.remaining_display));
            // Popping from index hearts onward leaves as many balloons as hearts, so the last
            // heart goes with the level's last balloon; with classic's 5 hearts, balloons 0 to 4
            // escape.
            pop(balloons.subList(game.number(R.id.hearts_number), balloons.size()));
            game.escape();
            assertEquals(0, game.number(R.id.hearts_number));
            // GO! rather than a level label shows the game ended instead of moving to level 2.
            assertEquals("GO!", game.text(R.id.go_button));
            assertNotEquals("Level 1 done", title(Game.dialog()));
        }
    }

    @Test
    public void evenLevelGoesThroughTheAdThenTheDialogAndAnOddOneStraightToTheDialog() throws Exception {
        for (Class<? extends AppCompatActivity> mode : Game.MODES) {
            Game<?> game = new Game<>(mode, false, false);
            // The ad object is kept so identity shows whether it was replaced.
            Object ad = game.interstitialAd();
            finishLevelOne(game);
            // Level 1 is odd, so the same ad object remains and the level dialog comes at once.
            assertSame(ad, game.interstitialAd());
            assertEquals("Level 1 done", title(Game.dialog()));

            game.go();
            // show here sets the ad unloaded and calls onAdClosed at once, so the close handling
            // runs within this pop.
            pop(game.spawn(game.number(R.id.remaining_display)));
            // The ad was shown and closed, and a fresh one is loading for the next even level.
            assertNotSame(ad, game.interstitialAd());
            assertTrue(((InterstitialAd) game.interstitialAd()).isLoaded());
            assertEquals("Level 2 done", title(Game.dialog()));
        }
    }

    @Test
    public void soundOffPlaysNoCueAndMusicOffStartsNoMusic() throws Exception {
        for (Class<? extends AppCompatActivity> mode : Game.MODES) {
            // Sound off, music on: music stops when a level ends and on back, and starts again
            // with GO.
            Game<?> quiet = new Game<>(mode, false, true);
            finishLevelOne(quiet);
            assertFalse(quiet.musicPlaying());
            quiet.go();
            assertTrue(quiet.musicPlaying());
            back(quiet);
            assertFalse(quiet.musicPlaying());
            // None of the four cues may play, though balloons popped, one escaped, a level ended
            // and back was pressed.
            for (int cue : new int[]{R.raw.balloon_pop, R.raw.noo, R.raw.level_done, R.raw.game_over})
                assertFalse(mode.getSimpleName(), quiet.played(cue));

            // Sound on, music off: GO starts no music.
            Game<?> silent = new Game<>(mode, true, false);
            silent.go();
            assertFalse(silent.musicPlaying());
        }
    }

    @Test
    public void musicPausesWhenTheScreenIsLeftAndResumesOnReturn() {
        for (Class<? extends AppCompatActivity> mode : Game.MODES) {
            Game<?> game = new Game<>(mode, false, true);
            game.go();
            // Pause and stop as when the screen is left; restart, start and resume as on return.
            game.controller.pause().stop();
            assertFalse(game.musicPlaying());
            game.controller.restart().start().resume();
            assertTrue(game.musicPlaying());
        }
    }
}
