/*
 * Runs one training question in which the learner taps choice panels, up to four and each a
 * WebView filled from an HTML asset template, to move them into one or two numbered answer slots,
 * then presses judge. setupQuestion loads the question from TrainingDatabase, tags the views and
 * wires the listeners. A global-layout listener records each panel's original bounds once, and
 * every reset or removal from a slot animates or snaps panels back to those bounds. The
 * choiceViews map (slot number to placed panel) and chosenView (the focused slot) are the state
 * shared by the click listeners, judgeAnswer and revertView. Optional voice or movie media is set
 * up alongside; the voice player is created on play, released on completion or stop, and recreated
 * on the next play.
 */
package com.garrebex.vlj_g_b1.training;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrebex.vlj_common.view.ImageButtonPlus;
import com.garrebex.lesson.QuestionSelectionListActivity;
import com.garrebex.topscreen.TopActivity;
import com.garrebex.lesson.TrainingList1Activity;
import com.garrebex.vlj_g_b1.training.database.TrainingDatabase;
import com.garrebex.vlj_g_b1.training.database.TrainingNormalChoice;
import com.garrebex.vlj_g_b1.training.database.TrainingNormalQuestion;
import com.garrebex.topscreen.R;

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

import app.lanvilio.log.Logger;
import common.library.base.util.PreferenceUtil;

/**
 * Overrides shown for its two interfaces are onRevertStateChanged, revertView and stopVoice; the
 * rest of the question flow is inherited from BasePatternActivity.
 */
public class PatternNormalActivity extends BasePatternActivity
		implements QuestionCallbacks, AnswerStateListener {
	/**
	 * Wraps the loaded question and supplies the answer count, the expected answer choices and the
	 * correctness check over a slot-to-choice-id map.
	 */
	private TrainingQuestionState question;
	/**
	 * Static, so it is shared by every instance; it holds the last panel tapped while a slot was
	 * focused, and revertView clears it.
	 */
	public static View selectedView;
	/**
	 * Slot number, 1 or 2, read from the focused slot layout's tag when a panel is tapped.
	 */
	public static int selectedAnswerNo;
	/**
	 * The two slot images. Their parents are the slot layouts tagged 1 and 2, while the images
	 * themselves are tagged 3 and 4.
	 */
	private View answerImage1;
	private View answerImage2;
	/**
	 * The focused answer slot layout, which is the parent of a slot image and not the image
	 * itself, so its tag is the slot number. While it is null, panel taps are ignored.
	 */
	private View chosenView;

	/**
	 * While true, moveChoice places views at once instead of animating; only revertView sets it.
	 */
	private boolean reverting;
	/**
	 * Static and rewritten by every setupQuestion. It is true when the question has exactly one
	 * expected answer choice; in that mode the judged value is the number of the slot the learner
	 * touched.
	 */
	private static boolean singleChoice;
	/**
	 * Slot number (1 or 2) mapped to the choice panel currently placed there; comparing its size
	 * with the answer count tells when every slot is filled.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, View> choiceViews = new HashMap<Integer, View>();
	/**
	 * Each panel's left, top, right and bottom from the first layout pass, taken before anything
	 * moves; onDestroy sets it to null.
	 */
	private Map<View, int[]> choiceBounds = new HashMap<View, int[]>();
	/**
	 * Lets saveChoiceBounds record only once, since the layout listener fires on every layout
	 * pass.
	 */
	private boolean layoutSaved = false;
	/**
	 * Answer number of the single expected choice. It stays 0 for multi-slot questions and is
	 * passed unchanged to getAnswerText.
	 */
	private int correctAnswerNo = 0;

	MediaPlayer voicePlayer;
	MediaPlayer moviePlayer;
	/**
	 * Set when the voice player reports prepared and cleared by resetPlaybackControls; onStop
	 * leaves it set after pausing.
	 */
	boolean voicePlaying = false;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_pattern_normal;
	}

	//===========================================================
	// Listener, .xmlでの指定
	//===========================================================
	@Override
	public void onClickBack(View v) {
		setResult(RESULT_CANCELED);
		// Every branch cancels the result. categoryId comes from the intent with a default of -1,
		// and that value decides which list screen's selected index is reset to 0.
		if (categoryId == -1) {
			setResult(RESULT_CANCELED);
			TrainingList1Activity.selectedIndex = 0;
		} else {
			setResult(RESULT_CANCELED);
			QuestionSelectionListActivity.selectedIndex = 0;
		}
		finish();
	}

	@Override
	public void onClickUndo(View v) {
		// Empties the slot map, drops the focused slot and snaps every panel to its saved bounds
		// first, so the revertView call below finds no placed panel and no focused slot.
		resetChoiceState();

		if (isDialogShowing()) {
			dismissDialog(RESULT_DIALOG);
		}

		// showAnswerButtons makes the second slot INVISIBLE when the question has one answer or
		// fewer, so revertView runs here for those questions.
		if (this.findViewById(R.id.layout_answer_2).getVisibility() != View.VISIBLE) {
			revertView();
		}

		View answerImageView = findViewById(R.id.img_answer_1);
		// As at the start, a single-choice question has no slot focused until one is touched.
		if (!singleChoice) {
			focusAnswer(answerImageView);
		}
		// A preference value containing "jlpt" selects the alternative first-slot artwork; the
		// same test is repeated wherever slot 1's background is set.
		String option = PreferenceUtil.getString("SELECT_CLASS_CLASS_ID",
				"");
		if (option.contains("jlpt")) {
			((ImageView) answerImageView)
					.setBackgroundResource(R.drawable.training_normal_answer_ans);
		} else {
			((ImageView) answerImageView)
					.setBackgroundResource(R.drawable.training_normal_answer_1);
		}
		((ImageView) answerImage2)
				.setBackgroundResource(R.drawable.training_normal_answer_2);
	}

	@Override
	public void onClickJudge(View v) {
		// A playing voice is stopped before judging, and resetPlaybackControls also releases the
		// player.
		if (voicePlaying) {
			if (voicePlayer != null && voicePlayer.isPlaying()) {
				voicePlayer.stop();
			}

			resetPlaybackControls();
		}

		// While the result dialog is showing, further judge presses do nothing, so a result is not
		// produced twice.
		if (isDialogShowing()) {
			return;
		}

		judgeAnswer();

	}

	public void onClickComment(View v) {
	}

	//===========================================================
	// Inner class
	//===========================================================

	/**
	 * 選択肢を選択した際のイベントリスナ
	 *
	 */
	private class ChoiceClickListener implements View.OnClickListener {
		/**
		 * Weak reference to the activity; handleChoiceClick returns quietly once the activity has
		 * been collected.
		 */
		private WeakReference<PatternNormalActivity>	activityRef;

		public ChoiceClickListener(PatternNormalActivity activity) {
			this.activityRef = new WeakReference<PatternNormalActivity>(activity);
		}

		@Override
		public void onClick(View v) {
			// A panel still running its 250 ms move ignores taps, so it cannot be sent to a second
			// target in mid-flight.
			if (v.getAnimation() != null) {
				Logger.verbose("ignore onClick");
				return;
			}

			handleChoiceClick(v);
		}

		/**
		 * 選択肢への処理
		 * @param v 選択された選択肢のView
		 */
		private void handleChoiceClick(View v) {
			PatternNormalActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}

			// With no focused slot there is nowhere to put the panel, so the tap is dropped. In
			// single-choice mode this holds until a slot image is touched.
			View correctChoiceView = activity.getChosenView();
			if (correctChoiceView == null) {
				return;
			}

			Logger.info("selectChoice");

			// Gives the slot the tapped panel already occupies, or 0 if it is not placed; that
			// value decides between taking the panel out and putting it in.
			int choiceViewOnAnswerNo = activity.findChoiceNo(v);
			Logger.debug("test", "choiceViewOnAnswerNo = " + choiceViewOnAnswerNo);
			if (choiceViewOnAnswerNo > 0) {
				// Taking a placed panel out: it animates back to its saved spot and its slot entry
				// is removed. The emptied slot is focused so the next tap refills it, and judge
				// stops blinking because a slot is free again.
				activity.restoreChoiceBounds(v);
				activity.removeChoiceView(choiceViewOnAnswerNo);
				activity.focusAnswer(activity.getAnswerView(choiceViewOnAnswerNo));

				activity.stopJudgeBlink();
				Logger.debug("test", "selectChoice() : setChosenAnswerView 1");
			}
			else {
				PatternNormalActivity.selectedView = v;
				// The focused slot layout's tag is its slot number, 1 or 2.
				PatternNormalActivity.selectedAnswerNo = (Integer) activity.getChosenView().getTag();
				Logger.debug("test","mSelectedAnswerNo : " + PatternNormalActivity.selectedAnswerNo);

				View mChoiceViewOnAnswerNo = activity.getChoiceView(selectedAnswerNo);
				// Empty target slot: the panel moves onto it and is recorded. Example with two
				// answers: the first placement, into slot 1, leaves the map at size 1, so focus
				// moves to slot 2. The second placement makes the size 2, equal to the answer
				// count, so both slots lose focus and judge starts blinking.
				if (mChoiceViewOnAnswerNo == null) {
					activity.moveChoiceToChosen(v);
					activity.putChoiceView(selectedAnswerNo, v);

					View nowAnswerView = activity.getAnswerView(selectedAnswerNo);
					if (activity.question.getAnswerCount() == activity.choiceViews.size()) {
						nowAnswerView.clearFocus();

						View nextAnswerView = activity.getPairedAnswerView(nowAnswerView);
						nextAnswerView.clearFocus();

						activity.startJudgeBlink();
						Logger.debug("test", "selectChoice() : setChosenAnswerView 2-1");
					}
					else {
						activity.focusAnswer(activity.getPairedAnswerView(nowAnswerView));
						Logger.debug("test", "selectChoice() : setChosenAnswerView 2-2");
					}
				}
				else {
					// Target slot already holds a panel: the tapped panel is sent back toward its
					// saved spot instead.
					activity.restoreChoiceBounds(v);
					activity.removeChoiceView(choiceViewOnAnswerNo);
					Logger.debug("test", "selectChoice() : setChosenAnswerView 3");
				}
			}

			// For multi-slot questions, each slot image shows its filled artwork while a panel
			// sits in that slot and its empty artwork otherwise. Only the map's keys are tested
			// here; the choice ids collected as values are not read.
			if (!singleChoice) {
				Map<Integer, Integer> selectionState = new HashMap<Integer, Integer>();
				for (Map.Entry<Integer, View> entry : choiceViews.entrySet()) {
					selectionState.put(entry.getKey(), (Integer) entry.getValue().getTag());
				}
				String option = PreferenceUtil.getString("SELECT_CLASS_CLASS_ID", "");
				if (selectionState.containsKey(1)) {
					if (option.contains("jlpt")) {
						((ImageView) answerImage1)
								.setBackgroundResource(R.drawable.btn_training_ans_left);
					} else {
						((ImageView) answerImage1)
								.setBackgroundResource(R.drawable.btn_training_1_left);
					}

				} else {
					if (option.contains("jlpt")) {
						((ImageView) answerImage1)
								.setBackgroundResource(R.drawable.training_normal_answer_ans);
					} else {
						((ImageView) answerImage1)
								.setBackgroundResource(R.drawable.training_normal_answer_1);
					}
				}
				if (selectionState.containsKey(2)) {
					((ImageView) answerImage2)
							.setBackgroundResource(R.drawable.btn_training_2_left);
				} else {
					((ImageView) answerImage2)
							.setBackgroundResource(R.drawable.training_normal_answer_2);
				}

				Logger.info("test");
			}
		}
	}

	/**
	 * 回答選択肢を選択した際のイベントリスナ
	 *
	 */
	private static class AnswerTouchListener implements View.OnTouchListener {
		/**
		 * Static listener that keeps only a weak reference, so it does not hold the activity
		 * alive.
		 */
		private WeakReference<PatternNormalActivity> activityRef;

		public AnswerTouchListener(PatternNormalActivity activity) {
			activityRef = new WeakReference<PatternNormalActivity>(activity);
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Acts on finger-up only and returns false, so the event is not consumed and the
			// image's normal touch handling still runs.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				handleAnswerTouch(view);
			}

			return false;
		}

		private void handleAnswerTouch(View view) {
			PatternNormalActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}

			// Focuses the touched image's parent slot layout. In single-choice mode that touch is
			// the learner's answer, so judge starts blinking at once.
			activity.setChosenView((View)view.getParent());
			if (singleChoice) {
				activity.startJudgeBlink();
			}
		}
	}

	//===========================================================
	// Private methods
	//===========================================================

	/**
	 * 設問をセットアップする。
	 */
	protected void setupQuestion() {
		TrainingDatabase db = null;
		try {
			db = new TrainingDatabase(getApplicationContext());
			// A missing training ends the screen; the finally block still closes the database.
			TrainingNormalQuestion trainings = db.findNormalTraining(getTrainingId());

			if (trainings == null) {
				Logger.warn("training not found.");
				finish();
				return;
			}

			Logger.info("trainings = " + trainings.toString());

			// question must be set before showAnswerButtons below, which reads its answer count.
			question = new TrainingQuestionState(trainings);
			showChoices(trainings);

			TrainingNormalChoice[] choices = question.getAnswerChoices();
			// Exactly one expected choice means single-choice mode, and its answer number picks
			// the answer text given to setupTrainingInfo. No expected choices, or more than one,
			// means multi-slot mode.
			if (choices != null && choices.length == 1) {
				singleChoice = true;
				correctAnswerNo = choices[0].getAnswerNo();
			}
			else {
				singleChoice = false;
			}

			ViewTreeObserver viewTreeObserver =
					getWindow().getDecorView().findViewById(android.R.id.content)
					.getViewTreeObserver();
			// The listener stays registered, but saveChoiceBounds keeps only the first pass, which
			// records the panels' positions before any of them moves.
			viewTreeObserver.addOnGlobalLayoutListener(new LayoutListener(this));

			// The slot layouts carry their slot numbers as tags. chosenView is always one of these
			// two layouts, which is how selectedAnswerNo and judgeAnswer get 1 or 2.
			findViewById(R.id.layout_answer_1).setTag(1);
			findViewById(R.id.layout_answer_2).setTag(2);

			showAnswerButtons();

			answerImage1 = findViewById(R.id.img_answer_1);
			answerImage1.setTag(3);
			answerImage1.setOnTouchListener(new AnswerTouchListener(this));
			String option = PreferenceUtil.getString("SELECT_CLASS_CLASS_ID", "");
			if (option.contains("jlpt")) {
				((ImageView) answerImage1)
						.setBackgroundResource(R.drawable.training_normal_answer_ans);
			} else {
				((ImageView) answerImage1)
						.setBackgroundResource(R.drawable.training_normal_answer_1);
			}
			// Multi-slot questions start with slot 1 focused, so the first panel tapped lands
			// there; single-choice questions wait for a slot touch.
			if (!singleChoice) {
				focusAnswer(answerImage1);
			}

			answerImage2 = findViewById(R.id.img_answer_2);
			answerImage2.setTag(4);
			answerImage2.setOnTouchListener(new AnswerTouchListener(this));

			// Each of the four panels gets its own click listener, including panels hidden by
			// showChoices.
			View[] choiceViews = getChoiceViews();
			for (View view : choiceViews) {
				view.setOnClickListener(new ChoiceClickListener(this));
			}

			// Both media setup and the image load sit in one try, so an IOException from media
			// setup also skips the question image.
			try {
				setupQuestionMedia(trainings);
				loadQuestionImage(trainings.getImageFileName());
			} catch (IOException e) {
				Logger.error("failed open image file.", e);
			}
			setupQuestion(trainings.getQuestionText(), true, true, false, 0);
			super
					.setupTrainingInfo(trainings.getExplanation(), trainings.getAnswerText(correctAnswerNo),
							trainings.getNote(), this);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 音声を再生する。
	 * @param fileName 音声ファイル名
	 */
	final void playVoice(String fileName) {
		// The first call builds a player, then loads files/sounds/<fileName> and plays it. While a
		// player exists, later calls only start it again, which resumes after a pause, swap replay
		// for pause and ignore fileName. resetPlaybackControls sets the player to null, so the
		// call after it builds a fresh one.
		if (voicePlayer == null) {
			voicePlayer = new MediaPlayer();
			voicePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			voicePlayer.setOnPreparedListener(new VoicePreparedListener());
			voicePlayer.setOnCompletionListener(new PlaybackCompletionListener());
		} else {
			voicePlayer.start();
			ImageButton replayImageView = ((ImageButtonPlus) findViewById(R.id.replayImageView));
			replayImageView.setVisibility(View.GONE);
			replayImageView.setEnabled(true);

			ImageButton pauseImageView = ((ImageButtonPlus) findViewById(R.id.pauseImageView));
			pauseImageView.setVisibility(View.VISIBLE);
			pauseImageView.setEnabled(true);
			return;
		}

		// A null name leaves the new player without a data source.
		if (fileName == null) {
			Logger.warn("voice filename is null.");
			return;
		}

		FileInputStream fis = null;
		try {
			// The stream only supplies a descriptor for setDataSource; it is closed in finally,
			// after the synchronous prepare and start. Any load failure is logged and nothing
			// plays.
			fis = new FileInputStream(
					new File(getFilesDir(), "sounds/" + fileName).getAbsolutePath());
			FileDescriptor fd = fis.getFD();
			voicePlayer.setDataSource(fd);
			voicePlayer.prepare();
			voicePlayer.start();
			Logger.info("voice filename = " + fileName);
		} catch (IllegalArgumentException e) {
			Logger.error("failed load voice file. file = " + fileName, e);
		} catch (IllegalStateException e) {
			Logger.error("failed load voice file. file = " + fileName, e);
		} catch (IOException e) {
			Logger.error("failed load voice file. file = " + fileName, e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					Logger.error("failed load voice file. file = " + fileName, e);
				}
			}
		}
	}

	/**
	 * Returns the voice UI to idle: play bar hidden, replay shown, pause invisible. It then
	 * releases the player so the next playVoice creates a new one, and lets the screen sleep. It
	 * runs on completion, on judge and from stopVoice.
	 */
	private void resetPlaybackControls() {
		LinearLayout playLinearLayout = (LinearLayout) findViewById(R.id.playLinearLayout);
		playLinearLayout.setVisibility(View.GONE);

		ImageButton playImageView = (ImageButtonPlus) findViewById(R.id.playImageView);
		playImageView.setEnabled(true);

		ImageButton replayImageView = (ImageButtonPlus) findViewById(R.id.replayImageView);
		replayImageView.setVisibility(View.VISIBLE);
		replayImageView.setEnabled(true);

		ImageButton pauseImageView = (ImageButtonPlus) findViewById(R.id.pauseImageView);
		pauseImageView.setVisibility(View.INVISIBLE);
		pauseImageView.setEnabled(true);

		if (voicePlayer != null) {
			voicePlayer.release();
			voicePlayer = null;
		}
		voicePlaying = false;

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * 選択ビューを選択肢の位置に移動する。（アニメーションつき）
	 * @param view 移動するビュー
	 * @param toX 移動先のX座標
	 * @param toY 移動先のY座標
	 */
	private void moveChoice(View view, int toX, int toY) {
		// A view that is already animating stays where it is.
		if (view.getAnimation() != null) {
			Logger.verbose("ignore moveChoice.");
			return;
		}

		int fromX = view.getLeft();
		int fromY = view.getTop();
		Logger.verbose(String.format("moveChoice: fromX = %d, toX = %d, fromY = %d, toY = %d",
				fromX, toX, fromY, toY));
		// TranslateAnimation takes offsets, not positions. From (20, 300) to a slot at (40, 60),
		// it runs 0 to 20 horizontally and 0 to -240 vertically. MoveAnimationListener receives
		// the target coordinates.
		TranslateAnimation anime = new TranslateAnimation(0, toX - fromX, 0, toY - fromY);
		anime.setAnimationListener(new MoveAnimationListener(view, toX, toY));

		// In revert mode the view is laid out at the target immediately, with its width and height
		// kept and no animation.
		if (reverting) {
			view.layout(
				toX, toY,
				toX + view.getWidth(), toY + view.getHeight());
			view.setAnimation(null);
		} else {
			anime.setDuration(250);
			// Otherwise the view is laid out one pixel below its current spot, and the 250 ms
			// animation then starts.
			view.layout(
				view.getLeft(), view.getTop() + 1,
				view.getLeft() + view.getWidth(), view.getTop() + 1 + view.getHeight());
			view.startAnimation(anime);
		}
	}

	/**
	 * Reads choice_template.html from assets as UTF-8 and replaces each line that is exactly
	 * __CHOICE_TEXT__ with the choice text, inserted unescaped. readLine strips line ends and none
	 * are added back, so the template's lines are joined without breaks. Any read error yields an
	 * empty string.
	 */
	private String buildChoiceHtml(String choiceText) {
		BufferedReader br = null;
		try {
			br = new BufferedReader(
			        new InputStreamReader(
			        		getAssets().open("choice_template.html"),
			        		Charset.forName("UTF-8")));
			String line;
	        StringBuilder sb = new StringBuilder();
	        while ((line = br.readLine()) != null) {
	        	if (line.equals("__CHOICE_TEXT__")) {
    	        	sb.append(choiceText);
	        	} else {
	        		sb.append(line);
	        	}
	        }
	        return sb.toString();
		} catch (IOException e) {
			Logger.error("failed read template file.", e);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					Logger.error("failed close template file.", e);
				}
			}
		}

		return "";
	}

	/**
	 * 選択肢のWebViewにHTMLをロードする。
	 * @param wv ロード対象のWebView
	 * @param choiceText 選択肢の表示文字列
	 */
	private void loadChoiceHtml(WebView wv, String choiceText) {
		String html = buildChoiceHtml(choiceText);
		String baseUrl = null;
		// The asset folder is given as base URL only before Honeycomb; on later versions the base
		// is null.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			baseUrl = "file:///android_asset/";
		}
		wv.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
		wv.setBackgroundColor(Color.TRANSPARENT);
		// Long clicks and every touch are consumed so the WebView does not act on them itself;
		// ParentClickTouchListener turns a finger-up into a click on the parent instead.
		wv.setOnLongClickListener(new ConsumeLongClickListener());
		wv.setOnTouchListener(new ParentClickTouchListener());
		Resources resources = getResources();
		// getDimension returns pixels as a float, and the cast truncates it, so 15.75 becomes 15.
		float htmlFontSize = resources.getDimension(R.dimen.html_font_size);
		wv.getSettings().setDefaultFontSize((int) htmlFontSize);
	}

	/**
	 * 選択肢の表示を行う。
	 * @param trainingQuestion 設問
	 */
	private void showChoices(TrainingNormalQuestion trainingQuestion) {
		TrainingNormalChoice[] choices = trainingQuestion.getChoices();
		for (TrainingNormalChoice choice : choices) {
			// If any choice has empty text, all four panels are hidden and none are filled.
			if (TextUtils.isEmpty(choice.getText())) {
				hideChoiceViews();
				return;
			}
		}
		// The display order is the identity, 0 to n-1, so choice i goes to panel i.
		List<Integer> viewOrder = new ArrayList<Integer>();
		for (int i = 0; i < trainingQuestion.getChoices().length; i++) {
			viewOrder.add(i);
		}

		// The WebViews are listed in the same order as getChoiceViews, so wv[i] belongs to
		// views[i]. The loop below requires at most four choices.
		WebView[] wv = new WebView[]{
				(WebView)findViewById(R.id.web_choice_1),
				(WebView)findViewById(R.id.web_choice_2),
				(WebView)findViewById(R.id.web_choice_3),
				(WebView)findViewById(R.id.web_choice_4),

		};

		// 選択肢のビューとテキストをセットする。
		hideChoiceViews();
		View[] views = getChoiceViews();
		for (int i = 0; i < viewOrder.size(); i++) {
			int viewNo = viewOrder.get(i);
			TrainingNormalChoice choice = trainingQuestion.getChoices()[viewNo];
			loadChoiceHtml(wv[i], choice.getText());
			View view = views[i];
			// The panel's tag becomes the choice id; judgeAnswer and the selection maps read
			// choice ids from these tags.
			view.setTag(choice.getChoiceId());
			view.setVisibility(View.VISIBLE);
		}

		// テキストのセットされていない残りの選択肢を非表示にする。
		if (viewOrder.size() < views.length) {
			for (int i = viewOrder.size(); i < views.length; i++) {
				loadChoiceHtml(wv[i], "test");
				views[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 選択肢のViewを非表示にする。
	 */
	private void hideChoiceViews() {
		View[] choiceViews = getChoiceViews();
		for (View view : choiceViews) {
			view.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The cycle interpolator runs the alpha change forward and back once per 1000 ms, repeated
	 * until stopJudgeBlink clears it, so the judge button pulses.
	 */
	private void startJudgeBlink() {
		ImageButton judgeButton = (ImageButtonPlus)findViewById(R.id.button_footer_judge);
		Animation anime = new AlphaAnimation(1.0f, 0.0f);
		anime.setDuration(1000);
		anime.setInterpolator(new CycleInterpolator(1.0f));
		anime.setRepeatCount(Animation.INFINITE);
		judgeButton.startAnimation(anime);
	}

	private void stopJudgeBlink() {
		ImageButton judgeButton = (ImageButtonPlus)findViewById(R.id.button_footer_judge);
		judgeButton.clearAnimation();
	}

	/**
	 * 回答の判定を行う。
	 */
	private void judgeAnswer() {
		stopJudgeBlink();

		// 回答の判定
		boolean correctAnswer = false;
		TrainingNormalChoice[] choices = question.getAnswerChoices();
		// Single-choice: the answer is correct when the focused slot's number equals the one
		// expected answer number. With no slot focused it stays incorrect.
		if(singleChoice){
			View choiceView = getChosenView();
			if (choiceView != null) {
				correctAnswer = choices[0].getAnswerNo() == (Integer)choiceView.getTag();

				Logger.verbose("test : " + choices[0].getAnswerNo()
						+ "  test2 : " + (Integer)choiceView.getTag());
			}
		} else {
			// Multi-slot: the answer is judged only when every slot holds a panel, and the map of
			// slot number to choice id goes to isCorrect. A partial fill, such as one of two
			// slots, counts as incorrect.
			int allSelected = question.getAnswerCount();
			if (allSelected == choiceViews.size()) {
				Map<Integer, Integer> answerNos = new HashMap<Integer, Integer>();
				for (Map.Entry<Integer, View> entry : choiceViews.entrySet()) {
					answerNos.put(entry.getKey(),
							(Integer)entry.getValue().getTag());
				}
				correctAnswer = question.isCorrect(answerNos);
			}
		}
		Logger.info("judgeAnswer");
		// Inherited flag, set whether the answer was right or wrong.
		answered = true;

		// 回答の正否を表示する。
		if (correctAnswer) {
			showCorrect();
		} else {
			showIncorrect();
		}

		onJudged(correctAnswer);
	}

	/**
	 * 回答選択肢のViewを表示する
	 */
	private void showAnswerButtons() {
		View answerLayout1 = findViewById(R.id.layout_answer_1);
		View answerLayout2 = findViewById(R.id.layout_answer_2);

		answerLayout1.setVisibility(View.VISIBLE);
		answerLayout2.setVisibility(View.VISIBLE);

		// INVISIBLE rather than GONE, so slot 1 keeps its position; onClickUndo checks this
		// visibility.
		if (question.getAnswerCount() <= 1) {
			answerLayout2.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 選択肢の領域情報を保持する。
	 */
	private void saveChoiceBounds() {
		// Skipping after the first call keeps the original positions even after panels have been
		// moved and laid out again.
		if (layoutSaved) {
			return;
		}

		View[] layouts = getChoiceViews();
		for (View layout : layouts) {
			choiceBounds.put(layout, readBounds(layout));
		}

		layoutSaved = true;
	}

	/**
	 * 画面上のViewの配置情報を読み込む。
	 * @param view 対象のView
	 * @return View上の左、上、右、下の座標
	 */
	private int[] readBounds(View view) {
		// Coordinates relative to the parent, as View's getters return them.
		return new int[]{
				view.getLeft(),
				view.getTop(),
				view.getRight(),
				view.getBottom()
			};
	}

	/**
	 * 回答状態をリセットする。
	 */
	private void resetChoiceState() {
		Logger.info("resetChoiceAndAnswerState");
		if (chosenView != null) {
			chosenView.clearFocus();
			chosenView.setSelected(false);
			chosenView = null;
		}

		// The map is cleared before the snap-back, so afterwards no panel counts as placed. The
		// snap-back is an immediate layout without animation, and panels with no saved bounds stay
		// where they are.
		choiceViews.clear();

		// choiceBounds is null only after onDestroy.
		if (choiceBounds != null) {
			// レイアウトを戻す。
			View[] choiceViews = getChoiceViews();
			for (View choiceView : choiceViews) {
				if (choiceView != null) {
					int[] bounds = choiceBounds.get(choiceView);
					if (bounds != null) {
						choiceView.layout(bounds[0], bounds[1], bounds[2], bounds[3]);
					}
				}
			}
		}

		stopJudgeBlink();
		onAnswersReset();
	}

	/**
	 * 選択肢のレイアウト情報を復元する。
	 * @param view 対象の選択肢のView
	 */
	private void restoreChoiceBounds(View view) {
		// Only left and top are used, and moveChoice keeps the view's size. Without saved bounds
		// nothing moves.
		int[] bounds = getSavedBounds(view);
		if (bounds != null) {
			moveChoice(view, bounds[0], bounds[1]);
		}
	}

	private int[] getSavedBounds(View view) {
		return choiceBounds.get(view);
	}

	protected View getPairedAnswerView(View view) {
		// Any view other than the first slot image, including null, maps to the first image.
		if (view == answerImage1) {
			return answerImage2;
		} else {
			return answerImage1;
		}
	}

	/**
	 * Searches by identity over at most two entries. The result 0 means "not placed", which cannot
	 * clash with a slot because slot numbers start at 1.
	 */
	private int findChoiceNo(View view) {
		for (Integer no : choiceViews.keySet()) {
			if (view == choiceViews.get(no)) {
				return no;
			}
		}

		return 0;
	}

	private void removeChoiceView(int choiceNo) {
		choiceViews.remove(choiceNo);
	}

	private void putChoiceView(int choiceNo, View view) {
		choiceViews.put(choiceNo, view);
	}

	private View getChoiceView(int choiceNo) {
		return choiceViews.get(choiceNo);
	}

	/**
	 * Targets the focused slot layout's top-left corner; the caller has already checked that
	 * chosenView is not null.
	 */
	private void moveChoiceToChosen(View view) {
		if (view.getAnimation() != null) {
			return;
		}

		int toX = chosenView.getLeft();
		int toY = chosenView.getTop();

		moveChoice(view, toX, toY);
	}

	/**
	 * The image receives focus, while chosenView gets its parent layout, whose tag is the slot
	 * number.
	 */
	protected void focusAnswer(View answerView) {
		answerView.requestFocus();
		setChosenView((View)answerView.getParent());
	}

	protected View getAnswerView(int i) {
		// Maps slot number 1 or 2 to its image; any other value returns null.
		switch (i) {
		case 1:
			return answerImage1;
		case 2:
			return answerImage2;
		default:
			return null;
		}
	}

	@Override
	public void onRevertStateChanged(boolean revert) {
		// true clears every placement; false restores placements through revertView.
		if (revert) {
			resetChoiceState();
		} else {
			revertView();
		}
	}

	@Override
	public void revertView() {
		View result1 = findViewById(R.id.resultNGFrameLayout);
		View result2 = findViewById(R.id.resultFrameLayout);
		View soundLayout = findViewById(R.id.soundFrameLayout);


		boolean[] leftLayout = new boolean[]{false, false};
		// Placements are restored only while the result, NG-result or sound frame is visible.
		if (result1.getVisibility() == View.VISIBLE
				|| result2.getVisibility() == View.VISIBLE
				|| soundLayout.getVisibility() == View.VISIBLE) {
			// While reverting is true, every moveChoice call below snaps the panel into place
			// instead of animating.
			reverting = true;
			Logger.info("revertView");

			// 複数選択のときレイアウトを戻す。
			if(!singleChoice){
				// Every panel first goes back to its original bounds, and each panel recorded in a
				// slot is then laid out at that slot layout's top-left. leftLayout records which
				// slots end up filled.
				if (chosenView != null) {
					View[] choiceViews = getChoiceViews();
					for (View choiceView : choiceViews) {
						int[] bounds = choiceBounds.get(choiceView);
						if (bounds != null) {
							choiceView.layout(bounds[0], bounds[1], bounds[2], bounds[3]);
						}
					}
					for (View choiceView : choiceViews) {
						int viewNo = findChoiceNo(choiceView);
						Logger.verbose("choiceViewOnAnswerNo = " + viewNo);
						if (viewNo > 0) {
							View answerView = null;
							switch (viewNo) {
							case 1:
								leftLayout[0] = true;
								answerView = findViewById(R.id.layout_answer_1);
								break;
							case 2:
								leftLayout[1] = true;
								answerView = findViewById(R.id.layout_answer_2);
								break;
							}
							moveChoice(choiceView, answerView.getLeft(), answerView.getTop());
						}
					}
				}
			}

			// Clears the static field; the local variable with the same name is declared only
			// below.
			selectedView = null;
			reverting = false;
		}

		// The focused slot is refocused unless, in multi-slot mode, a panel was just put back into
		// it. Example: slot 1 focused and holding a panel sets leftLayout[0] to true, so there is
		// no refocus; slot 2 focused and empty leads to focusAnswer(answerImage2). If the restore
		// block did not run, leftLayout stays all false.
		View selectedView = getChosenView();
		int selectedAnswerNo = 0;
		if (selectedView != null) {
			selectedAnswerNo = (Integer)selectedView.getTag();
		}
		if(!singleChoice){
			switch (selectedAnswerNo) {
			case 1:
				if (!leftLayout[0]) {
					focusAnswer(answerImage1);
				}
				break;
			case 2:
				if (!leftLayout[1]) {
					focusAnswer(answerImage2);
				}
				break;
			}
		} else {
			switch (selectedAnswerNo) {
			case 1:
				focusAnswer(answerImage1);
				break;
			case 2:
				focusAnswer(answerImage2);
				break;
			}
		}

		// Judge is enabled again and stops blinking, and onAnswersReset notifies the base class.
		ImageView judgeButton = (ImageView)findViewById(R.id.button_footer_judge);
		judgeButton.setEnabled(true);

		stopJudgeBlink();

		onAnswersReset();
	}

	private View getChosenView() {
		return chosenView;
	}

	private void setChosenView(View chosenView) {
		this.chosenView = chosenView;
	}

	/**
	 * 選択肢のViewを返す。
	 * @return 選択肢のView
	 */
	private View[] getChoiceViews() {
		// Builds a new array on each call, always in panel order 1 to 4.
		return new View[] {
				findViewById(R.id.layout_choice_1),
				findViewById(R.id.layout_choice_2),
				findViewById(R.id.layout_choice_3),
				findViewById(R.id.layout_choice_4)
				};
	}

	/**
	 * 画像を読み込み、表示する。
	 * @param imageName 画像ファイル名
	 */
	private void loadQuestionImage(String imageName) throws IOException {
		InputStream is;
		// The promotion flag reads from bundled assets; otherwise the image comes from images/
		// under the app's internal files folder. An open failure propagates as IOException, and
		// the stream is closed even if decoding fails.
		if (TopActivity.isPromotion) {
			is = getAssets().open("images/training_promotion/" + imageName);
		} else {
		   is = new FileInputStream(
				new File(getFilesDir(), "images/" + imageName).getAbsolutePath());
		}
		try {
			Bitmap bm = BitmapFactory.decodeStream(is);
			ImageView imageView = (ImageView)findViewById(R.id.image_training_question);
			imageView.setImageBitmap(bm);
		} finally {
			is.close();
		}
	}

	@SuppressLint("WorldWriteableFiles")
	private void setupQuestionMedia(TrainingNormalQuestion trainings) throws IOException {
		FileInputStream fis = null;
		LinearLayout llPlayLinearLayout = (LinearLayout)findViewById(R.id.playLinearLayout);
		FrameLayout movieLayout = (FrameLayout) findViewById(R.id.movieLayer);
		// Promotion builds show no media at all.
		if (TopActivity.isPromotion) {
			movieLayout.setVisibility(View.GONE);
			llPlayLinearLayout.setVisibility(View.GONE);
			return;
		}
		// A voice file takes precedence: the play bar is wired up and the method returns without
		// looking at the movie.
		if (!TextUtils.isEmpty(trainings.getVoiceFileName())) {
			movieLayout.setVisibility(View.GONE);
			llPlayLinearLayout.setVisibility(View.VISIBLE);

			ImageButtonPlus replayImageView = (ImageButtonPlus) findViewById(R.id.replayImageView);
			replayImageView.setVisibility(View.GONE);
			replayImageView.setOnClickListener(new ReplayClickListener(this, replayImageView, trainings));

			ImageButtonPlus pauseImageView = (ImageButtonPlus) findViewById(R.id.pauseImageView);
			pauseImageView.setVisibility(View.INVISIBLE);
			pauseImageView.setOnClickListener(new PauseClickListener(this, pauseImageView));

			llPlayLinearLayout.setOnClickListener(new PlayLayoutClickListener(this, llPlayLinearLayout, trainings));

			((ImageButtonPlus) findViewById(R.id.playImageView))
					.setOnClickListener(new PlayClickListener(this, llPlayLinearLayout, trainings));
			return;
		} else if (TextUtils.isEmpty(trainings.getVoiceFileName())){
			//データが存在しない場合
			ImageButton replayImageView = ((ImageButtonPlus) findViewById(R.id.replayImageView));
			replayImageView.setVisibility(View.GONE);
		}

		// The movie is read from files/movies/<name> and prepared synchronously, and the play
		// image is then disabled. Any exception is logged and the method returns; only an
		// IOException from closing the stream escapes.
		if (!TextUtils.isEmpty(trainings.getMovieFileName())) {
			try {
				ImageButtonPlus image = (ImageButtonPlus) findViewById(R.id.playVideoImage);
				SurfaceView mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);

				llPlayLinearLayout.setVisibility(View.GONE);
				String fileName = trainings.getMovieFileName();
				fis = new FileInputStream(new File(getFilesDir(), "movies/" + fileName).getAbsolutePath());
				FileDescriptor fd = fis.getFD();
				moviePlayer = new MediaPlayer();

				SurfaceHolder videoHolder = mSurfaceView.getHolder();
				videoHolder.setKeepScreenOn(true);
				videoHolder.addCallback(new SurfaceCallback(this));
				moviePlayer.setDataSource(fd);
				moviePlayer.setOnPreparedListener(new VideoPreparedListener(this, image));
				moviePlayer.setOnCompletionListener(new VideoCompletionListener(this,image));
				moviePlayer.setOnErrorListener(new VideoErrorListener(this, movieLayout, llPlayLinearLayout));
				image.setOnClickListener(new PlayVideoClickListener(this, image));
				moviePlayer.prepare();
				image.setEnabled(false);
			} catch (Exception e) {
				Logger.error("PatternNormalActivity#setupQuestions", e);
			} finally {
				if (fis != null) {
					fis.close();
				}
			}
			return;
		}

		// With neither voice nor movie, both media areas are hidden.
		movieLayout.setVisibility(View.GONE);
		llPlayLinearLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pauses rather than stops, and keeps both the player and voicePlaying, so a later
		// playVoice resumes with start(). The controls show replay, as after completion, and the
		// screen may sleep.
		if (voicePlaying) {
			if (voicePlayer != null && voicePlayer.isPlaying()) {
				voicePlayer.pause();
			}
			
			LinearLayout playLinearLayout = (LinearLayout) findViewById(R.id.playLinearLayout);
			playLinearLayout.setVisibility(View.GONE);

			ImageButton playImageView = (ImageButtonPlus) findViewById(R.id.playImageView);
			playImageView.setEnabled(true);

			ImageButton replayImageView = (ImageButtonPlus) findViewById(R.id.replayImageView);
			replayImageView.setVisibility(View.VISIBLE);
			replayImageView.setEnabled(true);

			ImageButton pauseImageView = (ImageButtonPlus) findViewById(R.id.pauseImageView);
			pauseImageView.setVisibility(View.INVISIBLE);
			pauseImageView.setEnabled(true);

			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * 音声の再生完了時に再生ボタンの状態を戻す。
	 */
	private final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			resetPlaybackControls();
		}
	}

	protected class VoicePreparedListener implements MediaPlayer.OnPreparedListener {

		@Override
		public void onPrepared(MediaPlayer mp) {
			// Marks the voice as playing, keeps the screen on during playback and shows the pause
			// button.
			if (voicePlayer != null) {
				voicePlayer.start();
			}
			voicePlaying = true;
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			ImageButton pauseImageView = (ImageButtonPlus) findViewById(R.id.pauseImageView);
			pauseImageView.setVisibility(View.VISIBLE);
			pauseImageView.setEnabled(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// categoryId must be set before anything reads it; onClickBack treats the default -1 as
		// coming from TrainingList1Activity.
		categoryId = getIntent().getLongExtra("category_id", -1);  //カテゴリID取得
		// Reset so this instance records its own panel bounds.
		layoutSaved = false;
		// setupQuestion may call finish() when the training is missing, but the lines after it
		// still run.
		setupQuestion();

		TextView pencilText = (TextView) findViewById(R.id.pencil_text);
		pencilText.setText(getLocalizedString("81"));
		findViewById(R.id.touchLayout).setOnTouchListener(new TouchLayoutDismissListener(this));
		findViewById(R.id.image_training_answer_background).setOnTouchListener(new AnswerBackgroundTouchListener(this));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only replaces what getIntent returns; categoryId and the question keep their current
		// values.
		setIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// stop rather than pause: a MediaPlayer must be prepared again before it can start after
		// stop.
		if (moviePlayer != null && moviePlayer.isPlaying()) {
			moviePlayer.stop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ImageView pencilImage = (ImageView) findViewById(R.id.image_pencil);
		TextView pencilText = (TextView) findViewById(R.id.pencil_text);
		// Japanese shows an image label; other languages show localized text with an icon.
		if (isJapanese()) {
			pencilImage.setImageResource(R.drawable.img_training_reibunwo);
			pencilImage.setVisibility(View.VISIBLE);
			pencilText.setText("");
			pencilText.setVisibility(View.GONE);
		} else {
			pencilImage.setVisibility(View.GONE);
			pencilText.setText(getLocalizedString("81"));
			pencilText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_training_reibunwo_icon, 0, 0, 0);
			pencilText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Views can still be found after super.onDestroy. The players are released, the bounds and
		// slot maps dropped, the WebViews destroyed and images detached before a collection is
		// requested.
		ImageView imageView = (ImageView) findViewById(R.id.image_training_question);
		if (imageView != null) {
			imageView.setImageBitmap(null);
		}

		// 音声の開放
		if (voicePlayer != null) {
			voicePlayer.release();
			voicePlayer = null;
		}

		if (moviePlayer != null) {
			moviePlayer.release();
			moviePlayer = null;
		}
		// 位置情報の解放
		if (choiceBounds != null) {
			choiceBounds.clear();
			choiceBounds = null;
		}

		// WebViewの解放。
		WebView wv = (WebView)findViewById(R.id.web_choice_1);
		wv.setBackgroundDrawable(null);
		wv.destroy();
		wv = (WebView)findViewById(R.id.web_choice_2);
		wv.setBackgroundDrawable(null);
		wv.destroy();
		wv = (WebView)findViewById(R.id.web_choice_3);
		wv.setBackgroundDrawable(null);
		wv.destroy();
		wv = (WebView)findViewById(R.id.web_choice_4);
		wv.setBackgroundDrawable(null);
		wv.destroy();

		// 画像の解放
		ImageView image = (ImageView)findViewById(R.id.img_answer_dialog_correct);
		if (image != null) image.setImageDrawable(null);
		    image = (ImageView)findViewById(R.id.imageView1);
		if (image != null) image.setImageDrawable(null);
		    image = (ImageView)findViewById(R.id.img_answer_dialog_incorrect_kotoba);
		if (image != null) image.setImageDrawable(null);
		    image = (ImageView)findViewById(R.id.img_answer_dialog_correct);
		if (image != null) image.setImageDrawable(null);

		chosenView = null;
		question = null;
		answerImage1 = null;
		answerImage2 = null;

		if (choiceViews != null) {
			choiceViews.clear();
		}
		choiceViews = null;

		if (choiceBounds != null) {
			choiceBounds.clear();
		}
		choiceBounds = null;

		View[] choiceViews = getChoiceViews();
		for (View choiceView : choiceViews) {
		}

		((FrameLayout)findViewById(R.id.layout_choice_1)).setBackgroundDrawable(null);
		((FrameLayout)findViewById(R.id.layout_choice_2)).setBackgroundDrawable(null);
		((FrameLayout)findViewById(R.id.layout_choice_3)).setBackgroundDrawable(null);
		((FrameLayout)findViewById(R.id.layout_choice_4)).setBackgroundDrawable(null);
		((ImageView)findViewById(R.id.img_answer_1)).setImageDrawable(null);
		((ImageView)findViewById(R.id.img_answer_2)).setImageDrawable(null);

		// Only requests a garbage collection; it does not force one.
		System.gc();

	}

	/**
	 * consume long click on WebView
	 */
	private static final class ConsumeLongClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View view) {
			// Returning true reports the long click as handled.
			return true;
		}
	}

	/**
	 * forward touch-up on WebView to its parent as a click
	 */
	private static final class ParentClickTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// performClick on the parent runs the parent's click listener, which for a choice
				// panel is its ChoiceClickListener.
				ViewParent parent = view.getParent();
				if (parent instanceof ViewGroup) {
					((ViewGroup) parent).performClick();
				}
			}
			// Returning true for every event keeps the WebView from scrolling or reacting to
			// touches itself.
			return true;
		}
	}

	/**
	 * save choice bounds once layout is done
	 */
	private class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		private WeakReference<PatternNormalActivity> activityRef;
		public LayoutListener(PatternNormalActivity activity) {
			this.activityRef = new WeakReference<PatternNormalActivity>(activity);
		}

		@Override
		public void onGlobalLayout() {
			PatternNormalActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}

			// Called on every layout pass; the flag in saveChoiceBounds keeps only the first.
			activity.saveChoiceBounds();
		}

	}

	@Override
	public void stopVoice() {
		// Same stop as the one done before judging, and it does nothing unless voicePlaying is
		// set.
		if (voicePlaying) {
			if (voicePlayer != null && voicePlayer.isPlaying()) {
				voicePlayer.stop();
			}
			resetPlaybackControls();
		}
	}

}
