package com.prirelor.love_balloons;

import androidx.appcompat.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.balloon.BalloonView;
import app.balloon.BalloonView.BalloonListener;
import app.feedback.AlertFragment;
import app.feedback.SoundPlayer;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * This game mode asks user to earn as much points as possible getting 50 lives,
 * with 50 balloons to finish in order to complete a level
 */
public class GameplayUltraActivity extends AppCompatActivity implements BalloonListener {
    /** The area on which balloons will be placed on */
    public ViewGroup gameArea;
    /** The area width */
    public int areaWidth;
    /** The area height */
    public int areaHeight;

    // HUD components
    /** Displays how many points have been collected */
    public TextView scoreText;
    /** Displays current level number */
    public TextView levelText;
    /** Displays how many balloons the user has left to achieve to complete the level */
    public TextView remainingText;
    /** Displays how many lives remain */
    public TextView heartsText;
    /** Displays the high score */
    public TextView highScoreText;
    /** The 'get ready' overlay button */
    public Button goButton;

    // game state
    public int score = 0;
    /**
     * level stays 0 until the first GO press. startGame raises it to 1 before any balloon of that
     * level spawns.
     */
    public int level = 0;
    /**
     * This counts popped and missed balloons alike in the current level. The level ends when it
     * equals balloonTarget.
     */
    public int balloonsRemoved = 0;
    /**
     * ready is true before the first game and after each gameOver. While it is false, the GO
     * button starts the next level and keeps the score.
     */
    public boolean ready = true;
    /**
     * playing gates the music pause and resume in onPause and onRestart.
     */
    public boolean playing = false;
    public final Random random = new Random();
    /**
     * The colors of balloons used in the game.
     * Each element of this array corresponds to a value in {@code android.graphics.Color}.
     */
    public final int[] balloonColors = {
            Color.YELLOW,
            Color.RED,
            Color.MAGENTA,
            Color.GREEN,
            Color.CYAN,
            Color.BLUE};

    /** The number of balloons user is asked to pop to achieve in order to complete the level */
    public int balloonTarget = 50;
    /** How many balloons the user has missed */
    public int missedCount = 0;
    /** A boolean which shows whether sounds are set to play or not */
    public boolean soundEnabled;
    /** A boolean which shows whether music tunes are set to play or not */
    public boolean musicEnabled;
    /** Whether balloons are currently being spawned on the game area */
    public boolean spawning = false;
    /** A list of balloon objects */
    public final List<BalloonView> balloons = new ArrayList<>();
    /** An object which has method used to play sound effects */
    public SoundPlayer soundHelper;
    /** An object which has method used to play background music */
    public SoundPlayer musicHelper;
    /** An animation used on back button */
    public Animation fadeAnimation;

    /**
     * An object of interstitial ads
     * that will be shown in every 2 levels
     * after back to level select dialog window
     */
    public InterstitialAd interstitialAd;

    /** The task that spawns the current level's balloons */
    public BalloonSpawnTask spawnTask;

    /**
     * This method will spawn a new balloon view
     * which will move over until it gets pop
     *
     * @param activity the activity on whose game area the balloon is placed
     * @param x the horizontal position at which the balloon appears
     */
    public static void spawnBalloon(GameplayUltraActivity activity, final int x) {
        // generate random color and size for a new balloon
        final BalloonView balloon = new BalloonView(activity,
                activity.balloonColors[activity.random.nextInt(activity.balloonColors.length)], 150);
        // the rise duration gets shorter as the level goes up
        int rspeed = 800 - (activity.level * 50);
        // Example: level 1 gives 800 - 50 = 750 and level 5 gives 550. From level 6 on, the value
        // is held at the floor of 500.
        if(rspeed < 500){
            rspeed = 500;
        }

        // add the new balloon to the list
        activity.balloons.add(balloon);
        // set its position to the bottom of the game area
        balloon.setX(x);
        balloon.setY(activity.areaHeight + balloon.getHeight());
        // add it to the view hierarchy
        activity.gameArea.addView(balloon);
        // initiate its animation
        balloon.startRise(activity.areaHeight, Math.max(500, rspeed));
    }

    /**
     * Called after a balloon has finished its rising animation or has been popped by the user.
     * Here we check the conditions the user have met: miss too much or finish a level
     *
     * @param balloon the balloon's view object
     * @param popped whether the balloon was popped by the user or not. Will be false if it
     *               reached the top of the screen
     */
    @Override
    public void onBalloonDone(BalloonView balloon, boolean popped) {
        // count the total number of finished balloons (regardless of popped or not)
        balloonsRemoved++;
        // remove the balloon from the view hierarchy and from the balloon list
        gameArea.removeView(balloon);
        // The list holds only balloons still on screen, so gameOver cleans up just those.
        balloons.remove(balloon);
        // check whether the balloon was popped
        if (popped) {
            // increment user score
            score++;
            if (soundEnabled) {
                soundHelper.playBalloonPop();
            }
        } else { // The player is missing from catching the balloons
            // increment player miss count
            missedCount++;
            if (soundEnabled) {
                soundHelper.playNoo();
            }
            // Show how many lives remain
            if (missedCount <= 50) {
                // With 50 lives the hearts go 49, 48, ... and reach 0 on the 50th miss. The guard
                // keeps the display from going negative.
                heartsText.setText(String.valueOf( 50 - missedCount));
            }
            // If player miss 50 balloons game is over
            if (missedCount == 50) {
                // Returning here skips the level-complete check, so the miss that ends the game
                // never also opens the level dialog.
                gameOver();
                return;
            }
        }

        // check whether the level is complete or not
        if (balloonsRemoved == balloonTarget) {
            // The level is complete once 50 balloons have finished, because the target never grows
            // in this mode.
            if (musicEnabled) {
                musicHelper.pauseMusic();
            }
            // finish the spawning of balloons
            spawning = false;
            // signal the user that the level was passed
            goButton.setText(MessageFormat.format("{0} {1}", getString(R.string.level_start), level + 1));
            // The button now reads the next level number. Since ready is false, pressing it calls
            // startGame without resetting the score.
            goButton.setVisibility(View.VISIBLE);
            // Show the ads in every 2 levels
            // Using interstitial ads
            List<Integer> levellist = new ArrayList<>();
            // This builds 2, 4, ..., 22. An ad is tried only after even levels up to 22, and later
            // levels always show the dialog directly.
            for(int i = 2; i < 23; i += 2){
                levellist.add(i);
            }
            if(levellist.contains(level)) {
                if (interstitialAd.isLoaded()) {
                    // When the ad is shown, AdCloseListener shows the level dialog after the ad is
                    // closed.
                    interstitialAd.show();
                } else {
                    // No ad is loaded yet, so the dialog is shown at once and this level gets no
                    // ad.
                    showLevelDialog();
                }
            }else{
                showLevelDialog();
            }
            // reset the balloon counter
            balloonsRemoved = 0;
            // balloonTarget is left at 50, so every level asks for the same count.
            updateHud();
        }
        // update the HUD
        updateHud();
    }

    /**
     * Shows a dialog with 2 options: replay same level and go to the next level
     */
    public void showLevelDialog() {
        if (soundEnabled) {
            soundHelper.playLevelDone();
        }
        // replaceAll takes regex patterns; these placeholders hold no special characters. %lvl
        // becomes the finished level and %downbtn the next level's button text.
        AlertFragment.newInstance(
                getString(R.string.finish_level_title).replaceAll("%lvl", String.valueOf(level)),
                getString(R.string.finish_level_context)
                        .replaceAll("%lvl", "" + level)
                        .replaceAll("%downbtn", getString(R.string.level_start) + " " + (level + 1))
                        .replaceAll("%nl", "\n")
        ).show(getSupportFragmentManager(), null);
    }

    /**
     * This defines a task which spawns balloons asynchronously and periodically.
     * {@link #spawnBalloon(GameplayUltraActivity, int)} here does the work
     */
    @SuppressLint("StaticFieldLeak")
    public class BalloonSpawnTask extends AsyncTask<Integer, Integer, Void> {
        /**
         * This method for this task spawns balloons until the level is complete
         *
         * @param params the number of the level currently being played
         */
        @Override
        public Void doInBackground(Integer... params) {
            // Exactly one argument is required, the level number that startGame passes to execute.
            if (params.length != 1) {
                throw new AssertionError(getString(R.string.assertion_message));
            }
            // Set the interval between balloon generations
            int interval = 1000 - ((params[0] - 1) * 50);
            // Example: level 1 gives 1000, halved to 500. From level 13 on, 400 is halved to 200.
            interval = Math.max(400, interval);
            interval = interval / 2;
            // start generating balloons until the level is complete
            int i = 0;
            // The loop stops early once spawning is cleared by a finished level or by gameOver, or
            // once the next level's task cancels this one.
            // Otherwise it spawns 50 balloons.
            while (spawning && !isCancelled() && i < balloonTarget) {
                final Random r = new Random(new Date().getTime());
                // This requires areaWidth above 200, as Random.nextInt throws for a bound of zero
                // or less. The X position falls in 0 to areaWidth - 201.
                publishProgress(r.nextInt(areaWidth - 200));
                i++;
                try {
                    // The sleep lasts from interval up to 2 × interval - 1 ms; at level 1 that is
                    // 500 to 999 ms.
                    Thread.sleep(r.nextInt(interval) + interval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Here we just call spawnBalloon() here to do the work.
         *
         * @param values the horizontal position of the balloon to spawn
         */
        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // This runs on the main thread, where views may be added. doInBackground never touches
            // the game area itself. A balloon published just before the level or game ended is
            // dropped.
            if (spawning) {
                spawnBalloon(GameplayUltraActivity.this, values[0]);
            }
        }
    }

    /**
     * Starts the game
     *
     * @param v this {@link View} object represents the "GO!" button that was clicked
     */
    public void goButtonClickHandler(View v) {
        if (ready) {
            hideSystemUi(); // start the game by hiding all unnecessary UI
        }
        // ready is true only before the first game or after gameOver. Between levels score, level
        // and misses carry over.
        if (ready) { // which means the game has just started
            // initialize the level, score and miss count
            score = level = missedCount = 0;
            ready = false;
            playing = true;
        }
        // call on a private method to do the action
        startGame();
    }

    /**
     * Starts the next level and begins spawning its balloons
     */
    public final void startGame() {
        if (musicEnabled) {
            musicHelper.resumeMusic();
        }
        // The level is raised before the task starts, since the spawn interval is computed from
        // the level passed to execute.
        level++;
        // This must be set before execute, or the spawn loop would exit on its first check.
        spawning = true;
        balloonsRemoved = 0;
        updateHud();
        // A task that the last level or game left asleep stops, so it spawns nothing into this one.
        if (spawnTask != null) {
            spawnTask.cancel(true);
        }
        spawnTask = new BalloonSpawnTask();
        // spawn balloons at intervals until the level is complete
        spawnTask.execute(level);
        goButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Ends the current game
     */
    public final void gameOver() {
        Toast.makeText(this, R.string.game_over, Toast.LENGTH_SHORT).show();
        if (musicEnabled) {
            musicHelper.pauseMusic();
        }
        playing = false;
        // remove balloons remaining on the game area
        for (BalloonView bv : balloons) {
            gameArea.removeView(bv);
            bv.setPopped(true);
        }
        // The list is cleared after the loop, because removing from it inside the for-each would
        // throw ConcurrentModificationException.
        balloons.clear();
        // The background spawn loop ends on its next check of this flag.
        spawning = false;
        ready = true;
        goButton.setText(R.string.start_game);
        // Show a message if the score is highscore
        boolean isHighScore = score > getSharedPreferences("ultra_prefs_global", MODE_PRIVATE)
                .getInt("ultra_pref_top_score", 0);
        // The score must be strictly greater, so equalling the stored top score neither saves it
        // nor shows the dialog. With nothing stored, 0 is compared.
        if (isHighScore) {
            SharedPreferences.Editor ed = getSharedPreferences("ultra_prefs_global", MODE_PRIVATE).edit();
            ed.putInt("ultra_pref_top_score", score);
            // apply writes in the background, but later reads in this process see the new value at
            // once.
            ed.apply();
            // Show the new high score
            AlertFragment.newInstance(
                    getString(R.string.new_high_score_title),
                    getString(R.string.new_high_score_message)
                            .replaceAll("%score", String.valueOf(score))
                            .replaceAll("%nl", "\n")
            ).show(getSupportFragmentManager(), null);
        }
        // show the start button again
        goButton.setVisibility(View.VISIBLE);
        // initialize balloonTarget for the next game
        balloonTarget = 50;
        if (soundEnabled) {
            soundHelper.playGameOver();
        }
    }

    /**
     * Updates the HUD as the game goes on
     */
    public final void updateHud() {
        scoreText.setText(String.valueOf(score));
        levelText.setText(String.valueOf(level));
        remainingText.setText(String.valueOf(balloonTarget - balloonsRemoved));
        highScoreText.setText(String.valueOf(GameHelper.ultraHighScore(this)));
        // Lives are 50 minus misses, the fixed life count of this mode.
        heartsText.setText(String.valueOf(50 - missedCount));
    }

    /**
     * Allows an {@link Activity} to take control of the entire screen by hiding any UI it wants to.
     * This is achieved by setting appropriate system UI visibility flags on the root {@link View}
     */
    public final void hideSystemUi() {
        // With IMMERSIVE_STICKY, bars revealed by an edge swipe hide again. Taps on the game area
        // and onResume re-apply these flags.
        findViewById(R.id.activity_main) // the root of the activity
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // lay out as if the navigation bar were hidden
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide the navigation bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide the status bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY // users can only bring up with an edge-swipe
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE // dim the remaining system bars
                );
    }

    @SuppressLint("WrongViewCast")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gameplayultra);
        getWindow().setBackgroundDrawableResource(R.drawable.background_moon);

        gameArea = findViewById(R.id.activity_main);
        // hide system UI
        hideSystemUi();
        ViewTreeObserver viewTreeObserver = gameArea.getViewTreeObserver();
        // Start the music
        musicHelper = new SoundPlayer(this);
        musicHelper.startMusic(this);
        // Get the intents
        Intent intent = getIntent();
        // get width and height of the area on which balloons will be placed in
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself so the size is read once, after the first
                    // layout. Until then areaWidth and areaHeight are 0.
                    gameArea.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    areaWidth = gameArea.getWidth();
                    areaHeight = gameArea.getHeight();
                }
            });
        }
        gameArea.setOnClickListener(v -> hideSystemUi());
        // get HUD references
        scoreText = findViewById(R.id.score_display);
        levelText = findViewById(R.id.level_display);
        remainingText = findViewById(R.id.remaining_display);
        highScoreText = findViewById(R.id.high_score_display);
        highScoreText.setText(String.valueOf(GameHelper.ultraHighScore(this)));
        heartsText = findViewById(R.id.hearts_number);
        goButton = findViewById(R.id.go_button);
        updateHud();
        // get ready for playback of sound effects
        soundHelper = new SoundPlayer(this);
        soundHelper.startMusic(this);
        // Get fading animation for back button
        fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
        fadeAnimation.setDuration(100);
        // Check whether to enable sounds or not
        if(intent.hasExtra("SOUND")) {
            // Without the extra, soundEnabled keeps its default of false.
            soundEnabled = intent.getBooleanExtra("SOUND",true);
        }
        // Check whether music is to be played
        if(intent.hasExtra("MUSIC")) {
            // Without the extra, musicEnabled keeps its default of false.
            musicEnabled = intent.getBooleanExtra("MUSIC",true);
        }
        // Add button click interaction
        findViewById(R.id.btn_back_gameplay).setOnClickListener(v -> {
            // Add fading animation
            v.startAnimation(fadeAnimation);
            // gameOver runs before finish so that leaving mid-game still checks the high score and
            // pauses the music.
            gameOver();
            finish();
        });

        // Initiate mobile ads sdk
        GameHelper.initializeAds(this, "ca-app-pub-0000000000000000~0000000000");
        // Initiate interstitial ad
        initAds();

        // %speed gets 50, the same per-level step by which spawnBalloon shortens the rise. %bcnt
        // shows the fixed target of 50.
        AlertFragment.newInstance(
                getString(R.string.ultra_gm_entry_title),
                getString(R.string.ultra_gm_entry_context)
                        .replaceAll("%nl", "\n")
                        .replaceAll("%life", String.valueOf(50))
                        .replaceAll("%bcnt", String.valueOf(balloonTarget))
                        .replaceAll("%speed", String.valueOf(50))
        ).show(getSupportFragmentManager(), null);
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSystemUi();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Music is paused only during a game, since between games it is already paused by gameOver
        // or a finished level.
        if (playing && musicEnabled) {
            musicHelper.pauseMusic();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (playing && musicEnabled) {
            musicHelper.resumeMusic();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The game stops with the screen: no balloon spawns or rises on, and the players let go.
        spawning = false;
        for (BalloonView bv : balloons) {
            bv.setPopped(true);
        }
        musicHelper.release();
        soundHelper.release();
    }

    /**
     * Initiate interstitial ads
     */
    public void initAds() {
        GameHelper.initializeAds(this,
                getResources().getString(R.string.ads_codul_aplicatiei));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(
                getResources().getString(R.string.ads_intercalat_id));
        Bundle extras = new Bundle();
        // This asks for ads rated G at most.
        extras.putString("max_ad_content_rating", "G");
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        // A new InterstitialAd is built on each call. AdCloseListener calls this again, so a fresh
        // ad loads for the next even level.
        AdRequest adRequest = builder.build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdCloseListener());
    }

    /**
     * This object has reference when the ad has been closed and
     * going back to the level select dialog
     */
    public class AdCloseListener extends AdListener {
        @Override
        public void onAdClosed() {
            // This dialog is deferred here whenever an ad was shown at the end of a level.
            showLevelDialog();
            initAds();
        }
    }

}
