package com.garrebex.vlj_g_b1.training;

import android.view.View;

/**
 * The play button over the question movie: starts it and hides itself.
 */
class PlayVideoClickListener implements View.OnClickListener {

    final PatternNormalActivity activity;
    final View playButton;

    PlayVideoClickListener(PatternNormalActivity activity, View playButton) {
        this.activity = activity;
        this.playButton = playButton;
    }

    @Override
    public void onClick(View v) {
        if (activity.moviePlayer != null) {
            activity.moviePlayer.start();
            playButton.setVisibility(View.INVISIBLE);
        }
    }
}
