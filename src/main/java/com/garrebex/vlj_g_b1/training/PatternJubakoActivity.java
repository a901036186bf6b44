/*
 * Runs the jubako pattern drill: cards read from the training database are split by line order
 * into groups, and one group at a time is shown as card images on a 4×3 answer grid, with
 * pre-placed example texts and draggable choice texts. Dropping a choice on a grid cell writes the
 * choice's id into that cell layout's view tag, and the drop listener swaps each cell's bitmap for
 * its "_over" highlight bitmap while a choice hovers over it. On judge, the tags become a map from
 * position to id, and AnswerChecker compares it with the expected answer for the current line
 * order. Undo or a correct answer clears the tags and restores the pre-placed cards. When files
 * are used rather than assets, an optional voice file can also be played.
 */
package com.garrebex.vlj_g_b1.training;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrebex.vlj_common.view.ImageButtonPlus;
import com.garrebex.lesson.QuestionSelectionListActivity;
import com.garrebex.topscreen.TopActivity;
import com.garrebex.lesson.TrainingList1Activity;
import com.garrebex.vlj_g_b1.training.database.TrainingDatabase;
import com.garrebex.vlj_g_b1.training.database.TrainingJubako;
import com.garrebex.topscreen.R;
import app.lanvilio.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity built on BasePatternActivity; onCreate must run first, because every other method reads
 * the lessons, judge and view arrays that it fills.
 */
public class PatternJubakoActivity extends BasePatternActivity {

    /** ルビ(<rt>)の文字数に掛ける幅の係数 **/
    private static float rubyCharWidth = 0.75f;

    /**
     * <p>問題セット</p>
     * <p>行順ごとにまとめたカードの2次元配列</p>
     */
    private TrainingJubako[][] lessons;

    /**
     * Index into lessons of the group on screen; in this class it is only ever set to 0.
     */
    private int lessonIndex;

    /**
     * Built once from every card of the training; it supplies the expected answer count and
     * correctness for a given line order.
     */
    private AnswerChecker judge;

    /**
     * Grid card image views in row-major order (row 1 columns 1–3, then row 2, and so on), filled
     * as a side effect of findAnswerImageViews.
     */
    private ImageView[] answerImages;
    /**
     * Highlight image views, index-aligned with answerImages, so answerImages[i] and
     * answerOverlayViews[i] always refer to the same grid cell.
     */
    private ImageView[] answerOverlayViews;
    /**
     * Replaced by a new MediaPlayer on every playVoice call; PreparedPlayListener starts whichever
     * player is stored here.
     */
    private MediaPlayer player;
    /**
     * Stays null in asset mode, because onCreate reads it from the database only when not in asset
     * mode.
     */
    String voiceFileName;
    /**
     * Layout params of each choice view, recorded in onCreate; onDestroy clears this map and sets
     * it to null.
     */
    private Map<View, ViewGroup.LayoutParams> layoutParamsMap = new HashMap<View, ViewGroup.LayoutParams>();
    /**
     * Starts at 2.0 but is overwritten with the screen density in onCreate and again in every
     * setCardImage call; showChoices multiplies pixel widths by it.
     */
    private float density = 2.0f;
    /**
     * Bitmaps keyed by ImageView id, covering both base and overlay views, so a highlight can be
     * switched on or off without decoding the image files again.
     */
    private Map<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();
    // X位置が10のカードを含む場合 true
    private boolean hasSpecialJubako = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_pattern_jubako;
    }

    /**
     * Handles choice drag events; the activity is held through a WeakReference for the removal and
     * drop callbacks, while the highlight methods read the outer arrays directly.
     */
    private final class ChoiceDropListener implements ChoiceTextView.ChoiceDropListener {

        private WeakReference<PatternJubakoActivity> activityRef;
        private View highlightedView = null;

        public ChoiceDropListener(PatternJubakoActivity activity) {
            activityRef = new WeakReference<PatternJubakoActivity>(activity);
        }

        /**
         * Maps a grid cell layout to its {card image, overlay image} pair through the same
         * row-major index; any other view id gives null, which callers treat as "not a grid cell".
         */
        private ImageView[] findImagePair(View view) {
            ImageView imageView = null;
            ImageView overView = null;
            switch (view.getId()) {
                case R.id.layout_training_jubako_answer_1_1:
                    imageView = answerImages[0];
                    overView = answerOverlayViews[0];
                    break;
                case R.id.layout_training_jubako_answer_1_2:
                    imageView = answerImages[1];
                    overView = answerOverlayViews[1];
                    break;
                case R.id.layout_training_jubako_answer_1_3:
                    imageView = answerImages[2];
                    overView = answerOverlayViews[2];
                    break;
                case R.id.layout_training_jubako_answer_2_1:
                    imageView = answerImages[3];
                    overView = answerOverlayViews[3];
                    break;
                case R.id.layout_training_jubako_answer_2_2:
                    imageView = answerImages[4];
                    overView = answerOverlayViews[4];
                    break;
                case R.id.layout_training_jubako_answer_2_3:
                    imageView = answerImages[5];
                    overView = answerOverlayViews[5];
                    break;
                case R.id.layout_training_jubako_answer_3_1:
                    imageView = answerImages[6];
                    overView = answerOverlayViews[6];
                    break;
                case R.id.layout_training_jubako_answer_3_2:
                    imageView = answerImages[7];
                    overView = answerOverlayViews[7];
                    break;
                case R.id.layout_training_jubako_answer_3_3:
                    imageView = answerImages[8];
                    overView = answerOverlayViews[8];
                    break;
                case R.id.layout_training_jubako_answer_4_1:
                    imageView = answerImages[9];
                    overView = answerOverlayViews[9];
                    break;
                case R.id.layout_training_jubako_answer_4_2:
                    imageView = answerImages[10];
                    overView = answerOverlayViews[10];
                    break;
                case R.id.layout_training_jubako_answer_4_3:
                    imageView = answerImages[11];
                    overView = answerOverlayViews[11];
                    break;
            }

            // imageView and overView are always assigned together in each case, so checking one of
            // them is enough to tell whether the id matched.
            if (overView != null) {
                return new ImageView[] {
                    imageView,
                    overView
                };
            }

            return null;
        }

        /**
         * A choice pulled off the grid releases whatever cell held its id, and any highlight is
         * removed.
         */
        @Override
        public void onChoiceRemoved(ChoiceTextView choiceView) {
            PatternJubakoActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.clearAnswerTag(choiceView);
            clearHighlight();
        }

        /**
         * The id is cleared before it is set, so one choice is never tagged on two cells; the
         * target cell's tag is overwritten, so a previous occupant of that cell loses its place in
         * the tags.
         */
        @Override
        public void onChoiceDropped(ChoiceTextView choiceView, View dropTarget) {
            PatternJubakoActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.clearAnswerTag(choiceView);
            activity.setAnswerTag(choiceView, dropTarget);
            clearHighlight();
        }

        /**
         * Runs on each hover update, so it must undo the highlight on the previous cell before it
         * highlights the new one.
         */
        @Override
        public void onChoiceDragOver(ChoiceTextView choiceView, View hoverTarget) {
            // Cells are compared by view id, so hovering over the same cell again keeps its
            // highlight without reloading a bitmap.
            if ((highlightedView != null)
                    && (highlightedView.getId() != hoverTarget.getId())) {
                ImageView[] pairs = findImagePair(highlightedView);
                if (pairs != null) {
                    pairs[0].setImageBitmap(
                            bitmapCache.get(pairs[0].getId()));
                    highlightedView = null;
                }
            }

            // The hovered cell's base ImageView gets the bitmap cached under the overlay view's
            // id, which is the "_over" image; the overlay view itself is left untouched.
            ImageView[] pairs = findImagePair(hoverTarget);
            if (pairs != null) {
                ImageView imageView = pairs[0];
                ImageView overView = pairs[1];
                imageView.setImageBitmap(bitmapCache.get(overView.getId()));
                highlightedView = hoverTarget;
            }
        }

        /**
         * Restores the cached base bitmap on the highlighted cell; called after a drop or a
         * removal so no cell stays lit.
         */
        @Override
        public void clearHighlight() {
            if (highlightedView != null) {
                ImageView[] pairs = findImagePair(highlightedView);
                if (pairs != null) {
                    pairs[0].setImageBitmap(
                            bitmapCache.get(pairs[0].getId()));
                    highlightedView = null;
                }
            }
        }
    }

    /**
     * Setup order matters: the cards are loaded, then the judge and groups are built, then grid
     * tags and choice listeners are set, then the first group is shown. The database is closed in
     * the finally block on every path, including the early return.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Captured before any layout work, because the non-tablet width sums in showChoices
        // multiply by this value.
        density = getResources().getDisplayMetrics().density;

        // -1 means no category was passed; onClickBack uses this value to choose which list screen
        // receives the cancel result.
        categoryId = getIntent().getLongExtra("category_id", -1);

        TrainingDatabase database = null;

        try {

            Logger.info("getTrainingId() : " + getTrainingId());
            database = new TrainingDatabase(getApplicationContext());

            // All cards of this training in one array; groupByLine later splits it into
            // consecutive runs that share the same line order.
            TrainingJubako[] array1 = database.findJubakosByTrainingId(getTrainingId());

            // With no cards there is nothing to show, so the activity closes; the finally block
            // still closes the database.
            if ((array1 == null) || (array1.length <= 0)) {

                Logger.warn("training not found.");

                finish();
                return;
            }

            if (!TopActivity.isPromotion) {
                voiceFileName = database.getVoiceFileName(getTrainingId());
            }

            // The judge receives the ungrouped array, so it can answer for any line order.
            judge = new AnswerChecker(array1);

            lessonIndex = 0;

            // Also sets hasSpecialJubako if a card has X equal to 10, and showCards reads that
            // flag later.
            lessons = groupByLine(array1);
            Logger.info("lessonTrainings = " + Arrays.deepToString(lessons));

            // The x tag holds the row number (outer index + 1) and the y tag holds the column
            // number (inner index + 1). These match a card's getX/getY, which showCards uses as
            // row and column indexes, so checkAnswers keys such as [2, 3] mean row 2, column 3.
            View[][] answerLayouts = findAnswerLayouts();
            for (int y = 0; y < answerLayouts.length; y++) {
                for (int x = 0; x < answerLayouts[y].length; x++) {
                    View view = answerLayouts[y][x];
                    view.setTag(R.id.tag_training_jubako_answer_x, y + 1);
                    view.setTag(R.id.tag_training_jubako_answer_y, x + 1);
                }
            }

            // Flattens the 12 cell layouts so that each choice view knows every possible drop
            // target.
            List<View> allViews = new ArrayList<View>();
            for (View[] views : answerLayouts) {
                allViews.addAll(Arrays.asList(views));
            }

            // Every one of the nine choice views gets its own listener instance, because each
            // listener keeps its own highlightedView state.
            for (ChoiceTextView view : findChoiceTextViews()) {
                view.setAllAnswerView(allViews.toArray(
                        new View[allViews.size()]));
                view.setOnChoiceDropListener(
                        new ChoiceDropListener(this));
                layoutParamsMap.put(view, view.getLayoutParams());
            }
            try {

                // Shows group 0. An IOException from card images inside showCards is caught there,
                // so this catch handles only what escapes loadLesson.
                loadLesson(lessonIndex);

                // Navigation is taken from the first card of the whole training, not from the
                // current group.
                setupQuestion(array1[0].getNaviId(), true, true, false, 0);

            } catch (IOException error) {

                Logger.error("failed set traning contents");

                finish();
            }

            // TouchLayoutDismissListener and AnswerBackgroundTouchListener both receive this
            // activity; what they do is defined outside this file.
            findViewById(R.id.touchLayout).setOnTouchListener(new TouchLayoutDismissListener(this));

            findViewById(R.id.image_training_answer_background)
                    .setOnTouchListener(new AnswerBackgroundTouchListener(this));

            // Course, lesson and unit ids are taken from the first card, so all cards are treated
            // as belonging to one unit.
            super.setupTrainingInfo(array1[0].getCourseId(), array1[0].getLessonId(), array1[0].getUnitId());

            LinearLayout replayLayout = (LinearLayout) findViewById(R.id.replayLinearLayout);
            LinearLayout playLayout = (LinearLayout) findViewById(R.id.playLinearLayout);

            // Voice controls appear only when files are read from storage and a voice file name
            // exists; otherwise both layouts are GONE.
            if (!TopActivity.isPromotion) {

                if (!TextUtils.isEmpty(voiceFileName)) {

                    playLayout.setVisibility(View.VISIBLE);
                    replayLayout.setVisibility(View.VISIBLE);

                    ImageButtonPlus replayButton = (ImageButtonPlus) findViewById(R.id.replayImageView);
                    // Replay stays hidden until CompletionListener shows it after the first
                    // playback ends.
                    replayButton.setVisibility(View.INVISIBLE);
                    replayButton.setOnClickListener(new ReplayClickListener(this, replayButton));

                    findViewById(R.id.playImageView).setOnClickListener(new PlayClickListener(
                            this, playLayout));

                } else {

                    playLayout.setVisibility(View.GONE);
                    replayLayout.setVisibility(View.GONE);

                }
            } else {

                playLayout.setVisibility(View.GONE);
                replayLayout.setVisibility(View.GONE);
            }

        } finally {
            // The database is needed only during setup; once the cards are in memory it is closed.
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * super.onDestroy runs first, then the WebViews are destroyed and bitmaps detached from every
     * grid view, so the views no longer reference the cached bitmaps.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }

        // Each WebView has its background removed before destroy().
        WebView[][] exampleViews = findExampleWebViews();
        for (int y = 0; y < exampleViews.length; y++) {
            for (int x = 0; x < exampleViews[y].length; x++) {
                exampleViews[y][x].setBackgroundDrawable(null);
                exampleViews[y][x].destroy();
            }
        }

        for (WebView view : findChoicePlaceholderViews()) {
            view.setBackgroundDrawable(null);
            view.destroy();
        }

        // Choice views are released before destroy(); release() belongs to ChoiceTextView, which
        // is defined outside this file.
        for (ChoiceTextView choiceTextView : findChoiceTextViews()) {
            choiceTextView.release();
            choiceTextView.setBackgroundDrawable(null);
            choiceTextView.destroy();
        }

        ((ImageView) findViewById(R.id.image_training_jubako_answer_1_1))
                .setImageBitmap(null);
        ((ImageView) findViewById(R.id.image_training_jubako_answer_1_2))
                .setImageBitmap(null);
        ((ImageView) findViewById(R.id.image_training_jubako_answer_1_3))
                .setImageBitmap(null);
        ((ImageView) findViewById(R.id.image_training_jubako_answer_1_1o))
                .setImageBitmap(null);
        ((ImageView) findViewById(R.id.image_training_jubako_answer_1_2o))
                .setImageBitmap(null);
        ((ImageView) findViewById(R.id.image_training_jubako_answer_1_3o))
                .setImageBitmap(null);
        ((ImageView) findViewById(R.id.image_training_jubako_answer_2_1))
                .setImageBitmap(null);
        ((ImageView) findViewById(R.id.image_training_jubako_answer_2_2))
                .setImageBitmap(null);
        ((ImageView) findViewById(R.id.image_training_jubako_answer_2_3))
                .setImageBitmap(null);
        ((ImageView) findViewById(R.id.image_training_jubako_answer_2_1o))
                .setImageBitmap(null);
        ((ImageView) findViewById(R.id.image_training_jubako_answer_2_2o))
                .setImageBitmap(null);
        ((ImageView) findViewById(R.id.image_training_jubako_answer_2_3o))
                .setImageBitmap(null);
        ((ImageView) findViewById(R.id.image_training_jubako_answer_3_1))
                .setImageBitmap(null);
        ((ImageView) findViewById(R.id.image_training_jubako_answer_3_2))
                .setImageBitmap(null);
        ((ImageView) findViewById(R.id.image_training_jubako_answer_3_3))
                .setImageBitmap(null);
        ((ImageView) findViewById(R.id.image_training_jubako_answer_3_1o))
                .setImageBitmap(null);
        ((ImageView) findViewById(R.id.image_training_jubako_answer_3_2o))
                .setImageBitmap(null);
        ((ImageView) findViewById(R.id.image_training_jubako_answer_3_3o))
                .setImageBitmap(null);
        ((ImageView) findViewById(R.id.image_training_jubako_answer_4_1))
                .setImageBitmap(null);
        ((ImageView) findViewById(R.id.image_training_jubako_answer_4_2))
                .setImageBitmap(null);
        ((ImageView) findViewById(R.id.image_training_jubako_answer_4_3))
                .setImageBitmap(null);
        ((ImageView) findViewById(R.id.image_training_jubako_answer_4_1o))
                .setImageBitmap(null);
        ((ImageView) findViewById(R.id.image_training_jubako_answer_4_2o))
                .setImageBitmap(null);
        ((ImageView) findViewById(R.id.image_training_jubako_answer_4_3o))
                .setImageBitmap(null);

        // Dropping the cache and arrays after the views are detached leaves no field in this
        // activity holding the bitmaps.
        bitmapCache.clear();
        lessons = null;
        judge = null;
        if (layoutParamsMap != null) {
            layoutParamsMap.clear();
        }
        layoutParamsMap = null;
        answerImages = null;
        answerOverlayViews = null;
        // Requests a collection after the large bitmap and view references have been dropped.
        System.gc();
    }

    /**
     * Labels are refreshed on every resume, so a language change made elsewhere shows up when the
     * user returns.
     */
    @Override
    protected void onResume() {
        super.onResume();

        ImageView view = (ImageView) findViewById(R.id.image_pencil);
        TextView text = (TextView) findViewById(R.id.pencil_text);
        // Japanese mode shows a title image; other languages show localized text key "86" with a
        // drag icon drawn at its left.
        if (isJapanese()) {

            view.setImageResource(
                    R.drawable.img_training_utiyoso_title);
            view.setVisibility(View.VISIBLE);
            text.setText("");
            text.setVisibility(View.GONE);

        } else {

            view.setVisibility(View.GONE);

            text.setText(getLocalizedString("86"));
            text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_training_sutitle_drag_icon, 0, 0, 0);
            text.setVisibility(View.VISIBLE);

        }

        //問題文フレーム
        findViewById(R.id.layout_training_question_bg).setBackgroundResource(R.drawable.img_mondai_waku);

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_training_tense_answer);
        TextView wordText = (TextView) findViewById(R.id.word_text);
        if (isJapanese()) {

            layout.setBackgroundResource(R.drawable.answer);
            wordText.setText("");
            wordText.setVisibility(View.GONE);

        } else {

            layout.setBackgroundResource(R.drawable.answer_e);
            wordText.setText(getLocalizedString("87"));
            wordText.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Resets the voice controls once playback ends: the play row is hidden and replay becomes
     * visible and enabled.
     */
    private final class CompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {

            LinearLayout playLinearLayout = (LinearLayout) findViewById(R.id.playLinearLayout);
            playLinearLayout.setVisibility(View.GONE);

            ImageButtonPlus playButton = (ImageButtonPlus) findViewById(R.id.playImageView);
            playButton.setEnabled(true);

            ImageButton replayButton = (ImageButtonPlus) findViewById(R.id.replayImageView);
            replayButton.setVisibility(View.VISIBLE);
            replayButton.setEnabled(true);
        }
    }

    /**
     * Lets a WebView inside a card or choice act as a tap on its parent layout.
     */
    private static final class ParentClickTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only the finger-up event triggers the parent's click, so one tap gives one click.
            if (event.getAction() == MotionEvent.ACTION_UP) {

                ViewParent parent = v.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).performClick();
                }
            }

            // Every event is consumed, so the WebView never scrolls or selects text itself.
            return true;
        }
    }

    /**
     * 長押しを無効にする<p>
     */
    private static final class ConsumeLongClickListener implements View.OnLongClickListener {

        /**
         * Returning true marks the long press as handled, so the WebView's own long-press behavior
         * never starts.
         */
        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    }

    /**
     * The 4×3 WebViews that show pre-placed card text, indexed [row-1][column-1], the same as the
     * grid.
     */
    private WebView[][] findExampleWebViews() {
        return new WebView[][] {
                new WebView[] {
                        (WebView) findViewById(R.id.text_training_jubako_answer_example_1_1),
                        (WebView) findViewById(R.id.text_training_jubako_answer_example_1_2),
                        (WebView) findViewById(R.id.text_training_jubako_answer_example_1_3)
                },
                new WebView[] {
                        (WebView) findViewById(R.id.text_training_jubako_answer_example_2_1),
                        (WebView) findViewById(R.id.text_training_jubako_answer_example_2_2),
                        (WebView) findViewById(R.id.text_training_jubako_answer_example_2_3)
                },
                new WebView[] {
                        (WebView) findViewById(R.id.text_training_jubako_answer_example_3_1),
                        (WebView) findViewById(R.id.text_training_jubako_answer_example_3_2),
                        (WebView) findViewById(R.id.text_training_jubako_answer_example_3_3)
                },
                new WebView[] {
                        (WebView) findViewById(R.id.text_training_jubako_answer_example_4_1),
                        (WebView) findViewById(R.id.text_training_jubako_answer_example_4_2),
                        (WebView) findViewById(R.id.text_training_jubako_answer_example_4_3)
                }
        };
    }

    /**
     * Returns the base card image views as 4 rows of 3 and, as a side effect, fills answerImages
     * and answerOverlayViews. findImagePair and findOverlayImage depend on these arrays, so this
     * must run before any drag or overlay lookup; showCards calls it first.
     */
    private ImageView[][] findAnswerImageViews() {
        ImageView imageView11 = (ImageView) findViewById(R.id.image_training_jubako_answer_1_1);
        ImageView imageView12 = (ImageView) findViewById(R.id.image_training_jubako_answer_1_2);
        ImageView imageView13 = (ImageView) findViewById(R.id.image_training_jubako_answer_1_3);
        ImageView imageView11o = (ImageView) findViewById(R.id.image_training_jubako_answer_1_1o);
        ImageView imageView12o = (ImageView) findViewById(R.id.image_training_jubako_answer_1_2o);
        ImageView imageView13o = (ImageView) findViewById(R.id.image_training_jubako_answer_1_3o);
        ImageView[] line1 = new ImageView[] {
                imageView11, imageView12, imageView13
        };

        ImageView imageView21 = (ImageView) findViewById(R.id.image_training_jubako_answer_2_1);
        ImageView imageView22 = (ImageView) findViewById(R.id.image_training_jubako_answer_2_2);
        ImageView imageView23 = (ImageView) findViewById(R.id.image_training_jubako_answer_2_3);
        ImageView imageView21o = (ImageView) findViewById(R.id.image_training_jubako_answer_2_1o);
        ImageView imageView22o = (ImageView) findViewById(R.id.image_training_jubako_answer_2_2o);
        ImageView imageView23o = (ImageView) findViewById(R.id.image_training_jubako_answer_2_3o);
        ImageView[] line2 = new ImageView[] {
                imageView21, imageView22, imageView23
        };

        ImageView imageView31 = (ImageView) findViewById(R.id.image_training_jubako_answer_3_1);
        ImageView imageView32 = (ImageView) findViewById(R.id.image_training_jubako_answer_3_2);
        ImageView imageView33 = (ImageView) findViewById(R.id.image_training_jubako_answer_3_3);
        ImageView imageView31o = (ImageView) findViewById(R.id.image_training_jubako_answer_3_1o);
        ImageView imageView32o = (ImageView) findViewById(R.id.image_training_jubako_answer_3_2o);
        ImageView imageView33o = (ImageView) findViewById(R.id.image_training_jubako_answer_3_3o);
        ImageView[] line3 = new ImageView[] {
                imageView31, imageView32, imageView33
        };

        ImageView imageView41 = (ImageView) findViewById(R.id.image_training_jubako_answer_4_1);
        ImageView imageView42 = (ImageView) findViewById(R.id.image_training_jubako_answer_4_2);
        ImageView imageView43 = (ImageView) findViewById(R.id.image_training_jubako_answer_4_3);
        ImageView imageView41o = (ImageView) findViewById(R.id.image_training_jubako_answer_4_1o);
        ImageView imageView42o = (ImageView) findViewById(R.id.image_training_jubako_answer_4_2o);
        ImageView imageView43o = (ImageView) findViewById(R.id.image_training_jubako_answer_4_3o);
        ImageView[] line4 = new ImageView[] {
                imageView41, imageView42, imageView43
        };

        // Row-major flattening: cell (row r, column c) is at index (r-1)*3 + (c-1); for example,
        // row 3 column 2 is index 7.
        answerImages = new ImageView[] {
                imageView11, imageView12, imageView13,
                imageView21, imageView22, imageView23,
                imageView31, imageView32, imageView33,
                imageView41, imageView42, imageView43
        };

        answerOverlayViews = new ImageView[] {
                imageView11o, imageView12o, imageView13o,
                imageView21o, imageView22o, imageView23o,
                imageView31o, imageView32o, imageView33o,
                imageView41o, imageView42o, imageView43o
        };

        // Only the base views are returned as rows; the overlay views are reached only through
        // answerOverlayViews.
        return new ImageView[][] {
                line1,
                line2,
                line3,
                line4,
        };
    }

    /**
     * The drop-target layouts that carry the answer tags, indexed [row-1][column-1]; the ids match
     * the cases in findImagePair.
     */
    private View[][] findAnswerLayouts() {
        return new View[][] {
                new View[] {
                        findViewById(R.id.layout_training_jubako_answer_1_1),
                        findViewById(R.id.layout_training_jubako_answer_1_2),
                        findViewById(R.id.layout_training_jubako_answer_1_3)
                },
                new View[] {
                        findViewById(R.id.layout_training_jubako_answer_2_1),
                        findViewById(R.id.layout_training_jubako_answer_2_2),
                        findViewById(R.id.layout_training_jubako_answer_2_3)
                },
                new View[] {
                        findViewById(R.id.layout_training_jubako_answer_3_1),
                        findViewById(R.id.layout_training_jubako_answer_3_2),
                        findViewById(R.id.layout_training_jubako_answer_3_3)
                },
                new View[] {
                        findViewById(R.id.layout_training_jubako_answer_4_1),
                        findViewById(R.id.layout_training_jubako_answer_4_2),
                        findViewById(R.id.layout_training_jubako_answer_4_3)
                }
        };
    }

    /**
     * Nine placeholder WebViews, index-aligned with the choice views; showChoices writes the same
     * HTML and width into both.
     */
    private WebView[] findChoicePlaceholderViews() {
        return new WebView[] {
                (WebView) findViewById(R.id.text_choice_placeholder_1),
                (WebView) findViewById(R.id.text_choice_placeholder_2),
                (WebView) findViewById(R.id.text_choice_placeholder_3),
                (WebView) findViewById(R.id.text_choice_placeholder_4),
                (WebView) findViewById(R.id.text_choice_placeholder_5),
                (WebView) findViewById(R.id.text_choice_placeholder_6),
                (WebView) findViewById(R.id.text_choice_placeholder_7),
                (WebView) findViewById(R.id.text_choice_placeholder_8),
                (WebView) findViewById(R.id.text_choice_placeholder_9),
        };
    }

    /**
     * A new array is built on every call, but the elements are the same view instances each time.
     */
    private ChoiceTextView[] findChoiceTextViews() {
        return new ChoiceTextView[] {
                (ChoiceTextView) findViewById(R.id.text_choice_1),
                (ChoiceTextView) findViewById(R.id.text_choice_2),
                (ChoiceTextView) findViewById(R.id.text_choice_3),
                (ChoiceTextView) findViewById(R.id.text_choice_4),
                (ChoiceTextView) findViewById(R.id.text_choice_5),
                (ChoiceTextView) findViewById(R.id.text_choice_6),
                (ChoiceTextView) findViewById(R.id.text_choice_7),
                (ChoiceTextView) findViewById(R.id.text_choice_8),
                (ChoiceTextView) findViewById(R.id.text_choice_9),
        };
    }

    /**
     * The card group now on screen; its first card's line order is the key passed to the judge.
     */
    private TrainingJubako[] getCurrentJubakos() {
        return lessons[lessonIndex];
    }

    /**
     * Hides all nine choices, so slots beyond the current group's choice count stay hidden once
     * showChoices fills the rest.
     */
    private void hideChoiceTexts() {
        for (ChoiceTextView textView : findChoiceTextViews()) {
            textView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Changes only the width field of the existing layout params object, and then calls
     * refreshDrawableState.
     */
    private void setWebViewWidth(WebView webView, int width) {
        ViewGroup.LayoutParams params = webView.getLayoutParams();
        params.width = width;
        webView.refreshDrawableState();
    }

    /**
     * Loads a card's text into a WebView through choice_template.html, with a transparent
     * background and touches forwarded to the parent.
     */
    private void loadChoiceHtml(WebView webView, String text) {
        String baseUrl = null;
        String data = "";
        data = loadTemplate(text);
        // Before HONEYCOMB the asset folder is the base URL, so the template can refer to asset
        // files; later versions pass null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            baseUrl = "file:///android_asset/";
        }
        webView.loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", null);
        // Software layer type is set only where the API exists, which is why it is guarded by the
        // same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVerticalScrollbarOverlay(true);
        webView.setHorizontalScrollbarOverlay(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Long presses are swallowed and taps are forwarded to the parent, so a card's text never
        // captures the gesture meant for its cell.
        webView.setOnLongClickListener(new ConsumeLongClickListener());
        webView.setOnTouchListener(new ParentClickTouchListener());
    }

    /**
     * Decodes a card image from assets or app files and scales it to the width for its row, where
     * type is the card's X. Types 1 and 4 use the left and right widths and types 2 and 3 share
     * the center width; any other value leaves size at 0.
     */
    private void setCardImage(ImageView imageView, String imageFileName, int type) throws IOException {
        InputStream input;
        // Asset mode reads "images/card/<name>" from assets; otherwise the image comes from
        // "images/<name>" under the app's files directory.
        if (TopActivity.isPromotion) {
            input = getAssets().open("images/card/" + imageFileName);
        } else {
            File file = new File(getFilesDir(), "images/" + imageFileName);
            input = new FileInputStream(file.getAbsolutePath());
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            Matrix matrix = new Matrix();
            int size = 0;
            // 列位置に応じた幅に合わせる
            switch (type) {
                case 1:
                    size = getResources().getDimensionPixelSize(R.dimen.jubakoLeftWidth);
                    break;
                case 2:
                case 3:
                    size = getResources().getDimensionPixelSize(R.dimen.jubakoCenterWidth);
                    break;
                case 4:
                    size = getResources().getDimensionPixelSize(R.dimen.jubakoRightWidth);
                    break;
            }
            // Scale factor for the width; for example, a 400 px image fitted to a 200 px column
            // gives 0.5, and the height is scaled by the same factor.
            float scale = ((float) size) / bitmapWidth;
            density = getResources().getDisplayMetrics().density;
            // 高密度端末では固定の1.5倍で拡大する
            if (density > 2.0f) {
                matrix.postScale(1.5f, 1.5f);
            } else {
                matrix.postScale(scale, scale);
            }
            // Makes a scaled copy of the whole bitmap with filtering, and the copy is what the
            // view displays.
            Bitmap createdBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
            imageView.setImageBitmap(createdBitmap);
        } finally {
            // The stream is closed even when decoding or scaling throws.
            input.close();
        }
    }

    /**
     * Removes this choice's id from every cell tag, scanning all 12 cells because the code does
     * not record which cell holds the choice.
     */
    private void clearAnswerTag(ChoiceTextView choiceView) {
        for (View[] layouts : findAnswerLayouts()) {
            for (View answerView : layouts) {
                Object jubakoId = answerView.getTag(R.id.tag_training_jubako_answer_jubako_id);
                // Compared with equals, so ids are matched by value rather than by object
                // identity.
                if ((jubakoId != null) && jubakoId.equals(choiceView.getChoiceId())) {
                    answerView.setTag(R.id.tag_training_jubako_answer_jubako_id, null);
                }
            }
        }
    }

    /**
     * Tags the cell with the choice's id; clearAnswerTag is expected to run first so the id
     * appears on only one cell.
     */
    private void setAnswerTag(ChoiceTextView choiceView, View answerLayoutView) {
        answerLayoutView.setTag(R.id.tag_training_jubako_answer_jubako_id,
                choiceView.getChoiceId());
    }

    /** <p>行順が変わるごとに区切ってグループ化する</p>
     */
    private TrainingJubako[][] groupByLine(TrainingJubako[] array) {
        // Splits the card list into runs of equal line order, keeping their order; it assumes the
        // database returns cards already sorted by line order.
        List<List<TrainingJubako>> tmpLineJubakos = new ArrayList<List<TrainingJubako>>();
        List<TrainingJubako> tmpJubakos = new ArrayList<TrainingJubako>();
        int tmpLineOrder = -1;
        for (TrainingJubako jubako : array) {
            if (10 == jubako.getX()) {
                jubako.setType(2);
                jubako.setX(2);
                hasSpecialJubako = true;
            }
            int order = jubako.getLineOrder();
            // tmpLineOrder starts at -1, so the first card only records its order; later cards
            // start a new group when their order differs. Line orders [1,1,2,2,2,1] give groups
            // [1,1], [2,2,2], [1].
            if (tmpLineOrder >= 0) {
                if (tmpLineOrder != order) {
                    tmpLineJubakos.add(tmpJubakos);
                    tmpJubakos = new ArrayList<TrainingJubako>();
                    tmpLineOrder = order;
                }
            } else {
                tmpLineOrder = order;
            }
            tmpJubakos.add(jubako);
        }
        // The last run is added after the loop because no change of order follows it; an empty
        // input gives one empty group.
        tmpLineJubakos.add(tmpJubakos);

        TrainingJubako[][] results = new TrainingJubako[tmpLineJubakos.size()][];
        for (int i = 0; i < tmpLineJubakos.size(); i++) {
            List<TrainingJubako> trainingList = tmpLineJubakos.get(i);
            TrainingJubako[] resultD = trainingList.toArray(new TrainingJubako[trainingList.size()]);
            results[i] = resultD;
        }

        return results;
    }

    /** <p>配置済み(種別3)のカードだけを返す</p>
     */
    private TrainingJubako[] filterPlacedJubakos(TrainingJubako[] jubakos) {
        // Type-3 cards already sit in their cells and show as examples; every other type becomes a
        // draggable choice.
        List<TrainingJubako> list = new ArrayList<TrainingJubako>();
        for (TrainingJubako jubako : jubakos) {
            if (jubako.getType() == 3) {
                list.add(jubako);
            }
        }
        return list.toArray(new TrainingJubako[list.size()]);
    }

    /**
     * Builds a map from [x tag, y tag] to jubako id for every tagged cell, including the
     * pre-placed cards tagged in showAnswerChoices. The map is judged only when its size equals
     * the judge's expected count for the current line order; otherwise the answer is treated as
     * incorrect without checking.
     */
    private void checkAnswers() {

        // Keys are two-element Integer lists, so equal positions collapse to one entry, and since
        // each cell has a distinct position every cell gives at most one entry.
        Map<List<Integer>, Integer> answers = new HashMap<List<Integer>, Integer>();
        boolean correct = false;
        for (View[] answerLayouts : findAnswerLayouts()) {
            for (View answerLayout : answerLayouts) {
                Object jubakoId = answerLayout.getTag(R.id.tag_training_jubako_answer_jubako_id);
                if (jubakoId != null) {
                    // The position tags were set as Integers in onCreate, so these casts hold for
                    // every cell.
                    answers.put(Arrays.asList(
                            (Integer) answerLayout.getTag(R.id.tag_training_jubako_answer_x),
                            (Integer) answerLayout.getTag(R.id.tag_training_jubako_answer_y)),
                            (Integer) jubakoId);
                }
            }
        }

        // Example: expected count 4 with only 3 cells filled gives size 3, so correct stays false
        // and isCorrect is never called.
        if (judge.getAnswerCount(getCurrentJubakos()[0].getLineOrder()) == answers.size()) {
            correct = judge.isCorrect(getCurrentJubakos()[0].getLineOrder(),
                    answers);
        }

        // 移動を止める通知を送る
        Intent intent = new Intent("move_control");
        // A local broadcast on action "move_control" with isMove false is sent before the result
        // is shown.
        intent.putExtra("isMove", false);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        if (correct) {
            showCorrect();
        } else {
            showIncorrect();
        }
        // The result is saved after the correct or incorrect display, whatever the outcome.
        onJudged(correct);
    }

    @Override
    public void onClickJudge(View v) {

        // Once an answer has been judged, further judge taps are ignored.
        if (isDialogShowing()) {
            return;
        }

        checkAnswers();
    }

    /**
     * Clears all placements and restores the pre-placed cards; if a judgement is already shown,
     * dialog 10000 is dismissed as well.
     */
    @Override
    public void onClickUndo(View v) {

        resetAnswers();

        if (isDialogShowing()) {
            dismissDialog(RESULT_DIALOG);
        }

    }

    /**
     * 解答結果をリセットして解答テンプレートを再表示する。
     */
    private void resetAnswers() {

        // Choices are reset first, then every cell tag is nulled, then showAnswerChoices puts the
        // ids of pre-placed cards back, so checkAnswers counts them again.
        for (ChoiceTextView textView : findChoiceTextViews()) {
            textView.resetPosition();
        }

        for (View[] views : findAnswerLayouts()) {
            for (View view : views) {
                view.setTag(R.id.tag_training_jubako_answer_jubako_id, null);
            }
        }

        showAnswerChoices(getCurrentJubakos());

        onAnswersReset();
    }

    /**
     * Sets RESULT_CANCELED and resets the static selectedIndex of the list activity that matches
     * how the screen was opened.
     */
    @Override
    public void onClickBack(View v) {

        setResult(Activity.RESULT_CANCELED);

        // The default -1 means no category id came with the intent; that case reports to
        // TrainingList1Activity, and any other value reports to QuestionSelectionListActivity.
        if (categoryId == -1L) {
            setResult(Activity.RESULT_CANCELED);
            TrainingList1Activity.selectedIndex = 0;
        } else {
            setResult(Activity.RESULT_CANCELED);
            QuestionSelectionListActivity.selectedIndex = 0;
        }
        finish();
    }

    /** <p>判定後動作</p>
     * <p>正解ならリセット、不正解なら再挑戦処理</p>
     */
    @Override
    public void onAnswerResult(boolean isCorrect) {
        // lessonIndex is not changed here, so a correct answer resets and shows the same group
        // again.
        if (isCorrect) {
            resetAnswers();
        } else {
            handleIncorrectAnswer();
        }
    }

    /**
     * Nothing needs to happen here, because all loading is done synchronously in loadLesson.
     */
    @Override
    public void onSetupComplete() {

    }

    /**
     * Hides all example texts, then for each type-3 card shows its text at [X-1][Y-1] and tags
     * that cell with the card's id; cells without a type-3 card keep their current tags.
     */
    private void showAnswerChoices(TrainingJubako[] jubakos) {

        int line = 0;
        int column = 0;

        WebView[][] views = findExampleWebViews();
        for (WebView[] viewLine : views) {
            for (WebView view : viewLine) {
                view.setVisibility(View.INVISIBLE);
            }
        }

        View[][] answers = findAnswerLayouts();

        // X and Y are 1-based; a card at X=2, Y=3 lands in views[1][2] and answers[1][2].
        for (TrainingJubako jubako : filterPlacedJubakos(jubakos)) {

            line = jubako.getX() - 1;
            column = jubako.getY() - 1;
            WebView view = views[line][column];

            view.setVisibility(View.VISIBLE);

            // The is_nexus7 resource flag chooses between the fixed-pixel layout in loadChoiceText
            // and the template-based loadChoiceHtml.
            if (getResources().getBoolean(R.bool.is_nexus7)) {
                loadChoiceText(view, jubako.getText());
            } else {
                loadChoiceHtml(view, jubako.getText());
            }

            // 配置済みカードのIDを解答レイアウトのタグに設定する
            View answerLayout = answers[line][column];
            // The tag makes a pre-placed card count as a filled cell in checkAnswers, the same as
            // a dropped choice.
            answerLayout.setTag(R.id.tag_training_jubako_answer_jubako_id, jubako.getJubakoId());
        }
    }

    /**
     * Clears and hides the whole grid, then loads the base and "_over" images for each card of the
     * group that has a position, and shows that cell. Afterwards it caches every displayed bitmap
     * by view id for the highlight code in ChoiceDropListener.
     */
    private void showCards(TrainingJubako[] jubakos) {

        // Must come first in this method: besides returning the rows, it fills answerOverlayViews,
        // which setOverlayCardImage reads right below.
        ImageView[][] imageLines = findAnswerImageViews();
        for (ImageView[] imageLine : imageLines) {
            for (ImageView imageView : imageLine) {
                imageView.setImageDrawable(null);
                imageView.setVisibility(View.INVISIBLE);
            }
        }


        View[][] answerLines = findAnswerLayouts();
        for (View[] answerLine : answerLines) {
            for (View answer : answerLine) {
                answer.setVisibility(View.INVISIBLE);
            }
        }

        // Cards with X and Y both 0 have no grid position, so they get no image.
        for (TrainingJubako jubako : jubakos) {

            if ((jubako.getX() != 0) || (jubako.getY() != 0)) {

                ImageView imageView = imageLines[jubako.getX() - 1][jubako.getY() - 1];
                try {
                    // The card's X also decides the scale width. If the overlay load throws an
                    // IOException other than FileNotFoundException, the catch skips making the
                    // base image visible, but the cell layout is still shown.
                    setCardImage(imageView, jubako.getCard().getFileName(), jubako.getX());
                    // ハイライト用の「_over」画像も読み込む
                    setOverlayCardImage(imageView, jubako.getCard().getFileName(), jubako.getX());
                    imageView.setVisibility(View.VISIBLE);
                } catch (IOException error) {
                    Logger.error("failed load card image file.", error);
                }
                answerLines[jubako.getX() - 1][jubako.getY() - 1]
                        .setVisibility(View.VISIBLE);
            }
        }

        // ハイライト切り替え用に表示中のビットマップを保持する
        for (int i = 0; i < 2; i++) {
            // Pass 0 caches base images and pass 1 caches overlay images; the view ids keep the
            // two apart in one map.
            ImageView[] baseParArray = null;
            if (i == 0) {
                baseParArray = answerImages;
            } else {
                baseParArray = answerOverlayViews;
            }
            for (int j = 0; j < baseParArray.length; j++) {
                BitmapDrawable drawable = (BitmapDrawable) baseParArray[j].getDrawable();

                // Views with no drawable add nothing, so an entry left from an earlier group stays
                // in the cache until onDestroy clears it.
                if (drawable != null) {
                    bitmapCache.put(baseParArray[j].getId(), drawable.getBitmap());
                }
            }
        }

        // X位置10のカードがある場合は3段目1列目を非表示にする
        if(hasSpecialJubako){
            // When a card with X equal to 10 exists, row 3 column 1 is removed from layout (GONE),
            // not just hidden.
            imageLines[2][0].setVisibility(View.GONE);
            answerLines[2][0].setVisibility(View.GONE);
        }
    }

    /** <p>配置済み以外のカードを選択肢として表示する</p>
     */
    private void showChoices(TrainingJubako[] jubakos) {
        // indexList keeps the original positions of the non-type-3 cards, so the n-th choice card
        // fills the n-th choice view and placeholder.
        List<Integer> indexList = new ArrayList<Integer>();
        for (int i = 0; i < jubakos.length; i++) {
            if (jubakos[i].getType() != 3) {
                indexList.add(i);
            }
        }
        // All choices are hidden first, so views past indexList.size() stay hidden for this group.
        hideChoiceTexts();

        ChoiceTextView[] textViews = findChoiceTextViews();
        WebView[] placeholderViews = findChoicePlaceholderViews();

        // For each choice, this builds a fixed-size HTML cell, loads it into the choice view and
        // its placeholder, and then sets both widths from the text length and the ASCII content.
        for (int i = 0; i < indexList.size(); i++) {

            TrainingJubako j = jubakos[indexList.get(i)];

            ChoiceTextView textView = textViews[i];
            // The choice id is the card's jubako id, which is the value that drops write into cell
            // tags and the judge compares.
            textView.setChoiceId(j.getJubakoId());
            textView.setVisibility(View.VISIBLE);

            boolean isNexus7 = getResources().getBoolean(R.bool.is_nexus7);

            String width = "";
            String height = "";
            int inputWidth = 0;
            int roundWidth = 0;
            String textSize = "";

            // Fixed pixel sizes under the is_nexus7 flag: base width 180 (12*15), or plain
            // length*48 above 5 characters, plus 36. For example, 7 characters give 336+36 = 372
            // px.
            if (isNexus7) {
                inputWidth = 12 * 15;
                if (j.getPlainText().length() > 5) {
                    inputWidth = j.getPlainText().length() * 16 * 3;
                }
                inputWidth += 36;
                width = String.valueOf(inputWidth);
                height = "50px";
                textSize = "24px";
                roundWidth = 3;
            } else {
                // Density-scaled base width: at density 2.0 the base is 60, or plain length*16
                // above 5 characters, plus 12. For example, 3 characters give 72 px and 7
                // characters give 124 px.
                inputWidth = (int) (density * 30f);
                if (j.getPlainText().length() > 5) {
                    inputWidth = (int) (j.getPlainText().length() * (density * 8f));
                }
                inputWidth = (int) (inputWidth + (3f * 2f * density));
                width = String.valueOf(inputWidth);
                height = "25px";
                textSize = "12px";
            }

            // A table-cell div centers the text both ways inside the computed width and height,
            // with the card text inserted as raw HTML.
            StringBuffer buf = new StringBuffer();
            buf.append("<div ");
            buf.append("style=\"");
            buf.append("display:table-cell;");
            buf.append("height:" + height + ";");
            buf.append("width:" + width + "px;");
            buf.append("text-align:center;");
            buf.append("vertical-align:middle;");
            buf.append("\"");
            buf.append("><span ");
            buf.append("style=\"");
            buf.append("font-size:" + textSize + ";");
            buf.append("color:#000000;");
            buf.append("\">" + j.getText());
            buf.append("</span></div>");

            String baseUrl = null;
            String data = "";
            // Before HONEYCOMB the choice view gets the asset template with an asset base URL;
            // later versions get the div built above and software rendering.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                baseUrl = "file:///android_asset/";
                data = loadTemplate(j.getText());
                textView.loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", null);
            } else {
                data = buf.toString();
                textView.loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", null);

                textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            textView.setBackgroundColor(Color.TRANSPARENT);

            textView.setVerticalScrollbarOverlay(true);
            textView.setVerticalScrollBarEnabled(false);

            textView.setHorizontalScrollbarOverlay(true);
            textView.setHorizontalScrollBarEnabled(false);

            WebView placeholderView = placeholderViews[i];

            // The placeholder always gets the div built above, whatever the version.
            placeholderView.loadDataWithBaseURL(null, buf.toString(), "text/html", "UTF-8", null);

            placeholderView.setBackgroundColor(Color.TRANSPARENT);

            placeholderView.setVerticalScrollbarOverlay(true);
            placeholderView.setVerticalScrollBarEnabled(false);

            // 英数字を除いた文字列で半角文字の数を判断する
            String overridenString = j.getText().replaceAll("[0-9]", "");
            // overridenString is the card text without ASCII digits and letters, so the length
            // minus its length is used as a count of half-width characters.
            overridenString = overridenString.replaceAll("[a-z]", "");
            overridenString = overridenString.replaceAll("[A-Z]", "");
            // 最初にもとのLengthをいれておく

            int length = j.getPlainText().length();
            // For ruby markup, length becomes 0.75 times the characters between the first "<rt>"
            // and the last "</rt>" (with "<rt>" tags removed), but never less than the plain
            // length. For example, a 4-character reading gives 3.
            if ((j.getText().indexOf("<rt>") > 0) && (j.getText().lastIndexOf("</rt>") > 0)) {
                String body = j.getText().substring(j.getText().indexOf("<rt>"), j.getText().lastIndexOf("</rt>"));
                body = body.replace("<rt>", "");

                // The cast truncates, so a 5-character ruby body gives 3.75, which becomes 3.
                length = (int) (body.length() * rubyCharWidth);
                if (length < j.getPlainText().length()) {
                    length = j.getPlainText().length();
                }
            }

            // Widths under the is_nexus7 flag use roundWidth 3; the branches below split on length
            // 4 and on the half-width count.
            if (isNexus7) {
                // 文字が4文字以下か以上か
                if (length <= 4) {

                    // 選択肢に×が入っている場合は特殊処理
                    if (j.getText().equals("（×）")) {
                        // The "（×）" choice gets a fixed 126 px (14*3*3) and skips the remaining
                        // width rules.
                        setWebViewWidth(textView, 14 * roundWidth * 3);
                        setWebViewWidth(placeholderView, 14 * roundWidth * 3);
                        continue;
                    }

                    // 全角文字なのか半角文字なのか
                    if ((length - overridenString.length()) < 1) {
                        // A zero length is skipped here so the 80/length term below never divides
                        // by zero.
                        if (length == 0) {
                            continue;
                        }
                        // Full-width texts of up to 4 characters get 48 px per character plus
                        // 80/length; for example, length 2 gives 96+40 = 136 px.
                        setWebViewWidth(textView, roundWidth * 16 * length + (80 / length));
                        setWebViewWidth(placeholderView, roundWidth * 16 * length + (80 / length));

                    } else {
                        setWebViewWidth(textView, roundWidth * 13 * length);
                        setWebViewWidth(placeholderView, roundWidth * 13 * length);
                    }

                } else { // 文字数4文字以上

                    // 半角文字の数を判断
                    if ((length - overridenString.length()) < 2) {
                        // Longer texts with fewer than 2 half-width characters get 51 px per
                        // character, and the rest get 39 px per character.
                        setWebViewWidth(textView, roundWidth * 17 * length);
                        setWebViewWidth(placeholderView, roundWidth * 17 * length);
                    } else {
                        setWebViewWidth(textView, roundWidth * 13 * length);
                        setWebViewWidth(placeholderView, roundWidth * 13 * length);
                    }
                }
            } else {
                // 文字数4文字以上は半角判断
                if (length > 4) {

                    // 半角文字の数を判断
                    if ((length - overridenString.length()) < 2) {
                        // Non-tablet widths above 4 characters: at density 2.0, a mostly
                        // full-width text gets 34 px per character and others get 24 px per
                        // character; for example, 6 full-width characters give 204 px.
                        setWebViewWidth(textView, (int) (17f * density) * length);
                        setWebViewWidth(placeholderView, (int) (17f * density) * length);
                    } else {
                        setWebViewWidth(textView, (int) (12f * density) * length);
                        setWebViewWidth(placeholderView, (int) (12f * density) * length);
                    }

                } else {

                    // 選択肢に×が入っている場合は特殊処理
                    if (j.getText().equals("（×）")) {
                        // At density 2.0 the "（×）" choice is fixed at 84 px.
                        setWebViewWidth(textView, (int) (14f * 3f * density));
                        setWebViewWidth(placeholderView, (int) (14f * 3f * density));
                        continue;
                    }

                    // The zero check again guards 80/length; at density 2.0, 3 full-width
                    // characters give 96+26 = 122 px, while a text with half-width characters gets
                    // 24 px per character.
                    if ((length - overridenString.length()) < 1) {
                        if (length == 0) {
                            continue;
                        }
                        setWebViewWidth(textView, ((int) (16f * density) * length) + (80 / length));
                        setWebViewWidth(placeholderView, ((int) (16f * density) * length) + (80 / length));
                    } else {
                        setWebViewWidth(textView, (int) (12f * density) * length);
                        setWebViewWidth(placeholderView, (int) (12f * density) * length);
                    }
                }
            }
        }
    }

    /**
     * Shows one group: grid images first, then example texts, then a reset that clears the drop
     * tags and restores pre-placed tags, and finally the choices; showAnswerChoices therefore runs
     * twice on each load.
     */
    private void loadLesson(int index) throws IOException {
        TrainingJubako[] jubakosPerLesson = lessons[index];

        // showCards must come first, because it fills the overlay arrays and the bitmap cache that
        // the drag highlight needs.
        showCards(jubakosPerLesson);
        showAnswerChoices(jubakosPerLesson);
        resetAnswers();
        showChoices(jubakosPerLesson);

    }

    /**
     * Maps a base card ImageView to its overlay view through the row-major index; other ids give
     * null.
     */
    private ImageView findOverlayImage(View view) {
        ImageView imageView = null;
        switch (view.getId()) {
            case R.id.image_training_jubako_answer_1_1:
                imageView = answerOverlayViews[0];
                break;
            case R.id.image_training_jubako_answer_1_2:
                imageView = answerOverlayViews[1];
                break;
            case R.id.image_training_jubako_answer_1_3:
                imageView = answerOverlayViews[2];
                break;
            case R.id.image_training_jubako_answer_2_1:
                imageView = answerOverlayViews[3];
                break;
            case R.id.image_training_jubako_answer_2_2:
                imageView = answerOverlayViews[4];
                break;
            case R.id.image_training_jubako_answer_2_3:
                imageView = answerOverlayViews[5];
                break;
            case R.id.image_training_jubako_answer_3_1:
                imageView = answerOverlayViews[6];
                break;
            case R.id.image_training_jubako_answer_3_2:
                imageView = answerOverlayViews[7];
                break;
            case R.id.image_training_jubako_answer_3_3:
                imageView = answerOverlayViews[8];
                break;
            case R.id.image_training_jubako_answer_4_1:
                imageView = answerOverlayViews[9];
                break;
            case R.id.image_training_jubako_answer_4_2:
                imageView = answerOverlayViews[10];
                break;
            case R.id.image_training_jubako_answer_4_3:
                imageView = answerOverlayViews[11];
                break;
            default:
                break;
        }
        // The result is imageView in both branches, or null when no case matched.
        if (imageView != null) {
            return imageView;
        }

        return null;
    }

    /**
     * 文字列をHTMLにしてWebViewに表示し、文字数に応じて幅を設定する。
     */
    private void loadChoiceText(WebView webView, String text) {

        // Fixed-pixel HTML used under the is_nexus7 flag: the div is 90 px for texts of up to 5
        // characters, else 30 px per character, plus 18; for example, 8 characters give 258 px.
        StringBuffer buf = new StringBuffer();

        int width = 0;
        // The length here is that of the full text, markup included, unlike showChoices, which
        // uses the plain text.
        if (text.length() > 5) {
            width = text.length() * 30;
        } else {
            width = 90;
        }
        width += 18;

        buf.append("<div ");
        buf.append("style=\"");
        buf.append("display:table-cell;");
        buf.append("height:auto;");
        buf.append("width:" + width + "px;");
        buf.append("text-align:center;");
        buf.append("vertical-align:middle;");
        buf.append("\"");
        buf.append("><span ");
        buf.append("style=\"");
        buf.append("font-size:20px;");
        buf.append("color:#000000;");
        buf.append("\">" + text);
        buf.append("</span></div>");

        String baseUrl = null;

        // A null base URL, so the markup has no base location for relative references.
        webView.loadDataWithBaseURL(baseUrl, buf.toString(), "text/html", "UTF-8", null);

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.setVerticalScrollbarOverlay(true);
        webView.setHorizontalScrollbarOverlay(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webView.setOnLongClickListener(new ConsumeLongClickListener());
        webView.setOnTouchListener(new ParentClickTouchListener());

        // 英数字を除いた文字列で半角文字の数を判断する
        String text2 = text.replaceAll("[0-9]", "");
        String overriden = text2.replaceAll("[a-z]", "");
        overriden = overriden.replaceAll("[A-Z]", "");
        // 最初にもとのLengthをいれておく
        int length = text.length();

        // Uses the same ruby rule as showChoices: 0.75 times the reading length, but never below
        // the text length.
        if ((text.indexOf("<rt>") > 0) && (text.lastIndexOf("</rt>") > 0)) {
            String body = text.substring(text.indexOf("<rt>"), text.lastIndexOf("</rt>"));
            body = body.replace("<rt>", "");

            length = (int) (body.length() * rubyCharWidth);
            if (length < text.length()) {
                length = text.length();
            }
        }

        // Texts longer than 4 with fewer than 2 half-width characters get 51 px per character, and
        // all others get 39 px; for example, 6 full-width characters give 306 px.
        setWebViewWidth(webView, (length > 4) && ((length - overriden.length()) < 2) ? length * 51 : length * 39);
    }

    /**
     * Loads the highlight image for a card into the overlay view paired with imageView, at the
     * same scale as the base image.
     */
    private void setOverlayCardImage(ImageView imageView, String imageFileName, int type) throws IOException {
        ImageView overImageView = findOverlayImage(imageView);
        // Removes every ".png" from the name and appends "_over.png", so "card.png" becomes
        // "card_over.png".
        String fileNameOver = imageFileName.replace(".png", "") + "_over.png";
        Logger.debug("card image fileNameOver = " + fileNameOver);
        try {
            // A missing overlay file is only printed, so a card without a highlight still shows;
            // other IOExceptions reach showCards.
            setCardImage(overImageView, fileNameOver, type);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the asset choice_template.html and replaces any line that is exactly "__CHOICE_TEXT__"
     * with the text; lines are joined without newlines.
     */
    private String loadTemplate(String text) {

        String templateText = "";

        BufferedReader reader = null;
        try {
            // This stream is closed through the reader in the finally block.
            InputStream assetInput = getAssets().open("choice_template.html");

            reader = new BufferedReader(new InputStreamReader(
                    assetInput, Charset.forName("UTF-8")));

            StringBuilder builder = new StringBuilder();

            String line;
            while ((line = reader.readLine()) != null) {

                // Only a line that equals the marker exactly is replaced; a marker with other text
                // on the same line is copied as it is.
                if (line.equals("__CHOICE_TEXT__")) {
                    builder.append(text);
                } else {
                    builder.append(line);
                }
            }
            templateText = builder.toString();

        } catch (IOException e) {

            Logger.error("failed read template file.", e);

            // A read failure returns an empty string, so the WebView loads empty content instead
            // of the activity crashing.
            return "";

        } finally {

            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                    Logger.error("failed close template file.", e);
                }

        }
        return templateText;
    }

    /**
     * Starts the player held in the field when preparation completes, not the MediaPlayer passed
     * in.
     */
    protected class PreparedPlayListener implements MediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            player.start();
        }
    }

    /**
     * Plays "sounds/<name>" from app files on a new MediaPlayer, with the listeners set before any
     * data is loaded.
     */
    final void playVoice(String voiceFileName) {

        // A new player is assigned, the earlier one released, even when the name is null, and then
        // the method returns before loading any data.
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new PreparedPlayListener());
        player.setOnCompletionListener(new CompletionListener());

        if (voiceFileName == null) {
            Logger.warn("voice filename is null.");
            return;
        }

        FileInputStream fis = null;

        try {
            File file = new File(
                    getFilesDir(), "sounds/" + voiceFileName);
            // The stream is opened only to get a file descriptor for setDataSource, and the
            // finally block closes it after preparation.
            fis = new FileInputStream(file.getAbsolutePath());

            FileDescriptor fd = (fis).getFD();
            player.setDataSource(fd);
            // prepare() is synchronous, so start() can follow right away; a failure at any step is
            // logged and playback does not start.
            player.prepare();
            player.start();

            Logger.info("voice filename = " + voiceFileName);

        } catch (IllegalArgumentException e) {
            Logger.error("failed load voice file. file = " + voiceFileName, e);
        } catch (IllegalStateException e) {
            Logger.error("failed load voice file. file = " + voiceFileName, e);
        } catch (IOException e) {
            Logger.error("failed load voice file. file = " + voiceFileName, e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Logger.error("failed load voice file. file = " + voiceFileName, e);
                }
            }
        }
    }

}
