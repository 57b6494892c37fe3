package com.velvibex.overseas.micasdk.custom.tools;

import com.velvibex.overseas.micasdk.custom.views.AgreementScrollView;
import com.velvibex.overseas.micasdk.custom.views.seek.VerticalRangeSeekBar;

/**
 * Keeps a scroll view and its vertical seek bar (0..100) in step.
 */
public class ScrollViewSeekBarFastScrollTool {

    /**
     * Moves the bar to match the scroll position.
     */
    public static void scrollSeekBar(AgreementScrollView scrollView, VerticalRangeSeekBar seekBar) {
        int range = scrollRange(scrollView);
        seekBar.setProgress(range <= 0 ? 0 : scrollView.getScrollY() * 100f / range);
    }

    /**
     * Scrolls the content to the bar value; values the code set itself are ignored.
     */
    public static void seekBarToScrollScrollView(AgreementScrollView scrollView, VerticalRangeSeekBar seekBar, float value, boolean isFromUser) {
        if (!isFromUser) {
            return;
        }
        scrollView.scrollTo(0, (int) (scrollRange(scrollView) * value / 100f));
    }

    /**
     * Scrolls the content by the handle's vertical drag distance and moves the bar with it.
     */
    public static void fastToScrollSeekAndScrollView(int distance, AgreementScrollView scrollView, VerticalRangeSeekBar seekBar) {
        scrollView.scrollBy(0, distance);
        scrollSeekBar(scrollView, seekBar);
    }

    private static int scrollRange(AgreementScrollView scrollView) {
        if (scrollView.getChildCount() == 0) {
            return 0;
        }
        return scrollView.getChildAt(0).getHeight() - scrollView.getHeight();
    }
}
