package com.solmetor.eyudomesticsdk.sdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A small red badge laid on the target view (a ViewGroup): a count, or a dot. */
public class BadgeView extends TextView {
    private final ViewGroup target;

    public BadgeView(Context context, View target) {
        super(context);
        this.target = (ViewGroup) target;
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        setBackground(dot);
        setVisibility(View.GONE);
    }

    /** Shows the badge with the count when showCount, else as a dot; hides it when count is 0. */
    public void setViewRedPoint(int count, boolean showCount) {
        if (getParent() == null) {
            int size = (int) ((showCount ? 16 : 8) * getResources().getDisplayMetrics().density);
            ViewGroup.LayoutParams params = target instanceof FrameLayout
                    ? new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END)
                    : new ViewGroup.LayoutParams(size, size);
            target.addView(this, params);
        }
        setText(showCount ? String.valueOf(count) : "");
        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
