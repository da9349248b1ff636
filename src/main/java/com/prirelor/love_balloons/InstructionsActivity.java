package com.prirelor.love_balloons;

import androidx.appcompat.app.AppCompatActivity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * This activity shows how to play the game.
 */
public class InstructionsActivity extends AppCompatActivity {
    /** An animation for back button */
    public Animation fadeAnimation;

    /**
     * Allows an {@link Activity} to take control of the entire screen by hiding any UI it wants to.
     * This is achieved by setting appropriate system UI visibility flags on the root {@link View}
     */
    public final void hideSystemUi() {
        // With IMMERSIVE_STICKY, bars revealed by an edge swipe hide again. Taps on the root view
        // and onResume re-apply these flags.
        findViewById(R.id.activity_instructions) // the root of the activity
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
        setContentView(R.layout.activity_instructions);

        getWindow().setBackgroundDrawableResource(R.drawable.background_main);

        // hide system UI
        hideSystemUi();

        // Get fading animation
        fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
        fadeAnimation.setDuration(100);

        // Listener clicks and interactions
        findViewById(R.id.activity_instructions).setOnClickListener(v -> hideSystemUi());

        // The fade starts, but finish is called at once, so the animation may not be seen.
        findViewById(R.id.btn_back_instructions).setOnClickListener(v -> {
            // Add fade animation
            v.startAnimation(fadeAnimation);
            finish();
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from another window can bring the system bars back, so the flags are applied
        // again here.
        hideSystemUi();
    }

}
