/*
 * Turns a click on the incorrect panel's button into a result dialog request on its fragment, with
 * the result marked as not correct.
 */
package com.garrebex.vlj_g_b1.training;

import android.os.Bundle;
import android.view.View;

/**
 * The button of the incorrect panel opens the answer dialog.
 */
class IncorrectButtonClickListener implements View.OnClickListener {

    final TrainingFragment fragment;

    IncorrectButtonClickListener(TrainingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Bundle arguments = new Bundle();
        // A new Bundle is built on each click, so no earlier arguments carry over.
        arguments.putBoolean("isCorrect", false);
        fragment.showResultDialog(arguments);
    }
}
