/*
 * Hands the surface to the screen's movie player as soon as the surface is created, so the movie
 * has somewhere to draw. Size changes and destruction are ignored.
 */
package com.garrebex.vlj_g_b1.training;

import android.view.SurfaceHolder;

/**
 * Shows the question movie on the surface once it exists.
 */
class SurfaceCallback implements SurfaceHolder.Callback {

    final PatternNormalActivity activity;

    SurfaceCallback(PatternNormalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If no player exists yet, nothing is attached.
        if (activity.moviePlayer != null) {
            activity.moviePlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
