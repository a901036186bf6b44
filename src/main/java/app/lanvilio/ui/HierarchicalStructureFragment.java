/*
 * Animates a sentence diagram of three top images and three bottom images through six steps, with
 * an example text, a count image and an audio clip per step. The try button reveals the balloon
 * and enables the controls; shuffle disables them and calls advanceAnimation, which slides image
 * pairs by offsets from computePositions and moves step forward. Tapping the balloon when no slide
 * is running calls initAnimationStep to swap images, text and count for the new step and re-enable
 * the controls. Play stops any clip, disables the controls and plays the step's audio, re-enabling
 * them on completion.
 */
package app.lanvilio.ui;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.lanvilio.locale.LocaleHelper;
import app.lanvilio.log.Logger;

import com.garrebex.vlj_common.view.FrameButtonPlus;
import com.garrebex.topscreen.R;

//@formatter:off
/**
 * Hierarchical strcture view.
 */
//@formatter:on
public class HierarchicalStructureFragment extends BaseAnimationFragment
{
    /**
     * Each instance writes its views here in onCreateView. All animation methods use these arrays,
     * not the fields.
     */
    private ImageView[] topImages = new ImageView[3];
    /**
     * Index i pairs with topImages[i]; every slide moves the pair by the same offset, so both
     * arrays must keep the same order.
     */
    private ImageView[] bottomImages = new ImageView[3];

	/**
	 * Kept as fields as well because computePositions reads the tops of the top images through
	 * them.
	 */
	private ImageView topImage0;
	private ImageView bottomImage0;

	private ImageView topImage1;
	private ImageView bottomImage1;

	private ImageView topImage2;
	private ImageView bottomImage2;

	private TextView exampleText;
	ImageView playButton;
	ImageView shuffleButton;
	private ImageView countImage;

	// Resources for each step: example text, count image and audio.

	private int[] exampleStrings = { R.string.example1, R.string.example2, R.string.example3, R.string.example4,
			R.string.example5, R.string.example0 };

	/**
	 * Like exampleStrings and audioResources, indexed by step, so each array needs six entries;
	 * step 0 shows img_kouzou_count_2 and step 5 img_kouzou_count_1.
	 */
	private int[] countDrawables = { R.drawable.img_kouzou_count_2, R.drawable.img_kouzou_count_3,
			R.drawable.img_kouzou_count_4, R.drawable.img_kouzou_count_5, R.drawable.img_kouzou_count_6,
			R.drawable.img_kouzou_count_1, };

	private int[] audioResources = { R.raw.jyubako_tutorial1, R.raw.jyubako_tutorial2, R.raw.jyubako_tutorial3,
			R.raw.jyubako_tutorial4, R.raw.jyubako_tutorial5, R.raw.jyubako_tutorial6 };

	// Vertical offsets between the top images, set once by computePositions().
	private int firstRowOffset = 0;
	private int secondRowOffset = 0;
	private int thirdRowOffset = 0;
	/**
	 * All four stay 0 until computePositions runs, and a slide by 0 leaves the image where it is.
	 */
	private int middleOffset = 0;

	// Current step in animation. Values range from 0 to 5.
	private int step = 0;

	/**
	 * Set when step 5 completes a cycle; nothing here sets it back to false, so every later step-0
	 * init restores the first arrangement.
	 */
	private boolean finished = false;

	/**
	 * Guards computePositions so the offsets are measured on the first call only.
	 */
	private boolean positionsComputed = false;

	/**
	 * Disable anything to do with starting animations.
	 */
	private void disableControls()
	{
		// The int alpha ranges 0 to 255; 60 dims the buttons while disabled, and enableControls
		// restores 255.
		shuffleButton.setAlpha(60);
		shuffleButton.setEnabled(false);

		playButton.setAlpha(60);
		playButton.setEnabled(false);
	}

	/**
	 * Enable anything related to starting animations.
	 */
	final void enableControls()
	{
		shuffleButton.setAlpha(255);
		shuffleButton.setEnabled(true);

		playButton.setAlpha(255);
		playButton.setEnabled(true);
	}

	/**
	 * Set positions of all images for the next animation state.
	 */
	final void advanceAnimation()
	{
		Logger.e("changeAnimation mCount : " + (step + 1));
		// The switch sees the old value, so each case moves images from that step into the next,
		// while the log shows the new value. Example: step 0 runs case 0 and leaves step at 1,
		// ready for initAnimationStep.
		switch (step++)
		{
			case 0:
				// Each case sends the chosen pairs the same vertical distance; x is always 0.
				slideView(topImages[1], 0, secondRowOffset);
				slideView(bottomImages[1], 0, secondRowOffset);
				slideView(topImages[2], 0, middleOffset);
				slideView(bottomImages[2], 0, middleOffset);
				break;

			case 1:
				slideView(topImages[0], 0, secondRowOffset);
				slideView(bottomImages[0], 0, secondRowOffset);
				slideView(topImages[1], 0, middleOffset);
				slideView(bottomImages[1], 0, middleOffset);
				break;

			case 2:
				slideView(topImages[1], 0, secondRowOffset);
				slideView(bottomImages[1], 0, secondRowOffset);
				slideView(topImages[2], 0, middleOffset);
				slideView(bottomImages[2], 0, middleOffset);
				break;

			case 3:
				slideView(topImages[0], 0, firstRowOffset);
				slideView(bottomImages[0], 0, firstRowOffset);
				slideView(topImages[1], 0, middleOffset);
				slideView(bottomImages[1], 0, middleOffset);
				slideView(topImages[2], 0, middleOffset);
				slideView(bottomImages[2], 0, middleOffset);
				break;

			case 4:
				slideView(topImages[1], 0, secondRowOffset);
				slideView(bottomImages[1], 0, secondRowOffset);
				slideView(topImages[2], 0, middleOffset);
				slideView(bottomImages[2], 0, middleOffset);
				break;

			// Last state in animation.
			case 5:
				slideView(topImages[0], 0, secondRowOffset);
				slideView(bottomImages[0], 0, secondRowOffset);
				slideView(topImages[1], 0, secondRowOffset);
				slideView(bottomImages[1], 0, secondRowOffset);
				slideView(topImages[2], 0, thirdRowOffset);
				slideView(bottomImages[2], 0, thirdRowOffset);
				// Wrapping to 0 here, together with finished, makes the next initAnimationStep
				// restore the starting images.
				step = 0;
				finished = true;
				break;
		}
	}

	/**
	 * Initialize step to contain correct images. Called before animation starts.
	 */
	final void initAnimationStep()
	{
		// A clip from the previous step is stopped before the views change.
		stopPlayback();

		Logger.e("changeAnimationInit mCount : " + step);
		switch (step)
		{
		  // After a full cycle, restore the images of the first step.
			case 0:
				// Before any full cycle, step 0 leaves the images as they are and only the text
				// and count below are updated.
				if(finished){
					topImages[0].setImageResource(R.drawable.img_kouzou_ashita);
					topImages[1].setImageResource(R.drawable.img_kouzou_bus);
					topImages[2].setImageResource(R.drawable.img_kouzou_gakkou);

					bottomImages[0].setVisibility(View.INVISIBLE);
					bottomImages[1].setImageResource(R.drawable.img_kouzou_de);
					bottomImages[1].setVisibility(View.VISIBLE);
					bottomImages[2].setImageResource(R.drawable.img_kouzou_he);
					bottomImages[2].setVisibility(View.VISIBLE);
				}
				break;

			case 1:
				topImages[0].setImageResource(R.drawable.img_kouzou_ashita);
				topImages[1].setImageResource(R.drawable.img_kouzou_gakkou);
				topImages[2].setImageResource(R.drawable.img_kouzou_bus);

				bottomImages[0].setVisibility(View.INVISIBLE);
				bottomImages[1].setImageResource(R.drawable.img_kouzou_he);
				bottomImages[1].setVisibility(View.VISIBLE);
				bottomImages[2].setImageResource(R.drawable.img_kouzou_de);
				bottomImages[2].setVisibility(View.VISIBLE);
				break;

			case 2:
				topImages[0].setImageResource(R.drawable.img_kouzou_gakkou);
				topImages[1].setImageResource(R.drawable.img_kouzou_ashita);
				topImages[2].setImageResource(R.drawable.img_kouzou_bus);

				bottomImages[0].setImageResource(R.drawable.img_kouzou_he);
				bottomImages[0].setVisibility(View.VISIBLE);
				bottomImages[1].setVisibility(View.INVISIBLE);
				bottomImages[2].setImageResource(R.drawable.img_kouzou_de);
				bottomImages[2].setVisibility(View.VISIBLE);
				break;

			case 3:
				topImages[0].setImageResource(R.drawable.img_kouzou_gakkou);
				topImages[1].setImageResource(R.drawable.img_kouzou_bus);
				topImages[2].setImageResource(R.drawable.img_kouzou_ashita);

				bottomImages[0].setImageResource(R.drawable.img_kouzou_he);
				bottomImages[0].setVisibility(View.VISIBLE);
				bottomImages[1].setImageResource(R.drawable.img_kouzou_de);
				bottomImages[1].setVisibility(View.VISIBLE);
				bottomImages[2].setVisibility(View.INVISIBLE);
				break;

			case 4:
				topImages[0].setImageResource(R.drawable.img_kouzou_bus);
				topImages[1].setImageResource(R.drawable.img_kouzou_ashita);
				topImages[2].setImageResource(R.drawable.img_kouzou_gakkou);

				bottomImages[0].setImageResource(R.drawable.img_kouzou_de);
				bottomImages[0].setVisibility(View.VISIBLE);
				bottomImages[1].setVisibility(View.INVISIBLE);
				bottomImages[2].setImageResource(R.drawable.img_kouzou_he);
				bottomImages[2].setVisibility(View.VISIBLE);
				break;

			case 5:
				topImages[0].setImageResource(R.drawable.img_kouzou_bus);
				topImages[1].setImageResource(R.drawable.img_kouzou_gakkou);
				topImages[2].setImageResource(R.drawable.img_kouzou_ashita);

				bottomImages[0].setImageResource(R.drawable.img_kouzou_de);
				bottomImages[0].setVisibility(View.VISIBLE);
				bottomImages[1].setImageResource(R.drawable.img_kouzou_he);
				bottomImages[1].setVisibility(View.VISIBLE);
				bottomImages[2].setVisibility(View.INVISIBLE);
				break;
		}

		// Update example text and count image.
		exampleText.setText(getString(exampleStrings[step]));
		// Runs for every step, step 0 included. Example: step 2 shows example3 and
		// img_kouzou_count_4.
		countImage.setImageResource(countDrawables[step]);
	}

	/**
	 * Are all slide view animations finished?
	 */
	final boolean isAnimationIdle()
	{
		// Idle means none of the six images has an animation attached; slideView clears each one
		// in onAnimationEnd, or at once for hidden views.
		for (int i = 0; i < 3; i++)
		{
			// Stop if any view still has an animation.
			if (topImages[i].getAnimation() != null || bottomImages[i].getAnimation() != null)
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Background task, cancelled by cancelTask().
	 */
	private class ShuffleTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... unused)
		{
			return null;
		}
	}

	/**
	 * Play the audio for the current step.
	 */
	final void startPlayback()
	{
		// Any earlier clip is stopped and released before a new player is created for the current
		// step.
		stopPlayback();
		// Controls stay disabled until the completion listener runs, so shuffle cannot move step
		// while its clip plays.
		disableControls();

		// Uses the current step, so after a shuffle and a balloon tap the clip matches the example
		// text shown.
		player = MediaPlayer.create(getActivity(), audioResources[step]);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{

			@Override
			public void onCompletion(MediaPlayer player)
			{
				enableControls();
			}
		});

		player.start();
	}

	Handler handler = new Handler();

	/**
	 * Created in startPlayback().
	 */
	private MediaPlayer player;

	private ShuffleTask task;

	private void cancelTask()
	{
		// A null task means none to cancel, and clearing the field makes repeated calls do
		// nothing.
		if (task != null)
		{
			task.cancel(true);
			task = null;
		}
	}

	public void stopPlayback()
	{
		// A null player means no clip has been played since the last stop.
		if (player != null)
		{
			// Stop, reset and release free the native player; nulling the field makes later calls
			// skip this block and lets startPlayback create a fresh one.
			player.stop();
			player.reset();
			player.release();
			player = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated with no parent, so layout parameters from the container are not applied.
		View v = inflater.inflate(R.layout.fragment_hierarchical_structure, null);

		// Set up view references.
		topImage0 = (ImageView) v.findViewById(R.id.strImg00);
		topImage1 = (ImageView) v.findViewById(R.id.strImg01);
		topImage2 = (ImageView) v.findViewById(R.id.strImg02);

		bottomImage0 = (ImageView) v.findViewById(R.id.strImg10);
		bottomImage1 = (ImageView) v.findViewById(R.id.strImg11);
		bottomImage2 = (ImageView) v.findViewById(R.id.strImg12);

		// The arrays are what the animation methods use; they must be filled before any control is
		// enabled.
		topImages[0] = topImage0;
		topImages[1] = topImage1;
		topImages[2]	= topImage2;

		bottomImages[0] = bottomImage0;
		bottomImages[1] = bottomImage1;
		bottomImages[2]	= bottomImage2;

		exampleText = (TextView) v.findViewById(R.id.strTxtExample);

		playButton = (ImageView) v.findViewById(R.id.strBtnPlay);
		// Both controls start disabled; the try button, the dummy image or an idle balloon tap
		// enables them.
		playButton.setEnabled(false);
		playButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View vButton)
			{
				startPlayback();
			}
		});

		shuffleButton = (ImageView) v.findViewById(R.id.strBtnShuffle);
		shuffleButton.setEnabled(false);
		shuffleButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View vButton)
			{
				// Disabling first blocks a second shuffle until the balloon tap re-inits the step,
				// which keeps step and the shown images in line.
				disableControls();
				advanceAnimation();
			}
		});

		final ImageView strImgDummy = (ImageView) v.findViewById(R.id.strImgDummy);
		strImgDummy.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Tapping the dummy image only re-enables the controls; it does not re-init the
				// step.
				enableControls();
			}
		});

		final FrameLayout imgBaloon = (FrameLayout) v.findViewById(R.id.strImgBaloon);
		imgBaloon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				boolean isAnimationIdle = isAnimationIdle();
				// Taps while any of the six images is still sliding are ignored, so images are
				// only swapped once every pair sits at its end position.
				if(isAnimationIdle){
					initAnimationStep();
		    	enableControls();
				}
			}
		});

		final FrameButtonPlus strBtnTry = (FrameButtonPlus) v.findViewById(R.id.strBtnTry);
		strBtnTry.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The dummy and the try button are hidden and the balloon shown, so later re-inits
				// go through balloon taps.
				strImgDummy.setVisibility(View.GONE);
				strBtnTry.setVisibility(View.GONE);
				imgBaloon.setVisibility(View.VISIBLE);

				// onPause() reads this flag to re-enable the controls once the try button has been used.
				shouldEnableButtons = true;
				enableControls();
			}
		});

		countImage = (ImageView) v.findViewById(R.id.strImgCount);

		// Set the image frame background for the language.
		LinearLayout strLayoutImage = (LinearLayout) v.findViewById(R.id.strLayoutImage);
		String lang = getArguments().getString("lang");

		// Only the exact code "ja" picks the Japanese frame; any other value, or a missing
		// argument, gives the English one.
		strLayoutImage.setBackgroundResource("ja".equals(lang) ? R.drawable.img_kouzou_waku_ja
				: R.drawable.img_kouzou_waku_en);

		TextView strTxtLabel = (TextView) v.findViewById(R.id.strTxtLabel);


		TextView baloonTextView = (TextView) v.findViewById(R.id.baloonTextView);
		baloonTextView.setText(getArguments().getString("baloonText"));
		// The annotation language comes from select_lang in the "grammer" preferences, falling
		// back to the current locale language.
		String selectedAnnotationLangCode = getActivity().getSharedPreferences("grammer", Activity.MODE_PRIVATE).getString("select_lang", LocaleHelper.getLocale().getLanguage());
		// Arabic text is right-aligned; every other language code gets left alignment.
		if("ar".equals(selectedAnnotationLangCode)){
			baloonTextView.setGravity(Gravity.RIGHT);
		}else{
			baloonTextView.setGravity(Gravity.LEFT);
		}


		strTxtLabel.setText(getArguments().getString("strTxt"));
		TextView textView1 = (TextView) v.findViewById(R.id.textView1);
		// Wraps the translation as "( " + text + ")"; a missing argument shows as "( null)".
		textView1.setText("( " + getArguments().getString("translation") + ")");
		TextView strBtnTryTextView = (TextView) v.findViewById(R.id.strBtnTryTextView);
		strBtnTryTextView.setText(getArguments().getString("strBtnTry"));

		return v;
	}

	protected void slideView(final View view, int translateX, int translateY)
	{
		// A view already sliding is left alone, so a second request for the same view within the
		// 300 ms is dropped rather than queued.
		if (view.getAnimation() != null)
			return;

		int currentX = view.getLeft();
		int currentY = view.getTop();

		// Target is the current layout position plus the offset. Example: top 120 with translateY
		// -80 gives targetY 40.
		final int targetX = translateX + currentX;
		final int targetY = translateY + currentY;

		TranslateAnimation animation = new TranslateAnimation(currentX, targetX, currentY, targetY);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			// Do nothing.
			@Override
			public void onAnimationStart(Animation animation){}

			@Override
			public void onAnimationRepeat(Animation animation){}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Once the animation ends, the view is laid out at the target and its animation
				// cleared, which is what isAnimationIdle checks.
				view.layout(targetX, targetY, targetX + view.getWidth(), targetY + view.getHeight());
				view.setAnimation(null);
			}
		});

		animation.setDuration(300);
		// TranslateAnimation values are offsets from the view's laid-out position, so the view is
		// first laid out at the origin; the animation then runs between the current and target
		// coordinates as absolute positions.
		view.layout(0, 0, view.getWidth(), view.getHeight());

		// Hidden views do not animate; they jump to the target at once so the pair still ends
		// together.
		if(view.getVisibility() == View.VISIBLE)
		{
			Logger.e("animation : ON");
			view.startAnimation(animation);
		}
		else
		{
			Logger.e("animation : OFF");
			view.layout(targetX, targetY, targetX + view.getWidth(), targetY + view.getHeight());
			view.setAnimation(null);
		}
	}

  /**
	 * Computes the offsets from the tops of the top images, once.
	 */
  public void computePositions(boolean force){
  	if(!positionsComputed){
		// Must run after layout, since getTop is 0 before views are laid out. Example with tops 0,
		// 100 and 200 for images 0, 1 and 2: firstRowOffset 201, secondRowOffset 100,
		// thirdRowOffset -200, middleOffset -101.
		firstRowOffset = topImage2.getTop() - topImage0.getTop() + 1;
		secondRowOffset = topImage2.getTop() - topImage1.getTop();
		thirdRowOffset = topImage0.getTop() - topImage2.getTop();
		middleOffset = topImage0.getTop() - topImage1.getTop() - 1;

		positionsComputed = true;
  	}
	
  }



	boolean shouldEnableButtons = false;

	@Override
	public void onPause()
	{
		super.onPause();

		// Once the try button has been used, pausing leaves the controls enabled, since any clip
		// that would have re-enabled them is stopped next.
		if(shouldEnableButtons){
			enableControls();
		}

		stopPlayback();
		// Playback is released on every pause so no clip keeps running while the fragment is not
		// in front.
		cancelTask();
	}
}
