package com.prirelor.love_balloons;

import androidx.appcompat.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import app.feedback.AlertFragment;
import app.feedback.SoundPlayer;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import com.google.ads.mediation.admob.AdMobAdapter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Double mode. Players have 10 hearts, and the balloon count doubles each level. High scores are
 * kept under their own preference keys.
 */
public class GameplayDoubleActivity extends AppCompatActivity implements BalloonView.BalloonListener {

    public final Random random = new Random();
    public final int[] balloonColors = {
            0xFFFFFF00, //yellow
            0xFFFF0000, //red
            0xFFFF00FF, //magenta
            0xFF00FF00, //green
            0xFF00FFFF, //cyan
            0xFF0000FF, //blue
    };

    public int areaWidth, areaHeight, removedCount, score, level, balloonTarget = 20, missedCount;
    public boolean levelRunning, soundEnabled, musicEnabled, readyToStart = true, gameRunning;
    public ViewGroup gameArea;
    public TextView scoreView, levelView, remainingView, highScoreView, heartsView;
    public Button goButton;
    public final List<BalloonView> activeBalloons = new ArrayList<>();
    public SoundPlayer soundPlayer, musicPlayer;
    public Animation fadeAnimation;
    public InterstitialAd interstitialAd;
    public BalloonSpawnTask spawnTask;

    /**
     * Called on the UI thread from BalloonSpawnTask.onProgressUpdate. Rise duration falls 250 ms
     * per level, floored at 500: level 1 gives 4750 ms and level 18 onward gives 500.
     */
    public static void spawnBalloon(final GameplayDoubleActivity activity, final int horizontalPos) {
        // Picks one of the six colours uniformly.
        final BalloonView balloon = new BalloonView(activity, activity.balloonColors[activity.random.nextInt(activity.balloonColors.length)],
                150);
        activity.activeBalloons.add(balloon);
        balloon.setX(horizontalPos);
        // Places the balloon just below the bottom edge so it rises into view.
        balloon.setY(activity.areaHeight + balloon.getHeight());
        activity.gameArea.addView(balloon);
        balloon.startRise(activity.areaHeight, Math.max(500, 5000 - (activity.level * 250)));
    }

    /**
     * readyToStart is true only before the first game and after gameOver. Only then are the
     * counters zeroed; startLevel's level++ then makes the first level 1. Otherwise the tap starts
     * the next level of the running game.
     */
    public void goButtonClickHandler(View view) {
        if (readyToStart) {
            hideSystemUi();

            //reset game data
            score = 0;
            level = 0;
            missedCount = 0;
            readyToStart = false;
            gameRunning = true;
            startLevel();
        }
        else startLevel();
    }

    /**
     * Ends the game on the tenth miss or on the back button, records a new top score, and restores
     * the start state.
     */
    public final void gameOver() {
        Toast.makeText(this, R.string.game_over, Toast.LENGTH_SHORT).show();

        if (musicEnabled) musicPlayer.pauseMusic();
        gameRunning = false;
        // Views are removed inside the loop but the list is cleared only afterwards, because
        // removing from activeBalloons during the for-each would throw
        // ConcurrentModificationException.
        for (BalloonView balloon : activeBalloons) {
            gameArea.removeView(balloon);
            balloon.setPopped(true);
        }
        activeBalloons.clear();
        levelRunning = false;
        readyToStart = true;
        goButton.setText(R.string.start_game);

        //record high score, if applicable
        boolean highScore = (score > getSharedPreferences("double_prefs_global",
                Context.MODE_PRIVATE).getInt("double_pref_top_score", 0));

        // A strictly greater score is needed, so a tie keeps the stored record and shows no
        // dialog.
        if (highScore) {
            final SharedPreferences.Editor scoreEdit = getSharedPreferences("double_prefs_global",
                    Context.MODE_PRIVATE).edit();
            scoreEdit.putInt("double_pref_top_score", score);
            scoreEdit.apply();
            final String scoreAlertTitle = getString(R.string.new_high_score_title);
            final String scoreAlertMessage = getString(R.string.new_high_score_message)
                    .replaceAll("%score",String.valueOf(score)).replaceAll("%nl","\n");
            AlertFragment scoreFragment = AlertFragment.newInstance(scoreAlertTitle, scoreAlertMessage);
            scoreFragment.show(getSupportFragmentManager(), null);
        }

        //reset layout
        goButton.setVisibility(View.VISIBLE);
        // Restores the first-level count, since completed levels double it.
        balloonTarget = 20;

        //play game over sound if game over
        if (soundEnabled) soundPlayer.playGameOver();
    }

    /**
     * Counts both pops and misses toward the level's balloonTarget.
     */
    @Override
    public void onBalloonDone(BalloonView destroyedBalloon, boolean popped) {
        //increase removed count, remove balloon from view
        removedCount++;
        gameArea.removeView(destroyedBalloon);
        activeBalloons.remove(destroyedBalloon);

        //play sound (if popped), and increment score; otherwise increment missed count
        //  also reduce life left when missed
        if (popped) {
            if (soundEnabled) soundPlayer.playBalloonPop();
            score++;
        }
        else {
            missedCount++;
            if (soundEnabled) soundPlayer.playNoo();
            // The guard keeps the hearts display from going below zero if a miss is still reported
            // after ten.
            if (missedCount <= 10) heartsView.setText(String.valueOf(10 - missedCount));
            if (missedCount == 10) {
                // Returning here skips the level-complete check, so a tenth miss on the last
                // balloon ends the game instead of finishing the level.
                gameOver();
                return;
            }
        }

        //whether popped or not, if this was the last balloon...
        if (removedCount == balloonTarget) {
            // Reached once every spawned balloon of the level has been popped or missed.
            if (musicEnabled) musicPlayer.pauseMusic();

            //show level finish message, update button state to allow restart
            levelRunning = false;
            goButton.setText(MessageFormat.format("{0} {1}", getString(R.string.level_start),(level + 1)));
            goButton.setVisibility(View.VISIBLE);

            //ads will put on only when finished for these levels
            List<Integer> lvlList = new ArrayList<>();

            // Ad levels are 2, 4, ..., 22. From level 23 on, the finish dialog is always shown
            // directly.
            for(int i = 2; i < 23; i += 2) {
                lvlList.add(i);
            }

            // When the ad branch is taken, the finish dialog comes from InterstitialAdListener.onAdClosed
            // instead of here.
            if (lvlList.contains(level) && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
            else showLevelFinishDialog();

            removedCount = 0;
            updateHud();
            // Level n has 20·2^(n-1) balloons: 20, 40, 80, 160...
            balloonTarget *= 2;
            updateHud();
        }

        updateHud();
    }

    /**
     * Uses the level just completed. The button text names level + 1.
     */
    public void showLevelFinishDialog() {
        //play level finish sound if level finished
        if (soundEnabled) soundPlayer.playLevelDone();

        final String levelAlertTitle = getString(R.string.finish_level_title).replaceAll("%lvl", String.valueOf(level));
        // replaceAll treats its replacement text as a pattern, so a "$" or "\" in the level_start
        // string would be read as a group reference or escape.
        final String levelAlertMessage = getString(R.string.finish_level_context)
                .replaceAll("%lvl", ""+level).replaceAll("%downbtn",
                        getString(R.string.level_start) + " " + (level + 1)).replaceAll("%nl","\n");
        AlertFragment levelFragment = AlertFragment.newInstance(levelAlertTitle, levelAlertMessage);
        levelFragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Sticky immersive mode: bars shown by a swipe hide again. The flags are reapplied on resume,
     * on start and on taps of the game area.
     */
    public final void hideSystemUi() {
        final int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        findViewById(R.id.activity_main).setSystemUiVisibility(flags);
    }

    /**
     * Builds a fresh interstitialAd and starts loading it. It runs again from the listener so
     * every ad level has a new one.
     */
    public void initAds() {
        //setup ADMOB account
        GameHelper.initializeAds(this, getResources().getString(R.string.ads_codul_aplicatiei));

        //new interstitial ad and unitID
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.ads_intercalat_id));

        //prepare ad request
        Bundle extras = new Bundle();
        // Passed to AdMobAdapter as an extra to cap ad content at the G rating.
        extras.putString("max_ad_content_rating", "G");
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        //"load interstitial"
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new InterstitialAdListener());
    }

    /**
     * levelRunning and balloonTarget are read by the spawn task's loop, so they must be set before
     * execute.
     */
    public final void startLevel() {
        if (musicEnabled) musicPlayer.resumeMusic();

        // level is incremented before spawning, so the task and the rise speed both use the new
        // level.
        level++;
        levelRunning = true;
        removedCount = 0;
        updateHud();
        // A task that the last level or game left asleep stops, so it spawns nothing into this one.
        if (spawnTask != null) spawnTask.cancel(true);
        spawnTask = new BalloonSpawnTask();
        // Hiding the button keeps a second tap from starting another spawn task for the same
        // level.
        spawnTask.execute(level); //do last
        goButton.setVisibility(View.INVISIBLE); //do after last!
    }

    public final void updateHud() {
        scoreView.setText(String.valueOf(score));
        levelView.setText(String.valueOf(level));
        remainingView.setText(String.valueOf(balloonTarget - removedCount));
        highScoreView.setText(String.valueOf(GameHelper.doubleHighScore(this)));
        heartsView.setText(String.valueOf(10 - missedCount));
    }

    @SuppressLint("WrongViewCast")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gameplaydouble);
        getWindow().setBackgroundDrawableResource(R.drawable.background_iarna);

        gameArea = findViewById(R.id.activity_main);
        hideSystemUi();
        final ViewTreeObserver viewTreeObserver = gameArea.getViewTreeObserver();

        //initialize the sound player
        musicPlayer = new SoundPlayer(this);
        musicPlayer.startMusic(this);

        //receive and save intent variables accordingly
        final Intent startCallerIntent = getIntent();

        //set area width and height (in pixels) on global layout, to be saved for further use when populating gameplay
        if (viewTreeObserver.isAlive()) {
            // Width and height stay 0 until this first layout. The spawn task needs areaWidth
            // above 200.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on first call so the size is captured once.
                    gameArea.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    //get size of playing space
                    areaWidth = gameArea.getWidth();
                    areaHeight = gameArea.getHeight();
                }
            });
        }

        //set on click listener on container
        gameArea.setOnClickListener(
                view -> hideSystemUi()
        );

        //save score and level TextView components for further use
        scoreView = findViewById(R.id.score_display);
        levelView = findViewById(R.id.level_display);
        remainingView = findViewById(R.id.remaining_display);
        highScoreView = findViewById(R.id.high_score_display);
        highScoreView.setText(String.valueOf(GameHelper.doubleHighScore(this)));
        heartsView = findViewById(R.id.hearts_number);

        //save the go button
        goButton = findViewById(R.id.go_button);

        //start with initial recorded score, level, and remaining
        updateHud();

        //initialize the sound player
        soundPlayer = new SoundPlayer(this);

        //music
        soundPlayer.startMusic(this);

        //button fade animation...
        fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
        fadeAnimation.setDuration(100);

        //retrieve sound and music settings
        if (startCallerIntent.hasExtra("SOUND"))
            soundEnabled = startCallerIntent.getBooleanExtra("SOUND",true);

        // If either extra is absent, its flag stays false. The true passed to getBooleanExtra only
        // applies when hasExtra already holds.
        if (startCallerIntent.hasExtra("MUSIC"))
            musicEnabled = startCallerIntent.getBooleanExtra("MUSIC",true);

        //back button
        final View backBtn = findViewById(R.id.btn_back_gameplay);

        // gameOver runs first so a new top score is saved before the activity finishes.
        backBtn.setOnClickListener(view -> {
                //"button view effect"
                view.startAnimation(fadeAnimation);
                gameOver();
                finish();
        });

        //AdMob app id
        String appId = "ca-app-pub-0000000000000000~0000000000";
        GameHelper.initializeAds(this, appId);

        //ads
        initAds();

        //show entry message to inform player
        final String entryAlertTitle = getString(R.string.double_gm_entry_title);
        // %life 10 matches the hearts limit, and %speed 250 matches the per-level cut in rise
        // duration.
        final String entryAlertMessage = getString(R.string.double_gm_entry_context)
                .replaceAll("%nl","\n").replaceAll("%life",""+10)
                .replaceAll("%bcnt",""+balloonTarget)
                .replaceAll("%speed", ""+250);
        final AlertFragment entryFragment = AlertFragment.newInstance(entryAlertTitle, entryAlertMessage);
        entryFragment.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (gameRunning && musicEnabled) musicPlayer.pauseMusic();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (gameRunning && musicEnabled) musicPlayer.resumeMusic();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The game stops with the screen: no balloon spawns or rises on, and the players let go.
        levelRunning = false;
        for (BalloonView balloon : activeBalloons) balloon.setPopped(true);
        musicPlayer.release();
        soundPlayer.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSystemUi();
    }

    /**
     * Runs on a background thread while reading activity fields, so a level ends by clearing
     * levelRunning; the next level's start cancels the task.
     */
    @SuppressLint("StaticFieldLeak")
    public class BalloonSpawnTask extends AsyncTask<Integer, Integer, Void> {

        @Override
        public Void doInBackground(Integer... level) {
            // execute must pass exactly one value, the level number.
            if (level.length != 1) throw new AssertionError(getString(R.string.assertion_message));

            //randomize the spawning time a little, even
            int delayFactor = Math.max(500, 1500 - ((level[0] - 1) * 100)) / 2;

            // delayFactor is 750 at level 1 and floors at 250 from level 11. Each pause lasts
            // delayFactor to 2·delayFactor−1 ms, e.g. 750–1499 ms at level 1.
            int spawnCount = 0;
            // Stops at balloonTarget spawns, when levelRunning is cleared by gameOver or level end,
            // or when the next level's start cancels this task. nextInt needs areaWidth > 200,
            // giving x in 0..areaWidth−201. The Random is reseeded from the clock each pass.
            while(levelRunning && !isCancelled() && spawnCount < balloonTarget) {
                //generate new random seed
                Random spawnerRand = new Random(new Date().getTime());

                //generate horizontal position of balloon
                int horizontalX = spawnerRand.nextInt(areaWidth - 200);
                // Balloon views are created on the UI thread via onProgressUpdate, not here.
                publishProgress(horizontalX);
                spawnCount++;

                //introduce delay for randomized balloon spawns
                try { Thread.sleep(delayFactor + spawnerRand.nextInt(delayFactor)); }
                catch (InterruptedException e) { e.printStackTrace(); }
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Integer... xpos) {
            super.onProgressUpdate(xpos);
            // A balloon published just before the level or game ended is dropped.
            if (levelRunning) spawnBalloon(GameplayDoubleActivity.this, xpos[0]);
        }
    }

    /**
     * onAdClosed shows the deferred finish dialog, then reloads an ad for the next ad level.
     */
    public class InterstitialAdListener extends AdListener {
        @Override
        public void onAdClosed() {
            showLevelFinishDialog();
            initAds();
        }
    }
}
