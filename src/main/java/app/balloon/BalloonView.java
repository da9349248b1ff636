/*
 * Shows one of 19 balloon pictures, picked at random and tinted with the given colour, and moves
 * it up the screen from a start Y to 0 under a linear ValueAnimator. The view reports its end to
 * the hosting context, which must implement BalloonListener. A tap calls onBalloonDone with true,
 * and a rise that finishes untouched calls it with false. The popped flag keeps a second report
 * from following, and setPopped(true) stops the rise without any report. startRise must run before
 * any touch or setPopped call, since both use the animator it creates.
 */
package app.balloon;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.prirelor.love_balloons.R;

@SuppressLint("AppCompatCustomView")
public class BalloonView extends ImageView implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
    public boolean popped;
    public ValueAnimator animator;
    public BalloonListener listener;

    public BalloonView(Context context, int colour, int height) {
        super(context);
        // Casting the context means a context that does not implement BalloonListener fails here
        // with a ClassCastException.
        listener = (BalloonListener) context;

        // Math.random() lies in [0, 1), so times 19 and floored it gives an index from 0 to 18,
        // e.g. 0.5 gives 9.5 and then 9; every drawable in the array can be picked.
        setImageResource(new int[]{
                R.drawable.balloon_aquahorse,
                R.drawable.balloon_butterfly,
                R.drawable.balloon_caracatita,
                R.drawable.balloon_cat,
                R.drawable.balloon_cow,
                R.drawable.balloon_duck,
                R.drawable.balloon_elephant,
                R.drawable.balloon_fish,
                R.drawable.balloon_heart,
                R.drawable.balloon_melc,
                R.drawable.balloon_monkey,
                R.drawable.balloon_normal,
                R.drawable.balloon_panda,
                R.drawable.balloon_pig,
                R.drawable.balloon_rabbit,
                R.drawable.balloon_rabbit2,
                R.drawable.balloon_rechin,
                R.drawable.balloon_sun,
                R.drawable.balloon_unicorn}[(int) Math.floor(Math.random() * 19)]);

        setColorFilter(colour);

//balloon dimension

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height / 2, getContext().getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getContext().getResources().getDisplayMetrics()));
        // The width is half the height, and both are dp turned into pixels; height / 2 is integer
        // division, so 150 gives 75 dp wide by 150 dp high.
        setLayoutParams(params);
    }

    /**
     * Moves Y linearly from height down to 0 over speed milliseconds, e.g. 1000 px in 5000 ms is
     * 0.2 px per ms. This view is both the end listener and the per-frame listener.
     */
    public void startRise(int height, int speed) {
        animator = new ValueAnimator();
        animator.setDuration(speed);
        animator.setFloatValues(height, 0);
        animator.setInterpolator(new LinearInterpolator());
        animator.setTarget(this);
        animator.addListener(this);
        animator.addUpdateListener(this);
        animator.start();
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // This runs after a natural finish and also after cancel(). The popped check keeps a
        // balloon that was tapped, or stopped through setPopped(true), from also being reported as
        // escaped.
        if (!popped)
            listener.onBalloonDone(this, false);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animated value is a Float because the animator was given float values.
        setY((float) animation.getAnimatedValue());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // popped must be set before cancel(), because cancel() triggers onAnimationEnd, which
        // checks it.
        if (!popped && event.getAction() == MotionEvent.ACTION_DOWN) {
            // The host is told of the pop before the flag is set and the rise is cancelled. The
            // super result is still returned, so ImageView handles the event as usual.
            listener.onBalloonDone(this, true);
            popped = true;
            animator.cancel();
        }

        return super.onTouchEvent(event);
    }

    /**
     * Because popped is set before cancel(), setPopped(true) stops the rise without calling the
     * listener. setPopped(false) only clears the flag.
     */
    public void setPopped(boolean popped) {
        this.popped = popped;

        if (popped)
            animator.cancel();
    }

    public interface BalloonListener {
        void onBalloonDone(BalloonView balloonView, boolean popped);
    }
}
