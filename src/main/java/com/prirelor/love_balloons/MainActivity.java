package com.prirelor.love_balloons;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;

/**
 * The start menu: opens each game mode with the sound and music settings, the high scores and the
 * instructions.
 */
public class MainActivity extends AppCompatActivity {

    /** An animation for the pressed button */
    public Animation fadeAnimation;

    /** Whether the game modes play their sounds */
    public CheckBox soundCheck;

    /** Whether the game modes play their music */
    public CheckBox musicCheck;

    /**
     * Allows an {@link android.app.Activity} to take control of the entire screen by hiding any UI
     * it wants to. This is achieved by setting appropriate system UI visibility flags on the root
     * {@link View}
     */
    public final void hideSystemUi() {
        findViewById(R.id.activity_main) // the root of the activity
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getWindow().setBackgroundDrawableResource(R.drawable.background_main);

        // hide system UI
        hideSystemUi();

        // Get fading animation for the buttons
        fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
        fadeAnimation.setDuration(100);

        soundCheck = findViewById(R.id.check_sound);
        musicCheck = findViewById(R.id.check_music);

        // Set click listeners and interactions
        findViewById(R.id.activity_main).setOnClickListener(v -> hideSystemUi());
        opens(R.id.btn_classic, GameplayActivity.class);
        opens(R.id.btn_double, GameplayDoubleActivity.class);
        opens(R.id.btn_lives, GameplayLivesActivity.class);
        opens(R.id.btn_speed, GameplaySpeedActivity.class);
        opens(R.id.btn_ultra, GameplayUltraActivity.class);
        opens(R.id.btn_highscore, HighScoreActivity.class);
        opens(R.id.btn_instructions, InstructionsActivity.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSystemUi();
    }

    /**
     * Makes the button start the screen, with the extras SOUND and MUSIC that the game modes read.
     */
    public final void opens(int buttonId, Class<?> screen) {
        findViewById(buttonId).setOnClickListener(v -> {
            // Add a fading animation
            v.startAnimation(fadeAnimation);
            startActivity(new Intent(this, screen)
                    .putExtra("SOUND", soundCheck.isChecked())
                    .putExtra("MUSIC", musicCheck.isChecked()));
        });
    }
}
