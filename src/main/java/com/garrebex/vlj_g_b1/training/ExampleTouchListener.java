package com.garrebex.vlj_g_b1.training;

import android.view.MotionEvent;
import android.view.View;

import com.garrebex.topscreen.R;

/**
 * A fixed example does not scroll; a touch on it closes a shown incorrect result, like a touch
 * elsewhere on the answer.
 */
class ExampleTouchListener implements View.OnTouchListener {

    final BasePatternActivity activity;

    ExampleTouchListener(BasePatternActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP
                && activity.findViewById(R.id.resultNGFrameLayout).getVisibility() == View.VISIBLE) {
            activity.dismissResult();
        }
        return true;
    }
}
