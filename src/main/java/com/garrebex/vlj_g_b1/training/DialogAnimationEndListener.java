/*
 * Reacts to the end of an animation by showing the dialog's voice-cancel button, with the
 * btn_play_cancel_e background, and its localized label, but only when the dialog's voiceEnabled
 * flag is set; start and repeat events are ignored.
 */
package com.garrebex.vlj_g_b1.training;

import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrebex.vlj_common.view.FrameButtonPlus;
import com.garrebex.topscreen.R;

/**
 * アニメーション終了時のリスナ
 */
class DialogAnimationEndListener implements Animation.AnimationListener {

    /** ダイアログ **/
    final AnswerDialog dialog;

    /**
     * アニメーション終了時のリスナ
     * @param dialog ダイアログ
     */
    DialogAnimationEndListener(AnswerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // When voice is disabled nothing changes, so the button and label keep whatever visibility
        // they had before the animation ran.
        if (dialog.voiceEnabled) {
            FrameLayout voiceCancelButton = (FrameButtonPlus) dialog.findViewById(R.id.btn_answer_dialog_voice_cancel);
            TextView voiceCancelLabel = (TextView) dialog.findViewById(R.id.txt_answer_dialog_voice_cancel);

            voiceCancelButton.setBackgroundResource(R.drawable.btn_play_cancel_e);
            voiceCancelButton.setVisibility(View.VISIBLE);
            voiceCancelLabel.setText(dialog.localize("181"));
            voiceCancelLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
