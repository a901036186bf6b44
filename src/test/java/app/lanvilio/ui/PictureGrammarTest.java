/*
 * Drives the picture grammar screens through Robolectric as a user would. Each test stores the
 * language in the "grammer" preferences, shows the top screen, taps its picture grammar button and
 * starts the activity from the intent that tap fired. The helpers tap views, run frames so page
 * turns finish, and read back texts, visibilities, drawables and WebView URLs. The tests cover the
 * menu in each language, the feature pager's arrows, a second visit, recreation, and the structure
 * page's try, shuffle, balloon and play buttons.
 */
package app.lanvilio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrebex.topscreen.R;
import com.garrebex.topscreen.TopActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.garrebex.Touches.runFrames;
import static com.garrebex.Touches.show;
import static com.garrebex.Touches.tap;

/** The picture-style grammar pages, opened from the top screen as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class PictureGrammarTest {

    private ActivityController<PictureGrammarActivity> start(String lang) {
        // Committed synchronously before the top screen is shown, so the value is stored before
        // any activity of the test starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("grammer", Context.MODE_PRIVATE)
                .edit().putString("select_lang", lang).commit();
        TopActivity top = show(TopActivity.class, null).get();
        tap(top.findViewById(R.id.top_button_picture_grammar));
        // getNextStartedActivity gives the intent the tap fired, so the activity opens with
        // exactly what the top screen sent.
        return show(PictureGrammarActivity.class, shadowOf(top).getNextStartedActivity());
    }

    private PictureGrammarActivity open(String lang) {
        return start(lang).get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lets a page turn run to its end, drawing frames as the screen would. */
    private static void turnPage(View root) {
        runFrames(root, 1000);
    }

    /** The files of the feature pages that the pager holds. */
    private static List<String> pagesIn(ViewPager pager) {
        List<String> urls = new ArrayList<String>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Only pages the pager currently keeps as children are listed, so the tests check
            // contains rather than the whole list.
            urls.add(shadowOf((WebView) pager.getChildAt(i).findViewById(R.id.feature_webview)).getLastLoadedUrl());
        }
        return urls;
    }

    /** Goes to the last feature page with the next arrow. */
    private static void turnToTheLastPage(PictureGrammarActivity activity) {
        View next = activity.findViewById(R.id.featureImgNext);
        // Stops once the next arrow hides on the last page; the cap of six taps bounds the loop
        // and matches the seven pages, index 0 to 6.
        for (int page = 0; page < 6 && next.getVisibility() == View.VISIBLE; page++) {
            tap(next);
            turnPage(next);
        }
    }

    @Test
    public void menuShowsTheLabelsOrTheJapaneseCentreImage() {
        PictureGrammarActivity english = open("en");
        // English shows text labels, including the features label and the centre title.
        assertEquals("Features", text(english.getWindow().getDecorView(), R.id.ezoeshikiFeaturesTextView));
        assertEquals(View.VISIBLE, english.findViewById(R.id.hierarchicalStructureTextView).getVisibility());
        assertEquals("Picture grammar", text(english.getWindow().getDecorView(), R.id.ezoeshikiCenterTextView));

        PictureGrammarActivity japanese = open("ja");
        // Japanese hides the features label and shows the centre as a background drawable instead
        // of text.
        assertEquals(View.INVISIBLE, japanese.findViewById(R.id.ezoeshikiFeaturesTextView).getVisibility());
        assertEquals(R.drawable.img_ezoeshiki_center_j_g, shadowOf(
                japanese.findViewById(R.id.ezoeshikiCenterFrameLayout).getBackground()).getCreatedFromResId());
    }

    @Test
    public void featuresPagerLoadsItsPagesAndTheArrowsMoveBetweenThem() {
        PictureGrammarActivity activity = open("en");
        tap(activity.findViewById(R.id.ezoeshikiFeatures));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.featureViewPager);
        // The page file comes from the en folder, matching the select_lang value stored by open.
        assertTrue(pagesIn(pager).contains("file:///android_asset/ezoe/en/feature1.html"));
        View prev = activity.findViewById(R.id.featureImgPrev);
        View next = activity.findViewById(R.id.featureImgNext);
        // On page 0 the previous arrow is hidden.
        assertEquals(View.INVISIBLE, prev.getVisibility());

        tap(next);
        // Frames run after the tap so the current item is read once the turn has completed.
        turnPage(pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, prev.getVisibility());
        turnToTheLastPage(activity);
        // Seven pages, index 0 to 6; the next arrow hides on the last one.
        assertEquals(6, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, next.getVisibility());
        tap(prev);
        turnPage(pager);
        assertEquals(5, pager.getCurrentItem());
        assertEquals(View.VISIBLE, next.getVisibility());
    }

    @Test
    public void aSecondVisitToTheFeaturesShowsEveryPage() {
        PictureGrammarActivity activity = open("en");
        tap(activity.findViewById(R.id.ezoeshikiFeatures));
        turnToTheLastPage(activity);
        // Back to the menu, as the device's back key goes.
        View root = activity.getWindow().getDecorView();
        // A down and an up event make one full back press. The looper is idled so the press is
        // handled before the features button is tapped again.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();

        tap(activity.findViewById(R.id.ezoeshikiFeatures));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.featureViewPager);
        // On the second visit the pager again holds feature1 at its start and reaches feature6 and
        // feature7 at its end.
        assertTrue(pagesIn(pager).contains("file:///android_asset/ezoe/en/feature1.html"));
        turnToTheLastPage(activity);
        assertTrue(pagesIn(pager).containsAll(Arrays.asList("file:///android_asset/ezoe/en/feature6.html",
                "file:///android_asset/ezoe/en/feature7.html")));
    }

    @Test
    public void aTurnedScreenShowsTheFeaturePagesAgain() {
        ActivityController<PictureGrammarActivity> controller = start("en");
        tap(controller.get().findViewById(R.id.ezoeshikiFeatures));
        tap(controller.get().findViewById(R.id.featureImgNext));
        turnPage(controller.get().findViewById(R.id.featureViewPager));

        // recreate rebuilds the activity as a rotation would. Focus is given back and the looper
        // idled so the new views are set up before they are read.
        controller.recreate().windowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.featureViewPager);
        // The page reached before recreation, index 1, is kept, and the pager holds it with its
        // neighbours on both sides, feature1 to feature3.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(pagesIn(pager).containsAll(Arrays.asList("file:///android_asset/ezoe/en/feature1.html",
                "file:///android_asset/ezoe/en/feature2.html", "file:///android_asset/ezoe/en/feature3.html")));
    }

    @Test
    public void structurePageShufflesToTheNextExampleAndPlaysItsClip() {
        // Every clip reports a 500 ms duration and no preparation delay, so idling one second lets
        // a playback run to its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Collects the shadow of each player the screen creates, for the state check at the end.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        PictureGrammarActivity activity = open("en");
        tap(activity.findViewById(R.id.hierarchicalStructure));
        View play = activity.findViewById(R.id.strBtnPlay);
        View shuffle = activity.findViewById(R.id.strBtnShuffle);
        // Before Try is tapped, play is disabled.
        assertFalse(play.isEnabled());
        assertEquals("Try", text(activity.getWindow().getDecorView(), R.id.strBtnTryTextView));

        tap(activity.findViewById(R.id.strBtnTry));
        assertTrue(play.isEnabled());
        assertTrue(shuffle.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.strImgBaloon).getVisibility());

        View balloon = activity.findViewById(R.id.strImgBaloon);
        tap(balloon);
        assertBlocksFollowTheText(activity);
        tap(shuffle);
        assertFalse(play.isEnabled());
        // Idling one second lets the shuffle's timed work run before the balloon is tapped.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tap(balloon);
        // After one shuffle, the second example text and its count image are shown.
        assertEquals(activity.getString(R.string.example2), text(activity.getWindow().getDecorView(), R.id.strTxtExample));
        assertEquals(R.drawable.img_kouzou_count_3, shadowOf(
                ((ImageView) activity.findViewById(R.id.strImgCount)).getDrawable()).getCreatedFromResId());
        assertTrue(play.isEnabled());
        assertBlocksFollowTheText(activity);

        tap(play);
        // Shuffle stays disabled while the clip plays and is enabled again once the 500 ms clip
        // has run within the idled second.
        assertFalse(shuffle.isEnabled());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(shuffle.isEnabled());

        // Through the whole round and into the next, the blocks stand in the text's order.
        for (int step = 2; step <= 7; step++) {
            tap(shuffle);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            tap(balloon);
            assertBlocksFollowTheText(activity);
        }
        // The clip of the step shown plays again after the balloon stopped the last one, on a
        // player that, as a device's does, refuses a call that its state does not allow.
        for (ShadowMediaPlayer player : players) {
            // ASSERT makes any call that a player's state forbids fail, so the final play fails
            // the test if the screen calls a player in such a state.
            player.setInvalidStateBehavior(InvalidStateBehavior.ASSERT);
        }
        tap(play);
        // Shuffle turns disabled again, which shows the clip started.
        assertFalse(shuffle.isEnabled());
    }

    /** The word blocks, read from the top down, say the example's words, each on its own row. */
    private static void assertBlocksFollowTheText(PictureGrammarActivity activity) {
        // Maps each block drawable to its word; a block showing any other drawable reads as null
        // and breaks the text match.
        Map<Integer, String> words = new HashMap<Integer, String>();
        words.put(R.drawable.img_kouzou_ashita, "あした");
        words.put(R.drawable.img_kouzou_bus, "バスで");
        words.put(R.drawable.img_kouzou_gakkou, "がっこうへ");
        List<ImageView> blocks = new ArrayList<ImageView>();
        for (int id : new int[] { R.id.strImg00, R.id.strImg01, R.id.strImg02 }) {
            blocks.add((ImageView) activity.findViewById(id));
        }
        // Sorting by top gives reading order from the top down, whatever order the three ids have
        // in the layout.
        blocks.sort((a, b) -> a.getTop() - b.getTop());
        StringBuilder read = new StringBuilder();
        for (int i = 0; i < blocks.size(); i++) {
            read.append(words.get(shadowOf(blocks.get(i).getDrawable()).getCreatedFromResId())).append(' ');
            if (i > 0) {
                // Each block must start at or below the previous block's bottom, so no two blocks
                // share a row or overlap.
                assertTrue(blocks.get(i).getTop() >= blocks.get(i - 1).getBottom());
            }
        }
        // The words joined with spaces, plus the fixed ending, must equal the shown sentence. For
        // example, the order あした, バスで, がっこうへ reads "あした バスで がっこうへ いきます。".
        assertEquals(read + "いきます。", text(activity.getWindow().getDecorView(), R.id.strTxtExample));
    }
}
