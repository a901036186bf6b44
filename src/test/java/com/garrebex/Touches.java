package com.garrebex;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Screens as a device shows them, and touches as a finger makes them, through the window. */
public final class Touches {

    private Touches() {
    }

    /** Starts a screen as a device shows it: resumed, laid out and given window focus. */
    public static <T extends Activity> ActivityController<T> show(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        return controller;
    }

    public static int[] center(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new int[] { location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2 };
    }

    /** A touch at a position of the window that shows the view, dispatched through that window. */
    public static void touch(View view, int action, int[] at) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0], at[1], 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void touchWindow(View view, int action, int[] at) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0], at[1], 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger's tap on the middle of a view. */
    public static void tap(View view) {
        int[] at = center(view);
        touchWindow(view, MotionEvent.ACTION_DOWN, at);
        touchWindow(view, MotionEvent.ACTION_UP, at);
        ShadowLooper.idleMainLooper();
    }

    /** Drags a view by touch onto a target. */
    public static void drag(View view, View target) {
        touch(view, MotionEvent.ACTION_DOWN, center(view));
        touch(view, MotionEvent.ACTION_MOVE, center(target));
        touch(view, MotionEvent.ACTION_UP, center(target));
        ShadowLooper.idleMainLooper();
    }
}
