/*
 * Touch listener holding a PatternTenseFragment that calls its dismissResult while the view with
 * id resultNGFrameLayout, found under activity.n(), is visible.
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

        if (activity.n().findViewById(R.id.resultNGFrameLayout).getVisibility() == View.VISIBLE) {
            activity.dismissResult();
        }

        // Returning false leaves the touch unconsumed.
        return false;
    }
}
