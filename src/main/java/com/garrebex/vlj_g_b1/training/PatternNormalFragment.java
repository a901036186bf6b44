/*
 * Shows one fill-in-the-blank training question: it loads the question from TrainingDatabase,
 * fills up to four WebView choice slots from an HTML asset template, and shows the question image.
 * The user first taps an answer image, which makes that image's parent the selected slot, and then
 * taps a choice. The choice animates into the slot and is recorded in placedViews under the slot's
 * tag, or animates back if it was already placed. Choice positions are captured once after the
 * first global layout, and resetAnswers uses them to put every choice back. checkAnswer maps slot
 * tags to choice IDs, grades them through TrainingQuestionState and saves the result.
 */
package com.garrebex.vlj_g_b1.training;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrebex.topscreen.TopActivity;
import com.garrebex.lesson.TrainingList1Activity;
import com.garrebex.vlj_g_b1.training.database.TrainingNormalChoice;
import com.garrebex.vlj_g_b1.training.database.TrainingDatabase;
import com.garrebex.vlj_g_b1.training.database.TrainingNormalQuestion;
import com.garrebex.topscreen.R;
import app.lanvilio.log.Logger;
import app.lanvilio.locale.LocaleHelper;
import com.garrebex.vlj_g_b1.localization.LocalizedStrings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds per-question UI state: selectedView is the current answer slot, placedViews maps a slot
 * tag to the choice view placed there, and originalBounds keeps each choice's left, top, right and
 * bottom from its first layout. setupTraining sets answerImage1 and answerImage2.
 */
public class PatternNormalFragment extends TrainingFragment implements FragmentListener {

    /** 現在選択している選択肢のView */
    private View selectedView;
    /** 選択済みの回答と選択肢のMap */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, View> placedViews;
    /** 問題のID */
    private int trainingId;
    /** レッスンのID */
    private int lessonId;
    /** 回答欄1のView */
    private View answerImage1;
    /** 回答欄2のView */
    private View answerImage2;
    /** 選択肢の元の座標 */
    private Map<View,int[]> originalBounds;
    /** 問題の状態 */
    private TrainingQuestionState answerState;
    /** レイアウト保存済みかどうか */
    private boolean layoutSaved = false;

    /**
     * Both maps are created at construction, so resetAnswers and the listeners never see null maps.
     */
    public PatternNormalFragment() {
        originalBounds = new HashMap<View,int[]>();
        placedViews = new HashMap<Integer, View>();
    }

    /**
     * Inflates fragment_pattern_normal without attaching it and reads lessonId, trainingId and
     * page from the Bundle that getArguments() returns; setupTraining reads trainingId, so these values must
     * be set before it runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pattern_normal, null);

        Bundle b = getArguments();
        lessonId = b.getInt("lessonId");
        trainingId = b.getInt("trainingId");
        page = b.getInt("page");

        return v;
    }

    /**
     * ページめくりなどで表示された時の操作
     */
    @Override
    public void onPageVisible(boolean doAnimation) {
        // Every time the page becomes visible the choices are put back, whether or not doAnimation
        // is set.
        resetAnswers();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // After the base call the paging label is set; page is zero-based, so page 0 of 12
        // trainings reads "1/12".
        super.onActivityCreated(savedInstanceState);

        // 問題番号をセット
        String strPage = String.format("%d/%d", page + 1, TrainingList1Activity.trainings.size());
        ((TextView)findTrainingView(R.id.text_paging)).setText(strPage);

        setupTraining();

        // The language comes from the "grammer" preferences under "select_lang" and falls back to
        // the current locale's language code; only "ja" counts as Japanese.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("grammer", Activity.MODE_PRIVATE);
        String selectedLanguage = sharedPreferences.getString("select_lang", LocaleHelper.getLocale().getLanguage());
        boolean isJapanese = "ja".equals(selectedLanguage);
        if (isJapanese) {
        }

        LocalizedStrings localizedStrings = LocalizedStrings.getInstance(getActivity());
        ((TextView) findTrainingView(R.id.pencil_text)).setText(localizedStrings.getString("81", selectedLanguage));
        // The touchLayout view gets a ResultTouchListener bound to this fragment, which then
        // receives touches on that layout.
        getView().findViewById(R.id.touchLayout).setOnTouchListener(new ResultTouchListener(this));
    }

    @Override
    public void onDestroyView() {
        // After the base call the question image is cleared, so the ImageView no longer holds the
        // decoded bitmap.
        super.onDestroyView();
        ((ImageView) findTrainingView(R.id.image_training_question)).setImageDrawable(null);
    }

    /**
     * 問題作成
     */
    protected void setupTraining() {
        // The database is closed in the finally block, which also runs on the early return when no
        // question is found.
        TrainingDatabase trainingDatabase = null;
        try {
            trainingDatabase = new TrainingDatabase(getActivity());
            TrainingNormalQuestion question = trainingDatabase.findNormalTraining(trainingId);

            // A missing question logs an error and calls finish(); none of the setup below runs.
            if (question == null) {
                Logger.error("training not found.");
                getActivity().finish();
                return;
            }

            Logger.info("trainings = " + question.toString());

            // 問題の状態を初期化
            answerState = new TrainingQuestionState(question);

            // 選択肢の表示を設定
            showChoices(question);
            View content = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
            // Choice bounds cannot be read until layout completes, so a global layout listener on
            // the content view records them at the first layout pass and then removes itself.
            content.getViewTreeObserver().addOnGlobalLayoutListener(new ChoiceLayoutListener());

            // 回答欄の表示を設定
            findTrainingView(R.id.layout_answer_1).setTag(1);
            findTrainingView(R.id.layout_answer_2).setTag(2);
            // The slots are tagged 1 and 2 so that their tags stay positive, because
            // findPlacedPosition uses 0 to mean "not placed".
            showAnswerLayouts();

            // 回答欄のイメージ表示を設定
            answerImage1 = findTrainingView(R.id.img_answer_1);
            // The images get tags 3 and 4; a tap on one selects its parent view as the answer
            // slot, and the parent's tag is then used as the position key.
            answerImage1.setTag(3);
            answerImage1.setOnTouchListener(new AnswerTouchListener());
            answerImage2 = findTrainingView(R.id.img_answer_2);
            answerImage2.setTag(4);
            answerImage2.setOnTouchListener(new AnswerTouchListener());

            // Each of the four choice containers gets its own ChoiceClickListener, including
            // containers left invisible.
            for (View choice : getChoiceViews()) {
                choice.setOnClickListener(new ChoiceClickListener());
            }

            // A missing or unreadable image is only logged, so the question still works without
            // its picture.
            try {
                loadQuestionImage(question.getImageFileName());
            } catch (IOException e) {
                Logger.debug("failed open image file.", e);
            }

            explanation = question.getExplanation();
            voiceFileName = question.getVoiceFileName();

        } finally {
            if (trainingDatabase != null) {
                trainingDatabase.close();
            }
        }
    }

    /**
     * 選択肢を表示する
     *
     * @param question 問題
     */
    private void showChoices(TrainingNormalQuestion question) {
        // 表示順のリスト
        List<Integer> orders = new ArrayList<Integer>();
        // orders holds 0 to n-1 in order, so choice j goes to slot j; with three choices, slot 4
        // stays invisible after hideChoices. At most four choices fit, one per slot.
        for (int i = 0; i < question.getChoices().length; i++ ) {
            orders.add(i);
        }
        // 選択肢の表示領域
        WebView[] choiceWebViews = {
                ((WebView)findTrainingView(R.id.web_choice_1)),
                ((WebView)findTrainingView(R.id.web_choice_2)),
                ((WebView)findTrainingView(R.id.web_choice_3)),
                ((WebView)findTrainingView(R.id.web_choice_4))
        };
        // 選択肢のviewを一旦非表示にする
        hideChoices();
        // 表示順に選択肢の内容を表示する
        View[] choiceViews = getChoiceViews();
        for (int i = 0; i < orders.size(); i++) {
            int j = orders.get(i);
            TrainingNormalChoice choice = question.getChoices()[j];
            setupChoiceWebView(choiceWebViews[i], choice.getText());
            View view = choiceViews[i];
            // Each shown choice container is tagged with its choice ID, which checkAnswer later
            // reads back as the answer value.
            view.setTag(choice.getChoiceId());
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 選択肢に表示するためのwebviewを設定する
     *
     * @param webView webView
     * @param choiceText 選択肢のテキスト
     */
    private void setupChoiceWebView(WebView webView, String choiceText) {
        // The asset folder is the base URL, so relative references in the template resolve against
        // assets; background colour 0 is fully transparent.
        webView.loadDataWithBaseURL("file:///android_asset/", loadTemplate(choiceText), "text/html", "UTF-8", null);
        webView.setBackgroundColor(0);
        // The long-click listener consumes long presses and the touch listener consumes every
        // touch, so touches do not reach the WebView's own handling.
        webView.setOnLongClickListener(new ChoiceLongClickListener());
        webView.setOnTouchListener(new WebViewTouchListener());
    }

    /**
     * 選択肢の表示テンプレート
     *
     * @param choiceText 選択肢のテキスト
     * @return 選択肢のHTML
     */
    private String loadTemplate(String choiceText) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(getActivity().getAssets().open("choice_template.html"), Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are appended without line breaks, and a line equal to __CHOICE_TEXT__ is
                // replaced whole by choiceText as raw HTML; for example, the lines "<p>",
                // "__CHOICE_TEXT__" and "</p>" with text "A" give "<p>A</p>".
                if (line.equals("__CHOICE_TEXT__")) {
                    sb.append(choiceText);
                } else {
                    sb.append(line);
                }
            }
            return sb.toString();
        } catch (IOException ex) {
            Logger.debug("failed read template file.", ex);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    Logger.debug("failed close template file.", ex);
                }
            }
        }
        // Reached only after an IOException, which gives the WebView an empty page.
        return "";
    }

    /**
     * 選択肢のviewをすべて非表示にする
     */
    private void hideChoices() {
        View[] views = getChoiceViews();
        for (View view : views) {
            // INVISIBLE rather than GONE keeps each slot's space, so the other choices do not
            // shift.
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 回答欄を表示し、回答が1つ以下なら回答欄2を非表示にする
     */
    private void showAnswerLayouts() {
        View v1 = findTrainingView(R.id.layout_answer_1);
        View v2 = findTrainingView(R.id.layout_answer_2);
        v1.setVisibility(View.VISIBLE);
        v2.setVisibility(View.VISIBLE);

        // With one expected answer or fewer, slot 2 is hidden but still takes up space.
        if (answerState.getAnswerCount() <= 1) {
            v2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 選択肢のviewを取得する
     *
     * @return 選択肢のview
     */
    private View[] getChoiceViews() {
        // The views are looked up anew on each call in the fixed order 1 to 4, which matches the
        // order of the WebView array in showChoices.
        return new View[]{
                findTrainingView(R.id.layout_choice_1),
                findTrainingView(R.id.layout_choice_2),
                findTrainingView(R.id.layout_choice_3),
                findTrainingView(R.id.layout_choice_4)
        };
    }

    /**
     * 選択されたビューを取得する
     *
     * @return 選択されたビュー
     */
    private View getSelectedView() {
        return selectedView;
    }

    /**
     * 選択されたビューを記憶する。
     *
     * @param view 選択されたビュー
     */
    private void setSelectedView(View view) {
        selectedView = view;
    }

    /**
     * 問題の画像を読み込む。
     *
     * @param imageFileName 画像のファイル名
     * @throws IOException ファイル読み込み時の例外
     */
    private void loadQuestionImage(String imageFileName) throws IOException {
        InputStream is;
        // TopActivity.isPromotion picks the asset folder; the file name is the same in both cases.
        if (TopActivity.isPromotion) {
            is = getActivity().getAssets().open(
                    "images/training_promotion/" + imageFileName);
        } else {
            is = getActivity().getAssets().open(
                    "images/training/normal/" + imageFileName);
        }

        // The stream is closed even if decoding or setting the bitmap fails.
        try {
            Bitmap bmp = BitmapFactory.decodeStream(is);
            ((ImageView) findTrainingView(R.id.image_training_question)).setImageBitmap(bmp);
        } finally {
            is.close();
        }
    }

    /**
     * 選択された選択肢と回答欄のviewを記憶する。
     *
     * @param position 回答欄のID
     * @param choice   選択肢のview
     */
    private void putPlacedView(int position, View choice) {
        placedViews.put(position, choice);
    }

    /**
     * 回答欄から選択肢を削除する。
     *
     * @param position 回答欄のID
     */
    private void removePlacedView(int position) {
        // Removing an absent position leaves the map unchanged.
        placedViews.remove(position);
    }

    /**
     * 回答が配置された部分から選択肢を元の位置に戻すアニメーションをする。
     *
     * @param choice 選択肢のview
     */
    private void moveBackToOrigin(View choice) {
        // Returns the choice to the left and top captured by recordOriginalBounds; before that
        // first layout, no bounds exist for the view.
        int[] bound = getOriginalBounds(choice);
        moveChoice(choice, bound[0], bound[1]);
    }

    /**
     * 選択肢を回答欄に動かすアニメーションをする。
     *
     * @param view 選択肢のview
     */
    private void moveToSelected(View view) {
        // A choice that is already animating is left alone; moveChoice repeats this check.
        View animating = view.getAnimation() != null ? view : null;
        if (animating != null) {
            return;
        }
        moveChoice(view, selectedView.getLeft(), selectedView.getTop());
    }

    /**
     * 指定された位置へ選択肢viewを移動させる。
     *
     * @param view    選択肢
     * @param toLeft  移動後のX座標
     * @param toTop 移動後のY座標
     */
    private void moveChoice(View view, int toLeft, int toTop) {
        if (view.getAnimation() != null) {
            Logger.debug("ignore moveChoice.");
            return;
        }

        int fromLeft = view.getLeft();
        int fromTop = view.getTop();

        Logger.debug(String.format("moveChoice: fromX = %d, toX = %d, fromY = %d, toY = %d", fromLeft, toLeft, fromTop, toTop));

        // TranslateAnimation works in offsets from the current position, so moving from (100, 200)
        // to (30, 50) animates by (-70, -150) over 250 ms. The animation shifts only the drawing,
        // which is why MoveAnimationListener is given the target coordinates.
        TranslateAnimation animation = new TranslateAnimation(0, toLeft - fromLeft, 0, toTop - fromTop);
        animation.setAnimationListener(new MoveAnimationListener(view, toLeft, toTop));
        animation.setDuration(250);

        // 1px下にずらしてレイアウトし直してからアニメーションを開始する
        view.layout(view.getLeft(), view.getTop() + 1, view.getLeft() + view.getWidth(), view.getTop() + 1 + view.getHeight());
        view.startAnimation(animation);
    }

    /**
     * 配置済みの選択肢のviewを取得する
     *
     * @param position 回答欄のID
     * @return 選択肢のview
     */
    private View getPlacedView(int position) {
        return placedViews.get(position);
    }

    /**
     * 選択肢の座標を取得する
     *
     * @param view 選択肢のview
     * @return 選択肢の座標
     */
    private int[] getBounds(View view) {
        return new int[] {view.getLeft(), view.getTop(), view.getRight(), view.getBottom()};
    }

    /**
     * 選択肢の座標を保存する。レイアウトが完了したタイミングで行う必要がある。
     */
    private void recordOriginalBounds() {
        // Only the first call records, so later layout passes, including those after choices have
        // moved, never overwrite the original positions.
        if (layoutSaved) {
            return;
        }
        for (View view : getChoiceViews()) {
            originalBounds.put(view, getBounds(view));
        }
        layoutSaved = true;
    }

    /**
     * 選択肢の元の座標を取得する。
     *
     * @param view 選択肢
     * @return 選択肢の元の座標
     */
    private int[] getOriginalBounds(View view) {
        return originalBounds.get(view);
    }

    /**
     * 選択肢が配置されている回答欄のIDを取得する。配置されていなければ0。
     */
    private int findPlacedPosition(View choice) {
        // Compares by identity and returns the first slot holding this view, or 0 when none does;
        // slot tags are positive, so 0 is never a real slot.
        for (Integer position : placedViews.keySet()) {
            if (choice == placedViews.get(position)) {
                return position;
            }
        }
        return 0;
    }

    /**
     * 回答を判定し、結果を表示して履歴を保存する
     */
    public void checkAnswer() {
        boolean ok = false;
        // Grading happens only when every expected answer has a choice placed; otherwise the
        // answer counts as wrong. For example, two expected answers with only slot 1 filled goes
        // straight to the incorrect dialog.
        if (answerState.getAnswerCount() == placedViews.size()) {
            Map<Integer, Integer> answeredChoice = new HashMap<Integer, Integer>();
            for (Map.Entry<Integer, View> entry : placedViews.entrySet()) {
                // Each entry becomes slot tag to choice ID, such as {1: 7, 2: 3}, using the tags
                // set in showChoices.
                answeredChoice.put(entry.getKey(), (Integer) entry.getValue().getTag());
            }
            ok = answerState.isCorrect(answeredChoice);
        }

        if (ok) {
            showAskDialog();
        } else {
            showIncorrectDialog();
        }

        // History is saved for both outcomes.
        saveAnswerHistory(lessonId, trainingId, ok);
    }

    /**
     * 回答済みの選択肢を戻す
     */
    public void resetAnswers() {
        // The selection and all placements are cleared, then each choice view is laid out again at
        // its recorded bounds; this relies on recordOriginalBounds having already run.
        if (selectedView != null) {
            selectedView.clearFocus();
            selectedView = null;
        }
        placedViews.clear();
        for (View view : getChoiceViews()) {
            int[] bound = originalBounds.get(view);
            view.layout(bound[0], bound[1], bound[2], bound[3]);
        }
        showAnswerView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // After the base call, Japanese shows the pencil image and hides the text; other languages
        // hide the image and show localized text "81" with the icon on its left.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("grammer", Activity.MODE_PRIVATE);
        String selectedLanguage = sharedPreferences.getString("select_lang", LocaleHelper.getLocale().getLanguage());
        boolean isJapanese = "ja".equals(selectedLanguage);

        LocalizedStrings localizedStrings = LocalizedStrings.getInstance(getActivity());

        ImageView pencil = (ImageView)findTrainingView(R.id.image_pencil);
        TextView pencilText = (TextView)findTrainingView(R.id.pencil_text);
        if(isJapanese){
            pencil.setImageResource(R.drawable.img_training_reibunwo);
            pencil.setVisibility(View.VISIBLE);
            pencilText.setText("");
            pencilText.setVisibility(View.GONE);
        }else{
            pencil.setVisibility(View.GONE);
            pencilText.setText(localizedStrings.getString("81", selectedLanguage));
            pencilText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_training_reibunwo_icon, 0,0,0);
            pencilText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Viewのレイアウトが確定したら、選択肢の位置を保存する GlobalLayoutListener
     */
    private final class ChoiceLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            recordOriginalBounds();
            getActivity().getWindow().getDecorView().findViewById(android.R.id.content)
                    .getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }

    private final class ChoiceLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press.
            return true;
        }
    }

    /**
     * answerイメージviewにタッチした時のイベントListener
     */
    private class AnswerTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The slot is selected only on ACTION_UP; returning false lets the image's other touch
            // handling go on.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                selectAnswer(v);
            }
            return false;
        }

        /**
         * イメージviewから回答欄のviewを選択する。
         *
         * @param view タッチされたview
         */
        private void selectAnswer(View view) {
            // The slot is the image's parent, so the parent's tag, not the image's tag 3 or 4,
            // becomes the position key.
            setSelectedView((View) view.getParent());
        }
    }

    private final class WebViewTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // On ACTION_UP the touch becomes a click on the parent ViewGroup; every event is
            // consumed, whether or not a click was made.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                ViewParent parent = v.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup)parent).performClick();
                    return true;
                }
            }
            return true;
        }
    }

    /**
     * 選択肢をクリックした時のイベントListener
     */
    private class ChoiceClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Clicks during a move animation are dropped, so a choice cannot be placed or returned
            // twice at once.
            View animating = view.getAnimation() != null ? view : null;
            if (animating != null) {
                Logger.debug("ignore onClick");
                return;
            }
            handleChoiceClick(view);
        }

        /**
         * 回答されているところにある選択肢かどうかで処理をわける
         *
         * @param choice 選択肢のview
         */
        private void handleChoiceClick(View choice) {
            // With no selected slot, clicks do nothing. A placed choice goes back to its origin,
            // and an unplaced one goes into the selected slot only if that slot is empty. For
            // example, with slot 1 selected and holding choice A, clicking B does nothing and
            // clicking A sends it back.
            if (getSelectedView() == null) {
                return;
            }
            int position = findPlacedPosition(choice);
            if (position > 0) {
                moveBackToOrigin(choice);
                removePlacedView(position);
            } else {
                int selectedPosition = ((Integer) getSelectedView().getTag());
                if (getPlacedView(selectedPosition) == null) {
                    moveToSelected(choice);
                    putPlacedView(selectedPosition, choice);
                }
            }
        }
    }
}
