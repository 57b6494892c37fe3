package com.velvibex.overseas.micasdk.custom.views.seek;

/**
 * Seek bar callbacks. This bar has one thumb, so min and max carry the same value.
 */
public interface OnRangeChangedListener {

    void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
