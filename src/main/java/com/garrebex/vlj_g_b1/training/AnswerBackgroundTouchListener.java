/*
 * Touch listener that calls dismissResult on a BasePatternActivity whenever its
 * resultNGFrameLayout is visible, whichever view was touched.
 */
package com.garrebex.vlj_g_b1.training;

import android.view.MotionEvent;
import android.view.View;

import com.garrebex.topscreen.R;

class AnswerBackgroundTouchListener implements View.OnTouchListener {

    final BasePatternActivity activity;

    AnswerBackgroundTouchListener(BasePatternActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (activity.findViewById(R.id.resultNGFrameLayout).getVisibility() == View.VISIBLE) {
            activity.dismissResult();
        }

        // Returning false lets the event carry on to the view.
        return false;
    }
}
