/*
 * Adds a single scroll-change callback to the platform ScrollView: each change the framework
 * reports through onScrollChanged is forwarded, with this view as the source, to whichever
 * listener was set last.
 */
package com.velvibex.overseas.micasdk.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll change to one listener.
 */
public class AgreementScrollView extends ScrollView {

    public interface OnCustomScrollChangeListener {
        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    private OnCustomScrollChangeListener onCustomScrollChangeListener;

    public AgreementScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any earlier listener; passing null stops the forwarding.
     */
    public void setOnCustomScrollChangeListener(OnCustomScrollChangeListener listener) {
        this.onCustomScrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The super call lets the ScrollView finish its own handling before the listener sees the
        // new offsets.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onCustomScrollChangeListener != null) {
            onCustomScrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
        }
    }
}
