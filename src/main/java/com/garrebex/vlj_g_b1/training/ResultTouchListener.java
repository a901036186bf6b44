/*
 * Resets a TrainingFragment's answer view on touch while its NG result frame is visible. It always
 * returns false, so the touch is not consumed and still reaches other handlers.
 */
package com.garrebex.vlj_g_b1.training;

import android.view.MotionEvent;
import android.view.View;

import com.garrebex.topscreen.R;

class ResultTouchListener implements View.OnTouchListener {
    final TrainingFragment fragment;

    ResultTouchListener(TrainingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(fragment.getView().findViewById(R.id.resultNGFrameLayout).getVisibility() == View.VISIBLE) {
            fragment.resetAnswerView();
        }
        return false;
    }
}
