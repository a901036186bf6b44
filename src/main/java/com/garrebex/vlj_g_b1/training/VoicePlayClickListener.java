/*
 * Handles the listen button of the ask frame. It swaps the three views so that only the playback
 * view is visible, wires the cancel button to the fragment's ResetClickListener, and then builds
 * fresh audio objects in the fragment. The voice file is opened from bundled assets, handed to a
 * new MediaPlayer and prepared asynchronously. The fragment's PreparedListener then starts
 * playback, and its CompletionListener later shows the answer. Wave animations and a play_sound
 * true broadcast accompany playback.
 */
package com.garrebex.vlj_g_b1.training;

import android.content.res.AssetFileDescriptor;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.garrebex.topscreen.TopActivity;
import com.garrebex.topscreen.R;

import app.lanvilio.log.Logger;

import java.io.IOException;

/**
 * 音声確認ボタンクリック時のリスナ
 */
class VoicePlayClickListener implements View.OnClickListener {

    /** トレーニングフラグメント */
    final TrainingFragment fragment;

    /** 結果表示 */
    final View questionView;

    /** 音声表示 */
    final View answerView;

    /** 解答表示 */
    final View hintView;

    /**
     * 音声確認ボタンクリック時のリスナ
     * @param fragment トレーニングフラグメント
     * @param questionView 結果表示
     * @param answerView 音声表示
     * @param hintView 解答表示
     */
    VoicePlayClickListener(TrainingFragment fragment, View questionView, View answerView, View hintView) {
        this.fragment = fragment;
        this.questionView = questionView;
        this.answerView = answerView;
        this.hintView = hintView;
    }

    /**
     * 音声再生処理の準備
     */
    private void setUpVoice() {

        // 通知音
        fragment.soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        fragment.soundPool.setOnLoadCompleteListener(fragment.new LoadCompleteListener());

        // トレーニング用の音声
        fragment.voicePlayer = new MediaPlayer();
        fragment.voicePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        fragment.voicePlayer.setOnPreparedListener(fragment.new PreparedListener());
        fragment.voicePlayer.setOnCompletionListener(fragment.new CompletionListener());

        // The player and pool are already in place when the file name is missing, but the method
        // returns before any source is set. So nothing plays, no wave animation starts and no
        // broadcast is sent.
        if (fragment.voiceFileName == null) {
            Logger.warn("voice filename is null.");
            return;
        }

        // 音源を取得
        AssetFileDescriptor fd=null;
        try {
            // Promotion builds read from sounds/training_promotion/ and others from
            // sounds/training/, each followed by the fragment's voiceFileName.
            if (TopActivity.isPromotion) {
                fd = fragment.getActivity().getAssets().openFd("sounds/training_promotion/" + fragment.voiceFileName);
            } else {
                fd = fragment.getActivity().getAssets().openFd("sounds/training/" + fragment.voiceFileName);
            }
            if (fd != null) {
                // The start offset and length select this asset's bytes within the opened
                // descriptor.
                fragment.voicePlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                Logger.debug("voice filename = " + fragment.voiceFileName);
            } else {
                Logger.warn("fd is null. name = " + fragment.voiceFileName);
                return;
            }
        } catch (IllegalArgumentException e) {
            Logger.error("failed load voice file. file = " + fragment.voiceFileName, e);
            return;
        } catch (IllegalStateException e) {
            Logger.error("failed load voice file. file = " + fragment.voiceFileName, e);
            return;
        } catch (IOException e) {
            Logger.error("failed load voice file. file = " + fragment.voiceFileName, e);
            return;
        } finally {
            // The finally block closes the descriptor on every path, including after a failed
            // load; a failure to close also returns, which skips preparation.
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException e) {
                    Logger.error("failed load voice file. file = " + fragment.voiceFileName, e);
                    return;
                }
            }
        }

        // 非同期で準備
        fragment.voicePlayer.prepareAsync();

        // Preparation continues in the background, so the waves start at once rather than when
        // audio actually begins.
        fragment.waveView1 = answerView.findViewById(R.id.img_answer_dialog_wave1);
        fragment.waveView2 = answerView.findViewById(R.id.img_answer_dialog_wave2);

        Animation animation1 = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.training_dialog_wave);
        Animation animation2 = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.training_dialog_wave_right);

        fragment.waveView1.startAnimation(animation1);
        fragment.waveView2.startAnimation(animation2);

        // 音を鳴らす
        Intent playSound = new Intent("play_sound");
        playSound.putExtra("isPlaySound", true);
        LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(playSound);
    }

    @Override
    public void onClick(View view) {
        questionView.setVisibility(View.INVISIBLE);
        answerView.setVisibility(View.VISIBLE);
        hintView.setVisibility(View.INVISIBLE);
        // The cancel button is rewired on every click with a new ResetClickListener bound to the
        // same fragment.
        answerView.findViewById(R.id.btn_answer_dialog_voice_cancel).setOnClickListener(fragment.new ResetClickListener());

        // Views are switched before setup, so the playback view shows even if loading the voice
        // fails.
        setUpVoice();
    }
}
