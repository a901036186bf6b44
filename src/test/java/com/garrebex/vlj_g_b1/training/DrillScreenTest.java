/*
 * Drives the app's activities under Robolectric on a fixed 800×1280 dp screen, starting each test
 * from the top screen's study table as a user would. The open and start helpers tap a row, take
 * the intent that Robolectric recorded and build the activity it names. The last built screen's
 * controller is kept, so a test can run its lifecycle. Other helpers tap views, check visibility,
 * compute WCAG contrast and edit the sample database before a screen is opened. Assertions read
 * views, dialogs, media player shadows and the memorization records that the screens store.
 */
package com.garrebex.vlj_g_b1.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrebex.Touches;
import com.garrebex.lesson.QuestionSelectionListActivity;
import com.garrebex.lesson.TrainingList1Activity;
import com.garrebex.topscreen.R;
import com.garrebex.topscreen.TopActivity;
import com.garrebex.vlj_g_b1.database.GrammarDatabaseHelper;
import com.garrebex.vlj_g_b1.database.GrammarMemorization;
import com.garrebex.vlj_g_b1.training.database.MemorizationDatabase;

import static com.garrebex.Touches.center;
import static com.garrebex.Touches.drag;
import static com.garrebex.Touches.show;
import static com.garrebex.Touches.touch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** The drill screens, opened from the study table of the top screen as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class DrillScreenTest {

    private TopActivity top;
    private TrainingList1Activity studyTable;
    /**
     * The controller is kept so that a test can pause and resume the study table and make it show
     * its rows again.
     */
    private ActivityController<TrainingList1Activity> studyTableController;
    /** The drill screen started last. */
    private ActivityController<Activity> screen;

    @Before
    public void openStudyTable() {
        top = show(TopActivity.class, null).get();
        Touches.tap(top.findViewById(R.id.top_button_study_table));
        // Robolectric only records a started intent, so the study table is built here from that
        // intent.
        studyTableController = show(TrainingList1Activity.class, shadowOf(top).getNextStartedActivity());
        studyTable = studyTableController.get();
    }

    /** Taps a row of the study table and starts the screen it opens. */
    private Activity open(int row) {
        // getChildAt counts laid-out children, so the index matches the list position only while
        // the first row is at the top.
        Touches.tap(((ListView) studyTable.findViewById(R.id.training_list)).getChildAt(row));
        return start(shadowOf(studyTable).getNextStartedActivity());
    }

    /**
     * Builds the activity class named in the intent's component and replaces screen with it. A
     * missing class becomes an AssertionError, so callers need no throws clause.
     */
    private Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            screen = show(type, intent);
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void tap(Activity activity, int id) {
        Touches.tap(activity.findViewById(id));
    }

    /**
     * isShown is true only when the view and all its ancestors are visible.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).isShown();
    }

    /** A finger put down on the result's background, beside its panel. */
    private static void touchBeside(Activity screen) {
        // Only ACTION_DOWN is sent, at x = 10 and the layout's vertical centre, which is near the
        // left edge and beside the result panel.
        View touchLayout = screen.findViewById(R.id.touchLayout);
        int[] at = center(touchLayout);
        touch(touchLayout, MotionEvent.ACTION_DOWN, new int[] { 10, at[1] });
    }

    /** The contrast of a row's text on its background, in the row's present state (WCAG). */
    private static double contrast(TextView row) {
        double text = luminance(row.getCurrentTextColor());
        double background = luminance(((ColorDrawable) row.getBackground().getCurrent()).getColor());
        return (Math.max(text, background) + 0.05) / (Math.min(text, background) + 0.05);
    }

    /**
     * Converts each sRGB channel to linear light and weights it. White gives 255/255 = 1 and ((1 +
     * 0.055) / 1.055)^2.4 = 1 per channel, and the weights sum to 1, so white has luminance 1.
     */
    private static double luminance(int color) {
        double[] weights = { 0.2126, 0.7152, 0.0722 };
        int[] channels = { Color.red(color), Color.green(color), Color.blue(color) };
        double luminance = 0;
        for (int i = 0; i < 3; i++) {
            double value = channels[i] / 255.0;
            luminance += weights[i] * (value <= 0.03928 ? value / 12.92 : Math.pow((value + 0.055) / 1.055, 2.4));
        }
        return luminance;
    }

    /** Changes the sample content, as other content of the database may be. */
    private static void sql(String statement, Object... values) {
        // Writes through the shared GrammarDatabaseHelper, so the change shows in every screen
        // opened afterwards.
        GrammarDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL(statement, values);
    }

    private GrammarMemorization history(int trainingId) {
        // In these tests lastResult is 1 after a correct judgement and 2 after an incorrect one.
        return new MemorizationDatabase(studyTable).findMemorization(1, trainingId);
    }

    /**
     * Checks that the correct panel and dialog are shown instead of the incorrect panel, and that
     * 1 was stored as the training's last result.
     */
    private void assertCorrectShownAndRecorded(BasePatternActivity screen, int trainingId) {
        assertTrue(shown(screen, R.id.resultFrameLayout));
        assertFalse(shown(screen, R.id.resultNGFrameLayout));
        assertTrue(screen.isDialogShowing());
        assertEquals(1, history(trainingId).lastResult);
    }

    @Test
    public void studyTableOpensTheScreenOfEachKind() {
        // Each open replaces screen, while earlier screens stay created; row n opens training n +
        // 1.
        assertEquals(PatternNormalActivity.class, open(0).getClass());
        assertEquals(PatternTenseActivity.class, open(1).getClass());
        assertEquals(PatternUtiYosoActivity.class, open(2).getClass());
        assertEquals(PatternJubakoActivity.class, open(3).getClass());
    }

    @Test
    public void normalScreenJudgesTheTouchedSlot() {
        PatternNormalActivity screen = (PatternNormalActivity) open(0);
        tap(screen, R.id.img_answer_1);
        tap(screen, R.id.button_footer_judge);
        assertCorrectShownAndRecorded(screen, 1);
        // The result dialog explains the answer.
        assertEquals("は marks the topic of the sentence.", ((TextView) ShadowDialog
                .getLatestDialog().findViewById(R.id.txt_result_dialog_title)).getText().toString());

        // Closing the result dialog hides the result.
        Touches.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_result_dialog_close));
        // The close button of the dialog hides the result panel as well.
        assertFalse(shown(screen, R.id.resultFrameLayout));
    }

    @Test
    public void normalScreenPlacesTappedChoicesOnTheSlots() {
        PatternNormalActivity screen = (PatternNormalActivity) open(4);
        // Slot 1 has the focus: the first tapped choice goes there, the next one to slot 2.
        tap(screen, R.id.layout_choice_2);
        tap(screen, R.id.layout_choice_1);
        // Runs the tasks queued on the main looper within one second of simulated time, so that
        // the placed choices are settled before judging.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tap(screen, R.id.button_footer_judge);
        assertTrue(shown(screen, R.id.resultNGFrameLayout));
        // The wrong order is stored as result 2.
        assertEquals(2, history(5).lastResult);

        // The result closes at a touch; undo takes the choices back, and a slot is touched again.
        touchBeside(screen);
        tap(screen, R.id.button_footer_undo);
        tap(screen, R.id.img_answer_1);
        tap(screen, R.id.layout_choice_1);
        tap(screen, R.id.layout_choice_2);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tap(screen, R.id.button_footer_judge);
        assertCorrectShownAndRecorded(screen, 5);
        // The two judgements are both counted in the stored record.
        assertEquals(2, history(5).answerCount);
    }

    @Test
    public void tenseScreenJudgesDraggedForms() {
        PatternTenseActivity screen = (PatternTenseActivity) open(1);
        // Judging with no form dragged is already incorrect.
        tap(screen, R.id.button_footer_judge);
        assertTrue(shown(screen, R.id.resultNGFrameLayout));
        assertEquals(2, history(2).lastResult);

        // A touch closes the incorrect result; the forms are then dragged into their boxes.
        touchBeside(screen);
        assertFalse(shown(screen, R.id.resultNGFrameLayout));
        // Two drags are enough for a correct result, so boxes 1 to 5 need none.
        drag(screen.findViewById(R.id.text_choice_1), screen.findViewById(R.id.layout_training_tense_answer_6));
        drag(screen.findViewById(R.id.text_choice_2), screen.findViewById(R.id.layout_training_tense_answer_7));
        tap(screen, R.id.button_footer_judge);
        assertCorrectShownAndRecorded(screen, 2);
    }

    @Test
    public void normalScreenShowsItsPictureAndPlaysItsVoice() {
        // Every source reports a 300 ms duration, so one second of looper time plays it to the
        // end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        PatternNormalActivity screen = (PatternNormalActivity) open(0);
        ImageView picture = (ImageView) screen.findViewById(R.id.image_training_question);
        assertEquals(160, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

        Touches.tap(screen.findViewById(R.id.playImageView));
        assertTrue(screen.findViewById(R.id.pauseImageView).isShown());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After one second the 300 ms voice has ended, and replay takes the place of pause.
        assertFalse(screen.findViewById(R.id.pauseImageView).isShown());
        assertTrue(screen.findViewById(R.id.replayImageView).isShown());
    }

    @Test
    public void tenseUtiYosoAndJubakoScreensPlayTheirVoicesAndOfferReplay() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Collects the shadow of each MediaPlayer created on all three screens.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        for (int row = 1; row <= 3; row++) {
            Activity screen = open(row);
            assertTrue(screen.findViewById(R.id.playImageView).isShown());
            Touches.tap(screen.findViewById(R.id.playImageView));
            assertFalse(screen.findViewById(R.id.playImageView).isEnabled());
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertFalse(screen.findViewById(R.id.playLinearLayout).isShown());
            assertTrue(screen.findViewById(R.id.replayImageView).isShown());
            Touches.tap(screen.findViewById(R.id.replayImageView));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // Left, the screen has let go of every player it made.
            this.screen.pause().stop().destroy();
            // Players from screens left earlier are checked again on each pass.
            for (ShadowMediaPlayer player : players) {
                assertEquals(ShadowMediaPlayer.State.END, player.getState());
            }
        }
    }

    @Test
    public void screensTakeTheRarerContentThatTheirRulesAllow() throws Exception {
        // A tense training that leaves its fifth box out.
        sql("UPDATE training SET answer_flags = ? WHERE training_id = ?", "1,1,1,1,0,1,1", 2);
        // Choice 18 is the value that AnswerRulesTest expects for box 5.
        sql("DELETE FROM choice WHERE choice_id = ?", 18);
        PatternTenseActivity tense = (PatternTenseActivity) open(1);
        drag(tense.findViewById(R.id.text_choice_1), tense.findViewById(R.id.layout_training_tense_answer_6));
        drag(tense.findViewById(R.id.text_choice_2), tense.findViewById(R.id.layout_training_tense_answer_7));
        tap(tense, R.id.button_footer_judge);
        assertTrue(shown(tense, R.id.resultFrameLayout));

        // A pre-filled word with three readings.
        String words = "<ruby>私<rt>わたし</rt></ruby>が<ruby>差<rt>さ</rt></ruby>し<ruby>上<rt>あ</rt></ruby>げる";
        // The markup must reach the WebView unchanged, and the check is only that the loaded data
        // contains it.
        sql("UPDATE choice SET text = ? WHERE choice_id = ?", words, 24);
        Activity utiYoso = open(2);
        assertTrue(shadowOf((WebView) utiYoso.findViewById(R.id.text_training_utiyoso_answer_example_left_2))
                .getLastLoadDataWithBaseURL().data.contains(words));

        // A word-order card in column 10, which stands in the second column and hides the third's first cell.
        sql("UPDATE jubako SET x = ?, y = ? WHERE jubako_id = ?", 10, 2, 1);
        Activity jubako = open(3);
        assertTrue(shown(jubako, R.id.layout_training_jubako_answer_2_2));
        assertEquals(View.GONE, jubako.findViewById(R.id.layout_training_jubako_answer_3_1).getVisibility());

        // A normal training with a movie and no voice: its play button plays the movie.
        sql("UPDATE training SET movie_file_name = ? WHERE training_id = ?", "training_5.mp4", 5);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // An empty file in files/movies is enough for the screen to find the movie.
        File movies = new File(studyTable.getFilesDir(), "movies");
        movies.mkdirs();
        new File(movies, "training_5.mp4").createNewFile();
        PatternNormalActivity normal = (PatternNormalActivity) open(4);
        tap(normal, R.id.playVideoImage);
        // moviePlayer is read directly from the activity.
        assertTrue(normal.moviePlayer.isPlaying());
    }

    @Test
    public void undoPutsTheChoicesBack() {
        PatternTenseActivity screen = (PatternTenseActivity) open(1);
        View choice = screen.findViewById(R.id.text_choice_1);
        View box = screen.findViewById(R.id.layout_training_tense_answer_6);
        drag(choice, box);
        // The box records the dropped choice in a tag. Choice 14 is the value that AnswerRulesTest
        // expects for box 6.
        assertEquals(14, box.getTag(R.id.tag_training_common_answer_choice_id));
        // The drag moves the choice by translation and leaves it in its own parent.
        assertTrue(choice.getTranslationY() != 0);

        // Undo clears the box tag and sets the choice's translation back to zero.
        tap(screen, R.id.button_footer_undo);
        assertNull(box.getTag(R.id.tag_training_common_answer_choice_id));
        assertEquals(0f, choice.getTranslationX(), 0f);
        assertEquals(0f, choice.getTranslationY(), 0f);
    }

    @Test
    public void utiYosoScreenJudgesTheFilledTable() {
        PatternUtiYosoActivity screen = (PatternUtiYosoActivity) open(2);
        drag(screen.findViewById(R.id.text_choice_1), screen.findViewById(R.id.layout_training_utiyoso_answer_left_3));
        drag(screen.findViewById(R.id.text_choice_2), screen.findViewById(R.id.layout_training_utiyoso_answer_center_3));
        // A wrong word in the last cell is incorrect.
        drag(screen.findViewById(R.id.text_choice_4), screen.findViewById(R.id.layout_training_utiyoso_answer_right_3));
        tap(screen, R.id.button_footer_judge);
        assertTrue(shown(screen, R.id.resultNGFrameLayout));

        touchBeside(screen);
        drag(screen.findViewById(R.id.text_choice_3), screen.findViewById(R.id.layout_training_utiyoso_answer_right_3));
        tap(screen, R.id.button_footer_judge);
        assertCorrectShownAndRecorded(screen, 3);
    }

    @Test
    public void jubakoScreenJudgesTheCardOrder() {
        PatternJubakoActivity screen = (PatternJubakoActivity) open(3);
        // Three drags into column 1, rows 2 to 4, give a correct result.
        drag(screen.findViewById(R.id.text_choice_1), screen.findViewById(R.id.layout_training_jubako_answer_2_1));
        drag(screen.findViewById(R.id.text_choice_2), screen.findViewById(R.id.layout_training_jubako_answer_3_1));
        drag(screen.findViewById(R.id.text_choice_3), screen.findViewById(R.id.layout_training_jubako_answer_4_1));
        tap(screen, R.id.button_footer_judge);
        assertCorrectShownAndRecorded(screen, 4);
    }

    @Test
    public void jubakoScreenShowsTheCardPictures() {
        PatternJubakoActivity screen = (PatternJubakoActivity) open(3);
        ImageView card = (ImageView) screen.findViewById(R.id.image_training_jubako_answer_1_1);
        assertTrue(card.isShown());
        // A width above zero shows that the card bitmap was decoded.
        assertTrue(((BitmapDrawable) card.getDrawable()).getBitmap().getWidth() > 0);
    }

    @Test
    public void backFinishesAndNextOpensTheFollowingTraining() {
        Activity screen = open(1);
        // selectedIndex is static and holds the row that was opened.
        assertEquals(1, TrainingList1Activity.selectedIndex);
        // Next finishes this screen, starts the following training by training_id and moves
        // selectedIndex forward by one.
        tap(screen, R.id.button_footer_next);
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PatternUtiYosoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("training_id", 0));
        assertEquals(2, TrainingList1Activity.selectedIndex);

        Activity following = start(next);
        // Shown again, the study table marks the row of the training opened last.
        studyTableController.pause().resume();
        ListView rows = (ListView) studyTable.findViewById(R.id.training_list);
        assertEquals(2, rows.getCheckedItemPosition());
        // The marked row and the others are readable.
        ShadowLooper.idleMainLooper();
        assertTrue(rows.getChildAt(2).isActivated());
        // 4.5 is the WCAG minimum contrast for normal text.
        assertTrue(contrast((TextView) rows.getChildAt(2)) >= 4.5);
        assertTrue(contrast((TextView) rows.getChildAt(0)) >= 4.5);

        tap(following, R.id.button_footer_back);
        assertTrue(following.isFinishing());
        // Back resets selectedIndex to 0 as well as finishing the screen.
        assertEquals(0, TrainingList1Activity.selectedIndex);
    }

    @Test
    public void questionListOpensItsChapterAndBackResetsItsIndex() {
        tap(top, R.id.top_button_questions);
        QuestionSelectionListActivity list = show(QuestionSelectionListActivity.class,
                shadowOf(top).getNextStartedActivity()).get();
        // trainings is a static list that the question list fills.
        assertEquals(5, QuestionSelectionListActivity.trainings.size());
        Touches.tap(((ListView) list.findViewById(R.id.training_list)).getChildAt(3));
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(PatternJubakoActivity.class.getName(), intent.getComponent().getClassName());
        // The question list passes the chapter as a long category_id instead of a training_id.
        assertEquals(1L, intent.getLongExtra("category_id", -1));
        assertEquals(3, QuestionSelectionListActivity.selectedIndex);

        Activity screen = start(intent);
        tap(screen, R.id.button_footer_back);
        assertTrue(screen.isFinishing());
        assertEquals(0, QuestionSelectionListActivity.selectedIndex);
    }
}
