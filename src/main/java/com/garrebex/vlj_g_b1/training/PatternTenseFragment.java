/*
 * Runs one tense-sorting exercise page. It loads a training question from the database, places the
 * draggable choices into nine slots and lets the learner drop them onto up to seven answer areas.
 * Each answer area's view tag records which choice occupies it, and dragging, pre-filled examples
 * and grading all work through those tags. onActivityCreated must number the areas, load their
 * images and attach the drop listeners before refreshView or checkAnswer read those tags and
 * arrays. checkAnswer turns the tags into a map from answer number to choice id, grades it with
 * TenseAnswerChecker, shows the matching dialog and records the result.
 */
package com.garrebex.vlj_g_b1.training;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrebex.lesson.TrainingList1Activity;
import com.garrebex.vlj_g_b1.localization.LocalizedStrings;
import com.garrebex.vlj_g_b1.training.database.TrainingDatabase;
import com.garrebex.vlj_g_b1.training.database.TrainingData;
import com.garrebex.vlj_g_b1.training.database.TrainingTenseChoice;
import com.garrebex.topscreen.R;
import com.garrebex.vlj_common.view.TextViewAutoResizeFont;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.lanvilio.locale.LocaleHelper;
import app.lanvilio.log.Logger;

public class PatternTenseFragment extends TrainingFragment implements FragmentListener {

    /**
     * Grader built from the loaded question; checkAnswer compares its expected answer count with
     * the number of filled areas before asking it to check.
     */
    private TenseAnswerChecker judge;
    private int lessonId;
    private int trainingId;
    /**
     * Tag value put on the fifth answer area when it takes no answer; checkAnswer skips any area
     * carrying it, so it never counts toward the answer total.
     */
    private int emptyChoiceId = 60000;

    private TrainingData question;

    /**
     * Holds each choice view's layout parameters as they were at setup, keyed by the view.
     */
    private Map<View,ViewGroup.LayoutParams> originalLayoutParams = new HashMap<View,ViewGroup.LayoutParams>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_pattern_tense, null);
        Bundle args = getArguments();

        // The fragment must be created with arguments holding lessonId, trainingId and page; a
        // missing key reads as 0.
        lessonId = args.getInt("lessonId");
        trainingId = args.getInt("trainingId");

        // page is a base-class field, later used for the counter text, the frame id and each
        // choice view's position.
        page = args.getInt("page");

        return view;
    }

    @Override
    public void onPageVisible(boolean visible) {
        // Clears placed choices and restores pre-filled answers whether the page becomes visible
        // or hidden, since the flag is not checked.
        resetAnswers();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The counter is one-based: page 0 of 12 trainings shows "1/12".
        String pagingStr = String.format("%d/%d", page+1, TrainingList1Activity.trainings.size());
        TextView textView = (TextView)findTrainingView(R.id.text_paging);
        textView.setText(pagingStr);

        // Renumbers the frame with the page index, so after this it can no longer be found by
        // R.id.testFrameLayout.
        getView().findViewById(R.id.testFrameLayout).setId(page);

        getView().findViewById(R.id.touchLayout).setOnTouchListener(new PatternResultTouchListener(this));

        TrainingDatabase db = null;
        // The finally block closes the database on every path, including the early return when the
        // training is missing.
        try {
            db = new TrainingDatabase(getActivity());
            question = db.getTraining(trainingId);
            // A missing training closes the whole activity, not just this page.
            if (question == null) {
                Logger.error("training not found.");
                getActivity().finish();
                return;
            }

            Logger.debug("trainings = " + question.toString());

            judge = new TenseAnswerChecker(question);
            View[] answerLayouts = getAnswerLayouts();
            // Answer images must be loaded before the drop listeners are attached, because the
            // listeners index into answerImages and answerOverImages.
            setAnswerImages(question);

            // Answer numbers follow getAnswerLayouts order, not layout ids: layout_2 gets 1,
            // layout_4 gets 2, layout_1 gets 3, layout_3 gets 4, and layouts 5 to 7 keep their own
            // numbers. checkAnswer uses these numbers as map keys.
            for (int i = 0; i < answerLayouts.length; ++i) {
                View answerLayout = answerLayouts[i];
                answerLayout.setTag(R.id.tag_training_tense_answer_no, i + 1);
            }
            
            ChoiceTextView[] choiceViews = getChoiceViews();
            // Each choice view gets its own drop listener, so each keeps its own highlight state,
            // and every view is given all seven answer areas as drop targets.
            for(ChoiceTextView v : choiceViews){
                v.setPosition(page);
                v.setAllAnswerView(answerLayouts);
                v.setOnChoiceDropListener(new TenseChoiceDropListener());
                originalLayoutParams.put(v, v.getLayoutParams());
            }

            // refreshView runs only after the answer numbers and listeners exist, since it fills
            // answer tags and choice slots.
            refreshView();
            explanation = question.getExplanation();
            voiceFileName  =question.getVoiceFileName();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Context context = getActivity();

        // The saved language preference wins; without one, the current locale's language decides.
        // Only "ja" gets the Japanese artwork, and every other code gets localized text.
        String langCode = context
                .getSharedPreferences("grammer", Context.MODE_PRIVATE)
                .getString("select_lang", LocaleHelper.getLocale().getLanguage());

        boolean isJapanese = "ja".equals(langCode);

        LocalizedStrings strings = LocalizedStrings.getInstance(getActivity());

        // 画像を動的に切り替える
        ImageView pencilImage = (ImageView) findTrainingView(R.id.image_pencil);
        TextView pencilText = (TextViewAutoResizeFont) findTrainingView(R.id.pencil_text);
        // Japanese shows the title image. Other languages hide it and instead show the text for
        // string key "83", with the drag icon drawn to its left.
        if (isJapanese) {
            pencilImage.setImageResource(R.drawable.img_training_utiyoso_title);
            pencilImage.setVisibility(View.VISIBLE);
            pencilText.setText("");
            pencilText.setVisibility(View.GONE);
        } else {
            pencilImage.setVisibility(View.GONE);
            pencilText.setText(strings.getString("83", langCode));
            pencilText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_training_sutitle_drag_icon,0,0,0);
            pencilText.setVisibility(View.VISIBLE);
        }

        // 動的に背景を指定する
        RelativeLayout answerImage = (RelativeLayout) findTrainingView(R.id.layout_training_tense_answer);
        TextView wordText = (TextView) findTrainingView(R.id.word_text);

        // The answer background and the extra word label switch on the same language test; the
        // label uses string key "84".
        if (isJapanese) {
            answerImage.setBackgroundResource(R.drawable.answer);
            wordText.setText("");
            wordText.setVisibility(View.GONE);
        } else {
            answerImage.setBackgroundResource(R.drawable.answer_e);
            wordText.setText(strings.getString("84", langCode));
            wordText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same order as getAnswerLayouts, so index answerNo - 1 picks the example text inside the area
     * tagged with that answer number.
     */
    private TextView[] getAnswerExampleViews() {
        TextView[] answerExamples = new TextView[]{
                (TextView) findTrainingView(R.id.text_training_tense_answer_example_2),
                (TextView) findTrainingView(R.id.text_training_tense_answer_example_4),
                (TextView) findTrainingView(R.id.text_training_tense_answer_example_1),
                (TextView) findTrainingView(R.id.text_training_tense_answer_example_3),
                (TextView) findTrainingView(R.id.text_training_tense_answer_example_5),
                (TextView) findTrainingView(R.id.text_training_tense_answer_example_6),
                (TextView) findTrainingView(R.id.text_training_tense_answer_example_7),
        };
        return answerExamples;
    }

    private View[] getAnswerLayouts() {
        View[] answerLayouts = new View[]{
                findTrainingView(R.id.layout_training_tense_answer_2),
                findTrainingView(R.id.layout_training_tense_answer_4),
                findTrainingView(R.id.layout_training_tense_answer_1),
                findTrainingView(R.id.layout_training_tense_answer_3),
                findTrainingView(R.id.layout_training_tense_answer_5),
                findTrainingView(R.id.layout_training_tense_answer_6),
                findTrainingView(R.id.layout_training_tense_answer_7),
        };
        return answerLayouts;
    }

    /**
     * Placeholder k pairs with choice view k from getChoiceViews; setChoices writes both at the
     * same index.
     */
    private TextView[] getChoicePlaceholderViews() {
        TextView[] choicePlaceholderViews = new TextView[]{
                (TextView) findTrainingView(R.id.text_choice_placeholder_1),
                (TextView) findTrainingView(R.id.text_choice_placeholder_2),
                (TextView) findTrainingView(R.id.text_choice_placeholder_3),
                (TextView) findTrainingView(R.id.text_choice_placeholder_4),
                (TextView) findTrainingView(R.id.text_choice_placeholder_5),
                (TextView) findTrainingView(R.id.text_choice_placeholder_6),
                (TextView) findTrainingView(R.id.text_choice_placeholder_7),
                (TextView) findTrainingView(R.id.text_choice_placeholder_8),
                (TextView) findTrainingView(R.id.text_choice_placeholder_9),
        };
        return choicePlaceholderViews;
    }

    private ChoiceTextView[] getChoiceViews() {
        ChoiceTextView[] choiceViews = new ChoiceTextView[]{
                (ChoiceTextView) findTrainingView(R.id.text_choice_1),
                (ChoiceTextView) findTrainingView(R.id.text_choice_2),
                (ChoiceTextView) findTrainingView(R.id.text_choice_3),
                (ChoiceTextView) findTrainingView(R.id.text_choice_4),
                (ChoiceTextView) findTrainingView(R.id.text_choice_5),
                (ChoiceTextView) findTrainingView(R.id.text_choice_6),
                (ChoiceTextView) findTrainingView(R.id.text_choice_7),
                (ChoiceTextView) findTrainingView(R.id.text_choice_8),
                (ChoiceTextView) findTrainingView(R.id.text_choice_9),
        };
        return choiceViews;
    }

    /**
     * INVISIBLE keeps each unused slot's space, so the slot grid does not shift.
     */
    private void hideChoices(){
        for (ChoiceTextView v : getChoiceViews()) {
            v.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * resetAnswers clears every area tag and then calls showAnswerExamples again, so pre-filled
     * answers survive the reset.
     */
    private void refreshView() {
        applyAnswerVisibility(question);

        showAnswerExamples();

        // 次回の問題へ備える
        resetAnswers();

        setChoices(question);
    }

    /**
     * Normal and drag-over images, indexed by the layout's own number minus one (answer_1 at 0),
     * not by answer number.
     */
    private ImageView[] answerImages;
    private ImageView[] answerOverImages;
    private int wordType;

    private void showAnswerExamples() {
        TextView[] views = getAnswerExampleViews();
        for (TextView v : views) {
            v.setVisibility(View.INVISIBLE);
        }

        View[] layouts = getAnswerLayouts();

        // Type-3 choices with a non-zero answer number are shown as fixed examples, and their
        // areas are tagged as filled so that checkAnswer counts them with the learner's drops.
        // answerNo must be 1 to 7; for example, answerNo 3 maps to index 2, which is example_1 and
        // layout_1.
        TrainingTenseChoice[] correctChoices = getChoicesWithAnswer(question);
        for(TrainingTenseChoice c : correctChoices) {
            TextView v = views[c.getAnswerNo() - 1];
            v.setVisibility(View.VISIBLE);
            v.setText(c.getText());
            layouts[c.getAnswerNo() - 1].setTag(R.id.tag_training_common_answer_choice_id, c.getChoiceId());
        }

        // When the word type is 2 or the fifth flag is 2, the fifth area (index 4, layout_5) is
        // tagged with emptyChoiceId, which checkAnswer skips.
        if (2 == question.getWordType() || 2 == question.getAnswerFlag5()) {
            layouts[4].setTag(R.id.tag_training_common_answer_choice_id, emptyChoiceId);
        }
    }

    private void setAnswerVisibility(View view, int visibility) {
        // Flag 1 shows the area; any other value removes it from the layout with GONE.
        view.setVisibility((visibility == 1) ? View.VISIBLE : View.GONE);
    }

    private void setAnswerVisibilityForType(View view, int visibility, int wordType) {
        // For word type 2 the area's visibility is left unchanged. Otherwise a flag other than 1
        // hides it with INVISIBLE, which keeps its space, unlike setAnswerVisibility.
        if (!(2 == wordType)) {
            view.setVisibility((visibility == 1) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void clearAnswerTag(ChoiceTextView view) {
        // Removes the choice's id from every area holding it, so after a drop the choice is tagged
        // on at most one area.
        View[] answerLayouts = getAnswerLayouts();
        for (View answerLayout : answerLayouts) {
            Object tagId = answerLayout.getTag(R.id.tag_training_common_answer_choice_id);
            if (tagId != null && tagId.equals(view.getChoiceId())) {
                answerLayout.setTag(R.id.tag_training_common_answer_choice_id, null);
            }
        }
    }

    private void tagAnswerView(ChoiceTextView view, View answerLayout) {
        // Overwrites any choice already tagged on this area; that choice's own view is not moved
        // here.
        answerLayout.setTag(R.id.tag_training_common_answer_choice_id, view.getChoiceId());
    }


    /**
     * Manages the drag-over highlight for one choice view: the activity field holds the answer
     * area currently showing its over image, or null.
     */
    private class TenseChoiceDropListener implements ChoiceTextView.ChoiceDropListener {
        private View activity = null;

        /**
         * Maps an answer area to its {normal, over} images by layout id, and returns null for any
         * view that is not one of the seven areas.
         */
        private ImageView[] getImageViewsFor(View answerView){
            ImageView bg = null;
            ImageView fg = null;
            switch(answerView.getId()){
                case R.id.layout_training_tense_answer_1:
                    bg = answerImages[0];
                    fg = answerOverImages[0];
                    break;
                case R.id.layout_training_tense_answer_2:
                    bg = answerImages[1];
                    fg = answerOverImages[1];
                    break;
                case R.id.layout_training_tense_answer_3:
                    bg = answerImages[2];
                    fg = answerOverImages[2];
                    break;
                case R.id.layout_training_tense_answer_4:
                    bg = answerImages[3];
                    fg = answerOverImages[3];
                    break;
                case R.id.layout_training_tense_answer_5:
                    bg = answerImages[4];
                    fg = answerOverImages[4];
                    break;
                case R.id.layout_training_tense_answer_6:
                    bg = answerImages[5];
                    fg = answerOverImages[5];
                    break;
                case R.id.layout_training_tense_answer_7:
                    bg = answerImages[6];
                    fg = answerOverImages[6];
                    break;
            }
            if(bg != null){
                return new ImageView[]{bg,fg};
            } else {
                return null;
            }
        }
        @Override
        public void clearHighlight(){
            // If the stored view maps to no images, the field is left set.
            if(activity != null){
                ImageView[] images = getImageViewsFor(activity);
                if(images != null){
                    images[0].setVisibility(View.VISIBLE);
                    images[1].setVisibility(View.INVISIBLE);
                    activity = null;
                }
            }
        }
        @Override
        public void onChoiceRemoved(ChoiceTextView dragged){
            clearAnswerTag(dragged);
            clearHighlight();
        }

        @Override
        public void onChoiceDragOver(ChoiceTextView dragged, View answer){
            // Moving to a different area first restores the old area's normal image, so this
            // listener shows at most one over image at a time.
            if (activity != null && activity.getId() != answer.getId()) {
                ImageView[] oldImages = getImageViewsFor(activity);
                if (oldImages != null) {
                    oldImages[0].setVisibility(View.VISIBLE);
                    oldImages[1].setVisibility(View.INVISIBLE);
                    activity = null;
                }
            }
            ImageView[] images = getImageViewsFor(answer);
            if (images != null) {
                images[0].setVisibility(View.INVISIBLE);
                images[1].setVisibility(View.VISIBLE);
                activity = answer;
            }
        }

        @Override
        public void onChoiceDropped(ChoiceTextView dragged, View answer) {
            // The old tag is cleared before the new one is set; in the reverse order, dropping
            // back onto the same area would erase its own tag.
            clearAnswerTag(dragged);
            tagAnswerView(dragged, answer);
            clearHighlight();
        }
    }

    /**
     * Returns the pre-filled answers, which are the type-3 choices with a non-zero answer number,
     * in question order; the array is empty when there are none.
     */
    private TrainingTenseChoice[] getChoicesWithAnswer(TrainingData question) {
        List<TrainingTenseChoice> answerChoices = new ArrayList<TrainingTenseChoice>();
        for (TrainingTenseChoice c : question.getChoices()) {
            if (3 == c.getType()) {
                if (c.getAnswerNo() != 0) {
                    answerChoices.add(c);
                }
            }
        }

        return answerChoices.toArray(new TrainingTenseChoice[answerChoices.size()]);
    }


    private void setAnswerImages(TrainingData question) {
        // Both arrays hold seven images indexed by layout number minus one, matching
        // getImageViewsFor.
        answerImages = new ImageView[7];
        answerImages[0] = (ImageView)findTrainingView(R.id.image_training_tense_answer_1);
        answerImages[1] = (ImageView)findTrainingView(R.id.image_training_tense_2);
        answerImages[2] = (ImageView)findTrainingView(R.id.image_training_tense_answer_3);
        answerImages[3] = (ImageView)findTrainingView(R.id.image_training_tense_4);
        answerImages[4] = (ImageView)findTrainingView(R.id.image_training_tense_5);
        answerImages[5] = (ImageView)findTrainingView(R.id.image_training_tense_6);
        answerImages[6] = (ImageView)findTrainingView(R.id.image_training_tense_7);

        answerOverImages = new ImageView[7];
        answerOverImages[0] = (ImageView)findTrainingView(R.id.image_training_tense_answer_1o);
        answerOverImages[1] = (ImageView)findTrainingView(R.id.image_training_tense_2o);
        answerOverImages[2] = (ImageView)findTrainingView(R.id.image_training_tense_answer_3o);
        answerOverImages[3] = (ImageView)findTrainingView(R.id.image_training_tense_4o);
        answerOverImages[4] = (ImageView)findTrainingView(R.id.image_training_tense_5o);
        answerOverImages[5] = (ImageView)findTrainingView(R.id.image_training_tense_6o);
        answerOverImages[6] = (ImageView)findTrainingView(R.id.image_training_tense_7o);

        wordType = question.getWordType();
        // Only word types 1 and 2 set drawables; any other type keeps the layout's own images.
        switch (wordType) {
            case 1:
                answerImages[0].setImageResource(R.drawable.img_tensu_doushi_standard);
                answerImages[1].setImageResource(R.drawable.img_tensu_doushi_right_up);
                answerImages[2].setImageResource(R.drawable.img_tensu_doushi_standard);
                answerImages[3].setImageResource(R.drawable.img_tensu_doushi_right_down);
                // The fifth area gets a real image only when its flag is 1. Otherwise its normal
                // and over images are the same "none" drawable, so hovering shows no change.
                if (1 == question.getAnswerFlag5()) {
                    answerImages[4].setImageResource(R.drawable.img_tensu_doushi_standard3);
                } else {
                    answerImages[4].setImageResource(R.drawable.img_tensu_doushi_none);
                }
                answerImages[5].setImageResource(R.drawable.img_tensu_doushi_standard2);
                answerImages[6].setImageResource(R.drawable.img_tensu_doushi_standard2);

                answerOverImages[0].setImageResource(R.drawable.img_tensu_doushi_standard_over);
                answerOverImages[1].setImageResource(R.drawable.img_tensu_doushi_right_up_over);
                answerOverImages[2].setImageResource(R.drawable.img_tensu_doushi_standard_over);
                answerOverImages[3].setImageResource(R.drawable.img_tensu_doushi_right_down_over);
                if (1 == question.getAnswerFlag5()) {
                    answerOverImages[4].setImageResource(R.drawable.img_tensu_doushi_standard3_over);
                } else {
                    answerOverImages[4].setImageResource(R.drawable.img_tensu_doushi_none);
                }
                answerOverImages[5].setImageResource(R.drawable.img_tensu_doushi_standard2_over);
                answerOverImages[6].setImageResource(R.drawable.img_tensu_doushi_standard2_over);
                break;
            case 2:
                answerImages[0].setImageResource(R.drawable.img_tensu_keiyo_standard);
                answerImages[1].setImageResource(R.drawable.img_tensu_keiyo_right_up);
                answerImages[2].setImageResource(R.drawable.img_tensu_keiyo_standard);
                answerImages[3].setImageResource(R.drawable.img_tensu_keiyo_right_down);
                // For word type 2, the fifth area shows the "none" drawable in both states.
                answerImages[4].setImageResource(R.drawable.img_tensu_keiyo_none);
                answerImages[5].setImageResource(R.drawable.img_tensu_keiyo_standard2);
                answerImages[6].setImageResource(R.drawable.img_tensu_keiyo_standard2);

                answerOverImages[0].setImageResource(R.drawable.img_tensu_keiyo_standard_over);
                answerOverImages[1].setImageResource(R.drawable.img_tensu_keiyo_right_up_over);
                answerOverImages[2].setImageResource(R.drawable.img_tensu_keiyo_standard_over);
                answerOverImages[3].setImageResource(R.drawable.img_tensu_keiyo_right_down_over);
                answerOverImages[4].setImageResource(R.drawable.img_tensu_keiyo_none);
                answerOverImages[5].setImageResource(R.drawable.img_tensu_keiyo_standard2_over);
                answerOverImages[6].setImageResource(R.drawable.img_tensu_keiyo_standard2_over);
        }
    }

    private void applyAnswerVisibility(TrainingData question) {
        setAnswerVisibility(findTrainingView(R.id.layout_training_tense_answer_1), question.getAnswerFlag1());
        setAnswerVisibility(findTrainingView(R.id.layout_training_tense_answer_2), question.getAnswerFlag2());
        setAnswerVisibility(findTrainingView(R.id.layout_training_tense_answer_3), question.getAnswerFlag3());
        setAnswerVisibility(findTrainingView(R.id.layout_training_tense_answer_4), question.getAnswerFlag4());
        // The fifth area's visibility also depends on the word type.
        setAnswerVisibilityForType(findTrainingView(R.id.layout_training_tense_answer_5), question.getAnswerFlag5(), question.getWordType());
        setAnswerVisibility(findTrainingView(R.id.layout_training_tense_answer_6), question.getAnswerFlag6());
        setAnswerVisibility(findTrainingView(R.id.layout_training_tense_answer_7), question.getAnswerFlag7());
    }

    private void setChoices(TrainingData question) {

        // Draggable choices are those whose type is not 3; type-3 choices are the pre-filled
        // examples.
        List<Integer> choiceIndexes = new ArrayList<Integer>();
        for (int i = 0; i < question.getChoices().length; ++i) {
             if (3 != question.getChoices()[i].getType()) {
                 choiceIndexes.add(i);
             }
        }

        hideChoices();

        ChoiceTextView[] choiceViews = getChoiceViews();
        TextView[] choicePlaceholderViews = getChoicePlaceholderViews();
        // Slots form rows of three (0-2, 3-5, 6-8). startRow counts the slots skipped so far, so
        // choice i goes to slot i + startRow, and rowCount is the text length already placed in
        // the current row.
        int startRow = 0;
        int rowCount = 0;
        for (int i = 0; i < choiceIndexes.size(); ++i) {
            int choiceIndex = choiceIndexes.get(i);
            TrainingTenseChoice choice = question.getChoices()[choiceIndex];

            // The length count resets when a choice lands at the start of a new row.
            if (0 != i && 0 == ((i + startRow) % 3)) {
                rowCount = 0;
            }

            // 行の文字数が12を超えたら次の枠へ送る
            if (12 < rowCount) {
                // For example, with lengths 8, 6 and 4, the first two fill slots 0 and 1 with
                // rowCount 14, so the third skips slot 2 and lands in slot 3. The draggable
                // choices plus the skipped slots must not exceed nine, the size of both slot
                // arrays.
                ++startRow;
                rowCount = 0;
            }

            // The length counts every character of the string, including any markup, since the
            // same string is rendered as HTML below.
            rowCount += choice.getText().length();

            int choiceViewIndex = i + startRow;

            ChoiceTextView choiceView = choiceViews[choiceViewIndex];
            choiceView.setChoiceId(choice.getChoiceId());
            choiceView.setVisibility(View.VISIBLE);

            // The placeholder gets the raw string, while the choice view renders it as HTML.
            choicePlaceholderViews[choiceViewIndex].setText(choice.getText());
            choiceView.loadDataWithBaseURL(null, choice.getText(), "text/html", "UTF-8", null);
        }
    }

    public void checkAnswer() {
        // Maps answer number to choice id, built from each area's two tags.
        Map<Integer,Integer> answers = new HashMap<Integer,Integer>();
        View[] answerLayouts = getAnswerLayouts();
        for (View answerLayout : answerLayouts) {
            if (answerLayout.getTag(R.id.tag_training_common_answer_choice_id) == null) {
                continue;
            }

            // The tag is parsed through toString for the sentinel comparison; untagged areas and
            // sentinel areas add nothing to the map.
            if (emptyChoiceId == Integer.parseInt(answerLayout.getTag(R.id.tag_training_common_answer_choice_id).toString())) {
                continue;
            }

            // Both tags are cast to Integer, so answer numbers must already be set by
            // onActivityCreated.
            int answerNo = (Integer) answerLayout.getTag(R.id.tag_training_tense_answer_no);
            int choiceId = (Integer) answerLayout.getTag(R.id.tag_training_common_answer_choice_id);
            answers.put(answerNo, choiceId);
        }

        boolean result = false;
        // A wrong number of filled areas fails without consulting the checker; for example, 4
        // expected and 3 filled is marked incorrect.
        if (judge.getAnswerCount() == answers.size()) {
            result = judge.check(answers);
        } else {
            result = false;
        }

        if (result) {
            showAskDialog();
        } else {
            showIncorrectDialog();
        }

        // The result is saved after the dialog is shown, for both outcomes.
        saveAnswerHistory(lessonId, trainingId, result);
    }

    public void resetAnswers() {
        ChoiceTextView[] views = getChoiceViews();
        for (ChoiceTextView v : views) {
            // Choices return to their slots before the tags are cleared and the pre-filled answers
            // are restored.
            v.resetPosition();
        }
        View[] layouts = getAnswerLayouts();
        for(View v : layouts){
            v.setTag(R.id.tag_training_common_answer_choice_id,null);
        }
        
        showAnswerExamples();
        
        showAnswerView();
    }

}
