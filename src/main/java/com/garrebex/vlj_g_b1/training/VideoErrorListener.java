/*
 * On a movie player error, the movie area and the play row are set to GONE, so both give up their
 * layout space.
 */
package com.garrebex.vlj_g_b1.training;

import android.media.MediaPlayer;
import android.view.View;

/**
 * The movie cannot be played: the movie and voice controls are removed.
 */
class VideoErrorListener implements MediaPlayer.OnErrorListener {

    final PatternNormalActivity activity;
    final View movieLayout;
    final View playLayout;

    VideoErrorListener(PatternNormalActivity activity, View movieLayout, View playLayout) {
        this.activity = activity;
        this.movieLayout = movieLayout;
        this.playLayout = playLayout;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        movieLayout.setVisibility(View.GONE);
        playLayout.setVisibility(View.GONE);
        // Returning true marks the error as handled, so the player does not also call its
        // completion listener.
        return true;
    }
}
