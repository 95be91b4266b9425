/*
 * Covers an activity's whole window with a fixed-text welcome overlay and removes it after a
 * delay.
 */
package com.solmetor.eyudomesticsdk.core.base.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class WelcomeUtil {

    /** Lays a welcome view over the game's decor view and removes it after the given seconds. */
    public static void addViewToDecorView(Activity activity, int seconds) {
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        final TextView welcome = new TextView(activity);
        welcome.setText("欢迎");
        welcome.setTextSize(28);
        welcome.setTextColor(Color.WHITE);
        welcome.setGravity(Gravity.CENTER);
        welcome.setBackgroundColor(Color.parseColor("#FF9600"));
        // Being clickable, the overlay takes the touches made while it shows, so they do not reach
        // the game's views beneath it.
        welcome.setClickable(true);
        decorView.addView(welcome, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The removal is posted on the overlay's own handler, and the delay is converted to
        // milliseconds as a long: 3 seconds gives 3000 ms. A zero or negative count removes the
        // overlay on the next pass of the message loop.
        welcome.postDelayed(new Runnable() {
            @Override
            public void run() {
                decorView.removeView(welcome);
            }
        }, seconds * 1000L);
    }
}
