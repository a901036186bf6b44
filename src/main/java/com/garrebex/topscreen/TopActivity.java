package com.garrebex.topscreen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.garrebex.lesson.ChapterSelectFragment;
import com.garrebex.lesson.ClassSelectFragment;
import com.garrebex.lesson.GrammarSelectionActivity;
import com.garrebex.lesson.QuestionSelectionListActivity;
import com.garrebex.lesson.TrainingList1Activity;
import com.garrebex.vlj_g_b1.bean.ChapterBean;
import com.garrebex.vlj_g_b1.bean.LevelBean;
import com.garrebex.vlj_g_b1.database.ChapterDao;
import com.garrebex.vlj_g_b1.database.LevelDao;

import app.lanvilio.locale.LocaleHelper;
import app.lanvilio.ui.PictureGrammarActivity;
import common.library.base.util.PreferenceUtil;

import java.util.List;

/**
 * The top screen. It opens the study screens, and four taps on its corners in a hidden order
 * hide the dummy image and show a message (checked by TopActivityHandler).
 */
public class TopActivity extends FragmentActivity
        implements View.OnClickListener, ClassSelectFragment.ClassSelectListener {

    /** Training content is read from the bundled promotion assets instead of the files dir. */
    public static boolean isPromotion = false;

    /** Question voices are not played. */
    public static boolean voiceDisabled = false;

    /** Time the hidden sequence may take, from its first tap to the check. */
    static final long SEQUENCE_CHECK_DELAY = 3000L;

    StringBuilder answerBuilder;

    /** The pending check of the hidden sequence; null while no sequence is being entered. */
    Message answerInput;

    ImageView dummyImage;

    private final TopActivityHandler handler = new TopActivityHandler(this);

    private static LevelBean selectedLevel;

    /**
     * The level saved under SELECT_CLASS_CLASS_ID (a full id or the prefix its levels share),
     * or the first level when none is saved.
     */
    public static LevelBean getSelectedLevel(Context context) {
        LevelDao levelDao = new LevelDao(context);
        List<LevelBean> levels = levelDao.getLevels();
        levelDao.close();
        String saved = PreferenceUtil.getString("SELECT_CLASS_CLASS_ID", "");
        for (LevelBean level : levels) {
            if (level.level_id.equals(saved) || level.level_id.startsWith(saved + "-")) {
                return level;
            }
        }
        return levels.isEmpty() ? null : levels.get(0);
    }

    public static void setSelectedLevel(LevelBean level) {
        selectedLevel = level;
    }

    /** The language chosen under select_lang, or the device language. */
    String getLanguage() {
        return getSharedPreferences("grammer", MODE_PRIVATE).getString("select_lang",
                LocaleHelper.getLocale().getLanguage());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceUtil.init(getApplicationContext());
        setContentView(R.layout.activity_top);

        findViewById(R.id.top_corner_a).setOnClickListener(this);
        findViewById(R.id.top_corner_b).setOnClickListener(this);
        findViewById(R.id.top_corner_c).setOnClickListener(this);
        findViewById(R.id.top_corner_d).setOnClickListener(this);
    }

    public void onClickClass(View view) {
        setSelectedLevel(getSelectedLevel(this));
        ClassSelectFragment fragment = ClassSelectFragment.newInstanceWithArgs(
                PreferenceUtil.getString("SELECT_CLASS_CLASS_ID", ""), getLanguage());
        fragment.setListener(this);
        fragment.show(getSupportFragmentManager(), "class");
    }

    public void onClickChapter(View view) {
        ChapterSelectFragment.newInstanceWithArgs(PreferenceUtil.getString("SELECT_CHAPTER_ID", ""),
                getLanguage()).show(getSupportFragmentManager(), "chapter");
    }

    public void onClickGrammar(View view) {
        startActivity(new Intent(this, GrammarSelectionActivity.class));
    }

    public void onClickPictureGrammar(View view) {
        startActivity(new Intent(this, PictureGrammarActivity.class));
    }

    public void onClickStudyTable(View view) {
        startActivity(new Intent(this, TrainingList1Activity.class));
    }

    /** The question list of the first selected chapter of the selected level. */
    public void onClickQuestions(View view) {
        String chapterIds = PreferenceUtil.getString("SELECT_CHAPTER_ID", "");
        String chapterId = chapterIds.split(",")[0];
        if (TextUtils.isEmpty(chapterId)) {
            ChapterDao chapterDao = new ChapterDao(this);
            List<ChapterBean> chapters = chapterDao.getChapters(getSelectedLevel(this).level_id.split("-")[0]);
            chapterDao.close();
            if (chapters.isEmpty()) {
                return;
            }
            chapterId = String.valueOf(chapters.get(0).id);
        }
        Intent intent = new Intent(this, QuestionSelectionListActivity.class);
        intent.putExtra("category_id", Long.parseLong(chapterId));
        startActivity(intent);
    }

    /** Another class has other chapters: their saved selection starts again from all. */
    @Override
    public void onLevelSelected(LevelBean levelBean) {
        if (selectedLevel == null || !selectedLevel.level_id.split("-")[0].equals(levelBean.level_id.split("-")[0])) {
            PreferenceUtil.putString("SELECT_CHAPTER_ID", "");
        }
        setSelectedLevel(levelBean);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** A tap on a corner adds its id; the first tap of a sequence schedules its check. */
    @Override
    public void onClick(View view) {
        if (answerInput == null) {
            answerBuilder = new StringBuilder();
            answerInput = handler.obtainMessage();
            handler.sendMessageDelayed(answerInput, SEQUENCE_CHECK_DELAY);
        }
        answerBuilder.append(view.getId());
    }

    /**
     * Shows or hides a message dialog.
     *
     * @param show true shows the message, false hides the one shown
     * @param message the text
     * @param cancelable whether back or a touch outside closes it
     */
    void showMessage(boolean show, String message, boolean cancelable) {
        if (messageDialog != null) {
            messageDialog.dismiss();
            messageDialog = null;
        }
        if (show) {
            messageDialog = new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setCancelable(cancelable)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }

    private AlertDialog messageDialog;
}
