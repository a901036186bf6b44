package com.garrebex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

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
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger's tap on the middle of a view; a list shows the row pressed a moment, then opens it. */
    public static void tap(View view) {
        int[] at = center(view);
        touch(view, MotionEvent.ACTION_DOWN, at);
        touch(view, MotionEvent.ACTION_UP, at);
        ShadowLooper.idleMainLooper(ViewConfiguration.getPressedStateDuration(), TimeUnit.MILLISECONDS);
    }

    /**
     * Lets the window of a view run for a while as a device's display does: the clock moves on and
     * each frame is drawn, which carries scrolls such as a pager's turn to their end.
     */
    public static void runFrames(View view, int millis) {
        View root = view.getRootView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int time = 0; time < millis; time += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            root.draw(canvas);
        }
    }

    /** Drags a view by touch onto a target. */
    public static void drag(View view, View target) {
        touch(view, MotionEvent.ACTION_DOWN, center(view));
        touch(view, MotionEvent.ACTION_MOVE, center(target));
        touch(view, MotionEvent.ACTION_UP, center(target));
        ShadowLooper.idleMainLooper();
    }
}
