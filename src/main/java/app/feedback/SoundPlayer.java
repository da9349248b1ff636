/*
 * Loads four short effects into a SoundPool and plays a looping background track through a
 * MediaPlayer. The constructor computes one volume from the music stream and starts the
 * asynchronous loads. Each play method stays silent until the pool's load-complete callback has
 * set loaded. startMusic must run before pauseMusic or resumeMusic can act, since both do nothing
 * while music is null. release frees the pool and the player.
 */
package app.feedback;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;

import com.prirelor.love_balloons.R;

public class SoundPlayer {
    public final SoundPool pool;
    public final int balloonPopId;
    public final int gameOverId;
    public final int levelDoneId;
    public final int nooId;
    public final float volume;
    public MediaPlayer music;
    /**
     * Written by the SoundPool load callback and read by the play methods.
     */
    public boolean loaded;

    public SoundPlayer(AppCompatActivity activity) {
        final AudioManager audioManager
                = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The volume is the current music stream level over its maximum, e.g. 7 of 15 gives about
        // 0.47, and it is used for both channels of every effect.
        volume = (float) (audioManager != null ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) : 0)
                / (audioManager != null ? audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : 0);
        // While this activity is in front, the hardware volume keys adjust the music stream.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // From API 21 the builder tags the pool as game audio, and older devices use the
        // stream-type constructor. Either way, at most 6 sounds play at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
            pool = new SoundPool.Builder().setAudioAttributes(attributes).setMaxStreams(6).build();
        } else
            pool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
        // The flag goes up at the first completed load, whatever its status.
        pool.setOnLoadCompleteListener((soundPool, sampleId, status) -> loaded = true);
        // load returns the sample ids that the play methods pass back to the pool.
        balloonPopId = pool.load(activity, R.raw.balloon_pop, 1);
        levelDoneId = pool.load(activity, R.raw.level_done, 1);
        gameOverId = pool.load(activity, R.raw.game_over, 1);
        nooId = pool.load(activity, R.raw.noo, 1);
    }

    public void pauseMusic() {
        if (music != null && music.isPlaying()) {
            music.pause();
        }
    }

    public void startMusic(Context context) {
        // The player is created but not started, so resumeMusic starts it. Each call replaces the
        // reference held in music.
        music = MediaPlayer.create(context.getApplicationContext(), R.raw.game_music);
        music.setVolume(0.5f, 0.5f);
        music.setLooping(true);
    }

    /** Lets go of the sounds and the music player once the screen is gone. */
    public void release() {
        pool.release();
        if (music != null) music.release();
    }

    public void resumeMusic() {
        if (music != null) {
            music.start();
        }
    }

    public void playBalloonPop() {
        // The arguments are left and right volume, priority 1, loop 0 (play once) and rate 1
        // (normal speed).
        if (loaded) pool.play(balloonPopId, volume, volume, 1, 0, 1);
    }

    public void playGameOver() {
        if (loaded) pool.play(gameOverId, volume, volume, 1, 0, 1);
    }

    public void playLevelDone() {
        if (loaded) pool.play(levelDoneId, volume, volume, 1, 0, 1);
    }

    public void playNoo() {
        if (loaded) pool.play(nooId, volume, volume, 1, 0, 1);
    }
}
