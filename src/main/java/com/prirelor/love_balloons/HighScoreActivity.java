package com.prirelor.love_balloons;

import androidx.appcompat.app.AppCompatActivity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

/**
 * This activity shows user's high scores in each played game mode
 */
public class HighScoreActivity extends AppCompatActivity {

    /** An animation for back button*/
    public Animation fadeAnimation;

    /** A text field that shows high score of classic gameplay */
    public TextView classicScoreText;

    /** A text field that shows high score of double gameplay */
    public TextView doubleScoreText;

    /** A text field that shows high score of lives gameplay */
    public TextView livesScoreText;

    /** A text field that shows high score of speed gameplay */
    public TextView speedScoreText;

    /** A text field that shows high score of ultra gameplay */
    public TextView ultraScoreText;

    /**
     * Allows an {@link Activity} to take control of the entire screen by hiding any UI it wants to.
     * This is achieved by setting appropriate system UI visibility flags on the root {@link View}
     */
    public final void hideSystemUi() {
        // With IMMERSIVE_STICKY, bars revealed by an edge swipe hide again. Taps on the root view
        // and onResume re-apply these flags.
        findViewById(R.id.activity_highscore) // the root of the activity
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // lay out as if the navigation bar were hidden
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide the navigation bar
                                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide the status bar
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY // users can only bring up with an edge-swipe
                                | View.SYSTEM_UI_FLAG_LOW_PROFILE // dim the remaining system bars
                );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_highscore);

        getWindow().setBackgroundDrawableResource(R.drawable.background_main);

        // hide system UI
        hideSystemUi();

        // Get fading animation for back button
        fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
        fadeAnimation.setDuration(100);

        // Initialize text view objects
        classicScoreText = findViewById(R.id.high_score);
        // Each field is filled here and again in onResume, so both the first display and a later
        // return show current values.
        classicScoreText.setText(String.valueOf(GameHelper.classicHighScore(this)));

        doubleScoreText = findViewById(R.id.high_score_double);
        doubleScoreText.setText(String.valueOf(GameHelper.doubleHighScore(this)));

        livesScoreText = findViewById(R.id.high_score_lives);
        livesScoreText.setText(String.valueOf(GameHelper.livesHighScore(this)));

        speedScoreText = findViewById(R.id.high_score_speed);
        speedScoreText.setText(String.valueOf(GameHelper.speedHighScore(this)));

        ultraScoreText = findViewById(R.id.high_score_ultra);
        ultraScoreText.setText(String.valueOf(GameHelper.ultraHighScore(this)));

        // Set click listeners and interactions
        findViewById(R.id.activity_highscore).setOnClickListener(v -> hideSystemUi());
        findViewById(R.id.btn_back_highscore).setOnClickListener(v -> {
            // Add a fading animation
            v.startAnimation(fadeAnimation);
            // Finishing returns to the screen that started this one, with no result.
            finish();
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        hideSystemUi();
        // The fields are read again on every resume, so the values shown stay current after
        // returning to this screen.
        classicScoreText.setText(String.valueOf(GameHelper.classicHighScore(this)));
        speedScoreText.setText(String.valueOf(GameHelper.speedHighScore(this)));
        livesScoreText.setText(String.valueOf(GameHelper.livesHighScore(this)));
        doubleScoreText.setText(String.valueOf(GameHelper.doubleHighScore(this)));
        ultraScoreText.setText(String.valueOf(GameHelper.ultraHighScore(this)));
    }

}
