/*
 * Enables or disables the activity's footer judge button from a broadcast's boolean "isMove"
 * extra; the extra defaults to true, so a broadcast without it leaves the button enabled.
 */
package com.garrebex.vlj_g_b1.training;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garrebex.topscreen.R;

class JudgeButtonReceiver extends BroadcastReceiver {
    final BasePatternActivity activity;
    JudgeButtonReceiver(BasePatternActivity activity){
        this.activity = activity;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isMove = intent.getBooleanExtra("isMove", true);
        activity.findViewById(R.id.button_footer_judge).setEnabled(isMove);
    }
}
