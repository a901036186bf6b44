package com.garrebex.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.garrebex.topscreen.R;
import com.garrebex.topscreen.TopActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;

import static com.garrebex.Touches.show;
import static com.garrebex.Touches.tap;

/** The grammar lesson and its conversations, opened from the top screen as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class GrammarLessonTest {

    private GrammarSelectionActivity lesson;
    private ActivityController<ConversationDetailActivity> conversationController;

    /**
     * Leaves the conversation as a user does, which stops its background word tasks: left running,
     * their waits would move the clock of the tests after this one.
     */
    @After
    public void leaveConversation() throws InterruptedException {
        if (conversationController != null) {
            conversationController.pause().stop().destroy();
            Thread.sleep(100);
        }
    }

    @Before
    public void openLesson() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        TopActivity top = show(TopActivity.class, null).get();
        tap(top.findViewById(R.id.top_button_grammar));
        lesson = show(GrammarSelectionActivity.class, shadowOf(top).getNextStartedActivity()).get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lets the page's background word tasks and its animations run until the cards show. */
    private static void waitFor(View card) throws InterruptedException {
        for (int i = 0; i < 300 && card.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void tappingAnExamplePlaysItsClip() {
        GrammarFragment fragment = (GrammarFragment) lesson.getSupportFragmentManager()
                .findFragmentById(R.id.grammar_fragment);
        tap(lesson.findViewById(R.id.grammar_03_02_01));
        assertTrue(fragment.player.isPlaying());
        assertEquals(R.raw.grammar_03_02_01, shadowOf(fragment.player).getSourceResId());
    }

    @Test
    @Config(qualifiers = "w411dp-h731dp-xhdpi")
    public void conversationShowsItsSceneMovesTheWordsAndTurnsToTheOtherSide() throws Exception {
        tap(lesson.findViewById(android.R.id.content).findViewWithTag("1"));
        assertEquals(1, GrammarSelectionActivity.selectedLesson);
        conversationController = show(ConversationDetailActivity.class, shadowOf(lesson).getNextStartedActivity());
        ConversationDetailActivity conversation = conversationController.get();
        View page = conversation.findViewById(R.id.fconvDetTxtEnglish).getRootView();
        assertEquals("What did you eat yesterday?", text(page, R.id.fconvDetTxtEnglish));
        assertEquals("きのう", text(page, R.id.item1));
        assertEquals("たべました", text(page, R.id.item4));
        assertEquals(R.drawable.img_kaiwabun_yamadasan,
                shadowOf(((android.widget.ImageView) page.findViewById(R.id.fconvDetImgPicture)).getDrawable())
                        .getCreatedFromResId());

        waitFor(page.findViewById(R.id.table52));
        // The scene's audio was started (the word tasks' waits move the host's clock on, so it may
        // have ended already).
        ShadowMediaPlayer audio = shadowOf(ConversationDetailFragment.mediaPlayer);
        assertEquals(R.raw.talk_02_01, audio.getSourceResId());
        assertTrue(audio.getState() == ShadowMediaPlayer.State.STARTED
                || audio.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
        // The last word, か, moved onto its card, which is shown.
        assertEquals(View.VISIBLE, page.findViewById(R.id.table52).getVisibility());
        // Every card stands inside the window.
        for (int id : new int[] { R.id.table11, R.id.table21, R.id.tableTO, R.id.table41, R.id.table51, R.id.table12,
                R.id.table22, R.id.table42, R.id.table52, R.id.tableDE, R.id.tableDE2, R.id.tableTO2, R.id.tableBack }) {
            View card = page.findViewById(id);
            int[] at = new int[2];
            card.getLocationInWindow(at);
            assertTrue(at[0] >= 0 && at[0] + card.getWidth() <= page.getWidth());
        }

        tap(conversation.findViewById(R.id.fconvDetImageBtnNext));
        assertEquals(1, ConversationDetailActivity.currentPage);
        View other = conversation.findViewById(R.id.fconvDetTxtEnglish).getRootView();
        assertEquals("I ate fish and natto.", text(other, R.id.fconvDetTxtEnglish));
        assertTrue(other.findViewById(R.id.fconvDetImageBtnPrev) != null);

        // A turned screen shows the same side again.
        conversationController.recreate();
        assertEquals("I ate fish and natto.", text(conversationController.get().getWindow().getDecorView(),
                R.id.fconvDetTxtEnglish));
    }
}
