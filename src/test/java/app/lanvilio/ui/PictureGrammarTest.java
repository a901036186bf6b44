package app.lanvilio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrebex.topscreen.R;
import com.garrebex.topscreen.TopActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;

/** The picture-style grammar pages, opened from the top screen as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class PictureGrammarTest {

    private PictureGrammarActivity open(String lang) {
        RuntimeEnvironment.getApplication().getSharedPreferences("grammer", Context.MODE_PRIVATE)
                .edit().putString("select_lang", lang).commit();
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        top.findViewById(R.id.top_button_picture_grammar).performClick();
        return Robolectric.buildActivity(PictureGrammarActivity.class,
                shadowOf(top).getNextStartedActivity()).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void tap(View view) {
        assertTrue(view.performClick());
        ShadowLooper.idleMainLooper();
    }

    /** Lets a page turn run to its end, drawing frames as the screen would. */
    private static void turnPage(View root) {
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            root.draw(new Canvas(frame));
        }
    }

    @Test
    public void menuShowsTheLabelsOrTheJapaneseCentreImage() {
        PictureGrammarActivity english = open("en");
        assertEquals("Features", text(english.getWindow().getDecorView(), R.id.ezoeshikiFeaturesTextView));
        assertEquals(View.VISIBLE, english.findViewById(R.id.hierarchicalStructureTextView).getVisibility());
        assertEquals("Picture grammar", text(english.getWindow().getDecorView(), R.id.ezoeshikiCenterTextView));

        PictureGrammarActivity japanese = open("ja");
        assertEquals(View.INVISIBLE, japanese.findViewById(R.id.ezoeshikiFeaturesTextView).getVisibility());
        assertEquals(R.drawable.img_ezoeshiki_center_j_g, shadowOf(
                japanese.findViewById(R.id.ezoeshikiCenterFrameLayout).getBackground()).getCreatedFromResId());
    }

    @Test
    public void featuresPagerLoadsItsPagesAndTheArrowsMoveBetweenThem() {
        PictureGrammarActivity activity = open("en");
        tap(activity.findViewById(R.id.ezoeshikiFeatures));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.featureViewPager);
        WebView first = (WebView) pager.getChildAt(0).findViewById(R.id.feature_webview);
        assertEquals("file:///android_asset/ezoe/en/feature1.html", shadowOf(first).getLastLoadedUrl());
        View prev = activity.findViewById(R.id.featureImgPrev);
        View next = activity.findViewById(R.id.featureImgNext);
        assertEquals(View.INVISIBLE, prev.getVisibility());

        View root = activity.getWindow().getDecorView();
        tap(next);
        turnPage(root);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, prev.getVisibility());
        for (int i = 1; i < 6; i++) {
            tap(next);
            turnPage(root);
        }
        assertEquals(6, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, next.getVisibility());
        tap(prev);
        turnPage(root);
        assertEquals(5, pager.getCurrentItem());
        assertEquals(View.VISIBLE, next.getVisibility());
    }

    @Test
    public void structurePageShufflesToTheNextExampleAndPlaysItsClip() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        PictureGrammarActivity activity = open("en");
        tap(activity.findViewById(R.id.hierarchicalStructure));
        View play = activity.findViewById(R.id.strBtnPlay);
        View shuffle = activity.findViewById(R.id.strBtnShuffle);
        assertFalse(play.isEnabled());
        assertEquals("Try", text(activity.getWindow().getDecorView(), R.id.strBtnTryTextView));

        tap(activity.findViewById(R.id.strBtnTry));
        assertTrue(play.isEnabled());
        assertTrue(shuffle.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.strImgBaloon).getVisibility());

        tap(shuffle);
        assertFalse(play.isEnabled());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tap(activity.findViewById(R.id.strImgBaloon));
        assertEquals(activity.getString(R.string.example2), text(activity.getWindow().getDecorView(), R.id.strTxtExample));
        assertEquals(R.drawable.img_kouzou_count_3, shadowOf(
                ((ImageView) activity.findViewById(R.id.strImgCount)).getDrawable()).getCreatedFromResId());
        assertTrue(play.isEnabled());

        tap(play);
        assertFalse(shuffle.isEnabled());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(shuffle.isEnabled());
    }
}
