/*
 * Keeps one floating button on the current activity's window, with a red dot while gifts or
 * messages are pending. show builds the view on first use, or rebuilds it when called with a
 * different activity, then refreshes the dot and makes the view visible. hide only sets it to
 * GONE; onDestroy detaches it, so the next show starts over. A tap hides the float and starts
 * EyuFaqActivity with ACTIONNAME set to "account".
 */
package com.solmetor.eyudomesticsdk.sdk.plugin.point;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solmetor.eyudomesticsdk.FAQ.EyuFaqActivity;
import com.solmetor.eyudomesticsdk.core.base.bean.EyuFloatNew;
import com.solmetor.eyudomesticsdk.sdk.widget.BadgeView;

/** The float over the game: a small button opening the user centre, with a red point for news. */
public class FloatManager {
    private static final FloatManager INSTANCE = new FloatManager();
    private FrameLayout floatView;
    private BadgeView badge;

    public static FloatManager getInstance() {
        return INSTANCE;
    }

    public void show(final Activity activity) {
        // A float built for another activity is removed from its parent and dropped, and a new one
        // is built for this activity below.
        if (floatView != null && floatView.getContext() != activity) {
            onDestroy();
        }
        if (floatView == null) {
            floatView = new FrameLayout(activity);
            TextView button = new TextView(activity);
            button.setText("用户");
            button.setTextColor(Color.WHITE);
            button.setGravity(Gravity.CENTER);
            button.setBackgroundColor(Color.parseColor("#FF9600"));
            floatView.addView(button, new FrameLayout.LayoutParams(dp(activity, 48), dp(activity, 48)));
            floatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                    Intent intent = new Intent(activity, EyuFaqActivity.class);
                    intent.putExtra(EyuFaqActivity.ACTIONNAME, "account");
                    activity.startActivity(intent);
                }
            });
            // With the TextView not clickable, taps fall through to the listener set on floatView.
            button.setClickable(false);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(floatView, params);
            badge = new BadgeView(activity, floatView);
        }
        // The sum only decides whether the dot shows: 2 gifts plus 1 message gives 3, drawn as a
        // plain dot because showCount is false, while a sum of 0 hides it.
        badge.setViewRedPoint(EyuFloatNew.giftNum + EyuFloatNew.msgNum, false);
        floatView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
        }
    }

    public void onDestroy() {
        if (floatView != null && floatView.getParent() != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        floatView = null;
    }

    private static int dp(Activity activity, int dp) {
        // Truncates: 48 dp at density 1.33 is 63.84, cut to 63 px.
        return (int) (dp * activity.getResources().getDisplayMetrics().density);
    }
}
