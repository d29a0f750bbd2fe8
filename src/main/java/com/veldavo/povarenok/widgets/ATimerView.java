/*
 * Shows the time left until the kitchen timer ends as HH:MM:SS and refreshes it each second
 * through a posted Runnable. The host must call onResume and onPause, which start and stop the
 * refresh. The view hides itself when the timer is unavailable, unset or already over.
 */
package com.veldavo.povarenok.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.veldavo.povarenok.util.Data;

import java.util.Locale;

/**
 * The time left on the kitchen timer, shown while one runs and the timer is enabled in settings.
 */
public class ATimerView extends TextView {

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    public ATimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hidden until the first update finds a running timer.
        setVisibility(GONE);
    }

    public void onResume() {
        update();
    }

    public void onPause() {
        removeCallbacks(tick);
    }

    private void update() {
        // Removing first keeps at most one tick queued, even when onResume runs while a tick is
        // pending.
        removeCallbacks(tick);
        long left = Data.getTimerTime() - System.currentTimeMillis();
        if (Data.isTimerAvailable() && Data.isTimerSet() && left > 0) {
            // Rounded up, so 1500 ms left shows 00:00:02 and the view only shows 00:00:00 once the
            // time has run out.
            long seconds = (left + 999) / 1000;
            setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
            setVisibility(VISIBLE);
            postDelayed(tick, 1000);
        } else {
            setVisibility(GONE);
        }
    }
}
