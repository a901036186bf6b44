/*
 * Enables or disables PatternTrainingActivity's judge footer button from the isMove extra. Also
 * records that state for the given page in movablePages.
 */
package com.garrebex.lesson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageButton;

import com.garrebex.vlj_common.view.ImageButtonPlus;
import com.garrebex.topscreen.R;

import app.lanvilio.log.Logger;

class MoveStateReceiver extends BroadcastReceiver {

    MoveStateReceiver(PatternTrainingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ImageButton playJudgeButton = (ImageButtonPlus) activity.findViewById(R.id.button_footer_judge);

        // Missing extras default to movable and page 0. The judge view has to be an
        // ImageButtonPlus or the cast throws.
        boolean isMove = intent.getBooleanExtra("isMove", true);
        int page = intent.getIntExtra("page", 0);
        Logger.e("isMove : " + isMove);
        playJudgeButton.setEnabled(isMove);
        activity.movablePages.put(page, isMove);
    }

    final PatternTrainingActivity activity;
}
