/*
 * Runs the balloon-popping game. The go button starts a new game or the next level. A background
 * task publishes random x positions at random intervals, and the UI thread turns each one into a
 * rising BalloonView. Each balloon's end, popped or escaped, comes back through onBalloonDone,
 * which updates score, misses and the level count and then closes the level or the game. The
 * spawning flag, the counters and the balloons list are shared between these paths. Five misses
 * end the game, each level needs five more balloons than the last, a new top score is saved to
 * shared preferences, and interstitial ads may appear between even levels.
 */
package com.prirelor.love_balloons;

import androidx.appcompat.app.AppCompatActivity;

import android.annotation.SuppressLint;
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import app.balloon.BalloonView;
import app.feedback.AlertFragment;
import app.feedback.SoundPlayer;

import com.google.ads.mediation.admob.AdMobAdapter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class GameplayActivity extends AppCompatActivity implements BalloonView.BalloonListener {
    public final Random random = new Random();
    //culorile baloanelor
    public final int[] colors = new int[]{0xFFFFFF00, 0xFFFF0000, 0xFFFF00FF, 0xFF00FF00, 0xFF000000, 0xFF0000FF};
    /**
     * Holds the balloons now on screen. spawnBalloon adds to it, onBalloonDone removes from it,
     * and endGame empties it.
     */
    public final List<BalloonView> balloons = new ArrayList<>();
    public TextView scoreView;
    public TextView heartsView;
    public TextView highScoreView;
    public TextView levelView;
    public TextView remainingView;
    public ViewGroup gameArea;
    public Button goButton;
    public SoundPlayer musicPlayer;
    public SoundPlayer sfxPlayer;
    public Animation fadeAnimation;
    public InterstitialAd interstitialAd;
    public BalloonSpawnTask spawnTask;
    /**
     * When true, the next go press starts a new game with score and misses reset. When false, it
     * only starts the next level.
     */
    public boolean ready = true;
    public boolean soundOn;
    public boolean musicOn;
    /**
     * Read on the spawn task's background thread as well as on the UI thread.
     */
    public boolean spawning;
    public boolean playing;
    /**
     * Stays 0 until the first layout pass fills it in.
     */
    public int areaWidth;
    public int areaHeight;
    public int score;
    public int level;
    /**
     * Counts every finished balloon of the current level, popped or escaped.
     */
    public int poppedCount;
    public int missed;
    /**
     * Starts at 20 and grows by 5 after each completed level.
     */
    public int balloonsPerLevel = 20;


    @Override
    @SuppressLint("WrongViewCast")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

//GAME

        setContentView(R.layout.activity_gameplay);


        getWindow().setBackgroundDrawableResource(R.drawable.background_game);


        gameArea = findViewById(R.id.activity_main);
        hideSystemUi();

        // The game area has no size during onCreate, so its width and height are read once the
        // first layout is done.
        final ViewTreeObserver viewTreeObserver = gameArea.getViewTreeObserver();

        // This player supplies the background music and the game-over and level-done sounds.
        // sfxPlayer plays the pop and escape sounds.
        musicPlayer = new SoundPlayer(this);
        musicPlayer.startMusic(this);

        final Intent intent = getIntent();

        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first means only the first layout's size is recorded.
                    gameArea.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    areaWidth = gameArea.getWidth();
                    areaHeight = gameArea.getHeight();
                }
            });
        }

        gameArea.setOnClickListener(v -> hideSystemUi());
        scoreView = findViewById(R.id.score_display);
        levelView = findViewById(R.id.level_display);
        remainingView = findViewById(R.id.remaining_display);
        highScoreView = findViewById(R.id.high_score_display);
        highScoreView.setText(String.valueOf(GameHelper.classicHighScore(this)));
        heartsView = findViewById(R.id.hearts_number);
        goButton = findViewById(R.id.go_button);
        updateHud();

        sfxPlayer = new SoundPlayer(this);
        sfxPlayer.startMusic(this);
        fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
        fadeAnimation.setDuration(100);

        // Without these extras, soundOn and musicOn stay false and the game is silent.
        if (intent.hasExtra("SOUND")) {
            soundOn = intent.getBooleanExtra("SOUND", true);
        }
        if (intent.hasExtra("MUSIC")) {
            musicOn = intent.getBooleanExtra("MUSIC", true);
        }

//BUTTONS
        findViewById(R.id.btn_back_gameplay).setOnClickListener(view -> {
            view.startAnimation(fadeAnimation);
            // The game is ended, with its score check, before the screen closes.
            endGame();
            finish();
        });

//ADS
        GameHelper.initializeAds(this, "ca-app-pub-0000000000000000~0000000000");
        initAds();

//INTRODUCTIVE POP-UP

        AlertFragment.newInstance(getString(R.string.normal_gm_entry_title), getString(R.string.normal_gm_entry_context).replaceAll("%nl", "\n")
                .replaceAll("%life", String.valueOf(5)).replaceAll("%bcnt", String.valueOf(balloonsPerLevel)).replaceAll("%speed", String.valueOf(250))).show(getSupportFragmentManager(), null);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Music is paused only during a game with music on, mirroring onRestart.
        if (playing && musicOn) musicPlayer.pauseMusic();
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // onRestart runs when the screen returns after being stopped, not after a bare pause.
        if (playing && musicOn) musicPlayer.resumeMusic();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The game stops with the screen: no balloon spawns or rises on, and the players let go.
        spawning = false;
        // setPopped(true) cancels each rise without a listener call, so no counters change and the
        // list is not modified during the loop.
        for (BalloonView balloon : balloons) balloon.setPopped(true);
        musicPlayer.release();
        sfxPlayer.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSystemUi();
    }

    /**
     * startLevel adds one to level, so a new game begins at level 1.
     */
    public void goButtonClickHandler(View view) {

        if (ready) {
            hideSystemUi();
            score = 0;
            level = 0;
            missed = 0;
            ready = false;
            playing = true;
            startLevel();
        } else {
            startLevel();
        }

    }

    //ENDGAME

    public final void endGame() {
        Toast.makeText(this, R.string.game_over, Toast.LENGTH_SHORT).show();
        if (soundOn) musicPlayer.playGameOver();
        playing = false;

        for (BalloonView balloon : balloons) {
            gameArea.removeView(balloon);
            // Removing from the view before setPopped is fine because popped is set before the
            // cancel, so no onBalloonDone call can remove from balloons while this loop iterates
            // it.
            balloon.setPopped(true);
        }

        balloons.clear();

        spawning = false;
        ready = true;
        goButton.setText(R.string.start_game);
        final String SCORE_PREF = "pref_top_score";
        final SharedPreferences prefs = getSharedPreferences("prefs_global", MODE_PRIVATE);

        // The score only counts as new when it beats the stored value, or 0 if nothing is stored
        // yet.
        final boolean newHighScore = score > prefs.getInt(SCORE_PREF, 0);

        if (newHighScore) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(SCORE_PREF, score);
            editor.apply();


            AlertFragment.newInstance(getString(R.string.new_high_score_title), getString(R.string.new_high_score_message).replaceAll("%score", String.valueOf(score))
                    .replaceAll("%nl", "\n")).show(getSupportFragmentManager(), null);
            hideSystemUi();
            gameArea.setOnClickListener(v -> hideSystemUi());
        }

        goButton.setVisibility(View.VISIBLE);

        // This puts the next game back at 20 balloons for its first level.
        balloonsPerLevel = 20;

        if (musicOn) {
            musicPlayer.pauseMusic();
        }

    }

    @Override
    public void onBalloonDone(BalloonView balloonView, boolean popped) {
        // Both pops and escapes count toward finishing the level.
        poppedCount++;
        gameArea.removeView(balloonView);
        balloons.remove(balloonView);
        if (popped) {
            score++;
            if (soundOn) sfxPlayer.playBalloonPop();
        } else {
            missed++;
            if (soundOn) sfxPlayer.playNoo();

            // Hearts show 5 - missed. At the fifth miss the game ends, and the return skips the
            // level-completion check.
            if (missed <= 5) heartsView.setText(String.valueOf(5 - missed));

            if (missed == 5) {
                endGame();
                return;
            }
        }

        // A level ends when its finished balloons reach the target, e.g. the 20th balloon of level
        // 1. The button then offers level 2, and that level's target becomes 25.
        if (poppedCount == balloonsPerLevel) {
            if (musicOn) musicPlayer.pauseMusic();
            spawning = false;
            goButton.setText(MessageFormat.format("{0} {1}", getString(R.string.level_start), level + 1));
            goButton.setVisibility(View.VISIBLE);

            // an interstitial ad may follow every even level
            List<Integer> adLevels = new ArrayList<>();
            // This gives levels 2, 4 and so on up to 22, eleven in all. When the ad shows,
            // AdClosedListener calls showLevelComplete after it closes.
            for (int loop = 2; loop < 23; loop = loop + 2)
                adLevels.add(loop);

            if (adLevels.contains(level) && interstitialAd.isLoaded())
                interstitialAd.show();
            else
                showLevelComplete();

            // Resetting here makes the HUD show the next level's remaining count once the target
            // has grown.
            poppedCount = 0;
            updateHud();
            balloonsPerLevel = balloonsPerLevel + 5;
            updateHud();
        }

        updateHud();
    }

    public void showLevelComplete() {
        AlertFragment dialog = AlertFragment.newInstance(getString(R.string.finish_level_title).replaceAll("%lvl", String.valueOf(level)),
                getString(R.string.finish_level_context).replaceAll("%lvl", String.valueOf(level))
                        .replaceAll("%downbtn", getString(R.string.level_start) + " " + (level + 1)).replaceAll("%nl", "\n"));
        // The dialog text swaps %lvl for the level just finished and %downbtn for the go button's
        // label.
        hideSystemUi();
        gameArea.setOnClickListener(v -> hideSystemUi());
        dialog.show(getSupportFragmentManager(), null);
        if (soundOn) musicPlayer.playLevelDone();
    }

    public final void hideSystemUi() {
        // Hides the status and navigation bars, and the sticky immersive flag lets a swipe reveal
        // them only for a short time.
        gameArea.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    /**
     * Requests an interstitial limited to G-rated content. AdClosedListener calls this again after
     * each close so that a new ad starts loading.
     */
    public void initAds() {
        GameHelper.initializeAds(this, this.getResources().getString(R.string.ads_codul_aplicatiei));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(this.getResources().getString(R.string.ads_intercalat_id));
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "G");
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        AdRequest request = builder.build();
        interstitialAd.loadAd(request);
        interstitialAd.setAdListener(new AdClosedListener());
    }

    public final void startLevel() {
        if (musicOn) musicPlayer.resumeMusic();
        level++;
        spawning = true;
        poppedCount = 0;
        updateHud();
        // A task that the last level or game left asleep stops, so it spawns nothing into this one.
        if (spawnTask != null) spawnTask.cancel(true);
        // A new task is made for each level because an AsyncTask can be executed only once.
        spawnTask = new BalloonSpawnTask();
        spawnTask.execute(level);
        goButton.setVisibility(View.INVISIBLE);
    }

    public final void updateHud() {
        scoreView.setText(String.valueOf(score));
        levelView.setText(String.valueOf(level));
        remainingView.setText(String.valueOf(balloonsPerLevel - poppedCount));
        highScoreView.setText(String.valueOf(GameHelper.classicHighScore(this)));

        heartsView.setText(String.valueOf(5 - missed));
    }

    /**
     * The rise takes max(750, 5000 - level * 250) ms, e.g. 4750 ms at level 1 and 750 ms from
     * level 17 onward.
     */
    public static void spawnBalloon(GameplayActivity context, int x) {
        BalloonView balloon = new BalloonView(context, context.colors[context.random.nextInt(context.colors.length)], 150);
        context.balloons.add(balloon);
        balloon.setX(x);
        // A view not yet laid out reports a height of 0, so this starts at areaHeight, the same
        // value startRise animates from.
        balloon.setY(context.areaHeight + balloon.getHeight());
        context.gameArea.addView(balloon);
        balloon.startRise(context.areaHeight, Math.max(750, 5000 - context.level * 250));
    }

    public class AdClosedListener extends AdListener {
        @Override
        public void onAdClosed() {
            showLevelComplete();
            initAds();
        }

    }


    @SuppressLint("StaticFieldLeak")
    public class BalloonSpawnTask extends AsyncTask<Integer, Integer, Void> {
        @Override
        public Void doInBackground(Integer... params) {
            // execute(level) always passes one argument, so any other count raises an
            // AssertionError.
            if (params.length != 1) {
                throw new AssertionError(GameplayActivity.this.getString(R.string.assertion_message));
            }

            // The base pause is half of max(500, 1500 - (level - 1) * 100). At level 1 that is
            // 750, so pauses fall in [750, 1500) ms. From level 11 it is 250, so pauses fall in
            // [250, 500) ms.
            final int minPause = Math.max(500, 1500 - (params[0] - 1) * 100) / 2;
            Random r;
            int pause;
            // Stops early once spawning is cleared, by endGame or level completion, or once the next
            // level's task cancels this one. Both fields are read from this background thread.
            for (int loop = 0; spawning && !isCancelled() && (loop < balloonsPerLevel); loop++) {
                // A fresh Random seeded with the current time in milliseconds is made on each
                // pass.
                r = new Random(new Date().getTime());
                // nextInt needs a positive bound, so this relies on a measured width over 200 px.
                // The x position then falls in [0, areaWidth - 200).
                publishProgress(r.nextInt(areaWidth - 200));

                pause = r.nextInt(minPause) + minPause;

                try {
                    // cancel(true) interrupts this sleep. The catch then lets the loop recheck
                    // isCancelled and stop.
                    Thread.sleep(pause);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

            return null;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread, so the view is created and added there. A balloon published
            // just before the level or game ended is dropped.
            if (spawning) spawnBalloon(GameplayActivity.this, values[0]);
        }


    }
}
