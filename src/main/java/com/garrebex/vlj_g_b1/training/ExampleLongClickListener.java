package com.garrebex.vlj_g_b1.training;

import android.view.View;

/**
 * A long press on a fixed example does nothing (no text selection).
 */
class ExampleLongClickListener implements View.OnLongClickListener {

    final BasePatternActivity activity;

    ExampleLongClickListener(BasePatternActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
