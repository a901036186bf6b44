/*
 * Plays the question voice again when the replay button is clicked. The button is hidden first,
 * and the file name is found with PlayClickListener.voiceFileName, so either a handed-in question
 * or the screen's own voice is used.
 */
package com.garrebex.vlj_g_b1.training;

import android.view.View;

import com.garrebex.vlj_g_b1.training.database.TrainingNormalQuestion;

/**
 * The replay button: hides itself and plays the question voice again.
 */
class ReplayClickListener implements View.OnClickListener {

    final BasePatternActivity activity;
    final View replayButton;
    final TrainingNormalQuestion question;

    ReplayClickListener(BasePatternActivity activity, View replayButton) {
        // Without a question, the name comes from the screen type.
        this(activity, replayButton, null);
    }

    ReplayClickListener(BasePatternActivity activity, View replayButton, TrainingNormalQuestion question) {
        this.activity = activity;
        this.replayButton = replayButton;
        this.question = question;
    }

    @Override
    public void onClick(View v) {
        replayButton.setVisibility(View.INVISIBLE);
        activity.playVoice(PlayClickListener.voiceFileName(activity, question));
    }
}
