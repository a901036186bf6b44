/*
 * Runs one training page where choice texts are dragged into a three-by-three grid of answer cells
 * in columns left, center and right. onCreateView reads the lesson, training and page arguments.
 * onActivityCreated then loads the Training, tags each cell with its column and row, wires every
 * ChoiceTextView to its own ChoiceDropHandler, and fills the page through refreshAll. Drops store
 * the choice ID in the target cell's tag; checkAnswer reads those tags row by row and hands
 * complete rows to AnswerJudge. onResume swaps title and answer-area texts between Japanese and
 * other languages.
 */
package com.garrebex.vlj_g_b1.training;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrebex.vlj_common.view.TextViewAutoResizeFont;
import com.garrebex.lesson.TrainingList1Activity;
import com.garrebex.vlj_g_b1.localization.LocalizedStrings;
import com.garrebex.vlj_g_b1.training.database.TrainingDatabase;
import com.garrebex.vlj_g_b1.training.database.Training;
import com.garrebex.vlj_g_b1.training.database.TrainingUtiYosoChoice;
import com.garrebex.topscreen.R;

import app.lanvilio.locale.LocaleHelper;
import app.lanvilio.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UtiYosoFragment extends TrainingFragment implements FragmentListener {
    /**
     * Set only in onActivityCreated; every method that reads choices or images needs it loaded
     * first.
     */
    private Training training;
    /**
     * Built from the same Training and used only by checkAnswer.
     */
    private AnswerJudge answerJudge;
    /**
     * Layout params of each choice view, captured in onActivityCreated() before refreshAll moves anything.
     */
    private Map<View, ViewGroup.LayoutParams> layoutParamsMap = new HashMap<>();
    private int lessonId;
    private int trainingId;

    /**
     * Maps column 1 (left), 2 (center) and 3 (right) to that column's three example text views
     * ordered by row, so a choice at column c, row r is found at get(c)[r - 1]. The views are
     * looked up again on each call.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, TextView[]> getExampleTextMap() {
        TextView[] disc1 = new TextView[] {
                (TextView) findTrainingView(R.id.text_training_utiyoso_answer_example_left_1),
                (TextView) findTrainingView(R.id.text_training_utiyoso_answer_example_left_2),
                (TextView) findTrainingView(R.id.text_training_utiyoso_answer_example_left_3),
        };
        TextView[] disc2 = new TextView[] {
                (TextView) findTrainingView(R.id.text_training_utiyoso_answer_example_center_1),
                (TextView) findTrainingView(R.id.text_training_utiyoso_answer_example_center_2),
                (TextView) findTrainingView(R.id.text_training_utiyoso_answer_example_center_3),
        };
        TextView[] disc3 = new TextView[] {
                (TextView) findTrainingView(R.id.text_training_utiyoso_answer_example_right_1),
                (TextView) findTrainingView(R.id.text_training_utiyoso_answer_example_right_2),
                (TextView) findTrainingView(R.id.text_training_utiyoso_answer_example_right_3),
        };

        Map<Integer, TextView[]> exampleTextMap = new HashMap<>();
        exampleTextMap.put(1, disc1);
        exampleTextMap.put(2, disc2);
        exampleTextMap.put(3, disc3);

        return exampleTextMap;
    }

    /**
     * All nine answer cells listed column by column; used wherever every cell must be visited
     * regardless of position.
     */
    private View[] getAnswerLayouts() {
        return new View[]{
                findTrainingView(R.id.layout_training_utiyoso_answer_left_1),
                findTrainingView(R.id.layout_training_utiyoso_answer_left_2),
                findTrainingView(R.id.layout_training_utiyoso_answer_left_3),
                findTrainingView(R.id.layout_training_utiyoso_answer_center_1),
                findTrainingView(R.id.layout_training_utiyoso_answer_center_2),
                findTrainingView(R.id.layout_training_utiyoso_answer_center_3),
                findTrainingView(R.id.layout_training_utiyoso_answer_right_1),
                findTrainingView(R.id.layout_training_utiyoso_answer_right_2),
                findTrainingView(R.id.layout_training_utiyoso_answer_right_3),
        };
    }

    /**
     * Uses the same keys and row order as getExampleTextMap, so one column and row index reaches
     * both an example text and its matching cell.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, View[]> getAnswerLayoutMap() {
        View[] disc1 = new View[] {
                findTrainingView(R.id.layout_training_utiyoso_answer_left_1),
                findTrainingView(R.id.layout_training_utiyoso_answer_left_2),
                findTrainingView(R.id.layout_training_utiyoso_answer_left_3),
        };
        View[] disc2 = new View[] {
                findTrainingView(R.id.layout_training_utiyoso_answer_center_1),
                findTrainingView(R.id.layout_training_utiyoso_answer_center_2),
                findTrainingView(R.id.layout_training_utiyoso_answer_center_3),
        };
        View[] disc3 = new View[] {
                findTrainingView(R.id.layout_training_utiyoso_answer_right_1),
                findTrainingView(R.id.layout_training_utiyoso_answer_right_2),
                findTrainingView(R.id.layout_training_utiyoso_answer_right_3),
        };

        Map<Integer, View[]> exampleTextMap = new HashMap<>();
        exampleTextMap.put(1, disc1);
        exampleTextMap.put(2, disc2);
        exampleTextMap.put(3, disc3);

        return exampleTextMap;
    }

    /**
     * Row-major grid: each inner array is one row read left, center, right, which is the order
     * checkAnswer passes IDs to AnswerJudge.
     */
    private View[][] getAnswerLayoutGrid() {
        return new View[][] {
                {
                        findTrainingView(R.id.layout_training_utiyoso_answer_left_1),
                        findTrainingView(R.id.layout_training_utiyoso_answer_center_1),
                        findTrainingView(R.id.layout_training_utiyoso_answer_right_1),
                },
                {
                        findTrainingView(R.id.layout_training_utiyoso_answer_left_2),
                        findTrainingView(R.id.layout_training_utiyoso_answer_center_2),
                        findTrainingView(R.id.layout_training_utiyoso_answer_right_2),
                },
                {
                        findTrainingView(R.id.layout_training_utiyoso_answer_left_3),
                        findTrainingView(R.id.layout_training_utiyoso_answer_center_3),
                        findTrainingView(R.id.layout_training_utiyoso_answer_right_3),
                },
        };
    }

    /**
     * Index i here pairs with choice view i; updateChoiceViews writes the same choice text to
     * both.
     */
    private TextView[] getChoicePlaceholders() {
        return new TextView[]{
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
    }

    private ChoiceTextView[] getChoiceViews() {
        return new ChoiceTextView[]{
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
    }

    /**
     * Hides all nine choice views so that any view beyond the number of draggable choices stays
     * hidden after updateChoiceViews shows the first ones.
     */
    private void hideChoices() {
        for (ChoiceTextView choice : getChoiceViews()) {
            choice.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * updateAnswerChoices runs here and again inside resetAnswers, after every cell tag has been
     * cleared, so the fixed answer tags survive the reset. The last updateChoiceViews sets IDs,
     * visibility and texts again after resetAnswers has reset the choice view positions.
     */
    private void refreshAll() {
        // 手本表示
        setAnswerImages();
        // 選択肢を表示
        updateChoiceViews();
        // 回答例エリアのテキストを更新
        updateAnswerChoices();
        // タグ初期化
        resetAnswers();
        // 選択肢を再表示
        updateChoiceViews();
    }

    /**
     * Each image name from the Training is passed through replaceAll(".png", "") and then looked
     * up by name as a drawable in the app's own package.
     */
    private void setAnswerImages() {
        // 手本ID取得
        ((ImageView) findTrainingView(R.id.text_training_utiyoso_answer_left))
                .setImageResource(getResources().getIdentifier(training.getLeftImage().replaceAll(".png",""), "drawable", getActivity().getPackageName()));
        ((ImageView) findTrainingView(R.id.text_training_utiyoso_answer_center))
                .setImageResource(getResources().getIdentifier(training.getCenterImage().replaceAll(".png",""), "drawable", getActivity().getPackageName()));
        ((ImageView) findTrainingView(R.id.text_training_utiyoso_answer_right))
                .setImageResource(getResources().getIdentifier(training.getRightImage().replaceAll(".png",""), "drawable", getActivity().getPackageName()));
    }

    /**
     * Hides all nine example texts, then for each type-3 choice with a nonzero column it shows
     * that choice's text in the matching slot and tags the matching cell with its ID. Pre-filled
     * cells therefore carry IDs just like dropped ones and are read by checkAnswer. Column and row
     * must each be 1 to 3, or the lookup fails.
     */
    private void updateAnswerChoices() {
        Map<Integer, TextView[]> exampleTextMap = getExampleTextMap();
        for (TextView[] textViews : exampleTextMap.values()) {
            for (View textView : textViews) {
                textView.setVisibility(View.INVISIBLE);
            }
        }
        Map<Integer, View[]> layoutMap = getAnswerLayoutMap();
        for (TrainingUtiYosoChoice choice : getAnswerChoices(training)) {
            // For example, column 2 and row 3 select the center column's third text view and,
            // below, the center_3 cell.
            TextView exampleTextView = exampleTextMap.get(choice.getColumn())[choice.getRow() - 1];
            exampleTextView.setVisibility(View.VISIBLE);
            exampleTextView.setText(choice.getText());
            layoutMap.get(choice.getColumn())[choice.getRow() - 1].setTag(R.id.tag_training_common_answer_choice_id, choice.getChoiceId());
        }
    }

    /**
     * Collects the indices of every choice whose type is not 3 and fills choice views from the
     * first one on, with no gaps. For example, choice types [1, 3, 2] give indices [0, 2], so view
     * 1 shows choice 0, view 2 shows choice 2, and views 3 to 9 stay hidden. At most nine such
     * choices fit, since there are nine views.
     */
    private void updateChoiceViews() {
        List<Integer> choiceIndices = new ArrayList<>();
        for (int i = 0; i < training.getChoices().length; i++) {
            if (training.getChoices()[i].getType() != 3/* 正解として出力された選択肢は除外　*/) {
                choiceIndices.add(i);
            }
        }

        hideChoices();

        ChoiceTextView[] choiceViews = getChoiceViews();
        TextView[] choicePlaceholders = getChoicePlaceholders();

        for (int i = 0; i < choiceIndices.size(); i++) {
            int choiceIndex = choiceIndices.get(i);
            TrainingUtiYosoChoice choice = training.getChoices()[choiceIndex];
            ChoiceTextView view = choiceViews[i];
            view.setChoiceId(choice.getChoiceId());
            view.setVisibility(View.VISIBLE);
            choicePlaceholders[i].setText(choice.getText());
            // The placeholder receives the raw text through setText, while the choice view loads
            // the same text as HTML.
            view.loadDataWithBaseURL(null, choice.getText(), "text/html", "UTF-8", null);
        }
    }

    /**
     * Removes this choice's ID from whichever cells carry it, so that after a drop the choice is
     * tagged in one cell only. IDs are compared with equals.
     */
    private void clearChoiceTag(ChoiceTextView choiceTextView) {
        for (View view : getAnswerLayouts()) {
            Object currentId = view.getTag(R.id.tag_training_common_answer_choice_id);
            if (currentId != null && currentId.equals(choiceTextView.getChoiceId())) {
                view.setTag(R.id.tag_training_common_answer_choice_id, null);
            }
        }
    }

    private void setChoiceTag(ChoiceTextView choiceTextView, View answerLayout) {
        answerLayout.setTag(R.id.tag_training_common_answer_choice_id, choiceTextView.getChoiceId());
    }

    /**
     * Column comes from the caller, starting at 1; the row is i + 1, so rows also start at 1.
     */
    private void setPositionTags(View[] answerLayouts, int columnIndex/* from 1*/) {
        for (int i = 0; i < answerLayouts.length; i++) {
            View layout = answerLayouts[i];
            layout.setTag(R.id.tag_training_utiyoso_column, columnIndex);
            layout.setTag(R.id.tag_training_utiyoso_row, i + 1);
        }
    }

    /**
     * Keeps only type-3 choices with a nonzero column. Type-3 choices with column 0 appear neither
     * in the grid nor among the draggable choices.
     */
    private TrainingUtiYosoChoice[] getAnswerChoices(Training training) {
        List<TrainingUtiYosoChoice> answerChoices = new ArrayList<>();
        for (TrainingUtiYosoChoice choice : training.getChoices()) {
            if (choice.getType() == 3) {
                // 正解用選択肢である
                if (choice.getColumn() != 0) {
                    answerChoices.add(choice);
                }
            }
        }
        return answerChoices.toArray(new TrainingUtiYosoChoice[answerChoices.size()]);
    }

    /**
     * Stops any voice playback first, then judges the grid and always saves the result to the
     * answer history.
     */
    public void checkAnswer() {

        //音声停止
        if(voicePlayer != null){
            voicePlayer.stop();
        }

        List<List<Integer>> answers = new ArrayList<>();
        for (View[] answerLayoutRow : getAnswerLayoutGrid()) {
            List<Integer> answerRow = new ArrayList<>();
            for (View answerLayout : answerLayoutRow) {
                Object tag = answerLayout.getTag(R.id.tag_training_common_answer_choice_id);
                // The cast requires every cell tag to be an Integer choice ID.
                Integer id = (Integer) tag;
                Logger.debug("" + id);
                // Empty cells are skipped, so each row list's length counts the filled cells in
                // that row.
                if (tag != null) {
                    answerRow.add(id);
                }
            }
            answers.add(answerRow);
        }

        List<Integer[]> convertedAnswers = new ArrayList<>();
        boolean chosen = true;
        // A full row of three becomes one answer, and an empty row is ignored. Any row with one or
        // two filled cells makes the whole attempt wrong without asking AnswerJudge. For example,
        // row sizes [3, 0, 2] give false, while [3, 3, 0] pass two arrays to isCorrect.
        for (List<Integer> answer : answers) {
            Logger.debug("" + answer.size());
            if (answer.size() == 3) {
                convertedAnswers.add(answer.toArray(new Integer[3]));
            } else if (answer.size() == 0){
                // 未選択の行があるのはセーフ

            } else {
                chosen = false;
            }
        }

        boolean answerResult;
        if (chosen) {
            answerResult = answerJudge.isCorrect(convertedAnswers.toArray(new Integer[convertedAnswers.size()][]));
        } else {
            answerResult = false;
        }

        if (answerResult) {
            showAskDialog();
        } else {
            showIncorrectDialog();
        }

        // 実績を登録
        saveAnswerHistory(lessonId, trainingId, answerResult);
    }

    /**
     * Moves every choice view back through resetPosition and clears all nine cell tags.
     * updateAnswerChoices then restores the fixed answer texts and tags before showAnswerView.
     * This reads training, so it needs onActivityCreated to have loaded it.
     */
    public void resetAnswers() {
        for(ChoiceTextView cv : getChoiceViews()) {
            cv.resetPosition();
        }
        for(View view : getAnswerLayouts()) {
            view.setTag(R.id.tag_training_common_answer_choice_id,null);
        }
        updateAnswerChoices();
        showAnswerView();
    }

    // Inflates the layout and reads the fragment arguments
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_pattern_uti_yoso, null);

        // getInt returns 0 for any key missing from the arguments.
        Bundle bundle = getArguments();
        lessonId = bundle.getInt("lessonId");
        trainingId = bundle.getInt("trainingId");
        page = bundle.getInt("page");
        return fragment;
    }

    /**
     * Resets the grid and choices each time the page is shown; the showed flag is not used.
     */
    @Override
    public void onPageVisible(boolean showed) {
        resetAnswers();
    }

    // Loads the training and sets up the page
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // page is zero-based, so page 0 of five trainings shows "1/5".
        String text = String.format("%d/%d", page + 1, TrainingList1Activity.trainings.size());
        ((TextView)findTrainingView(R.id.text_paging)).setText(text);
        View newTarget = getView().findViewById(R.id.testFrameLayout);
        // The frame's ID becomes the page number, so each page's frame has a distinct ID, and a
        // later lookup by R.id.testFrameLayout no longer finds it.
        newTarget.setId(page);
        View touchLayout = getView().findViewById(R.id.touchLayout);
        touchLayout.setOnTouchListener(new ResultTouchListener(this));

        TrainingDatabase trainingDatabase = null;
        try {
            trainingDatabase = new TrainingDatabase(getActivity());
            Training training = trainingDatabase.findTraining(trainingId);
            // A missing training logs an error and finishes the host activity; the finally block
            // still closes the database.
            if (training == null) {
                Logger.error("training not found.");
                getActivity().finish();
                return;
            }
            this.training = training;
            this.answerJudge = new AnswerJudge(training);

            // Position tags must be set before any drag, since each cell is identified by its
            // column and row tags.
            Map<Integer, View[]> answerLayoutMap = getAnswerLayoutMap();
            setPositionTags(answerLayoutMap.get(1), 1);
            setPositionTags(answerLayoutMap.get(2), 2);
            setPositionTags(answerLayoutMap.get(3), 3);

            View[] answerLayouts = this.getAnswerLayouts();
            for (ChoiceTextView choiceTextView : getChoiceViews()) {
                choiceTextView.setPosition(this.page);
                choiceTextView.setAllAnswerView(answerLayouts);
                choiceTextView.setOnChoiceDropListener(this.new ChoiceDropHandler());
                // Each choice view's layout params are stored before refreshAll runs.
                layoutParamsMap.put(choiceTextView, choiceTextView.getLayoutParams());
            }

            refreshAll();

            // Copied into inherited fields after the page has been filled.
            this.explanation = training.getExplanation();
            this.voiceFileName = training.getVoiceFileName();
        } finally {
            if(trainingDatabase != null){
                trainingDatabase.close();
            }
        }
    }

    // Updates the texts for the selected language
    @Override
    public void onResume() {
        super.onResume();

        // The language comes from "select_lang" in the "grammer" preferences, defaulting to the
        // current locale's language.
        SharedPreferences sp = getActivity().getSharedPreferences("grammer", Activity.MODE_PRIVATE);
        String selectLanguage = sp.getString("select_lang", LocaleHelper.getLocale().getLanguage());

        // 日本語の場合
        boolean japanese = "ja".equals(selectLanguage);

        LocalizedStrings localizedStrings = LocalizedStrings.getInstance(getActivity());

        // 鉛筆エリア
        ImageView imagePencil = (ImageView) findTrainingView(R.id.image_pencil);
        TextViewAutoResizeFont pencilText = (TextViewAutoResizeFont) findTrainingView(R.id.pencil_text);
        // Japanese shows the title image and hides the text. Any other language hides the image
        // and shows localized string "89" with the drag icon on its left.
        if (japanese) {
            imagePencil.setImageResource(R.drawable.img_training_utiyoso_title);
            imagePencil.setVisibility(View.VISIBLE);
            pencilText.setText("");
            pencilText.setVisibility(View.GONE);
        } else {
            imagePencil.setVisibility(View.GONE);
            pencilText.setText(localizedStrings.getString("89", selectLanguage));
            pencilText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_training_sutitle_drag_icon, 0, 0, 0);
            pencilText.setVisibility(View.VISIBLE);
        }

        // Answerエリア
        RelativeLayout answerLayout = (RelativeLayout) findTrainingView(R.id.layout_training_utiyoso_answer);
        TextView wordText = (TextView) findTrainingView(R.id.word_text);
        // Japanese uses the answer background and hides the word text. Others use answer_e and
        // show localized string "93".
        if (japanese) {
            answerLayout.setBackgroundResource(R.drawable.answer);
            wordText.setText("");
            wordText.setVisibility(View.GONE);
        } else {
            answerLayout.setBackgroundResource(R.drawable.answer_e);
            wordText.setText(localizedStrings.getString("93", selectLanguage));
            wordText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One instance is created per choice view in onActivityCreated, so each view tracks its own
     * highlighted cell in selectedView.
     */
    private class ChoiceDropHandler implements ChoiceTextView.ChoiceDropListener {
        private View selectedView = null;

        @Override
        public void clearHighlight() {
            // Restores the normal image of the highlighted cell and forgets it. If the view is not
            // one of the nine cells, nothing changes.
            if (selectedView != null) {
                ImageView[] selectedImageViews = getChoiceImageViews(selectedView);
                if (selectedImageViews != null) {
                    selectedImageViews[0].setVisibility(View.VISIBLE);
                    selectedImageViews[1].setVisibility(View.INVISIBLE);
                    selectedView = null;
                }
            }
        }

        /**
         * Maps a cell's ID to its normal image (index 0) and its touched image (index 1). Any
         * other view returns null.
         */
        private ImageView[] getChoiceImageViews(View answerLayout) {
            int normalImageId = -1;
            int selectedImageId = -1;
            switch (answerLayout.getId()) {
            case R.id.layout_training_utiyoso_answer_left_1:
                normalImageId = R.id.image_training_utiyoso_answer_left_1;
                selectedImageId = R.id.image_training_utiyoso_answer_left_1_touch;
                break;
            case R.id.layout_training_utiyoso_answer_left_2:
                normalImageId = R.id.image_training_utiyoso_answer_left_2;
                selectedImageId = R.id.image_training_utiyoso_answer_left_2_touch;
                break;
            case R.id.layout_training_utiyoso_answer_left_3:
                normalImageId = R.id.image_training_utiyoso_answer_left_3;
                selectedImageId = R.id.image_training_utiyoso_answer_left_3_touch;
                break;
            case R.id.layout_training_utiyoso_answer_center_1:
                normalImageId = R.id.image_training_utiyoso_answer_center_1;
                selectedImageId = R.id.image_training_utiyoso_answer_center_1_touch;
                break;
            case R.id.layout_training_utiyoso_answer_center_2:
                normalImageId = R.id.image_training_utiyoso_answer_center_2;
                selectedImageId = R.id.image_training_utiyoso_answer_center_2_touch;
                break;
            case R.id.layout_training_utiyoso_answer_center_3:
                normalImageId = R.id.image_training_utiyoso_answer_center_3;
                selectedImageId = R.id.image_training_utiyoso_answer_center_3_touch;
                break;
            case R.id.layout_training_utiyoso_answer_right_1:
                normalImageId = R.id.image_training_utiyoso_answer_right_1;
                selectedImageId = R.id.image_training_utiyoso_answer_right_1_touch;
                break;
            case R.id.layout_training_utiyoso_answer_right_2:
                normalImageId = R.id.image_training_utiyoso_answer_right_2;
                selectedImageId = R.id.image_training_utiyoso_answer_right_2_touch;
                break;
            case R.id.layout_training_utiyoso_answer_right_3:
                normalImageId = R.id.image_training_utiyoso_answer_right_3;
                selectedImageId = R.id.image_training_utiyoso_answer_right_3_touch;
                break;
            }
            if (normalImageId != -1) {
                return new ImageView[] {
                        (ImageView) answerLayout.findViewById(normalImageId),
                        (ImageView) answerLayout.findViewById(selectedImageId),
                };
            } else {
                return null;
            }
        }

        /**
         * Called when a choice leaves the grid: its ID is removed from every cell and any
         * highlight is cleared.
         */
        @Override
        public void onChoiceRemoved(ChoiceTextView choiceTextView) {
            clearChoiceTag(choiceTextView);
            clearHighlight();
        }

        @Override
        public void onChoiceDragOver(ChoiceTextView choiceTextView,
                                     View answerLayout) {
            // Moving onto a different cell first restores the previous cell; staying over the same
            // cell just re-applies its highlight.
            if (selectedView != null && selectedView.getId() != answerLayout.getId()) {
                ImageView[] selectedImageViews = getChoiceImageViews(selectedView);
                if (selectedImageViews != null) {
                    selectedImageViews[0].setVisibility(View.VISIBLE);
                    selectedImageViews[1].setVisibility(View.INVISIBLE);
                    selectedView = null;
                }
            }
            ImageView[] newImageViews = getChoiceImageViews(answerLayout);
            if (newImageViews != null) {
                newImageViews[0].setVisibility(View.INVISIBLE);
                newImageViews[1].setVisibility(View.VISIBLE);
                selectedView = answerLayout;
            }
        }

        /**
         * Clearing first keeps the choice's ID from remaining in its old cell. setChoiceTag then
         * overwrites any ID already in the target, so a choice dropped there displaces the earlier
         * one from the grid's tags.
         */
        @Override
        public void onChoiceDropped(ChoiceTextView choiceTextView,
                                 View answerLayout) {
            clearChoiceTag(choiceTextView);
            setChoiceTag(choiceTextView, answerLayout);
            clearHighlight();
        }
    }
}
