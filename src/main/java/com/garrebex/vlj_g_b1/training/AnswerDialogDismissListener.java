package com.garrebex.vlj_g_b1.training;

import android.content.DialogInterface;

/**
 * Closing the answer dialog stops its voice and returns the page to its answer.
 */
class AnswerDialogDismissListener implements DialogInterface.OnDismissListener {

    final TrainingFragment fragment;

    AnswerDialogDismissListener(TrainingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        AnswerDialog.releasePlayer();
        if (fragment.getView() != null) {
            fragment.resetAnswerView();
        }
    }
}
