/*
 * Touch listener holding a PatternTenseFragment that calls its resetAnswerView while the view with
 * id resultNGFrameLayout, found under activity.getView(), is visible.
 */
package com.garrebex.vlj_g_b1.training;

import android.view.MotionEvent;
import android.view.View;

import com.garrebex.topscreen.R;

class PatternResultTouchListener implements View.OnTouchListener {

    final PatternTenseFragment activity;

    PatternResultTouchListener(PatternTenseFragment activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (activity.getView().findViewById(R.id.resultNGFrameLayout).getVisibility() == View.VISIBLE) {
            activity.resetAnswerView();
        }

        // Returning false leaves the touch unconsumed.
        return false;
    }
}
