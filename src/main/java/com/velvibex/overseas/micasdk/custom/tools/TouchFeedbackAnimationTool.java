package com.velvibex.overseas.micasdk.custom.tools;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * A short press animation on a view, then a callback.
 */
public class TouchFeedbackAnimationTool {

    private static final long DURATION_MS = 100;

    public interface AnimListener {
        public void onAnimEnd(Animation animation);
    }

    /**
     * Shrinks v a little and back (2 x 100 ms), then calls onAnimEnd. The end is posted on a
     * timer, so it arrives even where the view is not drawn.
     */
    public static void startTextScaleAnim(View v, final AnimListener listener) {
        final ScaleAnimation anim = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(DURATION_MS);
        anim.setRepeatCount(1);
        anim.setRepeatMode(Animation.REVERSE);
        v.startAnimation(anim);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAnimEnd(anim);
                }
            }
        }, DURATION_MS * 2);
    }
}
