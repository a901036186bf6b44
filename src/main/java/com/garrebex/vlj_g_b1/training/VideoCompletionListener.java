package com.garrebex.vlj_g_b1.training;

import android.media.MediaPlayer;
import android.view.View;

/**
 * The movie ended: it goes back to its start and its play button shows again.
 */
class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

    final PatternNormalActivity activity;
    final View playButton;

    VideoCompletionListener(PatternNormalActivity activity, View playButton) {
        this.activity = activity;
        this.playButton = playButton;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.seekTo(0);
        playButton.setVisibility(View.VISIBLE);
        playButton.setEnabled(true);
    }
}
