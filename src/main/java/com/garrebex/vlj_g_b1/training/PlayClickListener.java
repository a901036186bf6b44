/*
 * Plays the question voice when the play button is clicked. The voice file name comes from a
 * question handed in or, failing that, from the fields of the known pattern screens. The
 * two-argument constructor leaves the question null, so the name comes from the screen.
 * ReplayClickListener uses the same lookup.
 */
package com.garrebex.vlj_g_b1.training;

import android.view.View;

import com.garrebex.vlj_g_b1.training.database.TrainingNormalQuestion;

/**
 * The play button: plays the question voice of the screen.
 */
class PlayClickListener implements View.OnClickListener {

    final BasePatternActivity activity;
    final View playLayout;
    final TrainingNormalQuestion question;

    PlayClickListener(BasePatternActivity activity, View playLayout) {
        this(activity, playLayout, null);
    }

    PlayClickListener(BasePatternActivity activity, View playLayout, TrainingNormalQuestion question) {
        this.activity = activity;
        this.playLayout = playLayout;
        this.question = question;
    }

    @Override
    public void onClick(View v) {
        // Disabling the button first blocks further taps on it, and nothing here enables it again.
        v.setEnabled(false);
        activity.playVoice(voiceFileName(activity, question));
    }

    /** The voice of the question shown: the one handed in, or the one the screen has read. */
    static String voiceFileName(BasePatternActivity activity, TrainingNormalQuestion question) {
        // A handed-in question wins over the screen's own data.
        if (question != null) {
            return question.getVoiceFileName();
        } else if (activity instanceof PatternTenseActivity) {
            return ((PatternTenseActivity) activity).training.getVoiceFileName();
        } else if (activity instanceof PatternUtiYosoActivity) {
            return ((PatternUtiYosoActivity) activity).trainingData.getVoiceFileName();
        } else if (activity instanceof PatternJubakoActivity) {
            return ((PatternJubakoActivity) activity).voiceFileName;
        }
        // Any other screen with no question gives null, which is passed to playVoice as it is.
        return null;
    }
}
