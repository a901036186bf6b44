/*
 * Blocks or allows taps on the four footer buttons of PatternTrainingActivity according to the
 * isStop extra.
 */
package com.garrebex.lesson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.garrebex.topscreen.R;

class StopStateReceiver extends BroadcastReceiver {

    StopStateReceiver(PatternTrainingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The isStop extra is read into isPlaySound, and a missing extra counts as true, so every
        // footer button becomes non-clickable.
        boolean isPlaySound = intent.getBooleanExtra("isStop", true);
        ImageView nextButton = (ImageView) activity.findViewById(R.id.button_footer_next);
        ImageView clearButton = (ImageView) activity.findViewById(R.id.button_footer_undo);
        ImageView playJudgeButton = (ImageView) activity.findViewById(R.id.button_footer_judge);
        ImageView prevButton = (ImageView) activity.findViewById(R.id.button_footer_prev);
        // Only clickability changes, so the enabled flags that PlaySoundStateReceiver saves and
        // restores are left as they are.
        prevButton.setClickable(!isPlaySound);
        nextButton.setClickable(!isPlaySound);
        clearButton.setClickable(!isPlaySound);
        playJudgeButton.setClickable(!isPlaySound);
    }

    final PatternTrainingActivity activity;
}
