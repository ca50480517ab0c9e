// Stand-in for the segmented progress bar library that activity_camera's video_progress is (the code names
// no class, and none is served): a bar that counts up to the duration set by enableAutoProgressView while
// resumed, draws the filled part (with the shader colours) and the dividers added at pauses, and tells the
// listener the millis passed on every tick (every 100 ms, on the main looper).
package com.segmentedprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SegmentedProgressBar extends View {
    private static final long TICK_MS = 100;

    public interface ProgressListener {
        void onTick(long millisPassed);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint divider = new Paint();
    private final List<Long> dividers = new ArrayList<>();
    private int[] shaderColors = {Color.RED};
    private boolean dividerEnabled;
    private ProgressListener listener;

    private long duration;
    private long passed;
    private long lastTick;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            passed = Math.min(duration, passed + now - lastTick);
            lastTick = now;
            if (passed >= duration) {
                running = false;
            }
            invalidate();
            if (listener != null) {
                listener.onTick(passed);
            }
            // the listener may have paused, reset or resumed the bar
            handler.removeCallbacks(this);
            if (running) {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public SegmentedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        fill.setColor(Color.RED);
        divider.setColor(Color.WHITE);
    }

    /** Sets the duration (ms) the bar counts up to, from zero and paused. */
    public void enableAutoProgressView(long durationMillis) {
        pause();
        duration = durationMillis;
        passed = 0;
        dividers.clear();
        invalidate();
    }

    public void setDividerColor(int color) {
        divider.setColor(color);
        invalidate();
    }

    public void setDividerEnabled(boolean enabled) {
        dividerEnabled = enabled;
        invalidate();
    }

    public void setDividerWidth(float width) {
        divider.setStrokeWidth(width);
        invalidate();
    }

    /** The colours of the filled part, left to right. */
    public void setShader(int[] colors) {
        shaderColors = colors.clone();
        updateShader();
        invalidate();
    }

    public void SetListener(ProgressListener listener) {
        this.listener = listener;
    }

    /** Counts on from where it stopped, until the duration is reached. */
    public void resume() {
        if (running || passed >= duration) {
            return;
        }
        running = true;
        lastTick = SystemClock.uptimeMillis();
        handler.postDelayed(tick, TICK_MS);
    }

    public void pause() {
        running = false;
        handler.removeCallbacks(tick);
    }

    /** Marks the end of a segment at the current position. */
    public void addDivider() {
        dividers.add(passed);
        invalidate();
    }

    /** Back to zero, without dividers. */
    public void reset() {
        passed = 0;
        lastTick = SystemClock.uptimeMillis();
        dividers.clear();
        invalidate();
    }

    /** Stops counting; nothing more is reported until resume(). */
    public void cancel() {
        pause();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    @Override
    protected void onDetachedFromWindow() {
        pause();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (duration <= 0) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, (float) width * passed / duration, height, fill);
        if (dividerEnabled) {
            for (long at : dividers) {
                float x = (float) width * at / duration;
                canvas.drawLine(x, 0, x, height, divider);
            }
        }
    }

    private void updateShader() {
        if (shaderColors.length >= 2 && getWidth() > 0) {
            fill.setShader(new LinearGradient(0, 0, getWidth(), 0, shaderColors, null, Shader.TileMode.CLAMP));
        } else {
            fill.setShader(null);
            if (shaderColors.length > 0) {
                fill.setColor(shaderColors[0]);
            }
        }
    }
}
