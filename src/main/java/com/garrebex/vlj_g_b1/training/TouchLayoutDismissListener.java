/*
 * Touch listener that calls dismissResult on a BasePatternActivity when that activity's
 * resultNGFrameLayout is visible.
 */
package com.garrebex.vlj_g_b1.training;

import android.view.MotionEvent;
import android.view.View;

import com.garrebex.topscreen.R;

class TouchLayoutDismissListener implements View.OnTouchListener {

    final BasePatternActivity activity;

    TouchLayoutDismissListener(BasePatternActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (activity.findViewById(R.id.resultNGFrameLayout).getVisibility() == View.VISIBLE) {
            activity.dismissResult();
        }

        // Returning false lets the touched view handle the event as usual.
        return false;
    }
}
