package com.garrebex.vlj_g_b1.training;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * "reset" plus the page number: the page puts its choices back.
 */
class ResetReceiver extends BroadcastReceiver {

    final TrainingFragment fragment;

    ResetReceiver(TrainingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.resetAnswers();
    }
}
