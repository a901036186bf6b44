/*
 * Drives the drill screen with real touches, opened from the top screen through the study table.
 * Each test turns the pager to a page of one training kind, answers by tapping or dragging
 * choices, presses judge, and checks the result panels and the row that MemorizationDatabase
 * stores. The shared state is the activity and its pager, set again by openPages before each test.
 * turnTo and findPage find a page's view by its pager position, and the other helpers look up
 * views inside that page. A correct judge stores lastResult 1 and a wrong one stores 2.
 */
package com.garrebex.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrebex.topscreen.R;
import com.garrebex.topscreen.TopActivity;

import static com.garrebex.Touches.center;
import static com.garrebex.Touches.drag;
import static com.garrebex.Touches.runFrames;
import static com.garrebex.Touches.show;
import static com.garrebex.Touches.tap;
import static com.garrebex.Touches.touch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.garrebex.vlj_g_b1.database.GrammarDatabaseHelper;
import com.garrebex.vlj_g_b1.training.ChoiceTextView;
import com.garrebex.vlj_g_b1.training.database.MemorizationDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The drill pages, opened from the study table as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class DrillPagesTest {

    /**
     * Set by openPages; twoPagesOfAKindEachLightTheirOwnSlots calls openPages a second time, which
     * replaces it with a new activity that reads the changed tables.
     */
    private PatternTrainingActivity pages;
    private ViewPager pager;

    @Before
    public void openPages() {
        // show resumes each screen and gives it window focus, so taps sent through the root view
        // reach its buttons; the top screen gets a null intent.
        TopActivity top = show(TopActivity.class, null).get();
        tap(top.findViewById(R.id.top_button_study_table));
        // The table is built from the intent that the top screen's tap recorded;
        // getNextStartedActivity hands each started intent back once.
        TrainingList1Activity table = show(TrainingList1Activity.class, shadowOf(top).getNextStartedActivity()).get();
        tap(table.findViewById(R.id.training_list_pages));
        pages = show(PatternTrainingActivity.class, shadowOf(table).getNextStartedActivity()).get();
        pager = (ViewPager) pages.findViewById(R.id.pattern_pager);
        // Every media source now reports 5000 ms of length, which the 6-second idle in
        // assertAskPanelPlaysThenShowsTheAnswer goes past.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    /** Turns to a page with the next button and returns its view. */
    private View turnTo(int position) {
        // Each pass taps next if the pager is before the target and prev if it is after, then
        // draws 1000 ms of frames so the scroll finishes. For example, going from 2 to 0 takes two
        // prev taps. A position with no page never ends the loop.
        while (pager.getCurrentItem() != position) {
            tap(pages.findViewById(pager.getCurrentItem() < position ? R.id.button_footer_next : R.id.button_footer_prev));
            runFrames(pager, 1000);
        }
        return findPage(position);
    }

    /**
     * Both views are looked up inside the given page, because the pager keeps other pages that use
     * the same ids.
     */
    private static void dragOnPage(View page, int choiceViewId, int targetId) {
        drag(page.findViewById(choiceViewId), page.findViewById(targetId));
    }

    /** The choice view that shows a choice: the page lays its choices out by text length. */
    private static View choiceShowing(View page, int choiceId) {
        // The nine slots are checked in this order, and the first visible slot that holds the
        // choice is returned; hidden slots are skipped whatever their choice id is.
        int[] ids = { R.id.text_choice_1, R.id.text_choice_2, R.id.text_choice_3, R.id.text_choice_4,
                R.id.text_choice_5, R.id.text_choice_6, R.id.text_choice_7, R.id.text_choice_8, R.id.text_choice_9 };
        for (int id : ids) {
            ChoiceTextView view = (ChoiceTextView) page.findViewById(id);
            if (view.getVisibility() == View.VISIBLE && view.getChoiceId() == choiceId) {
                return view;
            }
        }
        throw new AssertionError("no choice " + choiceId);
    }

    /** What a choice shows: the page its web view was given. */
    private static String html(View choice) {
        // A choice's text is the whole HTML string passed to its last loadDataWithBaseURL, so any
        // markup around the word would break an equality check.
        return shadowOf((WebView) choice).getLastLoadDataWithBaseURL().data;
    }

    /**
     * isShown is true only when the view and every ancestor are visible and attached to the
     * window, unlike getVisibility alone.
     */
    private static boolean shown(View page, int id) {
        return page.findViewById(id).isShown();
    }

    private void judge() {
        // The judge button sits in the activity's footer, not in a page, so it is looked up on the
        // activity.
        tap(pages.findViewById(R.id.button_footer_judge));
    }

    /** After a correct answer: the ask panel, whose button plays the voice, then the answer. */
    private void assertAskPanelPlaysThenShowsTheAnswer(View page, int trainingId) {
        // After a correct judge, the result panel shows and the answer area stays hidden until the
        // ask button is pressed.
        assertTrue(shown(page, R.id.resultFrameLayout));
        assertFalse(shown(page, R.id.layout_training_answer_parent));
        assertEquals(1, new MemorizationDatabase(pages).findMemorization(1, trainingId).lastResult);

        tap(page.findViewById(R.id.btn_answer_dialog_ask));
        assertTrue(shown(page, R.id.soundFrameLayout));
        // Six seconds of clock go past the 5000 ms media length set in openPages, and the sound
        // frame then gives way to the answer area.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertFalse(shown(page, R.id.soundFrameLayout));
        assertTrue(shown(page, R.id.layout_training_answer_parent));
    }

    @Test
    public void normalPageJudgesTheChoiceOnTheTouchedSlot() {
        // Turned away and back, the page still works.
        turnTo(2);
        View page = turnTo(0);
        // The slot is tapped first and then choice 1, and the judge scores the choice placed on
        // that slot; this page stores its result under training id 1.
        tap(page.findViewById(R.id.img_answer_1));
        tap(page.findViewById(R.id.layout_choice_1));
        judge();
        assertAskPanelPlaysThenShowsTheAnswer(page, 1);
    }

    @Test
    public void wrongTenseAnswerShowsTheIncorrectPanelAndItsAnswerDialog() {
        // Position 1 holds the tense training, whose result is stored under training id 2.
        View page = turnTo(1);
        // The fixed examples and the choices show their words.
        assertEquals("たべる", ((TextView) page.findViewById(R.id.text_training_tense_answer_example_2)).getText().toString());
        // Choice 14 is found by its id and not by its slot, because the page orders its choices by
        // text length.
        assertEquals("たべた", html(choiceShowing(page, 14)));
        // Judging with no choice placed counts as wrong: the incorrect panel shows and lastResult
        // is 2.
        judge();
        assertTrue(shown(page, R.id.resultNGFrameLayout));
        assertEquals(2, new MemorizationDatabase(pages).findMemorization(1, 2).lastResult);

        List<MediaPlayer> players = new ArrayList<>();
        // The listener keeps every player created from here on, so the last one in the list is the
        // player started by the dialog's play button.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        tap(page.findViewById(R.id.btn_answer_dialog_incorrect_hyouji));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("The past form of たべる is たべた.", ((TextView) dialog
                .findViewById(R.id.txt_answer_dialog_explanation)).getText().toString());
        // Play shows the answer's picture and plays its voice.
        tap(dialog.findViewById(R.id.btn_answer_dialog_play));
        ImageView picture = (ImageView) dialog.findViewById(R.id.img_answer_dialog_picture);
        // The width is in pixels, so 160 holds for the mdpi density that the class's config sets.
        assertEquals(160, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        assertTrue(players.get(players.size() - 1).isPlaying());
        tap(dialog.findViewById(R.id.btn_answer_dialog_close));

        // Judge is pressed again, then a down-touch at window x 10, at the touch layout's vertical
        // middle, closes the incorrect panel and brings back the answer area for a new try.
        judge();
        View touchLayout = page.findViewById(R.id.touchLayout);
        touch(touchLayout, MotionEvent.ACTION_DOWN, new int[] { 10, center(touchLayout)[1] });
        assertFalse(shown(page, R.id.resultNGFrameLayout));
        assertTrue(shown(page, R.id.layout_training_answer_parent));

        // Choices 14 and 15 are dragged into answer slots 6 and 7 to give the right tense answer.
        drag(choiceShowing(page, 14), page.findViewById(R.id.layout_training_tense_answer_6));
        drag(choiceShowing(page, 15), page.findViewById(R.id.layout_training_tense_answer_7));
        judge();
        assertAskPanelPlaysThenShowsTheAnswer(page, 2);
    }

    @Test
    public void utiYosoPageJudgesAndUndoPutsTheChoicesBack() {
        // Position 2 holds the uti-yoso training, training id 3, whose first choice slot shows やる.
        View page = turnTo(2);
        assertEquals("やる", html(page.findViewById(R.id.text_choice_1)));
        dragOnPage(page, R.id.text_choice_1, R.id.layout_training_utiyoso_answer_left_3);
        // A dropped choice leaves its choice id, 27 here, as a tag on the slot.
        assertEquals(27, page.findViewById(R.id.layout_training_utiyoso_answer_left_3)
                .getTag(R.id.tag_training_common_answer_choice_id));
        // Undo removes the slot's tag and moves the choice back to its place, so its translationY
        // returns to 0.
        tap(pages.findViewById(R.id.button_footer_undo));
        assertEquals(null, page.findViewById(R.id.layout_training_utiyoso_answer_left_3)
                .getTag(R.id.tag_training_common_answer_choice_id));
        assertEquals(0f, page.findViewById(R.id.text_choice_1).getTranslationY(), 0f);

        dragOnPage(page, R.id.text_choice_1, R.id.layout_training_utiyoso_answer_left_3);
        dragOnPage(page, R.id.text_choice_2, R.id.layout_training_utiyoso_answer_center_3);
        dragOnPage(page, R.id.text_choice_3, R.id.layout_training_utiyoso_answer_right_3);
        judge();
        assertAskPanelPlaysThenShowsTheAnswer(page, 3);
    }

    @Test
    public void jubakoPageJudgesTheCardOrder() {
        // Position 3 holds the jubako training, training id 4.
        View page = turnTo(3);
        // The text under a card is given as a page, as the card's own.
        assertEquals("text/html", shadowOf((WebView) page.findViewById(R.id.text_choice_placeholder_1))
                .getLastLoadDataWithBaseURL().mimeType);
        // Cards 1 to 3 go into rows 2, 3 and 4 of column 1, and that order is judged as correct.
        dragOnPage(page, R.id.text_choice_1, R.id.layout_training_jubako_answer_2_1);
        dragOnPage(page, R.id.text_choice_2, R.id.layout_training_jubako_answer_3_1);
        dragOnPage(page, R.id.text_choice_3, R.id.layout_training_jubako_answer_4_1);
        judge();
        assertAskPanelPlaysThenShowsTheAnswer(page, 4);
    }

    @Test
    public void twoPagesOfAKindEachLightTheirOwnSlots() {
        // Copies of the tense and word-order trainings on later pages of the first chapter.
        SQLiteDatabase db = GrammarDatabaseHelper.getInstance(pages).getWritableDatabase();
        // Each pair is {new training id, source training id}: 7 copies training 2 and 8 copies
        // training 4. The choice and jubako rows get their source ids plus 100, so no copied row
        // takes its source row's id.
        for (Object[] copy : new Object[][] { { 7, 2 }, { 8, 4 } }) {
            db.execSQL("INSERT INTO training SELECT ?, chapter_id, kind, title, sub_title, comment, question,"
                    + " explanation, voice_file_name, movie_file_name, image_file_name, word_type, answer_flags,"
                    + " left_image, center_image, right_image FROM training WHERE training_id = ?", copy);
            // The parameters bind in order: the first ? takes the new training id and the second
            // selects the source rows.
            db.execSQL("INSERT INTO choice SELECT choice_id + 100, ?, type, answer_no, col, row_no, text"
                    + " FROM choice WHERE training_id = ?", copy);
            db.execSQL("INSERT INTO jubako SELECT jubako_id + 100, ?, line_order, x, y, type, text, card_file_name"
                    + " FROM jubako WHERE training_id = ?", copy);
        }
        // Shows the screens again, so the pager is built from the tables that now hold the copies.
        openPages();
        View tense = turnTo(1);
        // With two tense pages using the same ids, the light that the drag turns on must be the
        // one inside this page.
        assertDragLightsTheSlot(tense, choiceShowing(tense, 14), R.id.layout_training_tense_answer_6,
                R.id.image_training_tense_6o);
        View jubako = turnTo(3);
        assertDragLightsTheSlot(jubako, jubako.findViewById(R.id.text_choice_1), R.id.layout_training_jubako_answer_2_1,
                R.id.image_training_jubako_answer_2_1o);
    }

    /** A choice held over a slot of its page lights that slot. */
    private static void assertDragLightsTheSlot(View page, View choice, int slotId, int lightId) {
        View slot = page.findViewById(slotId);
        // The light is checked while the finger is still held over the slot, between the move and
        // the release.
        touch(choice, MotionEvent.ACTION_DOWN, center(choice));
        touch(choice, MotionEvent.ACTION_MOVE, center(slot));
        assertTrue(page.findViewById(lightId).isShown());
        touch(choice, MotionEvent.ACTION_UP, center(slot));
        // Runs the work that the drop posted, so it doesn't spill into what the test does next.
        ShadowLooper.idleMainLooper();
    }

    /** The view of the page at a position, as the pager's adapter tags its fragments. */
    private View findPage(int position) {
        // FragmentPagerAdapter tags each fragment "android:switcher:" plus the pager id plus ":"
        // plus the position. A page the pager no longer holds has no fragment, and getView then
        // fails with a NullPointerException.
        return pages.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pattern_pager + ":" + position).getView();
    }

    @Test
    public void pagerShowsThePageNumberAndTurns() {
        // The label counts pages from 1 out of 6, and prev is disabled on the first page.
        assertEquals("1/6", ((TextView) findPage(0).findViewById(R.id.text_paging)).getText().toString());
        assertFalse(pages.findViewById(R.id.button_footer_prev).isEnabled());
        tap(pages.findViewById(R.id.button_footer_next));
        // No frames are run here, because ViewPager changes getCurrentItem as soon as the turn
        // starts, while it is still scrolling.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/6", ((TextView) findPage(1).findViewById(R.id.text_paging)).getText().toString());
        assertTrue(pages.findViewById(R.id.button_footer_prev).isEnabled());
    }
}
