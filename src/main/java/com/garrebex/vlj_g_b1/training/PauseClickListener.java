package com.garrebex.vlj_g_b1.training;

import android.view.View;

import com.garrebex.topscreen.R;

/**
 * The pause button of the normal screen: pauses the voice and offers replay, which resumes it.
 */
class PauseClickListener implements View.OnClickListener {

    final PatternNormalActivity activity;
    final View pauseButton;

    PauseClickListener(PatternNormalActivity activity, View pauseButton) {
        this.activity = activity;
        this.pauseButton = pauseButton;
    }

    @Override
    public void onClick(View v) {
        if (activity.voicePlayer != null && activity.voicePlayer.isPlaying()) {
            activity.voicePlayer.pause();
        }
        pauseButton.setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.replayImageView).setVisibility(View.VISIBLE);
    }
}
