package com.garrebex.vlj_g_b1.training;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrebex.lesson.QuestionSelectionListActivity;
import com.garrebex.lesson.TrainingList1Activity;
import com.garrebex.topscreen.R;
import com.garrebex.vlj_g_b1.localization.LocalizedStrings;
import com.garrebex.vlj_g_b1.training.database.MemorizationDatabase;
import com.garrebex.vlj_g_b1.training.database.TrainingItem;

import app.lanvilio.locale.LocaleHelper;

import java.util.List;
import java.util.Locale;

/**
 * The base of the four drill screens: the shared header, the footer (prev, undo, judge, next,
 * back), the result panels and dialog, and the answer history.
 */
public abstract class BasePatternActivity extends Activity {

    /** The id of the result dialog. */
    static final int RESULT_DIALOG = 10000;

    /** The chapter of the question list this screen came from, -1 when it came from the study table. */
    protected long categoryId = -1;

    /** Whether the question has been judged. */
    protected boolean answered;

    /** A dialog shown over the result dialog, closed with it. */
    Dialog answerDialog;

    boolean hasPrevPage;
    boolean hasNextPage;

    private boolean lastCorrect;
    private String[] trainingInfo = new String[3];
    private Dialog resultDialog;
    private QuestionCallbacks questionCallbacks;

    private final BroadcastReceiver judgeButtonReceiver = new JudgeButtonReceiver(this);
    private final BroadcastReceiver playSoundReceiver = new PlaySoundReceiver(this);
    private final BroadcastReceiver stopStateReceiver = new StopStateReceiver(this);

    protected abstract int getLayoutResId();

    abstract void playVoice(String fileName);

    public abstract void onClickBack(View v);

    public abstract void onClickUndo(View v);

    public abstract void onClickJudge(View v);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        View.OnClickListener openResult = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(RESULT_DIALOG);
            }
        };
        findViewById(R.id.btn_answer_dialog_ask).setOnClickListener(openResult);
        findViewById(R.id.btn_answer_dialog_incorrect_hyouji).setOnClickListener(openResult);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.registerReceiver(judgeButtonReceiver, new IntentFilter("move_control"));
        manager.registerReceiver(playSoundReceiver, new IntentFilter("play_sound"));
        manager.registerReceiver(stopStateReceiver, new IntentFilter(ChoiceTextView.STOP_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        onPageVisible(false);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.unregisterReceiver(judgeButtonReceiver);
        manager.unregisterReceiver(playSoundReceiver);
        manager.unregisterReceiver(stopStateReceiver);
        super.onDestroy();
    }

    protected int getTrainingId() {
        return getIntent().getIntExtra("training_id", 0);
    }

    protected int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /** The language chosen under select_lang, or the device language. */
    private String getLanguage() {
        return getSharedPreferences("grammer", MODE_PRIVATE).getString("select_lang",
                LocaleHelper.getLocale().getLanguage());
    }

    protected boolean isJapanese() {
        return Locale.JAPANESE.getLanguage().equals(getLanguage());
    }

    protected String getLocalizedString(String key) {
        return LocalizedStrings.getInstance(this).getString(key, getLanguage());
    }

    /** Shows the question and keeps its state; the footer follows hasPrevPage and hasNextPage. */
    protected void setupQuestion(String question, boolean hasPrevPage, boolean hasNextPage,
            boolean answered, int page) {
        ((TextView) findViewById(R.id.text_training_question)).setText(question);
        this.hasPrevPage = hasPrevPage;
        this.hasNextPage = hasNextPage;
        this.answered = answered;
        findViewById(R.id.button_footer_prev).setEnabled(hasPrevPage);
        findViewById(R.id.button_footer_next).setEnabled(hasNextPage);
        onSetupComplete();
    }

    /** Keeps the texts that the result dialog shows about the training. */
    protected void setupTrainingInfo(String title, String subTitle, String comment) {
        trainingInfo = new String[] { title, subTitle, comment };
    }

    void setupTrainingInfo(String title, String subTitle, String comment, QuestionCallbacks callbacks) {
        setupTrainingInfo(title, subTitle, comment);
        questionCallbacks = callbacks;
    }

    /** Called once setupQuestion has shown the question. */
    public void onSetupComplete() {
    }

    /** Shows the correct panel and the result dialog. */
    protected void showCorrect() {
        showResult(true);
        ((TextView) findViewById(R.id.txt_answer_dialog_ask)).setText(getLocalizedString("95"));
        showDialog(RESULT_DIALOG);
    }

    /** Shows the incorrect panel; its button opens the result dialog. */
    protected void showIncorrect() {
        showResult(false);
        ((TextView) findViewById(R.id.txt_answer_dialog_incorrect_hyouji)).setText(getLocalizedString("96"));
        ImageView kotobaImage = (ImageView) findViewById(R.id.img_answer_dialog_incorrect_kotoba);
        TextView kotobaText = (TextView) findViewById(R.id.txt_answer_dialog_incorrect_kotoba);
        if (isJapanese()) {
            kotobaImage.setVisibility(View.VISIBLE);
            kotobaText.setVisibility(View.GONE);
        } else {
            kotobaImage.setVisibility(View.GONE);
            kotobaText.setVisibility(View.VISIBLE);
            kotobaText.setText(getLocalizedString("97"));
        }
    }

    private void showResult(boolean correct) {
        lastCorrect = correct;
        sendMoveControl(false);
        findViewById(R.id.resultFrameLayout).setVisibility(correct ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.resultNGFrameLayout).setVisibility(correct ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.soundFrameLayout).setVisibility(View.INVISIBLE);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id != RESULT_DIALOG) {
            return super.onCreateDialog(id);
        }
        resultDialog = new Dialog(this);
        resultDialog.setContentView(R.layout.dialog_pattern_result);
        resultDialog.setCanceledOnTouchOutside(true);
        resultDialog.setOnDismissListener(new BasePatternDismissListener(this));
        resultDialog.findViewById(R.id.btn_result_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(RESULT_DIALOG);
            }
        });
        return resultDialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == RESULT_DIALOG) {
            ((ImageView) dialog.findViewById(R.id.img_result_dialog_mark))
                    .setImageResource(lastCorrect ? R.drawable.img_result_correct : R.drawable.img_result_incorrect);
            ((TextView) dialog.findViewById(R.id.txt_result_dialog_title)).setText(trainingInfo[0]);
            ((TextView) dialog.findViewById(R.id.txt_result_dialog_subtitle)).setText(trainingInfo[1]);
            ((TextView) dialog.findViewById(R.id.txt_result_dialog_explanation)).setText(trainingInfo[2]);
        }
    }

    /** Whether the result dialog is showing. */
    protected boolean isDialogShowing() {
        return resultDialog != null && resultDialog.isShowing();
    }

    /** Hides the shown result and hands on whether it was correct. */
    void dismissResult() {
        findViewById(R.id.resultFrameLayout).setVisibility(View.INVISIBLE);
        findViewById(R.id.resultNGFrameLayout).setVisibility(View.INVISIBLE);
        findViewById(R.id.soundFrameLayout).setVisibility(View.INVISIBLE);
        sendMoveControl(true);
        onAnswerResult(lastCorrect);
    }

    /** After a shown result: a screen that keeps its placed choices is told to clear or keep them. */
    protected void onAnswerResult(boolean correct) {
        if (questionCallbacks instanceof AnswerStateListener) {
            ((AnswerStateListener) questionCallbacks).onRevertStateChanged(correct);
        }
    }

    /** After an incorrect answer the placed choices stay for another try. */
    protected void handleIncorrectAnswer() {
        findViewById(R.id.button_footer_judge).setEnabled(true);
    }

    /** After the answer was put back: the judge button is usable again. */
    protected void onAnswersReset() {
        findViewById(R.id.button_footer_judge).setEnabled(true);
        findViewById(R.id.button_footer_undo).setEnabled(true);
    }

    /** Records the answer in the history of the training's chapter, as the drill pages do. */
    protected void onJudged(boolean correct) {
        answered = true;
        int subjectId = (int) categoryId;
        TrainingItem item = findListItem(0);
        if (item != null) {
            subjectId = item.getChapterId();
        }
        new MemorizationDatabase(this).saveAnswerHistory(subjectId, getTrainingId(), correct);
    }

    public void onPageVisible(boolean visible) {
        if (!visible) {
            onPageHidden();
        }
    }

    protected void onPageHidden() {
        if (questionCallbacks != null) {
            questionCallbacks.stopVoice();
        }
    }

    public void onClickPrev(View v) {
        openNeighbour(-1);
    }

    public void onClickNext(View v) {
        openNeighbour(1);
    }

    /** Opens the training next to this one in the list this screen came from, or goes back to it. */
    private void openNeighbour(int step) {
        TrainingItem item = findListItem(step);
        if (item != null) {
            int index = getSourceList().indexOf(item);
            if (categoryId == -1) {
                TrainingList1Activity.selectedIndex = index;
            } else {
                QuestionSelectionListActivity.selectedIndex = index;
            }
            TrainingList1Activity.open(this, item, categoryId);
        }
        finish();
    }

    private List<TrainingItem> getSourceList() {
        return categoryId == -1 ? TrainingList1Activity.trainings : QuestionSelectionListActivity.trainings;
    }

    /** The item at this offset from the shown training in the source list, or null. */
    private TrainingItem findListItem(int offset) {
        List<TrainingItem> list = getSourceList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getTrainingId() == getTrainingId()) {
                int target = i + offset;
                return target >= 0 && target < list.size() ? list.get(target) : null;
            }
        }
        return null;
    }

    private void sendMoveControl(boolean isMove) {
        Intent intent = new Intent("move_control");
        intent.putExtra("isMove", isMove);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
