/*
 * Keeps the footer buttons of a BasePatternActivity in step with sound playback. Each broadcast
 * carries the boolean extra "isPlaySound", read as false when absent. While sound plays, the next,
 * previous, undo and judge buttons are all disabled. Once it stops, next and previous follow the
 * activity's hasNextPage and hasPrevPage flags.
 */
package com.garrebex.vlj_g_b1.training;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.garrebex.topscreen.R;

import app.lanvilio.log.Logger;

class PlaySoundReceiver extends BroadcastReceiver {
    final BasePatternActivity activity;

    PlaySoundReceiver(BasePatternActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final boolean isPlaySound = intent.getBooleanExtra("isPlaySound", false);

        final ImageView nextButton = activity.findViewById(R.id.button_footer_next);
        final ImageView resetButton = activity.findViewById(R.id.button_footer_undo);
        final ImageView checkButton = activity.findViewById(R.id.button_footer_judge);
        final ImageView prevButton = activity.findViewById(R.id.button_footer_prev);
        final View resultFrameLayout = activity.findViewById(R.id.resultFrameLayout);

        if (isPlaySound) {
            nextButton.setEnabled(false);
            prevButton.setEnabled(false);
        } else {
            nextButton.setEnabled(activity.hasNextPage);
            prevButton.setEnabled(activity.hasPrevPage);
        }

        resetButton.setEnabled(! isPlaySound);
        // The judge button is re-enabled only when no sound plays and the result frame is not
        // visible, so a result already on screen cannot be judged again while it shows.
        checkButton.setEnabled(resultFrameLayout.getVisibility() != View.VISIBLE ? !isPlaySound : false);

        Logger.info("isPlaySound : " + isPlaySound);
    }
}
