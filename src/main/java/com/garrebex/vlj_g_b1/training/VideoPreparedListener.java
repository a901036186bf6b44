/*
 * Enables the movie's play button once the player has finished preparing, so a tap cannot start a
 * movie that is not ready.
 */
package com.garrebex.vlj_g_b1.training;

import android.media.MediaPlayer;
import android.view.View;

/**
 * The movie is ready: its play button can be used.
 */
class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

    final PatternNormalActivity activity;
    final View playButton;

    VideoPreparedListener(PatternNormalActivity activity, View playButton) {
        this.activity = activity;
        this.playButton = playButton;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        playButton.setEnabled(true);
    }
}
