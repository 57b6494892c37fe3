/*
 * Turns drags into step-wise pixel offsets: ACTION_DOWN stores the raw screen point, and each
 * ACTION_MOVE reports the change since the previous event to the one callback and then moves the
 * reference point.
 */
package com.velvibex.overseas.micasdk.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A small drag handle: each move reports the offset since the last one, in pixels.
 */
public class FastScrollControllerView extends View {

    public interface OnMoveCallback {
        public void offsetY(int distance);

        public void offsetX(int distance);
    }

    private OnMoveCallback onMoveCallback;
    /**
     * Raw screen coordinates, so the deltas do not depend on where this view sits.
     */
    private float lastX;
    private float lastY;

    public FastScrollControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMoveCallback(OnMoveCallback onMoveCallback) {
        this.onMoveCallback = onMoveCallback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Truncated toward zero, e.g. 2.7 gives 2 and -0.4 gives 0; the reference still
                // updates below, so the fraction is not carried into the next event.
                int dx = (int) (event.getRawX() - lastX);
                int dy = (int) (event.getRawY() - lastY);
                lastX = event.getRawX();
                lastY = event.getRawY();
                if (onMoveCallback != null) {
                    // Zero deltas are skipped, so a flat sideways move never calls offsetY.
                    if (dy != 0) {
                        onMoveCallback.offsetY(dy);
                    }
                    if (dx != 0) {
                        onMoveCallback.offsetX(dx);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
