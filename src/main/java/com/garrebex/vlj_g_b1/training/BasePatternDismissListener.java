/*
 * Dialog dismiss listener that does nothing while resultNGFrameLayout is visible.
 */
package com.garrebex.vlj_g_b1.training;

import android.content.DialogInterface;
import android.view.View;

import com.garrebex.topscreen.R;

class BasePatternDismissListener implements DialogInterface.OnDismissListener {

    final BasePatternActivity activity;

    BasePatternDismissListener(BasePatternActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        if (activity.findViewById(R.id.resultNGFrameLayout).getVisibility() == View.VISIBLE) {
            return;
        }

        // Otherwise, with no answerDialog the result is dismissed; when answerDialog exists, that
        // dialog is dismissed instead.
        if (activity.answerDialog == null) {
            activity.dismissResult();
        } else {
            activity.answerDialog.dismiss();
        }
    }
}
