/*
 * Single-thumb vertical bar that clamps its value to 0..100: code sets it through setProgress,
 * touches set it from the finger's y position, and both paths go through setProgressInner, which
 * clamps, redraws and notifies the one listener with the same value as min and max plus whether
 * the user caused it.
 */
package com.velvibex.overseas.micasdk.custom.views.seek;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with one thumb and a value of 0..100 from top (0) to bottom (100), drawn as a plain
 * track and a round thumb. Layouts use it as VerticalRangeSeekBar.
 */
public class RangeSeekBar extends View {

    private float progress = 0;
    private OnRangeChangedListener onRangeChangedListener;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.GRAY);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.onRangeChangedListener = listener;
    }

    /**
     * Set by code: listeners get isFromUser false.
     */
    public void setProgress(float value) {
        setProgressInner(value, false);
    }

    private void setProgressInner(float value, boolean isFromUser) {
        // For example, a finger above the view gives a negative y and progress 0, and 130 becomes
        // 100.
        progress = Math.max(0, Math.min(100, value));
        invalidate();
        if (onRangeChangedListener != null) {
            onRangeChangedListener.onRangeChanged(this, progress, progress, isFromUser);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float r = w / 2f;
        // The thumb centre runs from r to h - r so the circle stays inside the view; w 40, h 400
        // and progress 50 give r 20 and y 20 + 360 * 0.5 = 200.
        float y = r + (h - 2 * r) * progress / 100f;
        trackPaint.setStrokeWidth(r / 2f);
        canvas.drawLine(w / 2f, r, w / 2f, h - r, trackPaint);
        canvas.drawCircle(w / 2f, y, r, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float length = getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (onRangeChangedListener != null) {
                    onRangeChangedListener.onStartTrackingTouch(this, true);
                }
                // Keeps parents such as a ScrollView from taking over the vertical drag once it
                // has started on the bar.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the touch point is also the first value
            case MotionEvent.ACTION_MOVE:
                if (length > 0) {
                    // The value maps against the full height, e.g. y 100 on a 400 px view gives
                    // 25; the guard skips touches while the height is still 0.
                    setProgressInner(event.getY() * 100f / length, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (onRangeChangedListener != null) {
                    onRangeChangedListener.onStopTrackingTouch(this, true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
