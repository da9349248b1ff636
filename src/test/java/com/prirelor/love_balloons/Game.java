package com.prirelor.love_balloons;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.balloon.BalloonView;
import app.feedback.SoundPlayer;

/**
 * One game mode's activity as the app runs it under Robolectric. Balloons come from the mode's own
 * static spawnBalloon, unless a test gives AsyncTask its executor back; a balloon rises when the
 * main looper idles, since Robolectric's Choreographer moves the clock on from frame to frame.
 */
class Game<A extends AppCompatActivity> {
    static final List<Class<? extends AppCompatActivity>> MODES = List.of(GameplayActivity.class,
            GameplayDoubleActivity.class, GameplayLivesActivity.class, GameplaySpeedActivity.class,
            GameplayUltraActivity.class);

    final Class<A> mode;
    final ActivityController<A> controller;
    final A activity;
    final ViewGroup area;

    Game(Class<A> mode, boolean sound, boolean music) {
        // The host's part: tells Robolectric's MediaPlayer what the music resource holds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The spawn task would add balloons in real time; the tests spawn them, so it does not run.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        this.mode = mode;
        controller = Robolectric.buildActivity(mode, new Intent().putExtra("SOUND", sound).putExtra("MUSIC", music)).setup();
        activity = controller.get();
        area = activity.findViewById(R.id.activity_main);
        for (SoundPlayer player : players()) shadowOf(player.pool).notifyResourceLoaded(R.raw.balloon_pop, true);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(int id) {
        return HighScoreActivityTest.text(activity, id);
    }

    int number(int id) {
        return Integer.parseInt(text(id));
    }

    void go() {
        activity.findViewById(R.id.go_button).performClick();
        idle();
    }

    /** Spawns count balloons through the mode's own spawnBalloon, at the left edge. */
    List<BalloonView> spawn(int count) throws Exception {
        for (int i = 0; i < count; i++) mode.getMethod("spawnBalloon", mode, int.class).invoke(null, activity, 0);
        return balloons();
    }

    List<BalloonView> balloons() {
        List<BalloonView> balloons = new ArrayList<>();
        for (int i = 0; i < area.getChildCount(); i++)
            if (area.getChildAt(i) instanceof BalloonView) balloons.add((BalloonView) area.getChildAt(i));
        return balloons;
    }

    static void pop(List<BalloonView> balloons) {
        for (BalloonView balloon : balloons)
            balloon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /** Lets every balloon left on the screen rise past the top. */
    void escape() {
        idle();
    }

    /** Plays levels, every balloon escaping, until the game is over. */
    void loseEveryHeart() throws Exception {
        while (!text(R.id.go_button).equals(activity.getString(R.string.start_game))) {
            go();
            spawn(number(R.id.remaining_display));
            escape();
        }
    }

    List<SoundPlayer> players() {
        List<SoundPlayer> players = new ArrayList<>();
        for (Field field : mode.getFields()) {
            try {
                if (field.getType() == SoundPlayer.class) players.add((SoundPlayer) field.get(activity));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        return players;
    }

    boolean played(int sound) {
        for (SoundPlayer player : players()) if (shadowOf(player.pool).wasResourcePlayed(sound)) return true;
        return false;
    }

    boolean musicPlaying() {
        for (SoundPlayer player : players()) if (player.music.isPlaying()) return true;
        return false;
    }

    Object interstitialAd() throws Exception {
        return mode.getField("interstitialAd").get(activity);
    }

    static AlertDialog dialog() {
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }
}
