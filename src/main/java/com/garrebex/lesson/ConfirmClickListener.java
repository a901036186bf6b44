package com.garrebex.lesson;

import android.view.View;

import com.garrebex.vlj_g_b1.bean.LevelBean;

/**
 * OK of the class dialog: saves the tapped class, tells the listener, then closes the dialog.
 */
class ConfirmClickListener implements View.OnClickListener {

    final ClassSelectFragment fragment;

    ConfirmClickListener(ClassSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Without a tapped row the saved class stays as it was.
        if (fragment.selectedLevel != null) {
            LevelBean levelBean = fragment.saveSelection();
            if (fragment.listener != null) {
                fragment.listener.onLevelSelected(levelBean);
            }
        }
        fragment.handler.sendEmptyMessage(0);
    }
}
