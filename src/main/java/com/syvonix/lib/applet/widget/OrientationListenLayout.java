/*
 * Forwards the orientation from each configuration change it receives to a single listener, set
 * with setOnOrientationChangedListener; with no listener set, changes are ignored.
 */
package com.syvonix.lib.applet.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A layout that tells its listener when the screen's orientation changes.
 */
public class OrientationListenLayout extends LinearLayout {

    public interface OnOrientationChangedListener {
        void onOrientationChanged(int orientation);
    }

    private OnOrientationChangedListener onOrientationChangedListener;

    public OrientationListenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnOrientationChangedListener(OnOrientationChangedListener listener) {
        onOrientationChangedListener = listener;
    }

    /**
     * Runs on any configuration change, not only rotation, and nothing compares the new value with
     * the last one, so the listener can get the same orientation twice.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (onOrientationChangedListener != null) {
            onOrientationChangedListener.onOrientationChanged(newConfig.orientation);
        }
    }
}
