/*
 * Builds a page's answer dialog: the correct or incorrect mark, the explanation, a picture name
 * taken from the voice name, and a play button that runs the frame animations. The setters must be
 * called before show, because onCreate reads correct, explanation and voiceFileName once. The
 * player is static, so only one voice is loaded at a time: preparePlayer releases any earlier one,
 * and the static releasePlayer lets the dismiss listener free it without the dialog.
 */
package com.garrebex.vlj_g_b1.training;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrebex.topscreen.R;
import com.garrebex.topscreen.TopActivity;
import com.garrebex.vlj_g_b1.localization.LocalizedStrings;

import app.lanvilio.locale.LocaleHelper;
import app.lanvilio.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * The answer of a training page: its picture, its voice with a cancel/replay button and frame
 * animations, whether it was answered correctly, and the explanation. The shown dialog's player and
 * views are kept statically for PlayImageClickListener.
 */
class AnswerDialog extends Dialog {

    /**
     * Shared by every dialog; a new dialog's preparePlayer replaces the voice of an earlier one.
     */
    static MediaPlayer player;
    static MediaPlayer bgmPlayer;
    static boolean isBgmPlaying;
    static InputStream imageStream;
    /**
     * Set in onCreate: voice_01.mp3 gives voice_01.png, and no voice gives null.
     */
    static String imageFileName;
    static String promotionImageFileName;
    static boolean usePromotionImage;
    static ImageView imageView;
    static View frameView;
    static View rightView;

    /** Whether the voice can be played: the training has one and voices are on. */
    boolean voiceEnabled;

    /**
     * True makes localize use Japanese whatever language is saved.
     */
    private boolean japanese;
    private boolean correct;
    private String voiceFileName;
    private String explanation;

    /** The dialog of a page's answer; the page hands itself for the dismiss listener it sets. */
    AnswerDialog(Context context, TrainingFragment fragment) {
        super(context);
    }

    void setJapanese(boolean japanese) {
        this.japanese = japanese;
    }

    void setCorrect(boolean correct) {
        this.correct = correct;
    }

    void setVoiceFileName(String voiceFileName) {
        this.voiceFileName = voiceFileName;
    }

    void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    /**
     * Without a voice file no picture name is derived and the play button stays hidden.
     */
    boolean hasVoiceFile() {
        return voiceFileName != null;
    }

    /**
     * False once releasePlayer has cleared the player, so callers need no null check.
     */
    boolean isPlayingVoice() {
        return player != null && player.isPlaying();
    }

    int getVoiceVisibility() {
        return voiceEnabled ? View.VISIBLE : View.GONE;
    }

    /** The text of a key in the dialog's language. */
    String localize(String key) {
        // Same lookup as the top screen: select_lang in the grammer preferences, else the device
        // language.
        String lang = japanese ? Locale.JAPANESE.getLanguage()
                : getContext().getSharedPreferences("grammer", Context.MODE_PRIVATE).getString("select_lang",
                        LocaleHelper.getLocale().getLanguage());
        return LocalizedStrings.getInstance(getContext()).getString(key, lang);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window lets only the layout's own shape show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_answer);
        // A touch outside dismisses as the close button does, so the dismiss listener runs either
        // way.
        setCanceledOnTouchOutside(true);

        imageView = (ImageView) findViewById(R.id.img_answer_dialog_picture);
        frameView = findViewById(R.id.img_answer_dialog_frame);
        rightView = findViewById(R.id.img_answer_dialog_frame_right);
        ((ImageView) findViewById(R.id.img_answer_dialog_mark))
                .setImageResource(correct ? R.drawable.img_result_correct : R.drawable.img_result_incorrect);
        ((TextView) findViewById(R.id.txt_answer_dialog_explanation)).setText(explanation);
        findViewById(R.id.btn_answer_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The picture of the answer has the name of its voice, as a png.
        imageFileName = voiceFileName == null ? null : voiceFileName.replaceAll("\\.[^.]*$", "") + ".png";
        // The short-circuit tries preparePlayer only when there is a voice and voices are on, so
        // no player is made otherwise. voiceEnabled must be set before getVoiceVisibility is read
        // below.
        voiceEnabled = hasVoiceFile() && !TopActivity.voiceDisabled && preparePlayer();

        // Only the frame animation gets the end listener; the right animation has none.
        Animation frameAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.training_dialog_wave);
        frameAnimation.setAnimationListener(new DialogAnimationEndListener(this));
        Animation rightAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.training_dialog_wave_right);
        View play = findViewById(R.id.btn_answer_dialog_play);
        play.setVisibility(getVoiceVisibility());
        play.setOnClickListener(new PlayImageClickListener(this, frameAnimation, rightAnimation));

        View cancel = findViewById(R.id.btn_answer_dialog_voice_cancel);
        // The cancel button starts hidden.
        cancel.setVisibility(View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing and seeking to 0 rewinds the voice but keeps it prepared, so a replay
                // needs no reload.
                if (isPlayingVoice()) {
                    player.pause();
                    player.seekTo(0);
                }
                // The animations are cleared even when no voice was playing, which stops the waves
                // in every case.
                frameView.clearAnimation();
                rightView.clearAnimation();
            }
        });
    }

    /** Loads the voice from the bundled assets, as the page's voice button does. */
    private boolean preparePlayer() {
        // The field is static, so a player left by an earlier dialog is freed first.
        releasePlayer();
        // Promotion builds read their voices from a separate asset folder.
        String folder = TopActivity.isPromotion ? "sounds/training_promotion/" : "sounds/training/";
        // openFd works only on assets stored uncompressed; for any other it throws an IOException,
        // which the catch below handles.
        try (AssetFileDescriptor fd = getContext().getAssets().openFd(folder + voiceFileName)) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The asset is a slice of the package file, so its offset and length select the voice.
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            player.prepare();
            return true;
        } catch (IOException | RuntimeException e) {
            Logger.error("failed load voice file. file = " + voiceFileName, e);
            releasePlayer();
            return false;
        }
    }

    /**
     * Static, so the dismiss listener can stop the voice without holding the dialog.
     */
    static void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
