/*
 * While a sound plays, disables the four footer buttons of PatternTrainingActivity. Afterwards it
 * restores next and previous to the states saved when playing began, and re-enables undo and
 * judge.
 */
package com.garrebex.lesson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.garrebex.topscreen.R;

class PlaySoundStateReceiver extends BroadcastReceiver {

    PlaySoundStateReceiver(PatternTrainingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isPlaySound = intent.getBooleanExtra("isPlaySound", false);
        ImageView nextButton = (ImageView) activity.findViewById(R.id.button_footer_next);
        ImageView clearButton = (ImageView) activity.findViewById(R.id.button_footer_undo);
        ImageView playJudgeButton = (ImageView) activity.findViewById(R.id.button_footer_judge);
        ImageView prevButton = (ImageView) activity.findViewById(R.id.button_footer_prev);

        // States are saved only on a broadcast with isPlaySound true. They are restored on the
        // next one with it false, which is also the default when the extra is missing. Start and
        // end broadcasts need to alternate for the right states to come back.
        if (isPlaySound) {
            activity.nextButtonEnabled = nextButton.isEnabled();
            activity.prevButtonEnabled = prevButton.isEnabled();
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(activity.nextButtonEnabled);
        }
        prevButton.setEnabled(isPlaySound ? false : activity.prevButtonEnabled);
        // Undo and judge aren't saved: they simply follow the opposite of isPlaySound.
        clearButton.setEnabled(!isPlaySound);
        playJudgeButton.setEnabled(!isPlaySound);
    }

    final PatternTrainingActivity activity;
}
