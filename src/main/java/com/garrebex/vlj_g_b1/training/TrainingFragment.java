/*
 * Base fragment for a training question screen that switches between four overlapping layouts: the
 * ask frame, the incorrect frame, the voice-playback frame and the answer layout. It reports each
 * switch through local broadcasts tagged with this fragment's page. The paths that hide the answer
 * send move_control with isMove false. The paths that show it send isMove true followed by
 * play_sound false. VoicePlayClickListener stores its MediaPlayer, SoundPool and wave views in the
 * protected fields here, and the inner listener classes act on those shared fields. The
 * answer-history database and a reset receiver are created in onActivityCreated, and the audio
 * objects are released in onDestroy.
 */
package com.garrebex.vlj_g_b1.training;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrebex.vlj_common.view.FrameButtonPlus;
import com.garrebex.vlj_g_b1.localization.LocalizedStrings;
import com.garrebex.vlj_g_b1.training.database.MemorizationDatabase;
import com.garrebex.topscreen.R;

import app.lanvilio.locale.LocaleHelper;

import java.util.Locale;

/**
 * トレーニングフラグメント
 * 
 */
public abstract class TrainingFragment extends Fragment implements FragmentListener {

    /**
     * ページ数
     **/
    protected int page;
	
    /**
     * メモ用
     **/
    private MemorizationDatabase memorizationDb = null;

    /**
     * 音声プレイヤ
     **/
    protected MediaPlayer voicePlayer = null;
    
    /**
     * 音声アニメーション用
     **/
    protected View waveView1 = null;
    protected View waveView2 = null;

    /**
     * 効果音
     **/
    protected SoundPool soundPool = null;

    /**
     * 音声ファイル名
     **/
    protected String voiceFileName = null;
    
    /**
     * 解説文
     **/
    protected String explanation = null;

    /**
     * 音声再生準備完了リスナクラス
     */
    protected class PreparedListener implements MediaPlayer.OnPreparedListener {
        /**
         * Runs when the asynchronous preparation started by VoicePlayClickListener finishes, so
         * playback begins only once the source is ready.
         */
        @Override
        public void onPrepared(MediaPlayer mp) {
            // 音声再生
            voicePlayer.start();
        }
    }

    /**
     * 効果音読み込み完了リスナクラス
     */
    protected class LoadCompleteListener implements SoundPool.OnLoadCompleteListener {
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            // 効果音
            if (status == 0) {
                // A status of 0 means the sample loaded successfully; it is then played once at
                // full left and right volume, priority 1, no loop and normal rate.
                soundPool.play(sampleId, 1.0f, 1.0f, 1, 0, 1.0f);
            }
        }
    }

    /**
     * 音声キャンセルクリックリスナクラス
     */
    protected class ResetClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each step is null-checked because the player and wave views exist only after a voice
            // playback has been set up, and the player is nulled again in onDestroy.
            if (voicePlayer != null) {
                voicePlayer.stop();
            }

            if (waveView1 != null) {
                waveView1.clearAnimation();
            }
            if (waveView2 != null) {
                waveView2.clearAnimation();
            }

            // Viewを戻す
            getView().findViewById(R.id.resultFrameLayout).setVisibility(View.VISIBLE);
            // With the ask frame visible again, the playback frame and the answer stay hidden, so
            // the user is back at the choice to listen.
            getView().findViewById(R.id.soundFrameLayout).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.layout_training_answer_parent).setVisibility(View.INVISIBLE);

            // Unlike showAnswerView, only play_sound is broadcast here; no move_control message is
            // sent.
            Intent playSound = new Intent("play_sound");
            playSound.putExtra("isPlaySound", false);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(playSound);
        }
    }

    /**
     * 音声再生完了リスナクラス
     */
    final class CompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // When the voice finishes, the wave animations are stopped and the answer is shown;
            // showAnswerView also stops the player and sends the move and sound broadcasts.
            if (waveView1 != null) {
                waveView1.clearAnimation();
            }
            if (waveView2 != null) {
                waveView2.clearAnimation();
            }
            showAnswerView();
        }
    }

    /**
     * 問題結果ダイアログを表示します。
     * @param arguments 結果を格納したBundle
     */
    final void showResultDialog(final Bundle arguments) {
        // The Japanese flag below is true only when the language saved under select_lang in the
        // grammer preferences equals Japanese. When nothing is saved, the current locale's
        // language is compared instead. For example, a saved "en" gives false even on a Japanese
        // device.
        AnswerDialog resultDialog = new AnswerDialog(getActivity(), this);
        resultDialog.setOnDismissListener(new AnswerDialogDismissListener(this));
        // A missing isCorrect key reads as false, so the dialog is then told the answer was wrong.
        boolean isCollect = arguments.getBoolean("isCorrect");
        // ロケールが日本語かどうかを設定
        resultDialog.setJapanese(Locale.JAPANESE.getLanguage().equals((getActivity().getSharedPreferences("grammer", Context.MODE_PRIVATE).getString("select_lang", LocaleHelper.getLocale().getLanguage()))));
        // 選択肢の正正解状況を設定
        resultDialog.setCorrect(isCollect);
        // 音声ファイル名を設定
        resultDialog.setVoiceFileName(voiceFileName);
        // 解説文
        resultDialog.setExplanation(explanation);
        // The voice file name and explanation are read from this fragment's fields at this moment,
        // so they must be set before the dialog is shown.
        resultDialog.show();
    }

    /**
    * 解答表示にします。
    */
    protected void showAnswerView() {
        // 音声停止
        if (voicePlayer != null) {
            // Stopping here covers both the completion path and a direct call while the voice is
            // still playing.
            voicePlayer.stop();
        }
        // View戻し
        getView().findViewById(R.id.resultFrameLayout).setVisibility(View.INVISIBLE);
        // Only the answer layout ends up visible; the ask, incorrect and playback frames are
        // hidden.
        getView().findViewById(R.id.resultNGFrameLayout).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.soundFrameLayout).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.layout_training_answer_parent).setVisibility(View.VISIBLE);

        // ボタンをクリックさせる
        Intent moveIntent = new Intent("move_control");
        // The move flag is paired with the page number so receivers can tell which page changed;
        // the answer-showing paths send true, the ask and incorrect paths send false.
        moveIntent.putExtra("isMove", true);
        moveIntent.putExtra("page", page);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(moveIntent);

        Intent playSound = new Intent("play_sound");
        playSound.putExtra("isPlaySound", false);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(playSound);
    }

    /**
     * 解答表示確認ダイアログを表示します。
     */
    protected void showAskDialog() {
        // Announces isMove false for this page before the ask frame is shown.
        Intent moveIntent = new Intent("move_control");
        moveIntent.putExtra("isMove", false);
        moveIntent.putExtra("page", page);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(moveIntent);

        // Only the ask frame is left visible; the incorrect, playback and answer views are hidden.
        View resultFrame = getView().findViewById(R.id.resultFrameLayout);
        resultFrame.setVisibility(View.VISIBLE);
        getView().findViewById(R.id.resultNGFrameLayout).setVisibility(View.INVISIBLE);
        View soundFrame = getView().findViewById(R.id.soundFrameLayout);
        soundFrame.setVisibility(View.INVISIBLE);
        View answerView = getView().findViewById(R.id.layout_training_answer_parent);
        answerView.setVisibility(View.INVISIBLE);

        // 解答表示確認ダイアログの文言を取得
        TextView dialogLabel = (TextView) findTrainingView(R.id.txt_answer_dialog_ask);
        // The label text is looked up by key 95 in the selected language, read from preferences
        // the same way as in showResultDialog.
        LocalizedStrings localizedStrings = LocalizedStrings.getInstance(getActivity());
        String locale = getActivity().getSharedPreferences("grammer", Context.MODE_PRIVATE).getString(
                "select_lang", LocaleHelper.getLocale().getLanguage());
        dialogLabel.setText(localizedStrings.getString("95", locale));

        FrameButtonPlus checkVoice = (FrameButtonPlus) resultFrame.findViewById(R.id.btn_answer_dialog_ask);
        // The listener receives the ask frame, the playback frame and the answer layout in that
        // order; its onClick hides, shows and hides them respectively.
        checkVoice.setOnClickListener(new VoicePlayClickListener(this, resultFrame, soundFrame, answerView));
    }

    /**
     * 不正解ダイアログを表示します。
     */
    protected void showIncorrectDialog() {
        Intent moveIntent = new Intent("move_control");
        moveIntent.putExtra("isMove", false);
        moveIntent.putExtra("page", page);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(moveIntent);

        getView().findViewById(R.id.resultFrameLayout).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.resultNGFrameLayout).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.soundFrameLayout).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.layout_training_answer_parent).setVisibility(View.INVISIBLE);

        TextView text = (TextView)getView().findViewById(R.id.txt_answer_dialog_incorrect_hyouji);

        // 不正解表示確認ダイアログの文言を取得
        LocalizedStrings localizedStrings = LocalizedStrings.getInstance(getActivity());
        String locale = getActivity().getSharedPreferences("grammer", Context.MODE_PRIVATE).getString(
                "select_lang", LocaleHelper.getLocale().getLanguage());
        
        text.setText(localizedStrings.getString("96", locale));

        ImageView answerText = (ImageView)getView().findViewById(R.id.img_answer_dialog_incorrect_kotoba);
        TextView answerTextEn = (TextView)getView().findViewById(R.id.txt_answer_dialog_incorrect_kotoba);
        // In Japanese the image version is shown; any other language hides it and shows localized
        // text from key 97 instead.
        if (Locale.JAPANESE.getLanguage().equals(locale)) {              
            answerText.setVisibility(View.VISIBLE);
            answerTextEn.setVisibility(View.GONE);
        } else {
            answerText.setVisibility(View.GONE);
            answerTextEn.setVisibility(View.VISIBLE);
            answerTextEn.setText(localizedStrings.getString("97", locale));                  
        }
        
        FrameButtonPlus checkVoice = (FrameButtonPlus) getView().findViewById(R.id.btn_answer_dialog_incorrect_hyouji);
        checkVoice.setOnClickListener(new IncorrectButtonClickListener(this));
    }
    
    /**
     * 解答表示ダイアログを閉じます。
     */
    protected void resetAnswerView() {
        // View戻し
        getView().findViewById(R.id.resultFrameLayout).setVisibility(View.INVISIBLE);
        // Produces the same layout state and broadcasts as showAnswerView but leaves the voice
        // player untouched.
        getView().findViewById(R.id.resultNGFrameLayout).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.soundFrameLayout).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.layout_training_answer_parent).setVisibility(View.VISIBLE);

        Intent moveIntent = new Intent("move_control");
        moveIntent.putExtra("isMove", true);
        moveIntent.putExtra("page", page);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(moveIntent);

        Intent playSound = new Intent("play_sound");
        playSound.putExtra("isPlaySound", false);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(playSound);
    }

    /**
     * 解答履歴を保存します。
     * 
     * @param subjectId
     *            Input Subject ID
     * @param ordinal
     *            Input Question Number
     * @param result
     *            Input Answer true=1,false=2
     */
    protected void saveAnswerHistory(final int subjectId, final int ordinal, boolean result) {

        // memorizationDb is created in onActivityCreated, so this must not run before it.
        memorizationDb.saveAnswerHistory(subjectId, ordinal, result);
    }

    /**
     * トレーニング画面のViewを取得します。
     * @param autoTagId 取得対象id
     * @return 取得したView
     */
    protected View findTrainingView(int autoTagId) {
        // Requires the fragment's view to exist; before the view is created or after it is
        // destroyed, getView returns null and this call throws.
        return getView().findViewById(autoTagId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The database must be created here before saveAnswerHistory is used, since memorizationDb
        // starts as null.
        memorizationDb = new MemorizationDatabase(getActivity());
        // The receiver listens for an action built from the page number: page 3, for example,
        // listens for reset3. So page must already be set when this runs.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(resultReceiver, new IntentFilter("reset" + page));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing and nulling the player and pool makes the null checks in the listeners skip
        // them afterwards.
        if (voicePlayer != null) {
            voicePlayer.release();
            voicePlayer = null;
        }

        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        // Unregisters the same instance registered in onActivityCreated.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(resultReceiver);
    }

    /**
     * Created with the fragment, before onActivityCreated, so the receiver exists when it is registered.
     */
    private BroadcastReceiver resultReceiver = new ResetReceiver(this);

}
