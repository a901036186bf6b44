/*
 * Handles a tap on the play control of the answer dialog: it stops any voice or BGM already
 * playing, reloads the dialog's image, then starts the voice player and the two frame animations
 * and sets up the voice-cancel button. The player, image and view state all live in static fields
 * of AnswerDialog, so this listener uses the dialog instance only for its context, views and
 * flags. If the image cannot be loaded, the method logs and returns before playback starts, so no
 * sound or animation runs.
 */
package com.garrebex.vlj_g_b1.training;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrebex.vlj_common.view.FrameButtonPlus;
import com.garrebex.topscreen.TopActivity;
import com.garrebex.topscreen.R;

import app.lanvilio.log.Logger;

import java.io.File;
import java.io.FileInputStream;

/**
 * 音声再生ボタンクリック時のリスナ
 */
class PlayImageClickListener implements View.OnClickListener {

    /** 枠用アニメーション */
    final Animation frameAnimation;

    /** 右の枠用アニメーション */
    final Animation rightAnimation;

    /** ダイアログ */
    final AnswerDialog dialog;

    /**
     * 音声再生ボタンクリック時のリスナ
     * @param dialog ダイアログ
     * @param frameAnimation 枠用アニメーション
     * @param rightAnimation 右の枠用アニメーション
     */
    PlayImageClickListener(AnswerDialog dialog, Animation frameAnimation, Animation rightAnimation) {
        this.dialog = dialog;
        this.frameAnimation = frameAnimation;
        this.rightAnimation = rightAnimation;
    }

    @Override
    public void onClick(View view) {
        // 音声が再生中なら止める
        if (dialog.isPlayingVoice() && AnswerDialog.player.isPlaying()) {
            // Pausing and rewinding to zero makes the later start call play the voice from its
            // beginning instead of resuming part-way through.
            AnswerDialog.player.pause();
            AnswerDialog.player.seekTo(0);

        }
        // BGMが再生中なら止める
        if (AnswerDialog.isBgmPlaying) {
            AnswerDialog.bgmPlayer.pause();
            AnswerDialog.bgmPlayer.seekTo(0);

        }

        try {
            // Image source priority: bundled promotion assets when the app runs in promotion mode,
            // otherwise the promotion image or the regular image under images/ in the app's files
            // directory.
            if (TopActivity.isPromotion) {
                AnswerDialog.imageStream = dialog.getContext().getAssets().open("images/training_promotion/" + AnswerDialog.imageFileName);
            } else if (AnswerDialog.usePromotionImage) {
                AnswerDialog.imageStream = new FileInputStream(new File(dialog.getContext().getFilesDir(), "images/" + AnswerDialog.promotionImageFileName).getAbsolutePath());
            } else {
                AnswerDialog.imageStream = new FileInputStream(new File(dialog.getContext().getFilesDir(), "images/" + AnswerDialog.imageFileName).getAbsolutePath());
            }
            AnswerDialog.imageView.setImageBitmap(BitmapFactory.decodeStream(AnswerDialog.imageStream));
            AnswerDialog.imageStream.close();
        } catch (Exception e) {
            Logger.error("failed load image file. file = " + AnswerDialog.imageFileName, e);
            return;
        }

        // 音声再生
        AnswerDialog.player.start();

        AnswerDialog.frameView.startAnimation(frameAnimation);
        AnswerDialog.rightView.startAnimation(rightAnimation);

        // 音声再生ボタンとラベルを設定
        // 音声再生ボタンを押した時に表示とラベル変更

        FrameLayout playImage = null;
        TextView playText = null;
        playImage = (FrameButtonPlus) dialog.findViewById(R.id.btn_answer_dialog_voice_cancel);
        playText = (TextView) dialog.findViewById(R.id.txt_answer_dialog_voice_cancel);
        // With a voice file, the button gets the btn_play_cancel background and no label. Without
        // one, it gets btn_play_cancel_e plus a localized label. In both cases the visibility
        // follows the dialog's voice visibility.
        if (dialog.hasVoiceFile()) {
            playImage.setBackgroundResource(R.drawable.btn_play_cancel);
            playImage.setVisibility(dialog.getVoiceVisibility());
            playText.setVisibility(View.GONE);
        } else {
            playImage.setBackgroundResource(R.drawable.btn_play_cancel_e);
            playImage.setVisibility(dialog.getVoiceVisibility());
            playText.setText(dialog.localize("98"));
            playText.setVisibility(dialog.getVoiceVisibility());
        }
    }
}
