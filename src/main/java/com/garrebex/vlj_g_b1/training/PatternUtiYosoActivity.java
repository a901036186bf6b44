/*
 * Runs one drag-and-drop training page. The user drags choice WebViews into a 3×3 grid of answer
 * cells, and some cells are pre-filled from the training data. onCreate loads the training record,
 * tags each cell with its column and row, and wires a drag listener to every choice before
 * refreshView builds the page. Placement is kept only as a choice-id tag on each cell view.
 * clearAnswerTagFor and tagAnswerView update that tag on drops, resetAnswers wipes it, and
 * judgeAnswer reads it row by row into the AnswerJudge. Undo, back, page visibility and voice
 * playback buttons drive the rest of the life cycle.
 */
package com.garrebex.vlj_g_b1.training;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrebex.lesson.QuestionSelectionListActivity;
import com.garrebex.topscreen.TopActivity;
import com.garrebex.lesson.TrainingList1Activity;
import com.garrebex.vlj_g_b1.training.database.Training;
import com.garrebex.vlj_g_b1.training.database.TrainingDatabase;
import com.garrebex.vlj_g_b1.training.database.TrainingUtiYosoChoice;
import com.garrebex.topscreen.R;
import com.garrebex.vlj_common.view.ImageButtonPlus;

import app.lanvilio.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Page of UtiYoso.
 * 
 */
public class PatternUtiYosoActivity extends BasePatternActivity {
	
	/** A reference of voice player */
	private MediaPlayer voicePlayer = null;
	
	/** A reference resolution */
	private float density;
	
	/**
	 * A map of original layout params in choices.
	 * 
	 * <DL>
	 *  <DT>key</DT>
	 * 	 <DD>A2物選択肢</DD>
	 *  <DT>value</DT>
	 *   <DD>元のレイアウトパラメータ</DD>
	 * </DL>
	 */
	private Map<View, ViewGroup.LayoutParams> layoutParamsByView = new HashMap<View, ViewGroup.LayoutParams>();
	
	/**
	 * A map of inner image.
	 * 
	 * <DL>
	 *  <DT>key</DT>
	 *   <DD>0 => 通常<BR/>1 => タッチ中</DD>
	 *  <DT>value</DT>
	 *   <DD>イメージ</DD>
	 * </DL>
	 */
	private Map<Integer, Bitmap> innerBitmaps = new HashMap<Integer, Bitmap>();
	
	/** Training data of UtiYoso.<BR/>A2物 */
	Training trainingData;
	
	/** A checker to judge answer.<BR/>回答の正誤チェッカ */
	private AnswerJudge answerChecker;
	
	/**
	 * A drag listener for ChoiceTextView.
	 */
	private final class ChoiceDragListener implements ChoiceTextView.ChoiceDropListener {
		
		/** A view which be accepted drag-n-drop by user.<BR/>タッチ領域のView */
		private View highlightedView = null;
		
		/** A activity instance.<BR/>A2物画面のActivityへの参照 */
		private WeakReference<PatternUtiYosoActivity> activityRef;
		
		/**
		 * A constructor.
		 * 
		 * @param activity
		 */
		public ChoiceDragListener(PatternUtiYosoActivity activity) {
			// The activity is held weakly, so a listener kept by a choice view does not keep the
			// activity reachable. Callbacks that need the activity return quietly once it is gone,
			// while highlightedView is the only state held directly.
			activityRef = new WeakReference<PatternUtiYosoActivity>(activity);
		}
		
		/**
		 * ドラッグ中の判定要領[0]とタッチ中の画像要領[1]のImageViewを取得する
		 * @param view
		 * @return
		 */
		private ImageView[] getImageViewsFor(View view) {
			// Maps one of the nine answer cell layouts, by id, to its two child images. Index 0 is
			// the image whose bitmap is swapped for highlighting, and index 1 is the touch image.
			// Both are found inside the given view, so the ids must be children of that cell. Any
			// other view yields null, and every caller then does nothing.
			int layoutId = view.getId();
			
			int v1Id = -1;
			int v2Id = -1;
			
			switch (layoutId) {
				case R.id.layout_training_utiyoso_answer_left_1:
					v1Id = R.id.image_training_utiyoso_answer_left_1;
					v2Id = R.id.image_training_utiyoso_answer_left_1_touch;
					break;
				case R.id.layout_training_utiyoso_answer_left_2:
					v1Id = R.id.image_training_utiyoso_answer_left_2;
					v2Id = R.id.image_training_utiyoso_answer_left_2_touch;
					break;
				case R.id.layout_training_utiyoso_answer_left_3:
					v1Id = R.id.image_training_utiyoso_answer_left_3;
					v2Id = R.id.image_training_utiyoso_answer_left_3_touch;
					break;

				case R.id.layout_training_utiyoso_answer_center_1:
					v1Id = R.id.image_training_utiyoso_answer_center_1;
					v2Id = R.id.image_training_utiyoso_answer_center_1_touch;
					break;
				case R.id.layout_training_utiyoso_answer_center_2:
					v1Id = R.id.image_training_utiyoso_answer_center_2;
					v2Id = R.id.image_training_utiyoso_answer_center_2_touch;
					break;
				case R.id.layout_training_utiyoso_answer_center_3:
					v1Id = R.id.image_training_utiyoso_answer_center_3;
					v2Id = R.id.image_training_utiyoso_answer_center_3_touch;
					break;
					
				case R.id.layout_training_utiyoso_answer_right_1:
					v1Id = R.id.image_training_utiyoso_answer_right_1;
					v2Id = R.id.image_training_utiyoso_answer_right_1_touch;
					break;
				case R.id.layout_training_utiyoso_answer_right_2:
					v1Id = R.id.image_training_utiyoso_answer_right_2;
					v2Id = R.id.image_training_utiyoso_answer_right_2_touch;
					break;
				case R.id.layout_training_utiyoso_answer_right_3:
					v1Id = R.id.image_training_utiyoso_answer_right_3;
					v2Id = R.id.image_training_utiyoso_answer_right_3_touch;
					break;
				 default:
					 break;
			}
			
			// v1Id is still -1 only when the switch hit default, which means the view is not an
			// answer cell.
			if (v1Id != -1) {
				return new ImageView[] { (ImageView) view.findViewById(v1Id), (ImageView) view.findViewById(v2Id) };
			}
			else {
				return null;
			}
		}
		
		/** {@inheritDoc} */
		@Override
		public void clearHighlight() {
			// Restores the normal bitmap (innerBitmaps key 0) on the last highlighted cell.
			// highlightedView is cleared only when it is a recognised cell, so a non-cell stays
			// recorded.
			if (highlightedView != null) {
				ImageView[] views = getImageViewsFor(highlightedView);
				if (views != null) {
					views[0].setImageBitmap(innerBitmaps.get(0));
					highlightedView = null;
				}
			}
		}
		/** {@inheritDoc} */
		@Override
		public void onChoiceDropped(ChoiceTextView mChoice, View mView) {
			// Called when a choice lands on a cell. Nothing is recorded if the activity has
			// already been collected.
			PatternUtiYosoActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			// Clearing before tagging matters. If a choice is dropped back into its own cell,
			// tagging first and then clearing would wipe the fresh tag and leave the cell judged
			// as empty.
			activity.clearAnswerTagFor(mChoice);
			activity.tagAnswerView(mChoice, mView);
			this.clearHighlight();
		}
		/** {@inheritDoc} */
		@Override
		public void onChoiceRemoved(ChoiceTextView mChoice) {
			// A choice dragged off the grid loses its tag, so its former cell reads as 0 when
			// judged.
			PatternUtiYosoActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			activity.clearAnswerTagFor(mChoice);
			this.clearHighlight();
		}
		/** {@inheritDoc} */
		@Override
		public void onChoiceDragOver(ChoiceTextView mChoice, View mView) {
			// The previous highlight is dropped only when the pointer moved to a different cell
			// id. Hovering over the same cell repeatedly keeps its highlight without flicker.
			if (highlightedView != null && highlightedView.getId() != mView.getId()) {
				ImageView[] views = getImageViewsFor(highlightedView);
				if (views != null) {
					views[0].setImageBitmap(innerBitmaps.get(0));
					highlightedView = null;
				}
			}
			
			// The hovered cell gets the touch bitmap (key 1) and becomes highlightedView. A
			// non-cell view leaves nothing highlighted after the step above.
			ImageView[] views = getImageViewsFor(mView);
			if (views != null) {
				views[0].setImageBitmap(innerBitmaps.get(1));
				highlightedView = mView;
			}
		}
	}
	
	/**
	 * Get a map of examples(WebView).
	 * 
	 * @return A map of examples.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, WebView[]> getExampleWebViews() {
		
		// Builds a fresh map on each call. Key 1 holds the left ids, 2 the center and 3 the right,
		// whatever the local names say. Each array is indexed by row minus 1, which matches the
		// column and row values on choice data used in showExampleChoices.
		WebView[] WebViewTop    = new WebView[3];
		WebViewTop[0]    = (WebView) findViewById(R.id.text_training_utiyoso_answer_example_left_1);
		WebViewTop[1]    = (WebView) findViewById(R.id.text_training_utiyoso_answer_example_left_2);
		WebViewTop[2]    = (WebView) findViewById(R.id.text_training_utiyoso_answer_example_left_3);
		
		WebView[] WebViewCenter    = new WebView[3];
		WebViewCenter[0]    = (WebView) findViewById(R.id.text_training_utiyoso_answer_example_center_1);
		WebViewCenter[1]    = (WebView) findViewById(R.id.text_training_utiyoso_answer_example_center_2);
		WebViewCenter[2]    = (WebView) findViewById(R.id.text_training_utiyoso_answer_example_center_3);
		
		WebView[] WebViewBottom    = new WebView[3];
		WebViewBottom[0]    = (WebView) findViewById(R.id.text_training_utiyoso_answer_example_right_1);
		WebViewBottom[1]    = (WebView) findViewById(R.id.text_training_utiyoso_answer_example_right_2);
		WebViewBottom[2]    = (WebView) findViewById(R.id.text_training_utiyoso_answer_example_right_3);
		
		Map<Integer, WebView[]> WebViews = new HashMap<Integer, WebView[]>();
		WebViews.put(1, WebViewTop);
		WebViews.put(2, WebViewCenter);
		WebViews.put(3, WebViewBottom);
		
		return WebViews;
	}
	
	/**
	 * Get layouts of answers.
	 * 
	 * @return Layouts of answers.
	 */
	private View[] getAnswerLayouts() {
		
		// Column-major order: indexes 0–2 are left rows 1–3, then 3–5 center and 6–8 right.
		// Callers use it only where order does not matter, such as clearing tags or handing every
		// cell to a choice view.
		View[] layouts = new View[9];
		layouts[0] = findViewById(R.id.layout_training_utiyoso_answer_left_1);
		layouts[1] = findViewById(R.id.layout_training_utiyoso_answer_left_2);
		layouts[2] = findViewById(R.id.layout_training_utiyoso_answer_left_3);
		
		layouts[3] = findViewById(R.id.layout_training_utiyoso_answer_center_1);
		layouts[4] = findViewById(R.id.layout_training_utiyoso_answer_center_2);
		layouts[5] = findViewById(R.id.layout_training_utiyoso_answer_center_3);
		
		layouts[6] = findViewById(R.id.layout_training_utiyoso_answer_right_1);
		layouts[7] = findViewById(R.id.layout_training_utiyoso_answer_right_2);
		layouts[8] = findViewById(R.id.layout_training_utiyoso_answer_right_3);
		
		return layouts;
	}
	
	/**
	 * Get a map of answer layouts.
	 * 
	 * @return A map of answer layouts.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, View[]> getAnswerLayoutsByColumn() {
		
		// The same nine cells grouped by column key 1–3, each indexed by row minus 1. onCreate
		// uses it to tag columns and rows, and showExampleChoices uses it to find pre-filled
		// cells.
		View[] layoutsTop    = new View[3];
		layoutsTop[0]    = findViewById(R.id.layout_training_utiyoso_answer_left_1);
		layoutsTop[1]    = findViewById(R.id.layout_training_utiyoso_answer_left_2);
		layoutsTop[2]    = findViewById(R.id.layout_training_utiyoso_answer_left_3);
		
		View[] layoutsCenter    = new View[3];
		layoutsCenter[0]    = findViewById(R.id.layout_training_utiyoso_answer_center_1);
		layoutsCenter[1]    = findViewById(R.id.layout_training_utiyoso_answer_center_2);
		layoutsCenter[2]    = findViewById(R.id.layout_training_utiyoso_answer_center_3);
		
		View[] layoutsRight    = new View[3];
		layoutsRight[0]    = findViewById(R.id.layout_training_utiyoso_answer_right_1);
		layoutsRight[1]    = findViewById(R.id.layout_training_utiyoso_answer_right_2);
		layoutsRight[2]    = findViewById(R.id.layout_training_utiyoso_answer_right_3);
		
		Map<Integer, View[]> layouts = new HashMap<Integer, View[]>();
		layouts.put(1, layoutsTop);
		layouts.put(2, layoutsCenter);
		layouts.put(3, layoutsRight);
		
		return layouts;
	}
	
	/**
	 * Get a array of answer layouts.
	 * 
	 * @return A array of answer layouts.
	 */
	private View[][] getAnswerLayoutGrid() {
		
		// Row-major grid: answerLayouts[r][c] has r = row minus 1, and c is 0 left, 1 center, 2
		// right. judgeAnswer depends on this order when it hands rows to the checker.
		View[][] answerLayouts = new View[3][];
		
		View[] row1 = new View[3];
		row1[0] = findViewById(R.id.layout_training_utiyoso_answer_left_1);
		row1[1] = findViewById(R.id.layout_training_utiyoso_answer_center_1);
		row1[2] = findViewById(R.id.layout_training_utiyoso_answer_right_1);
		answerLayouts[0] = row1;
		
		row1 = new View[3];
		row1[0] = findViewById(R.id.layout_training_utiyoso_answer_left_2);
		row1[1] = findViewById(R.id.layout_training_utiyoso_answer_center_2);
		row1[2] = findViewById(R.id.layout_training_utiyoso_answer_right_2);
		answerLayouts[1] = row1;
		
		row1 = new View[3];
		row1[0] = findViewById(R.id.layout_training_utiyoso_answer_left_3);
		row1[1] = findViewById(R.id.layout_training_utiyoso_answer_center_3);
		row1[2] = findViewById(R.id.layout_training_utiyoso_answer_right_3);
		answerLayouts[2] = row1;
		
		return answerLayouts;
	}
	
	/**
	 * Get a array of placeholders in measurement mode.
	 * 
	 * @return A array of placeholders.
	 */
	private WebView[] getPlaceholderWebViews() {
		
		// Placeholders is using in measurement only.
		WebView[] placeholders = new WebView[9];
		// Slot i pairs with choice view i in layoutChoices. Each placeholder receives the same
		// HTML and width as its choice.
		placeholders[0] = (WebView) findViewById(R.id.text_choice_placeholder_1);
		placeholders[1] = (WebView) findViewById(R.id.text_choice_placeholder_2);
		placeholders[2] = (WebView) findViewById(R.id.text_choice_placeholder_3);
		
		placeholders[3] = (WebView) findViewById(R.id.text_choice_placeholder_4);
		placeholders[4] = (WebView) findViewById(R.id.text_choice_placeholder_5);
		placeholders[5] = (WebView) findViewById(R.id.text_choice_placeholder_6);
		
		placeholders[6] = (WebView) findViewById(R.id.text_choice_placeholder_7);
		placeholders[7] = (WebView) findViewById(R.id.text_choice_placeholder_8);
		placeholders[8] = (WebView) findViewById(R.id.text_choice_placeholder_9);
		
		return placeholders;
	}
	
	/**
	 * Get a array of choices.
	 * 
	 * @return A array of choices.
	 */
	private ChoiceTextView[] getChoiceViews() {
		
		// Nine fixed slots. layoutChoices fills them from index 0 in the order of the non-label-3
		// choices in the training data.
		ChoiceTextView[] choices = new ChoiceTextView[9];
		choices[0] = (ChoiceTextView) findViewById(R.id.text_choice_1);
		choices[1] = (ChoiceTextView) findViewById(R.id.text_choice_2);
		choices[2] = (ChoiceTextView) findViewById(R.id.text_choice_3);
		
		choices[3] = (ChoiceTextView) findViewById(R.id.text_choice_4);
		choices[4] = (ChoiceTextView) findViewById(R.id.text_choice_5);
		choices[5] = (ChoiceTextView) findViewById(R.id.text_choice_6);
		
		choices[6] = (ChoiceTextView) findViewById(R.id.text_choice_7);
		choices[7] = (ChoiceTextView) findViewById(R.id.text_choice_8);
		choices[8] = (ChoiceTextView) findViewById(R.id.text_choice_9);
		
		return choices;
	}
	
	/**
	 * Hide all of choice view.
	 */
	private void hideChoiceViews() {
		
		// All nine are hidden so that layoutChoices shows only the slots it fills, and slots from
		// an earlier layout pass stay hidden.
		ChoiceTextView[] choices = getChoiceViews();
		for (ChoiceTextView choice : choices) {
			choice.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Set width of WebView.
	 * 
	 * @param view A WebView.
	 * @param width A width.
	 */
	private void setWebViewWidth(WebView view, int width) {
		
		// Edits the view's current LayoutParams in place, so the view must already have params
		// from its inflated layout. The width is in pixels.
		view.getLayoutParams().width = width;
		view.refreshDrawableState();
	}
	
	/**
	 * Clear answer view for choice.
	 * 
	 * @param choice Clear target choice.
	 */
	private void clearAnswerTagFor(ChoiceTextView choice) {
		
		// Scans all nine cells and clears every cell whose tag equals this choice's id, so after a
		// drop a choice is recorded in at most one cell. Untagged cells are skipped before equals
		// is called.
		View[] answerLayouts = getAnswerLayouts();
		for (View answerLayout : answerLayouts) {
			Object tag = answerLayout.getTag(R.id.tag_training_common_answer_choice_id);
			if (tag == null) {
				continue;
			}
			
			if (tag.equals(choice.getChoiceId())) {
				answerLayout.setTag(R.id.tag_training_common_answer_choice_id, null);
			}
		}
	}
	
	/**
	 * Tag choice to answer view.
	 * 
	 * @param choice Specified choice.
	 * @param layout Specified answer layout.
	 */
	private void tagAnswerView(ChoiceTextView choice, View layout) {
		
		// Overwrites any id the cell held. A choice previously recorded in that cell then appears
		// nowhere in the grid.
		layout.setTag(R.id.tag_training_common_answer_choice_id, choice.getChoiceId());
	}
	
	/**
	 * Tag column to answer views.
	 * 
	 * @param answerLayouts Specified answer layouts.
	 * @param column Specified column.
	 */
	private void tagAnswerColumn(View[] answerLayouts, int column) {
		
		// Pre-increment numbers the rows 1, 2, 3 rather than from 0. For example, layouts.get(2)
		// gives all three center cells column 2, with rows 1, 2 and 3 in array order.
		int row = 0;
		for (View answerLayout : answerLayouts) {
			answerLayout.setTag(R.id.tag_training_utiyoso_column, column);
			answerLayout.setTag(R.id.tag_training_utiyoso_row, ++row);
		}
	}
	
	/**
	 * Get droppable choices.
	 * 
	 * @param training Specified training data.
	 * @return Droppable choices.
	 */
	private TrainingUtiYosoChoice[] getDroppableChoices(Training training) {
		
		// Keeps choices whose label is 3 and whose column is non-zero. showExampleChoices shows
		// these in the grid up front instead of offering them for dragging. layoutChoices takes
		// only labels other than 3, so the two sets never overlap. If nothing matches, no cell is
		// pre-filled.
		List<TrainingUtiYosoChoice> answerChoices = new ArrayList<TrainingUtiYosoChoice>();
		for (TrainingUtiYosoChoice choice : training.getChoices()) {
			if (choice.getType() == 3 && choice.getColumn() != 0) {
				answerChoices.add(choice);
			}
		}
		
		return answerChoices.toArray(new TrainingUtiYosoChoice[answerChoices.size()]);
	}
	
	/**
	 * 回答をチェックする
	 */
	private void judgeAnswer() {
		
		// Reads the grid top row first, each row left to right, storing the cell's choice id or 0
		// for an empty cell. For example, only row 1 left holding id 5 gives a first row of [5, 0,
		// 0].
		List<List<Integer>> rows = new ArrayList<List<Integer>>();
		View[][] answerLayouts = getAnswerLayoutGrid();
		for (View[] columns : answerLayouts) {
			List<Integer> row = new ArrayList<Integer>();
			for (View layout : columns) {
				Object tagId = layout.getTag(R.id.tag_training_common_answer_choice_id);
				Integer choiceId = (Integer) tagId;
				Logger.debug(choiceId + "");
				if(tagId!=null){
					row.add(choiceId);
				}
				else{
					row.add(0);
				}
			}
			
			rows.add(row);
		}
		
		// Every grid row has exactly three cells, so all three rows pass the size check. The
		// checker receives them top to bottom, each as left, center, right.
		List<Integer[]> columns = new ArrayList<Integer[]>();
		for (List<Integer> row : rows) {
			Logger.debug(row.size() + "");
			if (row.size() == 3) {
				columns.add(row.toArray(new Integer[3]));
			}
			else {
				row.size();
			}
		}
		
		boolean isCorrect = answerChecker.isCorrect(columns.toArray(new Integer[columns.size()][]));
		
		Logger.debug("isCorrect = " + isCorrect);
		// The "move_control" broadcast with isMove false goes out locally before the result is
		// shown, on both outcomes.
		Intent moveIntent = new Intent("move_control");
		moveIntent.putExtra("isMove", false);
		LocalBroadcastManager.getInstance(this).sendBroadcast(moveIntent);
		
		// The inherited correct or incorrect hook runs before showResult.
		if(isCorrect){
			// 正解
			showCorrect();
		}else{
			// 不正解
			showIncorrect();
		}
		
		onJudged(isCorrect);
	}
	
	/**
	 * Reset answers.
	 */
	private void resetAnswers() {
		
		// Sends every choice view back to its start, clears all nine cell tags, and only then lets
		// showExampleChoices re-tag the pre-filled cells. Reversing the last two steps would erase
		// the pre-filled cells, and they would be judged as 0. The inherited onAnswersReset hook
		// runs last.
		ChoiceTextView[] choices = getChoiceViews();
		for (ChoiceTextView choice : choices) {
			choice.resetPosition();
		}
		
		View[] answerLayouts = getAnswerLayouts();
		for (View answerLayout : answerLayouts) {
			answerLayout.setTag(R.id.tag_training_common_answer_choice_id, null);
		}
		
		showExampleChoices();
		onAnswersReset();
	}
	
	/**
	 * Refresh view.
	 */
	private void refreshView() {
		
		// Needs trainingData and density already set, which is why onCreate calls it only after
		// loading both. resetAnswers in the middle also runs showExampleChoices a second time.
		loadPictures();
		// 選択肢を配置
		layoutChoices();
		// 回答例を配置
		// 例を表示すると、その分、選択肢のグリッドが再計算されるので、表示後に選択肢のインスタンスを配置し直す
		showExampleChoices();
		// 回答をリセット
		resetAnswers();
		// 選択肢を配置
		layoutChoices();
	}
	
	/**
	 * Load picture resources.
	 */
	private void loadPictures() {
		
		// Each of the three pictures is named by the training data. The ".png" text is removed
		// from the name and the result is looked up as a drawable in this app's package.
		ImageView leftImage = (ImageView) findViewById(R.id.text_training_utiyoso_answer_left);
		leftImage.setImageResource(getResources()
				.getIdentifier(trainingData.getLeftImage().replaceAll(".png", ""), "drawable", getPackageName()));
		ImageView centerImage = (ImageView) findViewById(R.id.text_training_utiyoso_answer_center);
		centerImage.setImageResource(getResources()
				.getIdentifier(trainingData.getCenterImage().replaceAll(".png", ""), "drawable", getPackageName()));
		ImageView rightImage = (ImageView) findViewById(R.id.text_training_utiyoso_answer_right);
		rightImage.setImageResource(getResources()
				.getIdentifier(trainingData.getRightImage().replaceAll(".png", ""), "drawable", getPackageName()));
	}
	
	/**
	 * Show example choices.
	 */
	private void showExampleChoices() {
		
		// All nine example views are hidden first so examples from an earlier pass do not linger.
		// The loop below then shows one view per pre-filled choice.
		Map<Integer, WebView[]> exampleViews = getExampleWebViews();
		for (WebView[] views : exampleViews.values()) {
			for (View view : views) {
				view.setVisibility(View.INVISIBLE);
			}
		}
		
		Map<Integer, View[]> answerLayouts = getAnswerLayoutsByColumn();
		TrainingUtiYosoChoice[] droppableChoices = getDroppableChoices(trainingData);
		
		// innerWidth is the decoded pixel width of the inner cell drawable. With the is_nexus7
		// flag it becomes two thirds in integer arithmetic (for example 150 becomes 100), and the
		// font changes from 11px to 20px.
		int innerWidth = BitmapFactory.decodeResource(getResources(), R.drawable.img_training_utiyoso_innner).getWidth();
		
		boolean is_nexus7 = getResources().getBoolean(R.bool.is_nexus7);
		String fontSize = "11px";
		if(is_nexus7){
			innerWidth = innerWidth * 2 / 3;
			fontSize = "20px";
		}
		
		for (TrainingUtiYosoChoice choice : droppableChoices) {
			// A choice's column must be 1–3 and its row 1–3. Any other column gives a null map
			// lookup, and any other row gives an index outside the array.
			WebView exampleView = exampleViews.get(choice.getColumn())[choice.getRow() - 1];
			exampleView.setVisibility(View.VISIBLE);
			
			String choiceFormat = choice.getText();
			String choiceWithoutRuby = null;
			String choiceRubyDelete = null;
			
			//ルビの幅を除いて表示させる
			if(choiceFormat.contains("<ruby>")){
				if (choiceWithoutRuby == null) {
					choiceWithoutRuby = choiceFormat.replaceAll("<ruby>", "");
					choiceWithoutRuby = choiceWithoutRuby.replaceAll("</ruby>", "");
				}
				
				choiceRubyDelete = choiceWithoutRuby.substring(choiceWithoutRuby.indexOf("<rt>"), choiceWithoutRuby.indexOf("</rt>") + 5);
				
				while(!TextUtils.isEmpty(choiceRubyDelete)){
					choiceWithoutRuby = choiceWithoutRuby.replaceAll(choiceRubyDelete, "");
					if(!choiceWithoutRuby.contains("<rt>")){
						break;
					}
					choiceRubyDelete = choiceWithoutRuby.substring(choiceWithoutRuby.indexOf("<rt>"), choiceWithoutRuby.indexOf("</rt>") + 5);
				}
			}
			
			// Wraps the raw choice text, unescaped, in a centered table cell innerWidth pixels
			// wide, so markup such as ruby tags in the text renders as HTML.
			StringBuffer sb = new StringBuffer();
			sb.append("<div style=\"display:table-cell;height:auto;width:");
			sb.append(innerWidth);
			sb.append("px;text-align:center;vertical-align:middle;\"><span style=\"font-size:");
			sb.append(fontSize);
			sb.append(";color:#000000;\">");
			sb.append(choice.getText());
			sb.append("</span></div>");
			
			// Below Honeycomb the page comes from the asset template with the asset folder as base
			// URL. Otherwise the inline HTML is loaded with a software layer. Both paths set a
			// transparent background and disable scrollbars.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
				exampleView.loadDataWithBaseURL("file:///android_asset/", loadChoiceTemplate(choice.getText()), "text/html", "UTF-8", null);
				exampleView.setBackgroundColor(Color.TRANSPARENT);
				exampleView.setVerticalScrollbarOverlay(true);
				exampleView.setVerticalScrollBarEnabled(false);
				exampleView.setHorizontalScrollbarOverlay(true);
				exampleView.setHorizontalScrollBarEnabled(false);
			}
			else{
				exampleView.loadDataWithBaseURL(null, sb.toString(), "text/html", "UTF-8", null);
				exampleView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);//HW描画OFF
				exampleView.setBackgroundColor(Color.TRANSPARENT);
				exampleView.setVerticalScrollbarOverlay(true);
				exampleView.setVerticalScrollBarEnabled(false);
				exampleView.setHorizontalScrollbarOverlay(true);
				exampleView.setHorizontalScrollBarEnabled(false);
			}
			
			// The view is set to the same pixel width as the div, so the HTML cell fills it.
			setWebViewWidth(exampleView, innerWidth);
			
			// Tagging the cell with the choice id makes a pre-filled cell count in judgeAnswer
			// exactly like a dropped choice.
			View answerLayout = answerLayouts.get(choice.getColumn())[choice.getRow() - 1];
			answerLayout.setTag(R.id.tag_training_common_answer_choice_id, choice.getChoiceId());
		}
	}
	
	/**
	 * Layout choices.
	 */
	private void layoutChoices() {
		
		// Collects, in data order, the indexes of choices whose label is not 3, and the i-th of
		// them goes into choice slot i. More than nine such choices would run past the fixed
		// arrays.
		List<Integer> targetIndexes = new ArrayList<Integer>();
		for (int i = 0; i < trainingData.getChoices().length; i++) {
			if (trainingData.getChoices()[i].getType() != 3) {
				targetIndexes.add(i);
			}
		}
		
		hideChoiceViews();
		
		ChoiceTextView[] choices = getChoiceViews();
		WebView[] placeholders = getPlaceholderWebViews();
		
		for (int i = 0; i < targetIndexes.size(); i++) {
			int index = targetIndexes.get(i);
			TrainingUtiYosoChoice choiceData = trainingData.getChoices()[index];
			
			ChoiceTextView choice = choices[i];
			// The id set here is what the drop listener later copies onto a cell's tag.
			choice.setChoiceId(choiceData.getChoiceId());
			choice.setVisibility(View.VISIBLE);
			
			// This first width feeds only the HTML div. The view widths themselves are set by the
			// second calculation further down.
			boolean is_nexus7 = getResources().getBoolean(R.bool.is_nexus7);
			String fontSize = "11px";
			int width;
			// 幅の算出に使う倍率
			int factor;
			// is_nexus7 path: 54 px per text character, so a 3-character text gives 162. If the
			// text has ruby it gets +27. Otherwise, text over 5 characters uses 36 px each plus
			// 18, capped at a quarter of the screen; 8 characters give 306 unless the screen
			// quarter is smaller.
			if(is_nexus7){
			   	width = choiceData.getText().length() * 54;
		   		if(choiceData.getText().indexOf("<rt>") > 0 && choiceData.getText().lastIndexOf("</rt>") > 0){
		   			width += 27;
		   		}else if(choiceData.getText().length() > 5){
		   			int longWidth = choiceData.getText().length() * 36;
		   			//最大画面サイズの1/4を超えない場合を設定する
		   			if((getScreenWidth() / 4) < longWidth){
		   				width = getScreenWidth() / 4;
		   			}else{
		   				width = longWidth + 18;
		   			}
		   		}
		   		// factor is read only by the is_nexus7 branch of the second width calculation, so
		   		// 0 here has no effect on other devices.
		   		factor = 3;
			   	fontSize = "20px";
			}else{
				// Other devices: 30 dp per character, so 4 characters at density 2.0 give 240 px.
				// Ruby adds 9 dp. Otherwise, text over 5 characters uses 20 dp each, capped at a
				// quarter of the screen, plus 6 dp; 8 characters at density 2.0 give 320, plus 12
				// for 332, unless the screen quarter is below 320.
				width = (int)(choiceData.getText().length() * (density * 30.0f));
		   		if(choiceData.getText().indexOf("<rt>") > 0 && choiceData.getText().lastIndexOf("</rt>") > 0){
		   			width = (int)(width + density * 9.0f);
		   		} else if(choiceData.getText().length() > 5){
		   			int longWidth = (int)(choiceData.getText().length() * (density * 20.0f));
		   			//最大画面サイズの1/4を超えない場合を設定する
		   			if((getScreenWidth() / 4) < longWidth){
		   				width = getScreenWidth() / 4;
		   			}else{
		   				width = (int)(longWidth + density * 6.0f);
		   			}
		   		}
		   		factor = 0;
			}
			
			StringBuffer sb = new StringBuffer();
			sb.append("<div style=\"display:table-cell;height:auto;width:");
			sb.append(width);
			sb.append("px;text-align:center;vertical-align:middle;\"><span style=\"font-size:");
			sb.append(fontSize);
			sb.append(";color:#000000;\">");
			sb.append(choiceData.getText());
			sb.append("</span></div>");
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
				choice.loadDataWithBaseURL("file:///android_asset/", loadChoiceTemplate(choiceData.getText()), "text/html", "UTF-8", null);
				choice.setBackgroundColor(Color.TRANSPARENT);
				
				choice.setVerticalScrollbarOverlay(true);
				choice.setVerticalScrollBarEnabled(false);
				choice.setHorizontalScrollbarOverlay(true);
				choice.setHorizontalScrollBarEnabled(false);
			}else{
				choice.loadDataWithBaseURL(null, sb.toString(), "text/html", "UTF-8", null);
				//HW描画OFF
				choice.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				choice.setBackgroundColor(Color.TRANSPARENT);
				
				choice.setVerticalScrollbarOverlay(true);
				choice.setVerticalScrollBarEnabled(false);
				choice.setHorizontalScrollbarOverlay(true);
				choice.setHorizontalScrollBarEnabled(false);
			}
			// Placeholderを表示
			WebView placeholder = placeholders[i];
			// The placeholder receives the same HTML as its choice and is given the identical
			// width below.
			placeholder.loadDataWithBaseURL("file:///android_asset/", sb.toString(), "text/html", "UTF-8", null);
			
			String choiceWithoutRuby;
			//ルビの幅を除いて表示させる
			//1.文字の幅を取得する、ひらがな、アルファベッドの幅を変化させる
			choiceWithoutRuby = choiceData.getText().replaceAll("[0-9]", "").replaceAll("[a-z]", "").replaceAll("[A-Z]", "");
			int times;
			// Second pass, which sets the real view widths. times starts as the full text length,
			// tags included.
			if(is_nexus7){
				times = choiceData.getText().length();
				// Ruby is detected when "<rt>" appears after index 0 and "</rt>" appears anywhere.
				// The estimate takes the span from the first "<rt>" to the last "</rt>", drops the
				// "<rt>" markers, and uses 0.75 of its length, never less than the full text
				// length. For example, a 40-character text with a 30-character span gives 22,
				// which is raised to 40.
				if(choiceData.getText().indexOf("<rt>") > 0 && choiceData.getText().lastIndexOf("</rt>") > 0){
					String choiceRubyDelete = choiceData.getText().substring(choiceData.getText().indexOf("<rt>"), choiceData.getText().lastIndexOf("</rt>"));
					choiceRubyDelete = choiceRubyDelete.replace("<rt>", "");
					//ルビの文字数の表示の広さを考えて見積もっている
					times = (int)(choiceRubyDelete.length() * 0.75);
					if(times < choiceData.getText().length()){
						times = choiceData.getText().length();
					}
					// With factor 3, ruby text gives times×30+50 (times 12 → 410), and plain text
					// gives times×48+50 (4 characters → 242). Both are capped at a third of the
					// screen, so on a 1200 px screen the limit is 400.
					width = times * 10 * factor + 50;
				}else{
					width = times * (factor * 16) + 50;
				}
				//最大画面サイズの1/3を超えない場合を設定する
			   	if(getScreenWidth() / 3 < width){
			   		width = getScreenWidth() / 3;
			   	}
				setWebViewWidth(choice, width);
				setWebViewWidth(placeholder, width);
			}else{
				times = choiceData.getText().length();
				if(choiceData.getText().indexOf("<rt>") > 0 && choiceData.getText().lastIndexOf("</rt>") > 0){
					String choiceRubyDelete = choiceData.getText().substring(choiceData.getText().indexOf("<rt>"), choiceData.getText().lastIndexOf("</rt>"));
					choiceRubyDelete = choiceRubyDelete.replace("<rt>", "");
					//ルビの文字数の表示の広さを考えて見積もっている
					times = (int)(choiceRubyDelete.length() * 0.75);
					if(times < choiceData.getText().length()){
						times = choiceData.getText().length();
					}
					// The per-unit width depends on how far times exceeds the stripped text
					// length. A difference under 2 uses (int)(5×density), otherwise
					// (int)(3.5×density). At density 2.0 with times 20, a stripped length of 19
					// gives 10×20 = 200, while a stripped length of 10 gives 7×20 = 140. No screen
					// cap applies here.
					if((times - choiceWithoutRuby.length()) < 2){
						setWebViewWidth(choice, (int)(density * 5.0f) * times);
						setWebViewWidth(placeholder, (int)(density * 5.0f) * times);
					} else{
						setWebViewWidth(choice, (int)(3.5 * density) * times);
						setWebViewWidth(placeholder, (int)(3.5 * density) * times);
					}
				}else{
					// The per-character width is truncated before multiplying. At density 1.5 it
					// is 30, so 4 characters give 4×30+50 = 170, capped at a quarter of the
					// screen.
					width = times * (int)(density * 20.0f) + 50;
					//最大画面サイズの1/4を超えない場合を設定する
				   	if(getScreenWidth() / 4 < width){
				   		width = getScreenWidth() / 4;
				   	}
					setWebViewWidth(choice, width);
					setWebViewWidth(placeholder, width);
				}
			}
		}
	}
	
	/** テンプレートファイルを読み込む */
	private String loadChoiceTemplate(String text) {
		// Reads the asset template line by line and substitutes the text for any line exactly
		// equal to "__CHOICE_TEXT__". Lines are joined without separators. If reading fails, the
		// error is logged and an empty string is returned, so the view loads an empty page.
		String RowStr = "";
		
		// HTML の読み込み
		BufferedReader rd = null;
		try {
			InputStream in = getAssets().open("choice_template.html");
			rd = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")));
			String line;
			StringBuilder htmlBuff = new StringBuilder();
			while ((line = rd.readLine()) != null) {
				if (line.equals("__CHOICE_TEXT__")) {
					htmlBuff.append(text);
				}else {
					htmlBuff.append(line);
				}
			}
			RowStr = htmlBuff.toString();
		} catch (IOException e) {
			Logger.error("failed read template file.", e);
		} finally {
			if (rd != null) {
				try {
					rd.close();
				} catch (IOException e) {
					// note : IOException は終了処理に失敗した場合のみ発生するため無視
					Logger.error("failed close template file.", e);
				}
			}
		}

		return RowStr;
	}
	
	/**
	 * Every findViewById call in this class expects its ids to be in this layout.
	 */
	@Override
	protected int getLayoutResId() {

		return R.layout.activity_pattern_uti_yoso;
	}
	
	/**
	 * Left empty. All setup for this page happens in onCreate.
	 */
	@Override
	public void onSetupComplete() {
	}

	/**
	 * Each time the page becomes visible, the user's placements are wiped by resetAnswers. Hiding
	 * the page delegates to the inherited onPageHidden.
	 */
	@Override
	public void onPageVisible(boolean isVisible) {
		// ページが切り替わった時の処理
		if(isVisible) {
			// 初表示
			resetAnswers();
		} else {
			// 消される時の処理
			onPageHidden();
		}
	}
	
	@Override
	public void onClickBack(View v) {
		// The result is always RESULT_CANCELED. A categoryId of -1, which is the default in
		// onCreate when no extra was passed, resets TrainingList1Activity.selectedIndex; any other
		// value resets QuestionSelectionListActivity.selectedIndex before finish.
		setResult(RESULT_CANCELED);
        // 学習表より呼び出される場合は、学習表画面へ、カテゴリIDが設定されている場合は、問題一覧画面へ遷移
        if(categoryId == -1){
            // 学習表から起動されているので、学習表へ戻る
            setResult(RESULT_CANCELED);
            TrainingList1Activity.selectedIndex = 0;
        } else {
            // 問題一覧から起動されているので、問題一覧へ戻る
            setResult(RESULT_CANCELED);
            QuestionSelectionListActivity.selectedIndex = 0;
        }
        finish();
	}

	@Override
	public void onClickJudge(View v) {
		// Judging is ignored while the result dialog is up, so one answer is not judged twice and
		// no second result is stacked.
		if(isDialogShowing())return;
		judgeAnswer();
	}

	@Override
	public void onClickUndo(View v) {
		// Answers are reset first. The dialog with id 10000 is dismissed only when the result
		// dialog is actually showing.
		resetAnswers();
		// もし、リザルトダイアログがあれば消す。
		if(isDialogShowing()){
			dismissDialog(RESULT_DIALOG);
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // density must be read before refreshView, because layoutChoices multiplies widths by it.
        density       = getResources().getDisplayMetrics().density;
        
		Intent intent = getIntent();
		// The value -1 marks a launch without a category and later decides the return path in
		// onClickBack.
		categoryId  = intent.getLongExtra("category_id", -1L);
        
        // 内側パーツグラフィックを読み込む
        innerBitmaps.put(0, BitmapFactory.decodeResource(getResources(), R.drawable.img_training_utiyoso_innner_normal));
        // Keys 0 and 1 must both be present before any drag, because the listeners read them on
        // every hover.
        innerBitmaps.put(1, BitmapFactory.decodeResource(getResources(), R.drawable.img_training_utiyoso_innner_high));
        
        // トレーニング情報を取得
        TrainingDatabase database = null;
        // The database is closed in finally on every path, including the early return for a
        // missing training.
        try {
        	database = new TrainingDatabase(getApplicationContext());
        	
            Training training = database.findTraining(getTrainingId());
            // When no training is found, the activity finishes before any views are wired, and
            // trainingData stays null.
            if (training == null) {
            	Logger.warn("training not found.");
            	finish();
                return;
            }
            trainingData = training;
            
            // 回答判定用のインスタンスを生成
            this.answerChecker = new AnswerJudge(training);
            
            // 回答欄に列と行のタグを設定する
            Map<Integer, View[]> layouts = getAnswerLayoutsByColumn();
            // Column and row tags go on the cells before any choice can be dropped, so each cell
            // carries its position.
            tagAnswerColumn(layouts.get(1), 1);
            tagAnswerColumn(layouts.get(2), 2);
            tagAnswerColumn(layouts.get(3), 3);
            
            // 選択肢のリスナを登録し、初期状態のレイアウトパラメータを保存
            View[] answerLayouts = getAnswerLayouts();
            // Every choice view gets all nine cells as drop targets and its own listener instance,
            // so each choice tracks its own highlightedView. Each choice's initial layout params
            // are recorded in layoutParamsByView.
            for (ChoiceTextView choice : getChoiceViews()) {
            	choice.setAllAnswerView(answerLayouts);
                choice.setOnChoiceDropListener(new ChoiceDragListener(this));
                layoutParamsByView.put(choice, choice.getLayoutParams());
            }
            
            // 正解表示時のオーバーレイ
            View touchLayout = findViewById(R.id.touchLayout);
            // Touches on the overlay layout and on the answer background image each get a listener
            // that dismisses the result display.
            ResultDismissTouchListener dismissListener = 
            	new ResultDismissTouchListener(this);
            touchLayout.setOnTouchListener(dismissListener);
            View overlay = findViewById(R.id.image_training_answer_background);
    		overlay.setOnTouchListener(new PatternResultDismissTouchListener(this));
            
            // 画面表示を更新
            refreshView();
            // 音声を設定
            setupQuestion(training.getVoiceId(), true, true, false, 0);
            // init
            super.setupTrainingInfo(training.getTitle(), training.getSubtitle(), training.getDescription());

            //音声再生が無いコンテンツ向け
            LinearLayout playlinearlayout = (LinearLayout)findViewById(R.id.playLinearLayout);
            LinearLayout replaylinearlayout = (LinearLayout)findViewById(R.id.replayLinearLayout);
            // Silent mode removes both voice rows. With a question voice, both rows show but the
            // replay button stays invisible until playback completes. Without a question voice,
            // play is removed and replay is made invisible, so it still keeps its space.
            if (!TopActivity.voiceDisabled) {
	            if((trainingData.getVoiceFileName()!=null) && (!TextUtils.isEmpty(trainingData.getVoiceFileName()))){
		            playlinearlayout.setVisibility(View.VISIBLE);
		            replaylinearlayout.setVisibility(View.VISIBLE);
		            ImageButtonPlus bk = (ImageButtonPlus)findViewById(R.id.replayImageView);
		            bk.setVisibility(View.INVISIBLE);
		            bk.setOnClickListener(new ReplayClickListener(this, bk));
		            bk = (ImageButtonPlus)findViewById(R.id.playImageView);
		            bk.setOnClickListener(new PlayClickListener(this, playlinearlayout));
	            }else{
	                //再生ボタンの非表示
	                playlinearlayout.setVisibility(View.GONE);
	                replaylinearlayout.setVisibility(View.INVISIBLE);
	            }
            }else{
            	playlinearlayout.setVisibility(View.GONE);
            	replaylinearlayout.setVisibility(View.GONE);
            }
        } finally {
        	if (database != null) {
        		database.close();
        	}
        }
    }
    
    @Override
    protected void onDestroy() {
        // Clears fields, drops image drawables and destroys every WebView. After this none of
        // these views may be used again.
        super.onDestroy();
        Logger.debug("test", "onDestroy");
        if (voicePlayer != null) {
            voicePlayer.release();
            voicePlayer = null;
        }
        
        // フィールドクリア
        layoutParamsByView.clear();
        layoutParamsByView = null;
        trainingData = null;
        answerChecker = null;
        
        ImageView leftImage = (ImageView) findViewById(R.id.text_training_utiyoso_answer_left);
        leftImage.setImageBitmap(null);
        leftImage.setImageDrawable(null);
        ImageView centerImage = (ImageView) findViewById(R.id.text_training_utiyoso_answer_center);
        centerImage.setImageBitmap(null);
        centerImage.setImageDrawable(null);
        ImageView rightImage = (ImageView) findViewById(R.id.text_training_utiyoso_answer_right);
        rightImage.setImageBitmap(null);
        rightImage.setImageDrawable(null);
        ((RelativeLayout) findViewById(R.id.layout_training_utiyoso_answer)).setBackgroundDrawable(null);
        ((ImageView)findViewById(R.id.image_training_utiyoso_answer_left_1)).setImageDrawable(null);
        ((ImageView)findViewById(R.id.image_training_utiyoso_answer_left_1_touch)).setImageDrawable(null);
        ((ImageView)findViewById(R.id.image_training_utiyoso_answer_left_2)).setImageDrawable(null);
        ((ImageView)findViewById(R.id.image_training_utiyoso_answer_left_2_touch)).setImageDrawable(null);
        ((ImageView)findViewById(R.id.image_training_utiyoso_answer_left_3)).setImageDrawable(null);
        ((ImageView)findViewById(R.id.image_training_utiyoso_answer_left_3_touch)).setImageDrawable(null);
        ((ImageView)findViewById(R.id.image_training_utiyoso_answer_center_1)).setImageDrawable(null);
        ((ImageView)findViewById(R.id.image_training_utiyoso_answer_center_1_touch)).setImageDrawable(null);
        ((ImageView)findViewById(R.id.image_training_utiyoso_answer_center_2)).setImageDrawable(null);
        ((ImageView)findViewById(R.id.image_training_utiyoso_answer_center_2_touch)).setImageDrawable(null);
        ((ImageView)findViewById(R.id.image_training_utiyoso_answer_center_3)).setImageDrawable(null);
        ((ImageView)findViewById(R.id.image_training_utiyoso_answer_center_3_touch)).setImageDrawable(null);
        ((ImageView)findViewById(R.id.image_training_utiyoso_answer_right_1)).setImageDrawable(null);
        ((ImageView)findViewById(R.id.image_training_utiyoso_answer_right_1_touch)).setImageDrawable(null);
        ((ImageView)findViewById(R.id.image_training_utiyoso_answer_right_2)).setImageDrawable(null);
        ((ImageView)findViewById(R.id.image_training_utiyoso_answer_right_2_touch)).setImageDrawable(null);
        ((ImageView)findViewById(R.id.image_training_utiyoso_answer_right_3)).setImageDrawable(null);
        ((ImageView)findViewById(R.id.image_training_utiyoso_answer_right_3_touch)).setImageDrawable(null);
        ((ImageView)findViewById(R.id.img_answer_dialog_correct)).setImageDrawable(null);
		((ImageView)findViewById(R.id.imageView1)).setImageDrawable(null);
		((ImageView)findViewById(R.id.img_answer_dialog_incorrect_kotoba)).setImageDrawable(null);
        ((ImageView)findViewById(R.id.img_answer_dialog_correct)).setImageDrawable(null);
        // Each choice view first releases its own resources, then loses its background, and is
        // destroyed last.
        for (ChoiceTextView choiceTextView : getChoiceViews()) {
        	choiceTextView.release();
        	choiceTextView.setBackgroundDrawable(null);
        	choiceTextView.destroy();
		}
        // The nine example views are destroyed column by column, followed by the nine
        // placeholders.
        Map<Integer, WebView[]> mapviews  = getExampleWebViews();
        WebView[] views = mapviews.get(1);
        for (WebView choiceTextView : views) {
        	choiceTextView.setBackgroundDrawable(null);
        	choiceTextView.destroy();
		}
        views = mapviews.get(2);
        for (WebView choiceTextView : views) {
        	choiceTextView.setBackgroundDrawable(null);
        	choiceTextView.destroy();
		}
        views = mapviews.get(3);
        for (WebView choiceTextView : views) {
        	choiceTextView.setBackgroundDrawable(null);
        	choiceTextView.destroy();
		}        
        mapviews.clear();
        views = getPlaceholderWebViews();
        for (WebView choiceTextView : views) {
        	choiceTextView.setBackgroundDrawable(null);
        	choiceTextView.destroy();
		}        
        System.gc();
    }
    
    @Override
	protected void onResume() {
		// The language check runs on every resume, so a language change takes effect when the user
		// returns. Japanese uses the title image and the answer background. Other languages use
		// the message texts keyed "89" and "93", a drag icon, and the alternate background.
		super.onResume();

		// ペンシルマーク
		ImageView pencilMark = (ImageView) findViewById(R.id.image_pencil);
		// 表意文字
		TextView pencilText = (TextView) findViewById(R.id.pencil_text);
		if(isJapanese()){
			pencilMark.setImageResource(R.drawable.img_training_utiyoso_title);
			pencilMark.setVisibility(View.VISIBLE);
			pencilText.setText("");
			pencilText.setVisibility(View.GONE);
		}else{
			pencilMark.setVisibility(View.GONE);
			pencilText.setText(getLocalizedString("89"));
			pencilText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_training_sutitle_drag_icon, 0, 0, 0);
			pencilText.setVisibility(View.VISIBLE);
		}

		// 表意文字
		TextView wordText = (TextView) findViewById(R.id.word_text);

		// 下画面
		RelativeLayout answer = (RelativeLayout) findViewById(R.id.layout_training_utiyoso_answer);
		if(isJapanese()){
			answer.setBackgroundResource(R.drawable.answer);
			wordText.setText("");
			wordText.setVisibility(View.GONE);
		}else{
			answer.setBackgroundResource(R.drawable.answer_e);
			wordText.setText(getLocalizedString("93"));
			wordText.setVisibility(View.VISIBLE);
		}
	}
    
    /**
     * When playback ends, the play row is removed, play is re-enabled, and the replay button is
     * shown and enabled. This is the only place the replay button set up in onCreate becomes
     * visible.
     */
    private final class ReplayCompletionListener implements MediaPlayer.OnCompletionListener {

    	@Override
    	public void onCompletion(MediaPlayer mp) {
    		LinearLayout playlinearlayout = (LinearLayout)findViewById(R.id.playLinearLayout);
            // 再生終了による停止
            playlinearlayout.setVisibility(View.GONE);
            ImageButtonPlus bk = (ImageButtonPlus)findViewById(R.id.playImageView);
            // ボタンの有効化
            bk.setEnabled(true);
            // 再生画像の表示
            bk = (ImageButtonPlus)findViewById(R.id.replayImageView);
            bk.setVisibility(View.VISIBLE);
            // ボタンの有効化
            bk.setEnabled(true);
        }
    }

    /**
     * Starts the voicePlayer field rather than the player passed in, so it acts on whichever
     * player playVoice created last.
     */
    protected class VoicePreparedListener implements MediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            voicePlayer.start();
        }

    }
    
    
	/**
	 * Play voice file.
	 * 
	 * @param filename Voice file.
	 */
	final void playVoice(String filename) {
		
		// A new player is created on every call, the earlier one released. The listeners are
		// attached before the null check, so a null filename still leaves a new, unprepared player
		// in voicePlayer.
		if (voicePlayer != null) {
			voicePlayer.release();
		}
		voicePlayer = new MediaPlayer();
		voicePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		voicePlayer.setOnPreparedListener(new VoicePreparedListener());
		voicePlayer.setOnCompletionListener(new ReplayCompletionListener());

		if (filename == null) {
			Logger.warn("voice filename is null.");
			return;
		}

		FileInputStream fis = null;
		try {
			// The voice file is resolved under the app's private files directory in the "sounds"
			// folder.
			File voiceFile = new File(getFilesDir(), "sounds/" + filename);
			fis = new FileInputStream(voiceFile.getAbsolutePath());
			FileDescriptor fd = fis.getFD();
			voicePlayer.setDataSource(fd);
			// prepare() runs synchronously, so the file is fully set up before start() is called
			// here.
			voicePlayer.prepare();
			voicePlayer.start();
			
			Logger.info("voice filename = " + filename);
		} catch (IllegalArgumentException e) {
			Logger.error("failed load voice file. file = " + filename, e);
		} catch (IllegalStateException e) {
			Logger.error("failed load voice file. file = " + filename, e);
		} catch (IOException e) {
			Logger.error("failed load voice file. file = " + filename, e);
		} finally {
			// The input stream is closed on every path, after setDataSource has already taken its
			// descriptor. Close errors are only logged.
			if (fis != null) {
				try {
        			fis.close();
				} catch (IOException e) {
					Logger.error("failed load voice file. file = " + filename, e);
				}
			}
		}
	}
}
