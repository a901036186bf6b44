/*
 * Makes the four footer buttons of a BasePatternActivity clickable or not, from the boolean extra
 * "isStop" in each broadcast.
 */
package com.garrebex.vlj_g_b1.training;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.garrebex.topscreen.R;

class StopStateReceiver extends BroadcastReceiver {
    final BasePatternActivity activity;

    StopStateReceiver(BasePatternActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without the extra counts as stopped, so all four buttons become unclickable.
        // Only clickability changes here; the enabled state set by PlaySoundReceiver is left as it
        // is.
        final boolean isStop = intent.getBooleanExtra("isStop", true);

        final ImageView nextButton = activity.findViewById(R.id.button_footer_next);
        final ImageView resetButton = activity.findViewById(R.id.button_footer_undo);
        final ImageView checkButton = activity.findViewById(R.id.button_footer_judge);
        final ImageView prevButton = activity.findViewById(R.id.button_footer_prev);

        prevButton.setClickable(! isStop);
        nextButton.setClickable(! isStop);
        resetButton.setClickable(! isStop);
        checkButton.setClickable(! isStop);
    }
}
