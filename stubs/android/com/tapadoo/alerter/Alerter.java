// Stand-in for the Tapadoo Alerter library (not served): shows a coloured banner with a title, a text and
// buttons at the top of the activity's decor view, and removes it after its duration or on hide().
package com.tapadoo.alerter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a new banner view on each show() and adds it to the decor view. A static weak reference
 * to the last shown view lets hide() remove it, and the delayed removal acts only if that view is
 * still the current one, so an older timer never hides a newer alert.
 */
public final class Alerter {
    private static final int DEFAULT_COLOR = 0xFF1E88E5;
    private static final long DEFAULT_DURATION = 3000;
    private static WeakReference<View> current = new WeakReference<>(null);

    private final Activity activity;
    private CharSequence title;
    private CharSequence text;
    private int backgroundColor = DEFAULT_COLOR;
    private long duration = DEFAULT_DURATION;
    private boolean outsideTouch = true;
    private final List<Button> buttons = new ArrayList<>();

    private Alerter(Activity activity) {
        this.activity = activity;
    }

    public static Alerter create(Activity activity) {
        return new Alerter(activity);
    }

    public Alerter setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public Alerter setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public Alerter setBackgroundColorRes(int colorRes) {
        backgroundColor = activity.getColor(colorRes);
        return this;
    }

    public Alerter setDuration(long millis) {
        duration = millis;
        return this;
    }

    /** While the alert shows, touches outside it do not reach the screen below. */
    public Alerter disableOutsideTouch() {
        outsideTouch = false;
        return this;
    }

    public Alerter addButton(CharSequence label, int styleRes, View.OnClickListener listener) {
        Button button = new Button(activity, null, 0, styleRes);
        button.setText(label);
        button.setOnClickListener(listener);
        buttons.add(button);
        return this;
    }

    /** Replaces the alert shown, if any. */
    public void show() {
        hide();
        int padding = dp(16);
        LinearLayout banner = new LinearLayout(activity);
        banner.setOrientation(LinearLayout.VERTICAL);
        banner.setBackgroundColor(backgroundColor);
        banner.setElevation(dp(8));
        banner.setClickable(true);
        banner.setPadding(padding, padding, padding, padding);
        banner.setOnApplyWindowInsetsListener((v, insets) -> {
            v.setPadding(padding, padding + insets.getSystemWindowInsetTop(), padding, padding);
            return insets;
        });
        if (title != null) {
            TextView titleView = label(title);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            banner.addView(titleView);
        }
        if (text != null) {
            banner.addView(label(text));
        }
        if (!buttons.isEmpty()) {
            LinearLayout row = new LinearLayout(activity);
            row.setGravity(Gravity.END);
            for (Button button : buttons) {
                row.addView(button);
            }
            banner.addView(row);
        }

        View shown = banner;
        FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        // The clickable full-screen frame takes the touches outside the banner.
        if (!outsideTouch) {
            FrameLayout shield = new FrameLayout(activity);
            shield.setClickable(true);
            shield.addView(banner, bannerParams);
            shown = shield;
            bannerParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(shown, bannerParams);
        banner.requestApplyInsets();
        current = new WeakReference<>(shown);
        View thisAlert = shown;
        // Unlike the library, the alert appears and leaves at once, with no slide animation.
        shown.postDelayed(() -> {
            if (current.get() == thisAlert) {
                hide();
            }
        }, duration);
    }

    /** Removes the alert shown, if any. */
    public static void hide() {
        View shown = current.get();
        current = new WeakReference<>(null);
        if (shown != null && shown.getParent() instanceof ViewGroup) {
            ((ViewGroup) shown.getParent()).removeView(shown);
        }
    }

    private TextView label(CharSequence value) {
        TextView view = new TextView(activity);
        view.setText(value);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        return view;
    }

    private int dp(int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }
}
