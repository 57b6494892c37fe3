package com.velvibex.overseas.micasdk.custom.views.seek;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The RangeSeekBar the layouts use: runs top (0) to bottom (100).
 */
public class VerticalRangeSeekBar extends RangeSeekBar {

    public VerticalRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
