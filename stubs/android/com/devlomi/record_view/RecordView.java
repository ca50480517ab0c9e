// Stand-in for the RecordView library (not served): the bar beside a RecordButton. While the button is held
// it shows a mic dot, the time and the slide-to-cancel text, and it raises OnRecordListener's calls: onStart
// on press, onFinish(ms) on release (onLessThanSecond under a second unless allowed), onCancel when the
// finger slides left to within the cancel bound of the slide-to-cancel text. The custom sounds play on
// start, finish and error where the device can play them.
package com.devlomi.record_view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RecordView extends LinearLayout {
    private static final String TAG = "RecordView";
    private static final long ONE_SECOND = 1000;
    /** The slide that cancels when the slide-to-cancel text has not been laid out. */
    private static final int FALLBACK_SLIDE_DP = 100;

    private final View micDot;
    private final Chronometer time;
    private final TextView slideToCancel;
    private final GradientDrawable dot = new GradientDrawable();

    private float cancelBoundsDp = 8f;
    private boolean lessThanSecondAllowed;
    private int startSound;
    private int finishSound;
    private int errorSound;
    private OnRecordListener recordListener;
    private OnBasketAnimationEnd basketListener;
    private RecordPermissionHandler permissionHandler;

    private boolean recording;
    private long startTime;
    private float downX;

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = dp(10);
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xFFFF0000);
        micDot = new View(context);
        micDot.setBackground(dot);
        addView(micDot, new LayoutParams(size, size));
        time = new Chronometer(context);
        time.setPadding(dp(8), 0, dp(8), 0);
        addView(time);
        slideToCancel = new TextView(context);
        slideToCancel.setText("< Slide To Cancel");
        addView(slideToCancel);
        showBar(false);
    }

    public void setCancelBounds(float dp) {
        cancelBoundsDp = dp;
    }

    public void setSmallMicColor(int color) {
        dot.setColor(color);
    }

    public void setLessThanSecondAllowed(boolean allowed) {
        lessThanSecondAllowed = allowed;
    }

    public void setSlideToCancelText(String text) {
        slideToCancel.setText("< " + text);
    }

    /** Raw resources played on start, finish and error; 0 plays nothing. */
    public void setCustomSounds(int startSound, int finishSound, int errorSound) {
        this.startSound = startSound;
        this.finishSound = finishSound;
        this.errorSound = errorSound;
    }

    public void setOnRecordListener(OnRecordListener listener) {
        recordListener = listener;
    }

    public void setOnBasketAnimationEndListener(OnBasketAnimationEnd listener) {
        basketListener = listener;
    }

    public void setRecordPermissionHandler(RecordPermissionHandler handler) {
        permissionHandler = handler;
    }

    void press(float rawX) {
        if (recording || (permissionHandler != null && !permissionHandler.isPermissionGranted())) {
            return;
        }
        recording = true;
        downX = rawX;
        startTime = SystemClock.elapsedRealtime();
        time.setBase(startTime);
        time.start();
        showBar(true);
        play(startSound);
        if (recordListener != null) {
            recordListener.onStart();
        }
    }

    void slide(float rawX) {
        if (recording && rawX < downX && rawX <= cancelX()) {
            cancel();
        }
    }

    void release() {
        if (!recording) {
            return;
        }
        long recordTime = SystemClock.elapsedRealtime() - startTime;
        stop();
        if (recordTime < ONE_SECOND && !lessThanSecondAllowed) {
            play(errorSound);
            if (recordListener != null) {
                recordListener.onLessThanSecond();
            }
        } else {
            play(finishSound);
            if (recordListener != null) {
                recordListener.onFinish(recordTime, false);
            }
        }
    }

    void cancel() {
        if (!recording) {
            return;
        }
        stop();
        if (recordListener != null) {
            recordListener.onCancel();
        }
        if (basketListener != null) {
            basketListener.onAnimationEnd();
        }
    }

    private void stop() {
        recording = false;
        time.stop();
        showBar(false);
    }

    /** The screen x the finger must reach: the right edge of the slide-to-cancel text plus the bound. */
    private float cancelX() {
        if (slideToCancel.getWidth() == 0) {
            return downX - dp(FALLBACK_SLIDE_DP);
        }
        int[] location = new int[2];
        slideToCancel.getLocationOnScreen(location);
        return location[0] + slideToCancel.getWidth() + cancelBoundsDp * getResources().getDisplayMetrics().density;
    }

    private void showBar(boolean visible) {
        int visibility = visible ? VISIBLE : INVISIBLE;
        micDot.setVisibility(visibility);
        time.setVisibility(visibility);
        slideToCancel.setVisibility(visibility);
    }

    private void play(int sound) {
        if (sound == 0) {
            return;
        }
        try {
            MediaPlayer player = MediaPlayer.create(getContext(), sound);
            if (player != null) {
                player.setOnCompletionListener(MediaPlayer::release);
                player.start();
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot play sound " + sound + ": " + e);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
