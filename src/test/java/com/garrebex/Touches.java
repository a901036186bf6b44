package com.garrebex;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowLooper;

/** Touches as a finger makes them, at screen positions. */
public final class Touches {

    private Touches() {
    }

    public static int[] center(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new int[] { location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2 };
    }

    public static void touch(View view, int action, int[] at) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0], at[1], 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags a view by touch onto a target. */
    public static void drag(View view, View target) {
        touch(view, MotionEvent.ACTION_DOWN, center(view));
        touch(view, MotionEvent.ACTION_MOVE, center(target));
        touch(view, MotionEvent.ACTION_UP, center(target));
        ShadowLooper.idleMainLooper();
    }
}
