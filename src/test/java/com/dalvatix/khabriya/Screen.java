package com.dalvatix.khabriya;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.dalvatix.khabriya.activity.MainActivity;
import java.lang.reflect.Field;

/** What a user sees and does on a screen beyond AppDriver's clicks: the view on top, a pull down, taps. */
final class Screen {
  private Screen() {}

  /** The view of that id the user sees: on Main, in the fragment on top. */
  static View shown(AppDriver app, String id) {
    Activity a = app.current();
    View root = a.getWindow().getDecorView();
    if (a instanceof MainActivity) {
      ViewGroup frame = (ViewGroup) app.view("frame");
      root = frame.getChildAt(frame.getChildCount() - 1);
    }
    return root.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
  }

  /**
   * Pulls the list down from its top. The widget calls its refresh listener when its spinner has
   * moved into place, an animation that runs as the screen is drawn, which Robolectric does not do:
   * so once the pull has set the spinner going, the listener is called here, as the widget would.
   */
  static void pull(SwipeRefreshLayout v) throws ReflectiveOperationException {
    long t = SystemClock.uptimeMillis();
    for (int i = 0; i <= 16; i++) {
      int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 16 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
      v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, v.getWidth() / 2f, 10 + i * 40, 0));
    }
    Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
    listener.setAccessible(true);
    if (v.isRefreshing() && listener.get(v) != null) {
      ((SwipeRefreshLayout.OnRefreshListener) listener.get(v)).onRefresh();
    }
  }

  /** Quick taps in the middle of the view, 100 ms apart (two make a double tap). */
  static void tap(View v, int times) {
    long t = SystemClock.uptimeMillis();
    for (int i = 0; i < times; i++) {
      for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
        long at = t + i * 150 + (action == MotionEvent.ACTION_UP ? 50 : 0);
        v.dispatchTouchEvent(MotionEvent.obtain(at, at, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
      }
    }
  }
}
