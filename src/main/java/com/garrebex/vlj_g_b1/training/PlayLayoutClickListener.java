package com.garrebex.vlj_g_b1.training;

import android.view.View;

import com.garrebex.vlj_g_b1.training.database.TrainingNormalQuestion;

/**
 * A tap on the play row of the normal screen plays the question voice, like its button.
 */
class PlayLayoutClickListener implements View.OnClickListener {

    final PatternNormalActivity activity;
    final View playLayout;
    final TrainingNormalQuestion question;

    PlayLayoutClickListener(PatternNormalActivity activity, View playLayout, TrainingNormalQuestion question) {
        this.activity = activity;
        this.playLayout = playLayout;
        this.question = question;
    }

    @Override
    public void onClick(View v) {
        activity.playVoice(question.getVoiceFileName());
    }
}
