/*
 * Runs one tense drill: it loads a TrainingData by training id, shows seven answer boxes (each
 * shown or hidden by a flag) beside word-type images, prefills some boxes with fixed choices, and
 * lets the learner drag up to eight ChoiceTextViews into the rest. Each box records its bound
 * choice only in a view tag, and dropping, removing, resetting and judging all read or write that
 * tag. judgeAnswer turns the tags into a position-to-choice map for TenseAnswerChecker. Box sizes
 * start from saved preferences or density-scaled defaults in onCreate, are measured on the first
 * window focus and saved, and then every choice is rebuilt at the real sizes. Choice text is drawn
 * as HTML in WebViews sized from those bounds, and an optional voice file plays through a
 * MediaPlayer kept until the next play or onDestroy.
 */
package com.garrebex.vlj_g_b1.training;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrebex.vlj_common.view.ImageButtonPlus;
import com.garrebex.lesson.QuestionSelectionListActivity;
import com.garrebex.topscreen.TopActivity;
import com.garrebex.lesson.TrainingList1Activity;
import com.garrebex.vlj_g_b1.training.database.TrainingData;
import com.garrebex.vlj_g_b1.training.database.TrainingDatabase;
import com.garrebex.vlj_g_b1.training.database.TrainingTenseChoice;
import com.garrebex.topscreen.R;
import app.lanvilio.log.Logger;
import common.library.base.util.PreferenceUtil;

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
 * 問題画面（テンス）
 */
public class PatternTenseActivity extends BasePatternActivity {

	/**
	 * Loaded once in onCreate from TrainingDatabase and read by every rebuild step; onDestroy sets
	 * it to null.
	 */
	TrainingData training;
	/**
	 * Built from training in onCreate; judgeAnswer compares its answer count with the filled boxes
	 * before calling check.
	 */
	private TenseAnswerChecker answerChecker;
	/**
	 * Normal images in box-number order 1 to 7, unlike the answer-layout arrays;
	 * AnswerDropListener picks an entry by the box's layout id.
	 */
	private ImageView[] answerImages;
	/**
	 * Highlight images, index-matched with answerImages; only their cached bitmaps are used,
	 * copied onto the normal image during a drag.
	 */
	private ImageView[] answerOverImages;
	/**
	 * Replaced on each playVoice call and released in onDestroy.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Static defaults that onCreate overwrites with pixel sizes from dimension resources; the HTML
	 * builders pick one of these three by text length.
	 */
	private static int standardFontSize = 20;
	private static int overFontSize = 16;
	private static int rubyOverFontSize = 16;

	/**
	 * Text longer than this many characters, ruby readings excluded, gets one of the smaller over
	 * sizes; six or fewer keep standardFontSize.
	 */
	private static int overLengthThreshold = 6;
	/**
	 * Display density, set in onCreate and used to turn pixel bounds into CSS pixels.
	 */
	private float density;
	/**
	 * True from onCreate until the first window focus, when the real box sizes are measured once.
	 */
	private boolean firstFocus = false;
	/**
	 * Sentinel choice id put on box 5 when it is meant to stay blank; judgeAnswer skips boxes
	 * holding it, so they never count as answers.
	 */
	private int blankChoiceId = 60000;
	
	// This and answerLayoutIds are in getAnswerLayouts order, as the sizes they give are read.
	private static final String[] answerPreferenceKeys = {
		"LAYOUT_TRAINING_TENSE_ANSWER_2",
		"LAYOUT_TRAINING_TENSE_ANSWER_4",
		"LAYOUT_TRAINING_TENSE_ANSWER_1",
		"LAYOUT_TRAINING_TENSE_ANSWER_3",
		"LAYOUT_TRAINING_TENSE_ANSWER_5",
		"LAYOUT_TRAINING_TENSE_ANSWER_6",
		"LAYOUT_TRAINING_TENSE_ANSWER_7",
	};

	/**
	 * onWindowFocusChanged looks up each box through this array by the same index that keys
	 * choiceSizes and the preference key.
	 */
	private static final int[] answerLayoutIds = {
		R.id.layout_training_tense_answer_2,
		R.id.layout_training_tense_answer_4,
		R.id.layout_training_tense_answer_1,
		R.id.layout_training_tense_answer_3,
		R.id.layout_training_tense_answer_5,
		R.id.layout_training_tense_answer_6,
		R.id.layout_training_tense_answer_7,
	};
	/**
	 * Box bounds in physical pixels, keyed by index into the answer-layout arrays, which is the
	 * answer number minus one. On first focus the whole array is replaced, holding entries only
	 * for boxes visible at that moment.
	 */
	private SparseArray<ChoiceBounds> choiceSizes;

	/**
	 * Each ChoiceTextView's layout params as they were in onCreate, stored before any drag moves
	 * the view.
	 */
	private Map<View, ViewGroup.LayoutParams> originalLayoutParams = new HashMap<View, ViewGroup.LayoutParams>();
	/**
	 * While true, buildChoiceHtml gives the choice cell a tinted background.
	 */
	private boolean highlighted = false;

	/**
	 * Bitmaps of the normal and over images keyed by ImageView id, so a highlight or its removal
	 * is one lookup and one setImageBitmap.
	 */
	private Map<Integer, Bitmap> answerBitmaps = new HashMap<Integer, Bitmap>();

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_pattern_tense3;
	}

	/**
	 * Uses the same box order as getAnswerLayouts, so example view i belongs to the box with
	 * answer number i + 1.
	 */
	private WebView[] getExampleWebViews() {
		WebView[] ret = {
			(WebView)findViewById(R.id.text_training_tense_answer_example_2),
			(WebView)findViewById(R.id.text_training_tense_answer_example_4),
			(WebView)findViewById(R.id.text_training_tense_answer_example_1),
			(WebView)findViewById(R.id.text_training_tense_answer_example_3),
			(WebView)findViewById(R.id.text_training_tense_answer_example_5),
			(WebView)findViewById(R.id.text_training_tense_answer_example_6),
			(WebView)findViewById(R.id.text_training_tense_answer_example_7),
		};
		return ret;
	}

	/**
	 * This order (boxes 2, 4, 1, 3, 5, 6, 7) fixes the answer numbers: onCreate tags entry i with
	 * number i + 1, so box 2 is answer 1 and box 1 is answer 3.
	 */
	private View[] getAnswerLayouts() {
		View[] ret = {
			findViewById(R.id.layout_training_tense_answer_2),
			findViewById(R.id.layout_training_tense_answer_4),
			findViewById(R.id.layout_training_tense_answer_1),
			findViewById(R.id.layout_training_tense_answer_3),			
			findViewById(R.id.layout_training_tense_answer_5),
			findViewById(R.id.layout_training_tense_answer_6),
			findViewById(R.id.layout_training_tense_answer_7),
		};
		return ret;
	}

	/**
	 * Eight placeholder WebViews paired by index with the eight ChoiceTextViews; populateChoices
	 * fills the same index in both arrays.
	 */
	private WebView[] getChoiceWebViews() {
		WebView[] ret = {
			(WebView)findViewById(R.id.text_choice_placeholder_1),
			(WebView)findViewById(R.id.text_choice_placeholder_2),
			(WebView)findViewById(R.id.text_choice_placeholder_3),
			(WebView)findViewById(R.id.text_choice_placeholder_4),
			(WebView)findViewById(R.id.text_choice_placeholder_5),
			(WebView)findViewById(R.id.text_choice_placeholder_6),
			(WebView)findViewById(R.id.text_choice_placeholder_7),
			(WebView)findViewById(R.id.text_choice_placeholder_8),
		};
		return ret;
	}

	/**
	 * Looks up every view again on each call, and setAdjustment(true) is applied to each one
	 * before the array is returned.
	 */
	private ChoiceTextView[] getChoiceTextViews() {
		ChoiceTextView[] ret = {
			(ChoiceTextView)findViewById(R.id.text_choice_1),
			(ChoiceTextView)findViewById(R.id.text_choice_2),
			(ChoiceTextView)findViewById(R.id.text_choice_3),
			(ChoiceTextView)findViewById(R.id.text_choice_4),
			(ChoiceTextView)findViewById(R.id.text_choice_5),
			(ChoiceTextView)findViewById(R.id.text_choice_6),
			(ChoiceTextView)findViewById(R.id.text_choice_7),
			(ChoiceTextView)findViewById(R.id.text_choice_8),
		};
		for (ChoiceTextView view: ret) {
			view.setAdjustment(true);
		}
		return ret;
	}

	/**
	 * Hides all eight draggable choices; populateChoices then shows only the ones it fills,
	 * because fillWebView makes its view visible.
	 */
	private void hideChoiceTexts() {
		for (ChoiceTextView view: getChoiceTextViews()) {
			view.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Flag 1 shows the view and any other flag makes it INVISIBLE, keeping its space; when mode is
	 * 2 the view is left as it is.
	 */
	private void setAnswerVisibility(View view, int visibility,int mode) {
		if(2 != mode){
			view.setVisibility(visibility == 1 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Flag 1 shows the view; any other value removes it from the layout with GONE.
	 */
	private void setVisibilityFlag(View view, int visibility) {
		view.setVisibility(visibility == 1 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Writes into the view's existing layout params, so the view must already have params.
	 */
	private void setViewWidth(View view, int width) {
		view.getLayoutParams().width = width;
		view.refreshDrawableState();
	}
	
	/**
	 * Picks the fixed choices, type 3 with a nonzero answer number; setupChoices draws these
	 * straight into their boxes instead of offering them for dragging.
	 */
	private TrainingTenseChoice[] getTenseChoices(TrainingData data) {
		List<TrainingTenseChoice> list = new ArrayList<TrainingTenseChoice>();
		for (TrainingTenseChoice choice : data.getChoices()) {
			if (choice.getType() == 3 && choice.getAnswerNo() != 0) {
				list.add(choice);
			}
		}

		return list.toArray(new TrainingTenseChoice[list.size()]);
	}

	/**
	 * Full rebuild in this order: box visibility, fixed answers, cleared bindings, then draggable
	 * choices. resetAnswers runs setupChoices again after clearing the tags, and that second run
	 * is what leaves the fixed answers bound.
	 */
	private void refreshAnswers() {
		applyLayoutVisibility(training);
		setupChoices();
		resetAnswers();
		populateChoices(training);
	}

	private void applyLayoutVisibility(TrainingData training) {
		//選択肢レイアウトの表示・非表示
		setVisibilityFlag(findViewById(R.id.layout_training_tense_answer_1), training.getAnswerFlag1());
		setVisibilityFlag(findViewById(R.id.layout_training_tense_answer_2), training.getAnswerFlag2());
		setVisibilityFlag(findViewById(R.id.layout_training_tense_answer_3), training.getAnswerFlag3());
		setVisibilityFlag(findViewById(R.id.layout_training_tense_answer_4), training.getAnswerFlag4());
		// Box 5 is the only box that uses INVISIBLE and the word-type check; for word type 2 its
		// visibility comes from the layout, and setupChoices marks it blank.
		setAnswerVisibility(findViewById(R.id.layout_training_tense_answer_5), training.getAnswerFlag5(),training.getWordType());
		setVisibilityFlag(findViewById(R.id.layout_training_tense_answer_6), training.getAnswerFlag6());
		setVisibilityFlag(findViewById(R.id.layout_training_tense_answer_7), training.getAnswerFlag7());
	}
	
	/**
	 * filename carries the choice markup, not a file. isChoiceSize is true for example views,
	 * which alone get the long-click and touch listeners.
	 */
	private void fillWebView(WebView view, ChoiceBounds bounds, String filename, boolean isChoiceSize) {
		view.setVisibility(View.VISIBLE);

		// Below Honeycomb the text is merged into the asset template with the asset folder as base
		// URL; on later versions buildChoiceHtml makes the page with a null base and software
		// rendering.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			view.loadDataWithBaseURL("file:///android_asset/", loadChoiceTemplate(filename,density, bounds), "text/html", "UTF-8", null);
		} else {
			view.loadDataWithBaseURL(null, buildChoiceHtml(bounds,density,filename), "text/html", "UTF-8", null);

			// 選択肢ではアクセラレーションをOFFにする
			if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
				view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		}
		view.setBackgroundColor(Color.TRANSPARENT); // 背景透過
		view.setVerticalScrollbarOverlay(true);
		view.setVerticalScrollBarEnabled(false);
		view.setHorizontalScrollbarOverlay(true);
		view.setHorizontalScrollBarEnabled(false);
		if (isChoiceSize) {
			view.setOnLongClickListener(new ExampleLongClickListener(this));
			view.setLongClickable(false);
			view.setScrollContainer(false);
			view.setOnTouchListener(new ExampleTouchListener(this));
		}
		// WebViewの幅を合わせる
		setViewWidth(view, bounds.width);
	}

	/**
	 * Collects the indexes of the draggable choices, those not of type 3. Each one fills the next
	 * ChoiceTextView and placeholder in turn, so only eight fit the arrays.
	 */
	private void populateChoices(TrainingData training) {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < training.getChoices().length; i++) {
			TrainingTenseChoice choice = training.getChoices()[i];
			if (choice.getType() != 3) {
				list.add(i);
			}
		}

		// 幅が最も小さい回答欄のサイズに合わせる
		ChoiceBounds minBounds = null;
		// Every choice shares the narrowest stored box's bounds. For widths 200, 180 and 240 the
		// 180 entry wins, and its height comes with it.
		int minSize = Integer.MAX_VALUE;
		// Every stored size is read, whichever boxes were measured. If the array is empty,
		// minBounds stays null.
		for (int i = 0; i < choiceSizes.size(); i++) {
			ChoiceBounds bound = choiceSizes.valueAt(i);
			int size = bound.width;
			if (minSize > size) {
				minBounds = bound;
				minSize = size;
			}
		}

		hideChoiceTexts();
		
		ChoiceTextView[] choiceTextViews = getChoiceTextViews();

		WebView[] webViews = getChoiceWebViews();
		// cur counts the views filled so far, while i indexes training.getChoices(). For choices
		// typed 3, 1, 1 the list is [1, 2], so views 0 and 1 are filled.
		for (int cur = 0; cur < list.size(); cur++) {
			int i = list.get(cur);
			TrainingTenseChoice choice = training.getChoices()[i];
			ChoiceTextView choiceText = choiceTextViews[cur];
			choiceText.setChoiceId(choice.getChoiceId());
			fillWebView(choiceText, minBounds, choice.getText(), false);
			WebView view = webViews[cur];
			// The placeholder gets the same HTML as the draggable view, always with the asset base
			// URL, and the same narrowest width.
			view.loadDataWithBaseURL("file:///android_asset/", buildChoiceHtml(minBounds,density, choice.getText()), "text/html", "UTF-8", null);
			setViewWidth(view, minSize);
		}
	}

	/**
	 * The font size depends on the text length without ruby readings; the cell is sized from
	 * bounds converted from physical to CSS pixels.
	 */
	private String buildChoiceHtml(ChoiceBounds bounds, float density, String text){
		// ルビを除いた文字数で文字サイズを決める
		String ruby_text = "";
		if( text.indexOf("<ruby>") != -1){
			ruby_text = text;
			// Each pass removes the first ruby element and puts its base text in front. With
			// several elements the base texts end up reversed, which is harmless because only the
			// length is used. An element lacking <rt> or </ruby> makes indexOf return -1, and
			// substring then throws.
			while(ruby_text.indexOf("<ruby>") != -1){
				//ex)<ruby>置<rt>お</rt></ruby>き　→　置き
				String ruby_tag = ruby_text.substring(ruby_text.indexOf("<ruby>"),ruby_text.indexOf("</ruby>")+"</ruby>".length());
				ruby_text = ruby_tag.substring(ruby_tag.indexOf("<ruby>")+"<ruby>".length(),ruby_tag.indexOf("<rt>")) + ruby_text.replace(ruby_tag,"");
			}
		}else{
			ruby_text = text;
		}

		// With ruby, more than six base characters picks rubyOverFontSize; without ruby, more than
		// six picks overFontSize; otherwise standardFontSize applies. Without ruby the whole
		// string is counted, any other tags included.
		int font_size = text.indexOf("<ruby>") != -1 ? (ruby_text.length() > overLengthThreshold?rubyOverFontSize:standardFontSize) : (ruby_text.length() > overLengthThreshold?overFontSize:standardFontSize) ;

		StringBuffer bf = new StringBuffer();

		// Both branches append the same prefix; only highlighted changes it, by adding the
		// background color.
		if(text.indexOf("<ruby>") != -1 ){//ルビあるとき
			if(!highlighted){
				bf.append("<html><body style=\"margin:0;padding:0;\"><div style=\"display:table-cell;height:");
			}else{       //ハイライトがある場合
				bf.append("<html><body style=\"margin:0;padding:0;\"><div style=\"background-color:#AAEEDD;display:table-cell;height:");
			}
		}else{ // ルビ無い時
			if(!highlighted){
				bf.append("<html><body style=\"margin:0;padding:0;\"><div style=\"display:table-cell;height:");
			}else{       //ハイライトがある場合
				bf.append("<html><body style=\"margin:0;padding:0;\"><div style=\"background-color:#AAEEDD;display:table-cell;height:");
			}
		}

		// 必要なサイズはdensityで除算する
		bf.append((int)(bounds.height / density));
		bf.append("px;width:");
		// The cast truncates: a 201 pixel width at density 2.0 becomes 100px.
		bf.append((int)(bounds.width / density));
		bf.append("px;vertical-align:middle;text-align:center;font-size:");
		bf.append(font_size);
		bf.append("px;color:#000000;\">");
		bf.append(text);

		bf.append("</div></body></html>");
		Logger.debug("output", "bf.toString() : " + bf.toString());

		return bf.toString();
	}

	/**
	 * Only the pre-Honeycomb path uses this. Template lines are joined without newlines, and a
	 * read error returns an empty page.
	 */
	private String loadChoiceTemplate(String text, float density, ChoiceBounds bounds) {
		BufferedReader br = null;
		try {
			InputStream is = getAssets().open("choice_template_tense.html");
			br = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));

			String inputLine = "";
			StringBuilder output = new StringBuilder();

			// ルビを除いた文字数で文字サイズを決める
			String ruby_text = "";
			if( text.indexOf("<ruby>") != -1){
				ruby_text = text;
				while(ruby_text.indexOf("<ruby>") != -1){
					String ruby_tag = ruby_text.substring(ruby_text.indexOf("<ruby>"),ruby_text.indexOf("</ruby>")+"</ruby>".length());
					ruby_text = ruby_tag.substring(ruby_tag.indexOf("<ruby>")+"<ruby>".length(),ruby_tag.indexOf("<rt>")) + ruby_text.replace(ruby_tag,"");
				}
			}else{
				ruby_text = text;
			}

			int font_size = text.indexOf("<ruby>") != -1 ? (ruby_text.length() > overLengthThreshold?rubyOverFontSize:standardFontSize) : (ruby_text.length() > overLengthThreshold?overFontSize:standardFontSize) ;

			// テンプレートのプレースホルダ行を置換する
			while ((inputLine = br.readLine()) != null) {

				// Only a line that is exactly a placeholder, with nothing around it, is replaced,
				// and it is replaced whole.
				if (inputLine.equals("__CHOICE_TEXT__")) {
					inputLine = text;
				} else if (inputLine.equals("__CHOICE_TEXT_HEIGHT__")) {
					inputLine =String.valueOf((int)(bounds.height / density));
				} else if (inputLine.equals("__CHOICE_TEXT_WIDTH__")) {
					inputLine = String.valueOf((int)(bounds.width / density));
				} else if (inputLine.equals("__CHOICE_TEXT_FONT_SIZE__")) {
					inputLine = String.valueOf(font_size);
				}

				output.append(inputLine);
			}
			
			Logger.debug("html", output.toString());

			return output.toString();
		} catch (IOException e) {
			Logger.error("failed read template file.", e);
			return "";
		} finally {
			// Closing the reader also closes the asset stream it wraps.
			if (br != null) {
				try {
					br.close();
					br = null;
				} catch (IOException e) {
					Logger.error("failed close template file.", e);
				}
			}
		}
	}

	/**
	 * Clears every box bound to this choice's id, so after a move the choice is bound to at most
	 * the box it lands on.
	 */
	private void unsetAnswerTag(ChoiceTextView choiceText) {
		for (View answerLayout : getAnswerLayouts()) {
			Object id = answerLayout.getTag(R.id.tag_training_common_answer_choice_id);
			if (id == null) {
				continue;
			}
			if (id.equals(choiceText.getChoiceId())) {
				// 紐付け情報を消す
				answerLayout.setTag(R.id.tag_training_common_answer_choice_id, null);
			}
		}
	}

	/**
	 * Overwrites whatever choice id the box held, including a fixed answer or the blank marker.
	 */
	private void setAnswerTag(ChoiceTextView choiceText, View answerLayout) {
		// 紐付け
		answerLayout.setTag(R.id.tag_training_common_answer_choice_id, choiceText.getChoiceId());
	}

	/**
	 * Puts every draggable back in place and clears all bindings. It then rebinds the fixed
	 * answers and the blank marker through setupChoices before calling onAnswersReset.
	 */
	private void resetAnswers() {
		for (ChoiceTextView view : getChoiceTextViews()) {
			view.resetPosition();
		}
		for (View answerLayout : getAnswerLayouts()) {
			answerLayout.setTag(R.id.tag_training_common_answer_choice_id, null);
		}
		setupChoices();
		onAnswersReset();
	}

	/**
	 * Hides all example views. For each fixed choice it then shows and sizes the view at the
	 * answer number minus one and binds the choice id to that box, so choiceSizes needs an entry
	 * at that index.
	 */
	private void setupChoices() {
		WebView[] viewsWv = getExampleWebViews();
		for (WebView view:viewsWv) {
			view.setVisibility(View.INVISIBLE);
		}
		View[] answerLayouts = getAnswerLayouts();
		TrainingTenseChoice[] choices = getTenseChoices(training);
		for (TrainingTenseChoice choice : choices) {
			// Answer number 1 maps to index 0, which is box 2 in the array order.
			int i = choice.getAnswerNo()-1;
			fillWebView(viewsWv[i], choiceSizes.get(i), choice.getText(),true);
			answerLayouts[i].setTag(R.id.tag_training_common_answer_choice_id, choice.getChoiceId());
		}
		
		// answerLayouts[4] is box 5; it is marked blank for word type 2 or when its flag is 2.
		if(2 == training.getWordType() || 2 == training.getAnswerFlag5()){
			answerLayouts[4].setTag(R.id.tag_training_common_answer_choice_id, blankChoiceId);
		}
	}

	/**
	 * Keeps both image sets in box-number order and sets images for word types 1 and 2; any other
	 * type keeps the layout's images. Every bitmap is then cached by view id for highlighting.
	 */
	private void setupAnswerImages(TrainingData training) {
		ImageView image_1 = (ImageView) findViewById(R.id.image_training_tense_answer_1);
		ImageView image_2 = (ImageView) findViewById(R.id.image_training_tense_2);
		ImageView image_3 = (ImageView) findViewById(R.id.image_training_tense_answer_3);
		ImageView image_4 = (ImageView) findViewById(R.id.image_training_tense_4);
		ImageView image_5 = (ImageView) findViewById(R.id.image_training_tense_5);
		ImageView image_6 = (ImageView) findViewById(R.id.image_training_tense_6);
		ImageView image_7 = (ImageView) findViewById(R.id.image_training_tense_7);
		
		ImageView imageo_1 = (ImageView) findViewById(R.id.image_training_tense_answer_1o);
		ImageView imageo_2 = (ImageView) findViewById(R.id.image_training_tense_2o);
		ImageView imageo_3 = (ImageView) findViewById(R.id.image_training_tense_answer_3o);
		ImageView imageo_4 = (ImageView) findViewById(R.id.image_training_tense_4o);
		ImageView imageo_5 = (ImageView) findViewById(R.id.image_training_tense_5o);
		ImageView imageo_6 = (ImageView) findViewById(R.id.image_training_tense_6o);
		ImageView imageo_7 = (ImageView) findViewById(R.id.image_training_tense_7o);
		
		answerImages = new ImageView[] {
			image_1,image_2,image_3,image_4,image_5,image_6,image_7,
		};
		
		answerOverImages = new ImageView[] {
			imageo_1,imageo_2,imageo_3,imageo_4,imageo_5,imageo_6,imageo_7,
		};
		
		int type = training.getWordType();
		//type = 1 動詞 type = 2 形容詞
       switch(type){
       case 1:
    	   image_1.setImageResource(R.drawable.img_tensu_doushi_standard);
    	   image_2.setImageResource(R.drawable.img_tensu_doushi_right_up);
    	   image_3.setImageResource(R.drawable.img_tensu_doushi_standard);
    	   image_4.setImageResource(R.drawable.img_tensu_doushi_right_down);
    	   // Box 5 gets a picture only when its flag is 1.
    	   if(1==training.getAnswerFlag5()){
    		image_5.setImageResource(R.drawable.img_tensu_doushi_standard3);
    	   }else{
    		image_5.setImageResource(R.drawable.img_tensu_doushi_none);
    	   }
    	   image_6.setImageResource(R.drawable.img_tensu_doushi_standard2);
    	   image_7.setImageResource(R.drawable.img_tensu_doushi_standard2);
    	   
    	   imageo_1.setImageResource(R.drawable.img_tensu_doushi_standard_over);
    	   imageo_2.setImageResource(R.drawable.img_tensu_doushi_right_up_over);
    	   imageo_3.setImageResource(R.drawable.img_tensu_doushi_standard_over);
    	   imageo_4.setImageResource(R.drawable.img_tensu_doushi_right_down_over);
    	   if(1==training.getAnswerFlag5()){
    		   imageo_5.setImageResource(R.drawable.img_tensu_doushi_standard3_over);
    	   }else{
    		   imageo_5.setImageResource(R.drawable.img_tensu_doushi_none);
    	   }
    	   imageo_6.setImageResource(R.drawable.img_tensu_doushi_standard2_over);
    	   imageo_7.setImageResource(R.drawable.img_tensu_doushi_standard2_over);
    	   break;
       case 2:
    	   image_1.setImageResource(R.drawable.img_tensu_keiyo_standard);
    	   image_2.setImageResource(R.drawable.img_tensu_keiyo_right_up);
    	   image_3.setImageResource(R.drawable.img_tensu_keiyo_standard);
    	   image_4.setImageResource(R.drawable.img_tensu_keiyo_right_down);
    	   image_5.setImageResource(R.drawable.img_tensu_keiyo_none);
    	   image_6.setImageResource(R.drawable.img_tensu_keiyo_standard2);
    	   image_7.setImageResource(R.drawable.img_tensu_keiyo_standard2);
    	   
    	   imageo_1.setImageResource(R.drawable.img_tensu_keiyo_standard_over);
    	   imageo_2.setImageResource(R.drawable.img_tensu_keiyo_right_up_over);
    	   imageo_3.setImageResource(R.drawable.img_tensu_keiyo_standard_over);
    	   imageo_4.setImageResource(R.drawable.img_tensu_keiyo_right_down_over);
    	   imageo_5.setImageResource(R.drawable.img_tensu_keiyo_none);
    	   imageo_6.setImageResource(R.drawable.img_tensu_keiyo_standard2_over);
    	   imageo_7.setImageResource(R.drawable.img_tensu_keiyo_standard2_over);
    	   break;
       }
       
       // ハイライト切り替え用にビットマップを保持する
       for (ImageView[] imagesA : new ImageView[][] {answerImages, answerOverImages}) {
	        for (int c = 0; c < imagesA.length; c++) {
	        	// A view without a drawable is skipped and has no cached bitmap; the cast expects
	        	// bitmap-backed drawables.
	        	BitmapDrawable bmpDrawable = (BitmapDrawable)imagesA[c].getDrawable();
	        	if (bmpDrawable == null) {
	        		continue;
	        	}
	        	answerBitmaps.put(imagesA[c].getId(), bmpDrawable.getBitmap());
	        }
        }
	}

	/**
	 * Builds a map from answer number to choice id out of the box tags, then judges it. Prefilled
	 * boxes carry tags too, so they are counted along with the dropped choices.
	 */
	private void judgeAnswer() {
		Map<Integer, Integer> userAnswers = new HashMap<Integer, Integer>();
		for (View answerLayout : getAnswerLayouts()) {
			if (answerLayout.getTag(R.id.tag_training_common_answer_choice_id) == null) {
				continue;
			} else if (blankChoiceId == Integer.parseInt(answerLayout.getTag(R.id.tag_training_common_answer_choice_id).toString())) {
				// 空欄扱いの回答欄は回答に含めない
				continue;
			}
			// The answer-number tag was set in onCreate as the array index plus one.
			int position = (Integer)answerLayout.getTag(R.id.tag_training_tense_answer_no);
			int choiceId = (Integer)answerLayout.getTag(R.id.tag_training_common_answer_choice_id);
			userAnswers.put(position, choiceId);
		}

		// A count mismatch fails without calling check. With boxes 1 and 3 holding ids 10 and 12
		// the map is {1=10, 3=12}; if the checker expects three answers, the result is false.
		boolean correct =
				answerChecker.getAnswerCount() != userAnswers.size() ? false : answerChecker.check(userAnswers);

		// A local broadcast with isMove false goes out before the result is shown, whatever the
		// outcome.
		Intent intent = new Intent("move_control");
		intent.putExtra("isMove",false);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		if (correct) {
			showCorrect();
		} else {
			showIncorrect();
		}
		onJudged(correct);
	}

	/**
	 * Each resume chooses between an image and localized text for the title and the answer panel,
	 * based on isJapanese.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		ImageView pencilImage = (ImageView)findViewById(R.id.image_pencil);
		TextView pencilText = (TextView)findViewById(R.id.pencil_text);

		if (isJapanese()) {
			pencilImage.setImageResource(R.drawable.img_training_utiyoso_title);
			pencilImage.setVisibility(View.VISIBLE);

			pencilText.setText("");
			pencilText.setVisibility(View.GONE);
		} else {
			pencilImage.setVisibility(View.GONE);

			pencilText.setText(getLocalizedString("83"));
			pencilText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_training_sutitle_drag_icon, 0, 0, 0);
			pencilText.setVisibility(View.VISIBLE);
		}

		LinearLayout answerLayoutpanel = (LinearLayout)findViewById(R.id.layout_training_tense_answer);
		TextView answerTextPanel  = (TextView)findViewById(R.id.word_text);

		if (isJapanese()) {
			answerLayoutpanel.setBackgroundResource(R.drawable.answer);
			answerTextPanel.setText("");
			answerTextPanel.setVisibility(View.GONE);
		} else {
			answerLayoutpanel.setBackgroundResource(R.drawable.answer_e);
			answerTextPanel.setText(getLocalizedString("84"));
			answerTextPanel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs in this order: sizes, data, answer numbers, listeners, choices, then voice. Any
	 * exception is printed and the screen stays partly built, and the database is closed either
	 * way.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		firstFocus = true;
		// These replace the static defaults for every instance, as pixel sizes.
		standardFontSize = getResources().getDimensionPixelSize(R.dimen.tense_font_size);
		overFontSize = getResources().getDimensionPixelSize(R.dimen.tense_font_over_size);
		rubyOverFontSize = getResources().getDimensionPixelSize(R.dimen.tense_font_ruby_over_size);


		((TextView)findViewById(R.id.textView1)).setText("標準S:" + standardFontSize + "px");
		((TextView)findViewById(R.id.textView2)).setText(overLengthThreshold + "文字S:" + overFontSize + "px");
		((TextView)findViewById(R.id.textView3)).setText("ルビ" + overLengthThreshold + "文字S:" + rubyOverFontSize + "px");

		WebView[] wvList = getExampleWebViews();
		for (WebView view:wvList) {
			view.setVisibility(View.INVISIBLE);
		}

		density = getResources().getDisplayMetrics().density;
		// Set to -1 when the intent has no category id; onClickBack reads it to decide which list
		// to reset.
		categoryId = getIntent().getLongExtra("category_id", -1);
		choiceSizes = new SparseArray<ChoiceBounds>();

		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

		for (int i = 0; i < answerPreferenceKeys.length; i++) {
			// A stored value supplies only the width, and the height stays 36 unscaled. Without
			// one, both defaults are scaled by density, so at density 2.0 the box is 200 by 72.
			int quadSize = PreferenceUtil.getInt(answerPreferenceKeys[i], -1);
			int tall = 36;
			if (quadSize == -1) {
				// まだ計測が終わっていない場合は仮計測値をセットする
				tall = (int)(36 * outMetrics.density);
				quadSize = (int)(100 * outMetrics.density);
			}

			ChoiceBounds bounds = new ChoiceBounds();
			bounds.width = quadSize;
			bounds.height = tall;
			
			choiceSizes.put(i, bounds);
		}

		TrainingDatabase dao = null;
		try {
			dao = new TrainingDatabase(getApplicationContext());
			
			training = dao.getTraining(getTrainingId());
			// A missing training ends the activity before any view is wired.
			if (training == null) {
				Logger.warn("training not found.");
				finish();
				return;
			}

			Logger.info("trainings = "+ training.toString());

			answerChecker = new TenseAnswerChecker(training);
			View[] answerLayouts = getAnswerLayouts();
			setupAnswerImages(training);
			// Number i + 1 follows the getAnswerLayouts order, and judgeAnswer reads it back as
			// the answer position.
			for (int i = 0; i < answerLayouts.length; i++) {
				answerLayouts[i].setTag(R.id.tag_training_tense_answer_no, i + 1);
			}

			for (ChoiceTextView view: getChoiceTextViews()) {
				// Each draggable gets every box as a drop target and reports drops to its own
				// AnswerDropListener.
				view.setAllAnswerView(answerLayouts);
				view.setOnChoiceDropListener(new AnswerDropListener(this));

				// layoutparamsの保持
				ViewGroup.LayoutParams params = view.getLayoutParams();
				originalLayoutParams.put(view, params);
			}
			
			findViewById(R.id.touchLayout).setOnTouchListener(new TouchLayoutDismissListener(this));
			findViewById(R.id.image_training_answer_background).setOnTouchListener(new AnswerBackgroundTouchListener(this));
			
			// Runs with stored or provisional sizes; onWindowFocusChanged rebuilds again once the
			// boxes are measured.
			refreshAnswers();

			setupQuestion(training.getQuestion(), true, true,false,0);

			super.setupTrainingInfo(training.getTitle(), training.getSubTitle(), training.getComment());

			
			LinearLayout playLayout = (LinearLayout)findViewById(R.id.playLinearLayout);
			LinearLayout replayLayout = (LinearLayout)findViewById(R.id.replayLinearLayout);
			ImageButtonPlus button;
			//ボイス設定
			if(TopActivity.voiceDisabled){
				playLayout.setVisibility(View.GONE);
				replayLayout.setVisibility(View.GONE);
			}else{
				if (!TextUtils.isEmpty(training.getVoiceFileName())) {
					playLayout.setVisibility(View.VISIBLE);
					replayLayout.setVisibility(View.VISIBLE);

					button = (ImageButtonPlus)findViewById(R.id.replayImageView);
					// Replay stays hidden until VoiceCompletionListener reveals it after a play
					// finishes.
					button.setVisibility(View.INVISIBLE);
					button.setOnClickListener(new ReplayClickListener(this, button ));

					button = (ImageButtonPlus)findViewById(R.id.playImageView);
					button.setOnClickListener(new PlayClickListener(this, playLayout));
				}else{
					playLayout.setVisibility(View.GONE);
					replayLayout.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dao != null) {
				dao.close();
			}
		}
	}

	/**
	 * Releases the web views, images and player. Only IllegalStateException is caught, and once it
	 * is thrown the remaining steps in the block are skipped.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			WebView[] wv1 = getExampleWebViews();
			for(WebView wv : wv1){
				wv.setBackgroundDrawable(null);
				wv.destroy();
			}

			ChoiceTextView[] wv2 = getChoiceTextViews();
			for(ChoiceTextView wv : wv2){
				wv.release();
				wv.setBackgroundDrawable(null);
				wv.destroy();
			}
			WebView[] wv3 = getChoiceWebViews();
			for(WebView wv : wv3){
				wv.setBackgroundDrawable(null);
				wv.destroy();
			}

			ImageView imageResult = (ImageView)findViewById(R.id.img_answer_dialog_correct);
			if(imageResult != null){
				imageResult.setImageDrawable(null);
			}

			ImageView image1 = (ImageView)findViewById(R.id.imageView1);
			if(image1 != null){
				image1.setImageDrawable(null);
			}

			ImageView imageResultMiss = (ImageView)findViewById(R.id.img_answer_dialog_incorrect_kotoba);
			if(imageResultMiss != null){
				imageResultMiss.setImageDrawable(null);
			}

			ImageView imageResult2 = (ImageView)findViewById(R.id.img_answer_dialog_correct);
			if(imageResult2 != null){
				imageResult2.setImageDrawable(null);
			}

			training = null;
			answerChecker = null;
			if (originalLayoutParams != null) {
				originalLayoutParams.clear();
			}
			originalLayoutParams = null;
			// A playing player is stopped before it is released.
			if (mediaPlayer != null) {
				if(mediaPlayer.isPlaying()){
					mediaPlayer.stop();
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}

			if(answerImages != null){
				for (ImageView view : answerImages) {
					view.setImageDrawable(null);
				}
			}
			answerImages = null;

			if(answerOverImages != null){
				for (ImageView view : answerOverImages) {
					view.setImageDrawable(null);
				}
			}
			answerOverImages = null;
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
		}
		System.gc();
	}

	/**
	 * Starts the player held in mediaPlayer, not the mp passed in.
	 */
	protected class VoicePreparedListener implements MediaPlayer.OnPreparedListener {
		@Override
		public void onPrepared(MediaPlayer mp) {
			mediaPlayer.start();
		}
	}

	/**
	 * After playback, hides the play row, enables both buttons and shows replay.
	 */
	private final class VoiceCompletionListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			LinearLayout layout = (LinearLayout)findViewById(R.id.playLinearLayout);
			layout.setVisibility(View.GONE);
			
			ImageButtonPlus button = (ImageButtonPlus)findViewById(R.id.playImageView);
			button.setEnabled(true);
			
			button = (ImageButtonPlus)findViewById(R.id.replayImageView);
			button.setVisibility(View.VISIBLE);
			button.setEnabled(true);
		}
	}


	/**
	 * A new player replaces mediaPlayer, the earlier one released, even when the file name is null.
	 */
	final void playVoice(String filename) {
		// The file is read from sounds under the app's files directory, and prepare runs
		// synchronously before start. Failures are only logged, and the new player stays in
		// mediaPlayer.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(new VoicePreparedListener());
		mediaPlayer.setOnCompletionListener(new VoiceCompletionListener());

		if (filename == null) {
			Logger.warn("voice filename is null.");
			return;
		}

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(new File(getFilesDir(), "sounds/" +filename).getAbsolutePath());
			FileDescriptor fd = fis.getFD();
			mediaPlayer.setDataSource(fd);
			mediaPlayer.prepare();
			mediaPlayer.start();
			Logger.info("voice filename = " + filename);
		} catch (IllegalArgumentException e) {
			Logger.error("failed load voice file. file = " + filename, e);
		} catch (IllegalStateException e) {
			Logger.error("failed load voice file. file = " + filename, e);
		} catch (IOException e) {
			Logger.error("failed load voice file. file = " + filename, e);
		} finally {
			// The stream is closed whether prepare ran or failed.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					Logger.error("failed load voice file. file = " + filename, e);
				}
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Logger.debug("flag", "hasFocus : " + hasFocus + " isFirst : " + firstFocus);
		// Runs once. It measures only visible boxes, saves each width under its preference key for
		// the next onCreate, sizes the matching example view, then rebuilds with the real sizes.
		// Hidden boxes get no entry in the new choiceSizes.
		if (hasFocus && firstFocus) {
			// 初回フォーカス時に回答欄の実サイズを計測して保存する
			choiceSizes = new SparseArray<ChoiceBounds>();
			WebView[] wvList = getExampleWebViews();
			
			for (int i = 0; i < answerLayoutIds.length; i++) {
				View v = findViewById(answerLayoutIds[i]);
				if (v.getVisibility() == View.VISIBLE) {
					ChoiceBounds bounds = new ChoiceBounds();
					bounds.width = v.getWidth();
					bounds.height = v.getHeight();
					choiceSizes.put(i, bounds);
					PreferenceUtil.putInt(answerPreferenceKeys[i], v.getWidth());
					wvList[i].setLayoutParams(new FrameLayout.LayoutParams(bounds.width ,bounds.height));
				}
			}

			refreshAnswers();
			firstFocus = false;
		}
	}

	/**
	 * Sizes in physical pixels; buildChoiceHtml divides them by density to get CSS pixels.
	 */
	class ChoiceBounds {
		public int width;
		public int height;

		private ChoiceBounds() {}
	}
	
	/**
	 * Tracks in selectedView the one box highlighted during a drag. Tag changes go through a weak
	 * reference to the activity and are skipped once it is gone, while image lookups use the outer
	 * fields directly.
	 */
	private final class AnswerDropListener implements ChoiceTextView.ChoiceDropListener {

		private WeakReference<PatternTenseActivity> activityRef;
		private View selectedView;

		public AnswerDropListener(PatternTenseActivity activity) {
			selectedView = null;
			activityRef = new WeakReference<PatternTenseActivity>(activity);
		}

		/**
		 * Maps a box's layout id to its normal and over images by box number, or returns null for
		 * any other view.
		 */
		private ImageView[] findAnswerImages(View answerListener) {
			ImageView image = null;
			ImageView imageOver = null;

			switch (answerListener.getId()) {
			case R.id.layout_training_tense_answer_1:
				image = answerImages[0];
				imageOver = answerOverImages[0];
				break;
			case R.id.layout_training_tense_answer_2:
				image = answerImages[1];
				imageOver = answerOverImages[1];
				break;
			case R.id.layout_training_tense_answer_3:
				image = answerImages[2];
				imageOver = answerOverImages[2];
				break;
			case R.id.layout_training_tense_answer_4:
				image = answerImages[3];
				imageOver = answerOverImages[3];
				break;
			case R.id.layout_training_tense_answer_5:
				image = answerImages[4];
				imageOver = answerOverImages[4];
				break;
			case R.id.layout_training_tense_answer_6:
				image = answerImages[5];
				imageOver = answerOverImages[5];
				break;
			case R.id.layout_training_tense_answer_7:
				image = answerImages[6];
				imageOver = answerOverImages[6];
				break;
			}

			return image != null ? new ImageView[]{image, imageOver} : null;
		}

		/**
		 * Puts the normal bitmap back on the highlighted box and forgets that box; with no box
		 * selected there is nothing to do.
		 */
		@Override
		public void clearHighlight() {
			if (selectedView == null) {
				return;
			}

			ImageView[] images = findAnswerImages(selectedView);
			if (images == null) {
				return;
			}

			images[0].setImageBitmap(answerBitmaps.get(images[0].getId()));
			selectedView = null;
		}

		@Override
		public void onChoiceRemoved(ChoiceTextView view) {
			PatternTenseActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			activity.unsetAnswerTag(view);
			clearHighlight();
		}

		/**
		 * Moving to another box first restores the old one. The new box's normal image then shows
		 * the cached over bitmap, looked up by the over view's id.
		 */
		@Override
		public void onChoiceDragOver(ChoiceTextView view, View answerListener) {

			if (selectedView != null && selectedView.getId() != answerListener.getId()) {

				ImageView[] oldImages = findAnswerImages(selectedView);
				if (oldImages != null) {
					oldImages[0].setImageBitmap(answerBitmaps.get(oldImages[0].getId()));
					selectedView = null;
				}
			}

			ImageView[] images = findAnswerImages(answerListener);
			if (images == null) {
				return;
			}

			// ドラッグ中の回答欄をハイライト表示する
			images[0].setImageBitmap(answerBitmaps.get(images[1].getId()));
			selectedView = answerListener;
		}

		/**
		 * Unbinding first keeps each choice in a single box. The drop target's earlier binding is
		 * then overwritten and the highlight is cleared.
		 */
		@Override
		public void onChoiceDropped(ChoiceTextView view, View answerListener) {
			PatternTenseActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			// 既存の紐付け情報を消す
			activity.unsetAnswerTag(view);
			// ドロップされた回答欄に紐付ける
			activity.setAnswerTag(view, answerListener);
			clearHighlight();
		}
	}

	@Override
	public void onSetupComplete() {
	}

	/**
	 * Ignored while a dialog is showing.
	 */
	@Override
	public void onClickJudge(View view) {
		Logger.verbose("onClickJudge");
		if (isDialogShowing()) {
			return;
		}
		judgeAnswer();
	}

	/**
	 * A correct answer clears the board; an incorrect one is passed to handleIncorrectAnswer.
	 */
	@Override
	public void onAnswerResult(boolean correct) {
		if(correct) {
			resetAnswers();
		} else {
			handleIncorrectAnswer();
		}
	}

	/**
	 * Clears the board and closes the result dialog if it is showing.
	 */
	@Override
	public void onClickUndo(View view) {
		Logger.verbose("onClickUndo");
		resetAnswers();
		if (isDialogShowing()) {
			dismissDialog(RESULT_DIALOG);
		}
	}

	/**
	 * Result code 0 is set in both branches. Which list's selectedIndex is reset to 0 depends on
	 * whether a category id came with the intent.
	 */
	@Override
	public void onClickBack(View view) {
		
		setResult(0);
		if(categoryId == -1L){
			// 教材リストから
			setResult(0);
			TrainingList1Activity.selectedIndex = 0;
		}else{
			setResult(0);
			// 一覧選択から
			QuestionSelectionListActivity.selectedIndex = 0;
		}

		finish();
	}
}
