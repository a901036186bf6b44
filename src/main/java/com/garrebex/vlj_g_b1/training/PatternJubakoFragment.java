/*
 * Shows a training page where the user drags text choices onto a 4x3 grid of card slots and then
 * checks the placement. onActivityCreated loads the jubako rows for the training id, groups them
 * by line order into lessons, tags each slot layout with its 1-based x and y, and wires every
 * choice view to all slots through a DragDropListener before showing the first lesson. showLesson
 * draws card images, places type-3 rows as fixed examples, clears earlier answers and lays out the
 * other rows as draggable choices. A drop writes the choice's jubako id into a tag on the slot,
 * and checkAnswer gathers those tags by (x, y) and passes them to AnswerChecker. The flat card and
 * over-image arrays shared with the listener are refilled only by getAnswerImageViews, so
 * showCards must run before any highlighting.
 */
package com.garrebex.vlj_g_b1.training;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrebex.lesson.TrainingList1Activity;
import com.garrebex.vlj_g_b1.localization.LocalizedStrings;
import com.garrebex.vlj_g_b1.training.database.TrainingDatabase;
import com.garrebex.vlj_g_b1.training.database.TrainingJubako;
import com.garrebex.topscreen.R;
import com.garrebex.vlj_common.view.TextViewAutoResizeFont;
import app.lanvilio.locale.LocaleHelper;
import app.lanvilio.log.Logger;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatternJubakoFragment extends TrainingFragment {

	/**
	 * Built once from every row of the training and asked, per line order, how many answers there
	 * are and whether a map of (x, y) to jubako id is right.
	 */
	private AnswerChecker answerChecker;

	/**
	 * One inner array per run of consecutive rows that share a line order, as built by
	 * groupByLesson.
	 */
	private TrainingJubako[][] lessonTrainings;

	/**
	 * Picks the lesson in lessonTrainings. The shown code sets it only to 0, in onActivityCreated.
	 */
	private int lessonIndex;

	/**
	 * Each call to getAnswerImageViews overwrites these arrays. Both are flat row-major copies of
	 * the grid: index = (x-1)*3 + (y-1), so x=3, y=2 is index 7.
	 */
	private ImageView[] answerCardViews;
	private ImageView[] answerOverViews;

	/**
	 * Filled in onActivityCreated with each choice view's layout params as they were at setup.
	 */
	private Map<View, ViewGroup.LayoutParams> choiceLayoutParams = new HashMap<View, ViewGroup.LayoutParams>();

	/**
	 * Both ids come from the fragment arguments in onCreateView. trainingId selects the database
	 * rows, and both are passed to saveAnswerHistory.
	 */
	private int lessonId;
	private int trainingId;

	/**
	 * Multiplier in every choice width formula in showChoices, so the base 30 becomes 60 px.
	 */
	private float textScale = 2.0f;

	// Set when a card with x == 10 was moved to x == 2; the slot at [2][0] is then hidden
	private boolean hasHiddenCard = false;

	/**
	 * Each choice view gets its own instance, so highlightedView tracks the slot under that
	 * choice's drag, whose over image is showing instead of its card.
	 */
	private class DragDropListener implements ChoiceTextView.ChoiceDropListener {
		private View highlightedView = null;
		public DragDropListener() {
		}

		@Override
		public void onChoiceDragOver(final ChoiceTextView view, final View target) {
			// When the drag moves from one slot to another, the old slot gets its card back and
			// loses its over image. The field is cleared only when the old slot resolved to a
			// pair.
			if (highlightedView != null && highlightedView.getId() != target.getId()) {
				ImageView[] imageViews = getCardPairFor(highlightedView);
				if (imageViews != null) {
					imageViews[0].setVisibility(View.VISIBLE);
					imageViews[1].setVisibility(View.INVISIBLE);
					highlightedView = null;
				}
			}

			// A target that is not one of the twelve slot layouts resolves to null and nothing is
			// highlighted. Dragging within the same slot skips the block above and simply shows
			// the over image again.
			ImageView[] imageViews = getCardPairFor(target);
			if (imageViews != null) {
				imageViews[0].setVisibility(View.INVISIBLE);
				imageViews[1].setVisibility(View.VISIBLE);
				highlightedView = target;
			}
		}

		@Override
		public void onChoiceRemoved(final ChoiceTextView choiceView) {
			// Removes the choice's id from whichever slot held it, so checkAnswer no longer counts
			// it.
			clearChoiceTag(choiceView);
			clearHighlight();
		}

		@Override
		public void onChoiceDropped(final ChoiceTextView choiceView, final View view) {
			// Clearing before setting keeps a choice in one slot at most: moving it from slot A to
			// slot B leaves only B tagged. An id already on B is overwritten.
			clearChoiceTag(choiceView);
			setChoiceTag(choiceView, view);
			clearHighlight();
		}

		@Override
		public void clearHighlight() {
			if (highlightedView != null) {
				ImageView[] imageViews = getCardPairFor(highlightedView);
				if (imageViews != null) {
					imageViews[0].setVisibility(View.VISIBLE);
					imageViews[1].setVisibility(View.INVISIBLE);
					highlightedView = null;
				}
			}
		}

		/**
		 * Maps a slot layout id to its card and over image. Returns null for any other id or when
		 * no over image was found. Relies on getAnswerImageViews having filled the arrays.
		 */
		private ImageView[] getCardPairFor(final View view) {
			ImageView imageView = null;
			ImageView imageViewOver = null;
			// Layout ids map to the flat index (x-1)*3 + (y-1), the same order as the two arrays.
			switch (view.getId()) {
			case R.id.layout_training_jubako_answer_1_1:
				imageView = answerCardViews[0];
				imageViewOver = answerOverViews[0];
				break;
			case R.id.layout_training_jubako_answer_1_2:
				imageView = answerCardViews[1];
				imageViewOver = answerOverViews[1];
				break;
			case R.id.layout_training_jubako_answer_1_3:
				imageView = answerCardViews[2];
				imageViewOver = answerOverViews[2];
				break;
			case R.id.layout_training_jubako_answer_2_1:
				imageView = answerCardViews[3];
				imageViewOver = answerOverViews[3];
				break;
			case R.id.layout_training_jubako_answer_2_2:
				imageView = answerCardViews[4];
				imageViewOver = answerOverViews[4];
				break;
			case R.id.layout_training_jubako_answer_2_3:
				imageView = answerCardViews[5];
				imageViewOver = answerOverViews[5];
				break;
			case R.id.layout_training_jubako_answer_3_1:
				imageView = answerCardViews[6];
				imageViewOver = answerOverViews[6];
				break;
			case R.id.layout_training_jubako_answer_3_2:
				imageView = answerCardViews[7];
				imageViewOver = answerOverViews[7];
				break;
			case R.id.layout_training_jubako_answer_3_3:
				imageView = answerCardViews[8];
				imageViewOver = answerOverViews[8];
				break;
			case R.id.layout_training_jubako_answer_4_1:
				imageView = answerCardViews[9];
				imageViewOver = answerOverViews[9];
				break;
			case R.id.layout_training_jubako_answer_4_2:
				imageView = answerCardViews[10];
				imageViewOver = answerOverViews[10];
				break;
			case R.id.layout_training_jubako_answer_4_3:
				imageView = answerCardViews[11];
				imageViewOver = answerOverViews[11];
				break;
			default:
				return null;
			}
			if (imageViewOver == null) {
				return null;
			}
			return new ImageView[] {imageView, imageViewOver};
		}
	}

	/**
	 * Looks up the 4x3 card images and refreshes the flat arrays as a side effect. Any
	 * caller of getCardPairFor or getOverImageFor depends on this having run first.
	 */
	private ImageView[][] getAnswerImageViews() {
		// Indexed [x-1][y-1], matching the 1-based x and y of TrainingJubako rows and of the slot
		// tags.
		ImageView[][] imageViews = new ImageView[][] {
				new ImageView[] {
						(ImageView) findTrainingView(R.id.image_training_jubako_answer_1_1),
						(ImageView) findTrainingView(R.id.image_training_jubako_answer_1_2),
						(ImageView) findTrainingView(R.id.image_training_jubako_answer_1_3),
				},
				new ImageView[] {
						(ImageView) findTrainingView(R.id.image_training_jubako_answer_2_1),
						(ImageView) findTrainingView(R.id.image_training_jubako_answer_2_2),
						(ImageView) findTrainingView(R.id.image_training_jubako_answer_2_3),
				},
				new ImageView[] {
						(ImageView) findTrainingView(R.id.image_training_jubako_answer_3_1),
						(ImageView) findTrainingView(R.id.image_training_jubako_answer_3_2),
						(ImageView) findTrainingView(R.id.image_training_jubako_answer_3_3),
				},
				new ImageView[] {
						(ImageView) findTrainingView(R.id.image_training_jubako_answer_4_1),
						(ImageView) findTrainingView(R.id.image_training_jubako_answer_4_2),
						(ImageView) findTrainingView(R.id.image_training_jubako_answer_4_3),
				},
		};
		
		// Row-major copy of the grid so the listener can reach a card by flat index without new
		// lookups.
		answerCardViews = new ImageView[] {
				imageViews[0][0],
				imageViews[0][1],
				imageViews[0][2],
				imageViews[1][0],
				imageViews[1][1],
				imageViews[1][2],
				imageViews[2][0],
				imageViews[2][1],
				imageViews[2][2],
				imageViews[3][0],
				imageViews[3][1],
				imageViews[3][2],
		};
		
		// Over images, in the same order as answerCardViews, so a shared index pairs a card with
		// its highlight image.
		answerOverViews = new ImageView[] {
				(ImageView) findTrainingView(R.id.image_training_jubako_answer_1_1o),
				(ImageView) findTrainingView(R.id.image_training_jubako_answer_1_2o),
				(ImageView) findTrainingView(R.id.image_training_jubako_answer_1_3o),
				(ImageView) findTrainingView(R.id.image_training_jubako_answer_2_1o),
				(ImageView) findTrainingView(R.id.image_training_jubako_answer_2_2o),
				(ImageView) findTrainingView(R.id.image_training_jubako_answer_2_3o),
				(ImageView) findTrainingView(R.id.image_training_jubako_answer_3_1o),
				(ImageView) findTrainingView(R.id.image_training_jubako_answer_3_2o),
				(ImageView) findTrainingView(R.id.image_training_jubako_answer_3_3o),
				(ImageView) findTrainingView(R.id.image_training_jubako_answer_4_1o),
				(ImageView) findTrainingView(R.id.image_training_jubako_answer_4_2o),
				(ImageView) findTrainingView(R.id.image_training_jubako_answer_4_3o),				
		};
		return imageViews;
	}

	/**
	 * Same 4x3 shape as the card grid. These views hold the fixed text of type-3 example rows.
	 */
	private WebView[][] getExampleWebViews() {
		return new WebView[][] {
				new WebView[] {
						(WebView) findTrainingView(R.id.text_training_jubako_answer_example_1_1),
						(WebView) findTrainingView(R.id.text_training_jubako_answer_example_1_2),
						(WebView) findTrainingView(R.id.text_training_jubako_answer_example_1_3),
				},
				new WebView[] {
						(WebView) findTrainingView(R.id.text_training_jubako_answer_example_2_1),
						(WebView) findTrainingView(R.id.text_training_jubako_answer_example_2_2),
						(WebView) findTrainingView(R.id.text_training_jubako_answer_example_2_3),
				},
				new WebView[] {
						(WebView) findTrainingView(R.id.text_training_jubako_answer_example_3_1),
						(WebView) findTrainingView(R.id.text_training_jubako_answer_example_3_2),
						(WebView) findTrainingView(R.id.text_training_jubako_answer_example_3_3),
				},
				new WebView[] {
						(WebView) findTrainingView(R.id.text_training_jubako_answer_example_4_1),
						(WebView) findTrainingView(R.id.text_training_jubako_answer_example_4_2),
						(WebView) findTrainingView(R.id.text_training_jubako_answer_example_4_3),
				},
		};
	}

	/**
	 * Slot containers that act as drop targets and carry the x, y and jubako id tags. Each call
	 * looks the views up again, but the tags stay on the views.
	 */
	private View[][] getLayoutViews() {
		return new View[][] {
				new View[] {
						findTrainingView(R.id.layout_training_jubako_answer_1_1),
						findTrainingView(R.id.layout_training_jubako_answer_1_2),
						findTrainingView(R.id.layout_training_jubako_answer_1_3),
				},
				new View[] {
						findTrainingView(R.id.layout_training_jubako_answer_2_1),
						findTrainingView(R.id.layout_training_jubako_answer_2_2),
						findTrainingView(R.id.layout_training_jubako_answer_2_3),
				},
				new View[] {
						findTrainingView(R.id.layout_training_jubako_answer_3_1),
						findTrainingView(R.id.layout_training_jubako_answer_3_2),
						findTrainingView(R.id.layout_training_jubako_answer_3_3),
				},
				new View[] {
						findTrainingView(R.id.layout_training_jubako_answer_4_1),
						findTrainingView(R.id.layout_training_jubako_answer_4_2),
						findTrainingView(R.id.layout_training_jubako_answer_4_3),
				},
		};
	}

	/**
	 * Nine placeholders, paired by index with the nine choice views and given the same HTML and
	 * width in showChoices.
	 */
	private WebView[] getPlaceholderWebViews() {
		return new WebView[] {
				(WebView) findTrainingView(R.id.text_choice_placeholder_1),
				(WebView) findTrainingView(R.id.text_choice_placeholder_2),
				(WebView) findTrainingView(R.id.text_choice_placeholder_3),
				(WebView) findTrainingView(R.id.text_choice_placeholder_4),
				(WebView) findTrainingView(R.id.text_choice_placeholder_5),
				(WebView) findTrainingView(R.id.text_choice_placeholder_6),
				(WebView) findTrainingView(R.id.text_choice_placeholder_7),
				(WebView) findTrainingView(R.id.text_choice_placeholder_8),
				(WebView) findTrainingView(R.id.text_choice_placeholder_9),

				
		};
	}

	/**
	 * showChoices indexes this array by position, so a lesson may hold at most nine non-type-3
	 * rows.
	 */
	private ChoiceTextView[] getChoiceViews() {
		return new ChoiceTextView[] {
				(ChoiceTextView)findTrainingView(R.id.text_choice_1),
				(ChoiceTextView)findTrainingView(R.id.text_choice_2),
				(ChoiceTextView)findTrainingView(R.id.text_choice_3),
				(ChoiceTextView)findTrainingView(R.id.text_choice_4),
				(ChoiceTextView)findTrainingView(R.id.text_choice_5),
				(ChoiceTextView)findTrainingView(R.id.text_choice_6),
				(ChoiceTextView)findTrainingView(R.id.text_choice_7),
				(ChoiceTextView)findTrainingView(R.id.text_choice_8),
				(ChoiceTextView)findTrainingView(R.id.text_choice_9),
		};
	}

	private TrainingJubako[] getCurrentLessonTrainings() {
		return lessonTrainings[lessonIndex];
	}

	private void hideChoices() {
		for (ChoiceTextView choiceView : getChoiceViews()) {
			choiceView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Unlike getCardPairFor, this keys on card image ids, not layout ids. Any other id gives null.
	 * Reads answerOverViews, so getAnswerImageViews must have run.
	 */
	private ImageView getOverImageFor(final View view) {
		ImageView im = null;
		switch (view.getId()) {
		case R.id.image_training_jubako_answer_1_1:
			im = answerOverViews[0];
			break;
		case R.id.image_training_jubako_answer_1_2:
			im = answerOverViews[1];
			break;
		case R.id.image_training_jubako_answer_1_3:
			im = answerOverViews[2];
			break;
		case R.id.image_training_jubako_answer_2_1:
			im = answerOverViews[3];
			break;
		case R.id.image_training_jubako_answer_2_2:
			im = answerOverViews[4];
			break;
		case R.id.image_training_jubako_answer_2_3:
			im = answerOverViews[5];
			break;
		case R.id.image_training_jubako_answer_3_1:
			im = answerOverViews[6];
			break;
		case R.id.image_training_jubako_answer_3_2:
			im = answerOverViews[7];
			break;
		case R.id.image_training_jubako_answer_3_3:
			im = answerOverViews[8];
			break;
		case R.id.image_training_jubako_answer_4_1:
			im = answerOverViews[9];
			break;
		case R.id.image_training_jubako_answer_4_2:
			im = answerOverViews[10];
			break;
		case R.id.image_training_jubako_answer_4_3:
			im = answerOverViews[11];
			break;
	   }
		
		return im == null ? null : im;
	}

	/**
	 * Reads the template line by line and swaps the line that is exactly the marker for the given
	 * text. readLine drops line endings, so the result is one string with no newlines. A read
	 * error logs and returns an empty string.
	 */
	private String loadChoiceHtml(final String text) {
		BufferedReader reader = null;
		try {
			InputStream input = getActivity().getAssets().open("choice_template.html");
			reader = new BufferedReader(new InputStreamReader(input, Charset.forName("UTF-8")));
			StringBuilder builder = new StringBuilder();
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				// Only a whole-line marker is replaced. A marker embedded in a longer line is
				// copied through unchanged.
				if (line.equals("__CHOICE_TEXT__")) {
					builder.append(text);
				} else {
					builder.append(line);
				}
			}
			return builder.toString();
		} catch (IOException error) {
			Logger.debug("failed read template file.", error);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException error) {
					Logger.debug("failed close template file.", error);
				}
			}
		}
		return "";
	}

	/**
	 * Changes the width on the view's current params object in place.
	 */
	private void setWebViewWidth(final WebView webView, final int width) {
		ViewGroup.LayoutParams layout = webView.getLayoutParams();
		layout.width = width;
		webView.refreshDrawableState();
	}

	/**
	 * The asset base URL lets relative references inside the template resolve against the app's
	 * assets.
	 */
	private void setupWebView(final WebView webView, final String text) {
		webView.loadDataWithBaseURL("file:///android_asset/", loadChoiceHtml(text), "text/html", "UTF-8", null);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setVerticalScrollbarOverlay(true);
		webView.setHorizontalScrollbarOverlay(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Consuming long clicks stops the WebView's default long-press handling.
		webView.setOnLongClickListener(new NoopLongClickListener());
		
		webView.setOnTouchListener(new WebViewClickListener());
	}


	/**
	 * Consumes every touch on the WebView. On ACTION_UP it calls performClick on the parent, so
	 * the containing layout gets the click instead of the web content.
	 */
	private static final class WebViewClickListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				ViewParent parent = v.getParent();
				if (parent instanceof ViewGroup) {
					((ViewGroup)parent).performClick();
				}
			}
			return true;
		}
	}

	/**
	 * On screens with density below 2.0 the asset is decoded at half size and then scaled by 1.5,
	 * so a 200x100 image becomes 100x50 and then 150x75. Other screens get the full-size decode. A
	 * failure to open throws to the caller, and the stream is closed even if decoding throws.
	 */
	private void loadCardImage(final ImageView imageView, final String name) throws IOException {
		InputStream assetStream = getActivity().getAssets().open("images/card/" + name);
		try {
			if (2.0 > getResources().getDisplayMetrics().density){
				final BitmapFactory.Options options = new BitmapFactory.Options();  
				options.inSampleSize = 2;  
				final Bitmap bitmap = BitmapFactory.decodeStream(assetStream, null, options);
				final int w = bitmap.getWidth();
				final int h = bitmap.getHeight();
				final Matrix matrix = new Matrix();
				final float scale = 1.5f;
				matrix.postScale(scale, scale);
				final Bitmap zoomed = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
				imageView.setImageBitmap( zoomed );
				bitmap.recycle();
			}else{
				imageView.setImageBitmap(BitmapFactory.decodeStream(assetStream));
			}
		} finally {
			assetStream.close();
		}
	}

	/**
	 * Checks all twelve slots and clears every tag equal to the choice id. equals is used because
	 * the tags hold boxed Integers.
	 */
	private void clearChoiceTag(final ChoiceTextView choiceView) {
		for (View[] views : getLayoutViews()) {
			for (View view : views) {
				Object tag = view.getTag(R.id.tag_training_jubako_answer_jubako_id);
				if (tag != null && tag.equals(choiceView.getChoiceId())) {
					view.setTag(R.id.tag_training_jubako_answer_jubako_id, null);
				}
			}
		}
	}

	private void setChoiceTag(final ChoiceTextView choiceView, final View view) {
		view.setTag(R.id.tag_training_jubako_answer_jubako_id, choiceView.getChoiceId());
	}

	/**
	 * Splits the rows into runs of equal line order in input order. A line order that comes back
	 * later starts a new group, so orders 1,1,2,1 give [[1,1],[2],[1]]. Empty input gives one
	 * empty group. The rows are changed in place by the x rewrite below.
	 */
	private TrainingJubako[][] groupByLesson(final TrainingJubako[] trainings) {
		List<List<TrainingJubako>> list = new ArrayList<List<TrainingJubako>>();
		List<TrainingJubako> current = new ArrayList<TrainingJubako>();
		int previousLesson = -1;
		for (TrainingJubako jubako : trainings) {

			// A card with x == 10 is moved to x == 2
			if(10 == jubako.getX()){
				jubako.setX(2);
				hasHiddenCard = true;
			}

			final int lesson = jubako.getLineOrder();
			// -1 marks that no row has been seen yet. The first row's line order starts the first
			// group.
			if (previousLesson < 0) {
				previousLesson = lesson;
			} else if (previousLesson != lesson) {
				list.add(current);
				current = new ArrayList<TrainingJubako>();	
				previousLesson = lesson;
			}
			current.add(jubako);
		}
		// The last run is never closed inside the loop, so it is added here.
		list.add(current);
		
		TrainingJubako[][] lessons = new TrainingJubako[list.size()][];
		for (int i = 0; i < list.size(); i++) {
			List<TrainingJubako> cards = list.get(i);
			lessons[i] = cards.toArray(new TrainingJubako[cards.size()]);
		}

		return lessons;
	}

	/**
	 * Derives the name by removing ".png" and adding "_over.png", so "cat.png" becomes
	 * "cat_over.png". A missing over asset only prints a stack trace. Other IO errors reach
	 * showCards, which logs them and leaves that card hidden.
	 */
	private void loadOverImage(final ImageView imageView, final String fileName) throws IOException  {

		ImageView im = getOverImageFor(imageView);

		String fileNameOver = fileName.replace(".png", "") + "_over.png";

		Logger.debug("card image fileNameOver = " + fileNameOver);
		try {
			loadCardImage(im, fileNameOver);
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Type-3 rows are the fixed examples placed in the grid. showChoices turns every other row
	 * into a draggable choice.
	 */
	private TrainingJubako[] filterCardTrainings(final TrainingJubako[] trainings) {
		List<TrainingJubako> list = new ArrayList<TrainingJubako>();
		for (TrainingJubako training : trainings) {
			if (training.getType() == 3) {
				list.add(training);
			}
		}
		return list.toArray(new TrainingJubako[list.size()]);
	}

	/**
	 * showCards must come first, because it refills the flat arrays the drag highlight reads.
	 * resetAnswers clears all slot tags and then calls showExamples again to restore the example
	 * tags. It reads lessonIndex, not index.
	 */
	private void showLesson(final int index) throws IOException {
		TrainingJubako[] trainings = lessonTrainings[index];
		showCards(trainings);
		showExamples(trainings);
		resetAnswers();
		showChoices(trainings);
	}

	/**
	 * Hides every example view, then shows the one at each type-3 row's (x, y) and tags that slot
	 * with the row's jubako id. A fixed example therefore counts as a filled slot in checkAnswer.
	 * x must be 1 to 4 and y 1 to 3.
	 */
	private void showExamples(final TrainingJubako[] trainings) {
		WebView[][] exampleWebViews = getExampleWebViews();
		for (WebView[] webViews : exampleWebViews) {
			for (WebView webView : webViews) {
				webView.setVisibility(View.INVISIBLE);
			}
		}
		View[][] views = getLayoutViews();
		for (TrainingJubako jubako : filterCardTrainings(trainings)) {
			WebView webView = exampleWebViews[jubako.getX() - 1][jubako.getY() - 1];
			webView.setVisibility(View.VISIBLE);
			setupWebView(webView, jubako.getText());
			views[jubako.getX() - 1][jubako.getY() - 1].setTag(R.id.tag_training_jubako_answer_jubako_id, jubako.getJubakoId());
		}
	}

	/**
	 * Every row of the lesson, choice rows included, puts a card at its (x, y). All images and
	 * slots are blanked first so cards from the previous lesson do not remain.
	 */
	private void showCards(final TrainingJubako[] trainings) {
		ImageView[][] answerImageViews = getAnswerImageViews();
		for (ImageView[] imageViews : answerImageViews) {
			for (ImageView imageView : imageViews) {
				imageView.setImageDrawable(null);
				imageView.setVisibility(View.INVISIBLE);
			}
		}
		View[][] layoutViews = getLayoutViews();
		for (View[] views : layoutViews) {
			for (View view : views) {
				view.setVisibility(View.INVISIBLE);
			}
		}

		for (TrainingJubako jubako : trainings) {
			ImageView imageView = answerImageViews[jubako.getX() - 1][jubako.getY() - 1];
			try {
				loadCardImage(imageView, jubako.getCard().getFileName());
				loadOverImage(imageView, jubako.getCard().getFileName());
				imageView.setVisibility(View.VISIBLE);
			} catch (IOException error) {
				Logger.debug("failed load card image file.", error);
			}

			// The slot is shown even when its image failed to load, so it still accepts drops.
			layoutViews[jubako.getX() - 1][jubako.getY() - 1].setVisibility(View.VISIBLE);
		}
		
		// The slot at [2][0] is hidden when a card was moved from x == 10
		if (hasHiddenCard) {
			answerImageViews[2][0].setVisibility(View.GONE);
			layoutViews[2][0].setVisibility(View.GONE);
		}
	}

	/**
	 * Collects the positions of the non-type-3 rows. The i-th of them fills choice view i and
	 * placeholder i, after every choice view has been hidden.
	 */
	private void showChoices(final TrainingJubako[] trainings) {
		List<Integer> indices = new ArrayList<Integer>();
		for (int i = 0; i < trainings.length; i++) {
			if (trainings[i].getType() != 3) {
				indices.add(i);
			}
		}

		hideChoices();
		ChoiceTextView[] choiceViews = getChoiceViews();
		WebView[] placeholderViews = getPlaceholderWebViews();
		for (int i = 0; i < indices.size(); i++) {
			TrainingJubako jubako = trainings[indices.get(i)];
			ChoiceTextView choiceText = choiceViews[i];
			WebView placeholderChoiceText = placeholderViews[i];
			choiceText.setChoiceId(jubako.getJubakoId());
			choiceText.setVisibility(View.VISIBLE);
			
			
			// Div width for the inline HTML: 60 px by default, or the length times 16 once the
			// plain text has more than 5 characters, so 7 characters give 112. Adding 6 gives 66
			// or 118.
			int length =  (int) (30 * textScale) ;
			if (jubako.getPlainText().length() > 5) {
				length = (int) (jubako.getPlainText().length() * (8 * textScale));
			}

			length += 6;

			StringBuffer buf = new StringBuffer();
			buf.append("<div style=\"display:table-cell;height:25px;width:");
			buf.append(length);
			buf.append("px;text-align:center;vertical-align:middle;" + "\">" +"<span style=\"font-size:12px;"+ "color:#000000;"+ "\">");
			buf.append(jubako.getText());
			buf.append("</span></div>");
			
			// Before Honeycomb the choice uses the asset template. From Honeycomb on it uses the
			// inline div. The placeholder always uses the inline div.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				choiceText.loadDataWithBaseURL("file:///android_asset/",loadChoiceHtml(jubako.getText()), "text/html", "UTF-8", null);
				choiceText.setBackgroundColor(Color.TRANSPARENT);
				choiceText.setVerticalScrollbarOverlay(true);
				choiceText.setVerticalScrollBarEnabled(false);
				choiceText.setHorizontalScrollbarOverlay(true);
				choiceText.setHorizontalScrollBarEnabled(false);

			} else {
				choiceText.loadDataWithBaseURL(null, buf.toString(), "text/html", "UTF-8", null);
				choiceText.setBackgroundColor(Color.TRANSPARENT);
				choiceText.setVerticalScrollbarOverlay(true);
				choiceText.setVerticalScrollBarEnabled(false);
				choiceText.setHorizontalScrollbarOverlay(true);
				choiceText.setHorizontalScrollBarEnabled(false);
			}

			placeholderChoiceText.loadDataWithBaseURL(null, buf.toString(), "text/html", "UTF-8", null);
			placeholderChoiceText.setBackgroundColor(Color.TRANSPARENT);
			placeholderChoiceText.setVerticalScrollbarOverlay(true);
			placeholderChoiceText.setVerticalScrollBarEnabled(false);
			
			// Removes ASCII digits and letters from the rich text. The difference between the
			// plain length and this stripped length drives the width cases below.
			String txt = jubako.getText().replaceAll("[0-9]", "" );
			txt = txt.replaceAll("[a-z]", "" );
			txt = txt.replaceAll("[A-Z]", "" );
			
			// More than 4 plain characters: a difference under 2 gives 32 px per character,
			// otherwise 24. So 6 characters give 192 or 144.
			if (jubako.getPlainText().length() > 4) {
				if (jubako.getPlainText().length() - txt.length() < 2) {
					setWebViewWidth(choiceText, jubako.getPlainText().length() * (int)(16 * textScale));
					setWebViewWidth(placeholderChoiceText, jubako.getPlainText().length() * (int)(16 * textScale));
				} else {
					setWebViewWidth(choiceText, jubako.getPlainText().length() * (int)(12 * textScale));
					setWebViewWidth(placeholderChoiceText, jubako.getPlainText().length() * (int)(12 * textScale));
				}
			} else if (jubako.getText().equals("（×）")) {
				setWebViewWidth(choiceText, (int)(42 * textScale));
				setWebViewWidth(placeholderChoiceText, (int)(42 * textScale) );
			} else if (jubako.getPlainText().length() - txt.length() < 1) {

				if (jubako.getPlainText().length() != 0) {
					setWebViewWidth(choiceText, ((int)(16 * textScale) * jubako.getPlainText().length())
							+ (80 / jubako.getPlainText().length()));
					setWebViewWidth(placeholderChoiceText,
							((int)(16 * textScale) * jubako.getPlainText().length())
									+ (80 / jubako.getPlainText().length()));
				}
			} else {
				// Every remaining case, for example 3 characters with a difference of 1, is 24 px
				// per character, so 72.
				setWebViewWidth(choiceText, jubako.getPlainText().length() * (int)(12 * textScale));
				setWebViewWidth(placeholderChoiceText, jubako.getPlainText().length() * (int)(12 * textScale) );
			}
		}
	}

	/**
	 * Maps (x, y) to jubako id for every tagged slot, fixed examples included. The answer is
	 * compared only when the map's size equals the checker's count for this lesson's line order,
	 * and any other size counts as wrong. History is saved either way.
	 */
	public void checkAnswer() {
		Map<List<Integer>, Integer> answerMap = new HashMap<List<Integer>, Integer>();
		for (View[] layouts : getLayoutViews()) {
			for (View view : layouts) {
				Object tag = view.getTag(R.id.tag_training_jubako_answer_jubako_id);
				if (tag != null) {
					Integer x = (Integer) view.getTag(R.id.tag_training_jubako_answer_x);
					Integer y = (Integer) view.getTag(R.id.tag_training_jubako_answer_y);
					// Arrays.asList gives lists that compare by value, so equal (x, y) pairs act
					// as equal map keys.
					answerMap.put(Arrays.asList(x, y), (Integer) tag);
				}
			}
		}

		boolean isCorrect = false;
		// Every row in a group shares one line order, so the first row stands for the whole
		// lesson.
		int answers = answerChecker.getAnswerCount(getCurrentLessonTrainings()[0].getLineOrder());
		if (answers == answerMap.size()) {
		    isCorrect = answerChecker.isCorrect(getCurrentLessonTrainings()[0].getLineOrder(), answerMap);
		}

		if (isCorrect) {
			showAskDialog();
		} else {
			showIncorrectDialog();
		}
		
		saveAnswerHistory(lessonId, trainingId, isCorrect);
	}
	
	/**
	 * Order matters: all slot tags are wiped, then showExamples puts back the example tags. The
	 * reverse order would erase the fixed examples from the answer.
	 */
	public void resetAnswers() {
		for (ChoiceTextView choiceView : getChoiceViews()) {
			choiceView.resetPosition();
		}
		for (View[] layouts : getLayoutViews()) {
			for (View view : layouts) {
				view.setTag(R.id.tag_training_jubako_answer_jubako_id, null);
			}
		}

		showExamples(getCurrentLessonTrainings());
		showAnswerView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fragment needs arguments holding lessonId, trainingId and page. A missing Bundle
		// would fail on the first getInt.
		View view = inflater.inflate(R.layout.fragment_pattern_jubako, null);

		Bundle bundle = getArguments();
		lessonId = bundle.getInt("lessonId");
		trainingId = bundle.getInt("trainingId");
		page = bundle.getInt("page");

		return view;
	}

	/**
	 * Runs on every visibility change, whether or not the page is now visible, and puts all
	 * choices back.
	 */
	@Override
	public void onPageVisible(final boolean isVisibleToUser) {
		resetAnswers();

	}
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		/* ページ数表示　*/
		final String paging = String.format("%d/%d", page + 1, TrainingList1Activity.trainings.size());
		final TextView text = (TextView) getView().findViewById(R.id.text_paging);
		text.setText(paging);

		// Gives this page's frame the page number as its id. After this it can no longer be found
		// under testFrameLayout.
		getView().findViewById(R.id.testFrameLayout).setId(page);

		getView().findViewById(R.id.touchLayout).setOnTouchListener(new ResultTouchListener(this));

		TrainingDatabase trainingDb = null;
		try {
			trainingDb = new TrainingDatabase(getActivity());
			TrainingJubako[] trainings = trainingDb.findJubakosByTrainingId(trainingId);
			// With no rows the host activity is finished and setup stops. The finally block still
			// closes the database.
			if (trainings == null || trainings.length <= 0) {
				Logger.warn("training not found.");
				getActivity().finish();
				return;
			}
			// The checker receives every row of the training, not only the current lesson.
			answerChecker = new AnswerChecker(trainings);


			lessonIndex = 0;
			// Grouping also rewrites x 10 to 2 and sets hasHiddenCard, which showCards reads, so
			// it must run before showLesson.
			lessonTrainings = groupByLesson(trainings);

			Logger.info("lessonTrainings = " + Arrays.deepToString(lessonTrainings));

			List<View> answerViewList = new ArrayList<View>();
			View[][] answerLayoutViews = getLayoutViews();
			// Slot tags are 1-based to match the TrainingJubako coordinates that checkAnswer's map
			// is compared against.
			for (int x = 0; x < answerLayoutViews.length; x++) {
				for (int y = 0; y < answerLayoutViews[x].length; y++) {
					View view = answerLayoutViews[x][y];
					view.setTag(R.id.tag_training_jubako_answer_x, x + 1);
					view.setTag(R.id.tag_training_jubako_answer_y, y + 1);
				}
			}
			for (View[] answerViews : answerLayoutViews) {
				answerViewList.addAll(Arrays.asList(answerViews));
			}
			// Every choice gets all twelve slots as drop targets and its own listener, plus the
			// page number as its position.
			for (ChoiceTextView choiceView : getChoiceViews()) {
				choiceView.setPosition(page);
				choiceView.setAllAnswerView(answerViewList.toArray(new View[answerViewList.size()]));
				choiceView.setOnChoiceDropListener(new DragDropListener());

				choiceLayoutParams.put(choiceView, choiceView.getLayoutParams());
			}

			try {
				showLesson(lessonIndex);
			} catch (IOException error) {
				Logger.error("failed set traning contents");
				getActivity().finish();
			}
			
			/* 解説音声の表示 */
			explanation = trainings[0].getExplanation();
			voiceFileName = trainings[0].getVoiceFileName();
		} finally {
			if (trainingDb != null) {
				trainingDb.close();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The language comes from the "select_lang" preference, falling back to the current
		// locale's language. Only "ja" selects the image titles. Other languages get localized
		// strings 86 and 87.
		SharedPreferences sp = getActivity().getSharedPreferences("grammer", Context.MODE_PRIVATE);
		String lang = sp.getString("select_lang", LocaleHelper.getLocale().getLanguage());

		boolean isJapanese = "ja".equals(lang);
        LocalizedStrings langStrings = LocalizedStrings.getInstance(getActivity());

        ImageView imagePencil = (ImageView) findTrainingView(R.id.image_pencil);
        TextView textPencil = (TextViewAutoResizeFont) findTrainingView(R.id.pencil_text);
        
        if (isJapanese) {
    		imagePencil.setImageResource(R.drawable.img_training_utiyoso_title);
    		imagePencil.setVisibility(View.VISIBLE);
    		textPencil.setText("");
    		textPencil.setVisibility(View.GONE);

        } else {
     		imagePencil.setVisibility(View.GONE);
     		textPencil.setText(langStrings.getString("86", lang));
     		textPencil.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_training_sutitle_drag_icon, 0, 0, 0);
     		textPencil.setVisibility(View.VISIBLE);
        }

		LinearLayout layout = (LinearLayout) findTrainingView(R.id.layout_training_question_bg);
		layout.setBackgroundResource(R.drawable.img_mondai_waku);

		RelativeLayout mainLayout = (RelativeLayout) findTrainingView(R.id.layout_training_tense_answer);
		TextView wordText = (TextView) findTrainingView(R.id.word_text);

		if (isJapanese) {
			mainLayout.setBackgroundResource(R.drawable.answer);
			wordText.setText("");
			wordText.setVisibility(View.GONE);
		} else {
			mainLayout.setBackgroundResource(R.drawable.answer_e);
			wordText.setText(langStrings.getString("87", lang));
			wordText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Returning true consumes the long click so no default long-press action follows.
	 */
	private static final class NoopLongClickListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			return true;
		}
	}
}
