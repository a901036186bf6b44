/*
 * Shows one conversation sentence as Japanese word labels that fly, one at a time, onto picture
 * cards while the sentence's recording plays. bindViews picks the scene from the selected lesson
 * and the page side. setupScene then fills in the words, picture, English line and audio, and
 * reorders cardImages so that index i is the card word i lands on. On the current page, onStart
 * runs LayoutWaitTask, which calls startAnimations (one WordAnimTask per word) and then playAudio
 * when it finishes. The static stopped flag and MediaPlayer are shared by every instance, and
 * onPause and onResume put the words back and show the finished cards again.
 */
package com.garrebex.lesson;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrebex.topscreen.R;

/**
 * Normally built by the two-argument constructor with its context and side. onCreateView reads
 * both again, so an instance the system rebuilds through the empty constructor gets them as well.
 */
@SuppressLint("ValidFragment")
public class ConversationDetailFragment extends Fragment {

    /**
     * Static, so every instance and its tasks see one flag. While it is true, waiting
     * WordAnimTasks return null and computeOffsets measures again. onStart holds it true only
     * while it cancels old work.
     */
    public static boolean stopped = false;
    /**
     * Also checked by the waiting loops in WordAnimTask; a true value makes them give up with
     * null.
     */
    public static boolean cancelled = false;
    /**
     * One player shared by all instances: playAudio releases whatever is held here before creating
     * its own, so starting one page's clip ends the other page's.
     */
    static MediaPlayer mediaPlayer;
    ImageView particleDeView, particleDe2View, toView, to2View, backView;
    private TextView[] wordViews, wordCopyViews;
    private ImageView[] cardImages;
    private Context context;
    /**
     * animDuration is the whole step for one word in ms: the move takes animDuration minus animGap
     * (600 ms), and the card fade starts at 700 ms. sceneIndex picks the sentence, 0 to 5.
     */
    private int animDuration = 700, audioResId, sceneIndex;
    private WordAnimTask[] animTasks;
    private LayoutWaitTask layoutTask;
    /**
     * originLefts and originTops hold each word's layout position inside its parent. offsetsX and
     * offsetsY hold the shift from the word to the centre of its target card.
     */
    private int[] originLefts, originTops, offsetsX, offsetsY;
    int animGap = 100;
    int side = 0;
    /**
     * Claimed by animateWord before it builds an animation, and set back to true by
     * startAnimations; while it is false, a waiting task keeps polling.
     */
    boolean slotFree = true;
    /**
     * The task for word i starts only once this has reached i; startAnimations resets it to 0.
     */
    int readyCount = 0;
    private WordChunk[] phrases;
    private TextView englishTextView;
    private ImageView pictureView;

    /**
     * Empty constructor used when the system rebuilds the fragment; side then comes from the
     * arguments in onCreateView.
     */
    public ConversationDetailFragment() {
    }

    // The side goes in the arguments too, which the system hands back to the fragment it rebuilds.
    public ConversationDetailFragment(Context context, int side) {
        this.side = side;
        this.context = context;
        Bundle args = new Bundle();
        args.putInt("side", side);
        setArguments(args);
    }

    // Stop the audio
    public static void stopSound() {
        if (ConversationDetailFragment.mediaPlayer != null) {
            // reset() leaves the player idle but still held in the field, so the next playAudio
            // releases it.
            ConversationDetailFragment.mediaPlayer.reset();
        }
    }

    /**
     * Cancels every word task and the layout wait, then drops them. The word slots after a
     * three-word sentence are null, hence the null check.
     */
    private void cancelTasks() {
        if (animTasks != null) {
            for (int i = 0; i < animTasks.length; ++i) {
                if (animTasks[i] != null) {
                    // Once a task is cancelled its onPostExecute is not called, so even a task
                    // that finishes waiting starts no animation.
                    animTasks[i].cancel(true);
                    animTasks[i] = null;
                }
            }
        }
        if (layoutTask != null) {
            layoutTask.cancel(true);
            layoutTask = null;
        }
    }

    private void hideAll() {
        for (int i = 0; i < cardImages.length; ++i) {
            cardImages[i].setVisibility(View.INVISIBLE);
        }
        backView.setVisibility(View.INVISIBLE);
        particleDeView.setVisibility(View.INVISIBLE);
        particleDe2View.setVisibility(View.INVISIBLE);
        // Scene 3 is the one with と, and computeOffsets reads toView's window location for it.
        // INVISIBLE keeps the view in the layout with a position, while GONE takes it out of the
        // layout in the other scenes.
        if (3 == sceneIndex) {
            toView.setVisibility(View.INVISIBLE);
            to2View.setVisibility(View.INVISIBLE);
        } else {
            toView.setVisibility(View.GONE);
            to2View.setVisibility(View.GONE);
        }
    }

    // Play the audio
    private void playAudio() {
        if (ConversationDetailFragment.mediaPlayer != null) {
            // Releasing first frees any player left by this or another instance, since the field
            // is static.
            ConversationDetailFragment.mediaPlayer.release();
        }
        ConversationDetailFragment.mediaPlayer = MediaPlayer.create(context.getApplicationContext(), audioResId);
        ConversationDetailFragment.mediaPlayer.setOnCompletionListener(new PlaybackCompleteListener(ConversationDetailFragment.this));
        ConversationDetailFragment.mediaPlayer.start();
        // Tells the activity that audio is playing again.
        ConversationDetailActivity.setAudioStopped(false);
    }

    /**
     * After a pause the words are back at their start places, so this shows the cards as they look
     * when the sentence is complete, without animating them again.
     */
    private void restoreVisibility() {
        // Scenes 0 to 2 use plain cards only, so the first N entries of cardImages are shown: 5
        // for scenes 0 and 2, and 3 for scene 1.
        if (2 >= sceneIndex) {
            int toIdx = 0;
            if (sceneIndex == 0) {
                toIdx = 5;
            } else if (sceneIndex == 1) {
                toIdx = 3;
            } else if (sceneIndex == 2) {
                toIdx = 5;
            }
            for (int i = 0; i < toIdx; ++i) {
                cardImages[i].setVisibility(View.VISIBLE);
            }
        } else {
            // A zero-length fade-in makes the special views appear at once.
            AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setDuration(0);
            switch (sceneIndex) {
                // Scene 3 (さかな,と,なっとう,を,たべました): word 1 (と) lands on to2View instead of a card, so
                // card 1 stays hidden. Cards 0 and 2 to 4 show, together with backView for なっとう
                // and to2View.
                case 3:
                    cardImages[0].setVisibility(View.VISIBLE);
                    cardImages[2].setVisibility(View.VISIBLE);
                    cardImages[3].setVisibility(View.VISIBLE);
                    cardImages[4].setVisibility(View.VISIBLE);
                    backView.clearAnimation();
                    to2View.clearAnimation();
                    backView.setAnimation(null);
                    to2View.setAnimation(null);
                    backView.startAnimation(fadeIn);
                    to2View.startAnimation(fadeIn);
                    backView.setVisibility(View.VISIBLE);
                    to2View.setVisibility(View.VISIBLE);
                    break;
                // Scene 4: で is word 2 and uses particleDe2View, so card 2 stays hidden.
                case 4:
                    cardImages[0].setVisibility(View.VISIBLE);
                    cardImages[1].setVisibility(View.VISIBLE);
                    cardImages[3].setVisibility(View.VISIBLE);
                    cardImages[4].setVisibility(View.VISIBLE);
                    particleDe2View.clearAnimation();
                    particleDe2View.setAnimation(null);
                    particleDe2View.startAnimation(fadeIn);
                    particleDe2View.setVisibility(View.VISIBLE);
                    break;
                // Scene 5: で is word 1 and uses particleDeView, so only cards 0 and 2 show.
                case 5:
                    cardImages[0].setVisibility(View.VISIBLE);
                    cardImages[2].setVisibility(View.VISIBLE);
                    particleDeView.clearAnimation();
                    particleDeView.setAnimation(null);
                    particleDeView.startAnimation(fadeIn);
                    particleDeView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Looks up every view of the left or right layout, then picks and builds the scene. It must
     * run before any other method here uses the view arrays.
     */
    private void bindViews(View view) {

        wordViews = new TextView[5];
        wordCopyViews = new TextView[5];

        wordViews[0] = (TextView) view.findViewById(R.id.item1);
        wordViews[1] = (TextView) view.findViewById(R.id.item2);
        wordViews[2] = (TextView) view.findViewById(R.id.item3);
        wordViews[3] = (TextView) view.findViewById(R.id.item4);
        wordViews[4] = (TextView) view.findViewById(R.id.item5);
        wordCopyViews[0] = (TextView) view.findViewById(R.id.item1_copy);
        wordCopyViews[1] = (TextView) view.findViewById(R.id.item2_copy);
        wordCopyViews[2] = (TextView) view.findViewById(R.id.item3_copy);
        wordCopyViews[3] = (TextView) view.findViewById(R.id.item4_copy);
        wordCopyViews[4] = (TextView) view.findViewById(R.id.item5_copy);

        // Eight card slots: indices 0 to 3 are the views ending in 1 and 4 to 7 those ending in 2.
        // setupScene swaps the ones each sentence uses to the front.
        cardImages = new ImageView[8];
        cardImages[0] = (ImageView) view.findViewById(R.id.table11);
        cardImages[1] = (ImageView) view.findViewById(R.id.table21);
        cardImages[2] = (ImageView) view.findViewById(R.id.table41);
        cardImages[3] = (ImageView) view.findViewById(R.id.table51);

        cardImages[4] = (ImageView) view.findViewById(R.id.table12);
        cardImages[5] = (ImageView) view.findViewById(R.id.table22);
        cardImages[6] = (ImageView) view.findViewById(R.id.table42);
        cardImages[7] = (ImageView) view.findViewById(R.id.table52);

        particleDeView = (ImageView) view.findViewById(R.id.tableDE);
        particleDe2View = (ImageView) view.findViewById(R.id.tableDE2);
        toView = (ImageView) view.findViewById(R.id.tableTO);
        to2View = (ImageView) view.findViewById(R.id.tableTO2);
        backView = (ImageView) view.findViewById(R.id.tableBack);
        pictureView = (ImageView) view.findViewById(R.id.fconvDetImgPicture);
        englishTextView = (TextView) view.findViewById(R.id.fconvDetTxtEnglish);

        // Side 0 wires the Next button and side 1 the Prev button, both with the same listener
        // type.
        ImageButton nextButton = (ImageButton) view.findViewById(
                side == 0 ?
                        R.id.fconvDetImageBtnNext :
                        R.id.fconvDetImageBtnPrev);
        nextButton.setOnClickListener(new NextClickListener(this));

        // Two sentences per lesson, one per side: for example, lesson 1 on side 1 gives scene 3.
        sceneIndex = GrammarSelectionActivity.selectedLesson * 2 + side;

        setupScene(sceneIndex);

    }

    private void setupScene(int ctr) {

        // All five labels are cleared first, so a three-word scene leaves the last two empty, and
        // startAnimations treats the first empty label as the end of the sentence.
        for (int i = 0; i < wordViews.length; ++i) {
            wordViews[i].setText("");
            wordCopyViews[i].setText("");
        }

        switch (ctr) {
            case 0: {
                String[] labels = "けさ,どこ,へ,いきました,か".split(",", -1);
                phrases = new WordChunk[5];
                // The fourth argument is what getSlot returns below; scene 0 sends its words to
                // slots 0, 4, 5, 6 and 7.
                phrases[0] = new WordChunk(ctr, 0, labels[0], 0, R.drawable.img_conversation_detail_kesa);
                phrases[1] = new WordChunk(ctr, 1, labels[1], 4, R.drawable.img_conversation_detail_doko);
                phrases[2] = new WordChunk(ctr, 2, labels[2], 5, R.drawable.img_conversation_detail_he);
                phrases[3] = new WordChunk(ctr, 3, labels[3], 6, R.drawable.img_conversation_detail_ikimashita);
                phrases[4] = new WordChunk(ctr, 4, labels[4], 7, R.drawable.img_conversation_detail_ka);
                pictureView.setImageResource(R.drawable.img_kaiwabun_rinsan);
                englishTextView.setText("Where did you go this morning?");
                audioResId = R.raw.talk_01_01;
                break;
            }
            case 1: {
                String[] labels = "コンビニ,へ,いきました".split(",", -1);
                phrases = new WordChunk[3];
                phrases[0] = new WordChunk(ctr, 0, labels[0], 0, R.drawable.img_conversation_detail_konbini);
                phrases[1] = new WordChunk(ctr, 1, labels[1], 1, R.drawable.img_conversation_detail_he);
                phrases[2] = new WordChunk(ctr, 2, labels[2], 2, R.drawable.img_conversation_detail_ikimashita);
                pictureView.setImageResource(R.drawable.img_kaiwabun_marisan);
                englishTextView.setText("I went to the convenience store.");
                audioResId = R.raw.talk_01_02;
                break;
            }
            case 2: {
                String[] labels = "きのう,なに,を,たべました,か".split(",", -1);
                phrases = new WordChunk[5];
                phrases[0] = new WordChunk(ctr, 0, labels[0], 0, R.drawable.img_conversation_detail_kinou);
                phrases[1] = new WordChunk(ctr, 1, labels[1], 4, R.drawable.img_conversation_detail_nani);
                phrases[2] = new WordChunk(ctr, 2, labels[2], 5, R.drawable.img_conversation_detail_wo);
                phrases[3] = new WordChunk(ctr, 3, labels[3], 6, R.drawable.img_conversation_detail_tabemashita);
                phrases[4] = new WordChunk(ctr, 4, labels[4], 7, R.drawable.img_conversation_detail_ka);
                pictureView.setImageResource(R.drawable.img_kaiwabun_yamadasan);
                englishTextView.setText("What did you eat yesterday?");
                audioResId = R.raw.talk_02_01;
                break;
            }
            case 3: {
                String[] labels = "さかな,と,なっとう,を,たべました".split(",", -1);
                phrases = new WordChunk[5];
                phrases[0] = new WordChunk(0, 0, labels[0], 0, R.drawable.jyubako_detail_2a_2);
                phrases[1] = new WordChunk(0, 1, labels[1], 1, R.drawable.jyubako_detail_2a_3);
                phrases[2] = new WordChunk(0, 2, labels[2], 4, R.drawable.jyubako_detail_2a_4);
                phrases[3] = new WordChunk(0, 3, labels[3], 5, R.drawable.img_conversation_detail_wo);
                phrases[4] = new WordChunk(0, 4, labels[4], 6, R.drawable.img_conversation_detail_tabemashita);
                // Scene 3 keeps the to views in the layout, since its と is measured against
                // toView.
                toView.setVisibility(View.INVISIBLE);
                to2View.setVisibility(View.INVISIBLE);
                pictureView.setImageResource(R.drawable.img_kaiwabun_nakamurasan);
                englishTextView.setText("I ate fish and natto.");
                audioResId = R.raw.talk_02_02;
                break;
            }
            case 4: {
                String[] labels = "まいにち,どこ,で,べんきょうします,か".split(",", -1);
                phrases = new WordChunk[5];
                phrases[0] = new WordChunk(0, 0, labels[0], 0, R.drawable.img_conversation_detail_mainichi);
                phrases[1] = new WordChunk(0, 1, labels[1], 4, R.drawable.img_conversation_detail_doko);
                phrases[2] = new WordChunk(0, 2, labels[2], 5, R.drawable.img_conversation_detail_de);
                phrases[3] = new WordChunk(0, 3, labels[3], 6, R.drawable.img_conversation_detail_benkyoushimasu);
                phrases[4] = new WordChunk(0, 4, labels[4], 7, R.drawable.img_conversation_detail_ka);
                pictureView.setImageResource(R.drawable.img_kaiwabun_annasan);
                englishTextView.setText("Where do you study everyday?");
                audioResId = R.raw.talk_03_01;
                break;
            }
            case 5: {
                String[] labels = "としょかん,で,べんきょうします".split(",", -1);
                phrases = new WordChunk[3];
                phrases[0] = new WordChunk(0, 0, labels[0], 0, R.drawable.img_conversation_detail_toshokan);
                phrases[1] = new WordChunk(0, 1, labels[1], 1, R.drawable.img_conversation_detail_de);
                phrases[2] = new WordChunk(0, 2, labels[2], 2, R.drawable.img_conversation_detail_benkyoushimasu);
                pictureView.setImageResource(R.drawable.img_kaiwabun_marisan);
                englishTextView.setText("I study in the library.");
                audioResId = R.raw.talk_03_02;
                break;
            }
        }

        // Fill in the words and move each card image into its target slot
        for (int i = 0; i < phrases.length; ++i) {
            // Stops at the first missing or empty label, so later views keep their cleared text
            // and their cards stay put.
            if (phrases[i].getLabel() == null || phrases[i].getLabel().equals("")) {
                break;
            }
            wordViews[i].setText(phrases[i].getLabel());
            wordCopyViews[i].setText(phrases[i].getLabel());
            // The swap moves the slot's card to index i. In scene 0, word 1 with slot 4 swaps [1]
            // and [4], so cardImages[1] becomes the table12 view. A later swap can move an already
            // moved card again: word 4 with slot 7 swaps [4], now the table21 view, with [7].
            ImageView tmp = cardImages[i];
            cardImages[i] = cardImages[phrases[i].getSlot()];
            cardImages[phrases[i].getSlot()] = tmp;
            // Index i now holds the card word i flies to, and it gets this word's picture.
            cardImages[i].setImageResource(phrases[i].getImageResId());
        }

    }

    /**
     * Measures on the first run, or again whenever stopped is set. It records each word's layout
     * position and the shift from the word to the centre of its card, so the views must already be
     * laid out, which LayoutWaitTask waits for. For a card at (300, 500) sized 120x80 and a word
     * at (40, 200) sized 60x40, the margins are 30 and 20, and the offset is (290, 320).
     */
    private void computeOffsets(int ctr) {
        if (originLefts == null || originTops == null || offsetsX == null || offsetsY == null || true == stopped) {

            // ctr is the number of word views, so these arrays match wordViews in length.
            originLefts = new int[ctr];
            originTops = new int[ctr];
            offsetsX = new int[9];
            offsetsY = new int[9];

            for (int i = 0; i < wordViews.length; ++i) {
                originLefts[i] = wordViews[i].getLeft();
                originTops[i] = wordViews[i].getTop();

                if (i < cardImages.length && cardImages != null) {

                    int[] wl = new int[2];
                    int[] tl = new int[2];

                    wordViews[i].getLocationInWindow(wl);
                    // と is measured against toView rather than against its card.
                    if (wordViews[i].getText().equals("と"))
                        toView.getLocationInWindow(tl);
                    else
                        cardImages[i].getLocationInWindow(tl);

                    int marginX = (cardImages[i].getWidth() - wordViews[i].getWidth()) / 2;
                    int marginY = (cardImages[i].getHeight() - wordViews[i].getHeight()) / 2;

                    offsetsX[i] = tl[0] - wl[0] + marginX;
                    offsetsY[i] = tl[1] - wl[1] + marginY;


                } else {
                    offsetsX[i] = 0;
                    offsetsY[i] = 0;
                }

            }

        }
    }

    private void setCardVisibility(int vis) {
        for (int k = 0; k < cardImages.length; ++k) {
            cardImages[k].setVisibility(vis);
        }
    }

    /**
     * Puts every word back at its measured start position, shown in the base blue. Unless the
     * fragment is resuming from a pause, it hides the cards first.
     */
    public void layoutWords() {
        if (!paused) {
            hideAll();
        }
        // Before computeOffsets has run the origin arrays are null; the NullPointerException is
        // caught, and the words stay where the layout put them.
        try {
            for (int i = 0; i < wordViews.length; ++i) {
                wordViews[i].layout(
                        originLefts[i],
                        originTops[i],
                        originLefts[i] + wordViews[i].getWidth(),
                        originTops[i] + wordViews[i].getHeight());
                wordViews[i].setVisibility(View.VISIBLE);
                wordViews[i].setTextColor(Color.rgb(71, 179, 215));
            }
        } catch (java.lang.NullPointerException npe) {
        }

    }

    /**
     * One word's flight: waits in the background for its turn, builds the move, then on the UI
     * thread starts it and fades in the word's target.
     */
    class WordAnimTask extends AsyncTask<Void, Void, AnimationSet> {

        int index = 0;

        private WordAnimTask(int index) {
            this.index = index;
        }

        /** The page whose word this task moves. */
        ConversationDetailFragment getFragment() {
            return ConversationDetailFragment.this;
        }

        /**
         * Claims slotFree and returns a set that doubles the word's size at once, about its
         * centre, then slides it by its offset over 600 ms. Returns null if the slot is already
         * taken or the word already has an animation.
         */
        private synchronized AnimationSet animateWord(final TextView wordView, int index, int ctr) {

            if (slotFree) {
                slotFree = false;

                if (wordView.getAnimation() != null) {
                    return null;
                } else {
                    int lastX = originLefts[index];
                    int lastY = originTops[index];
                    int offset_x = offsetsX[index];
                    int offset_y = offsetsY[index];

                    TranslateAnimation translateAnimation = new TranslateAnimation(
                            Animation.ABSOLUTE, 0,
                            Animation.ABSOLUTE, offset_x,
                            Animation.ABSOLUTE, 0,
                            Animation.ABSOLUTE, offset_y);

                    translateAnimation.setDuration(animDuration - animGap);

                    ScaleAnimation upScale = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                    upScale.setDuration(0);

                    AnimationSet translateAndScaleAnimationSet = new AnimationSet(false);
                    translateAndScaleAnimationSet.addAnimation(upScale);
                    translateAndScaleAnimationSet.addAnimation(translateAnimation);

                    translateAndScaleAnimationSet.setAnimationListener(new WordAnimEndListener(this, lastX, offset_x, lastY, offset_y, wordView));

                    return translateAndScaleAnimationSet;
                }
            }

            return null;
        }

        @Override
        protected AnimationSet doInBackground(Void... params) {

            // First wait: polls every 10 ms until readyCount reaches this index, giving up with
            // null if either static flag is set. Task 0 passes at once.
            while (readyCount < this.index) {
                if (cancelled || stopped) return null;
                SystemClock.sleep(10);
            }

            // Second wait: polls until no other word holds the slot.
            while (!slotFree) {
                if (cancelled || stopped) return null;
                SystemClock.sleep(10);
            }

            return animateWord(wordViews[this.index], this.index, wordViews[this.index].length());
        }

        @Override
        protected void onPostExecute(AnimationSet result) {
            // Null means the task gave up or could not claim the slot, so nothing is shown.
            if (result == null) return;

            wordViews[this.index].layout(
                    originLefts[this.index],
                    originTops[this.index] + 1,
                    originLefts[this.index] + wordViews[this.index].getWidth(),
                    originTops[this.index] + 1 + wordViews[this.index].getHeight()
            );

            wordViews[this.index].startAnimation(result);

            // The word's text picks the fade target: で fades particleDeView when it is word 1 and
            // particleDe2View otherwise, と fades to2View, and any other word fades its own card.
            boolean isBack = wordViews[this.index].getText().equals("なっとう");
            boolean isDE = wordViews[this.index].getText().equals("で");
            boolean isTO = wordViews[this.index].getText().equals("と");
            ImageView toShow = cardImages[this.index];
            AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
            // The fade starts at 700 ms, 100 ms after the 600 ms move ends, and lasts 200 ms; with
            // fill after, the target stays visible.
            fadeIn.setStartOffset(animDuration);
            fadeIn.setDuration(200);
            fadeIn.setFillEnabled(true);
            fadeIn.setFillAfter(true);
            fadeIn.setAnimationListener(new WordFadeInListener(this, isTO, isDE, isBack, toShow));
            if (isDE) {
                if (1 == this.index) {
                    particleDeView.startAnimation(fadeIn);
                } else {
                    particleDe2View.startAnimation(fadeIn);
                }
            } else if (isTO) {
                to2View.startAnimation(fadeIn);
            } else {
                toShow.startAnimation(fadeIn);
            }
        }

    }

    ;

    // Waits until every card image has been placed on screen
    private class LayoutWaitTask extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < cardImages.length; ++i) {
                int[] pos = new int[2];
                do {
                    cardImages[i].getLocationOnScreen(pos);
                } while (pos[0] == 0);
            }

            return null;
        }


        /**
         * Runs on the UI thread; the word animations are queued before the clip starts.
         */
        protected void onPostExecute(Void result) {
            startAnimations();
            playAudio();
        }
    }

    ;

    /**
     * Restarts the sentence from the beginning: stops old tasks and sound, hides the cards,
     * measures offsets, then resets the shared state before queuing one task per word. A slotFree
     * left false by an earlier run would otherwise keep every new task waiting.
     */
    public void startAnimations() {
        cancelTasks();
        stopSound();
        hideAll();
        computeOffsets(wordViews.length);
        slotFree = true;
        readyCount = 0;
        animTasks = new WordAnimTask[wordViews.length];
        for (int i = 0; i < wordViews.length; ++i) {
            // The first empty label ends the sentence, leaving the later slots of animTasks null.
            if (wordViews[i].getText().equals("")) {
                break;
            }
            animTasks[i] = new WordAnimTask(i);
            animTasks[i].execute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // side comes from the arguments, so a fragment rebuilt through the empty constructor gets
        // it too; context is taken from the current activity for the same reason.
        side = getArguments().getInt("side");
        context = getActivity();
        int resId = side == 0 ?
                R.layout.fragment_conversation_detail_left :
                R.layout.fragment_conversation_detail_right;
        View v = inflater.inflate(resId, null);
        bindViews(v);
        return v;
    }

    private boolean paused = false;

    /**
     * Stops all work and resets the words. stopped makes any waiting task quit, and paused is set
     * last, so layoutWords here still hides the cards and onResume knows to show them finished.
     */
    @Override
    public void onPause() {
        super.onPause();

        stopped = true;
        cancelTasks();

        particleDeView.clearAnimation();
        particleDe2View.clearAnimation();
        toView.clearAnimation();
        to2View.clearAnimation();
        backView.clearAnimation();

        particleDeView.setAnimation(null);
        particleDe2View.setAnimation(null);
        toView.setAnimation(null);
        to2View.setAnimation(null);
        backView.setAnimation(null);

        stopSound();

        layoutWords();

        paused = true;
    }

    ;

    @Override
    public void onResume() {
        // After a pause, layoutWords skips hiding because paused is still true, and
        // restoreVisibility shows the finished cards; paused is cleared only afterwards.
        super.onResume();

        // Reset the correct sentence
        layoutWords();

        if (paused) {
            restoreVisibility();
        }

        paused = false;

    }

    ;

    /**
     * stopped stays true while old work is cancelled, so waiting tasks quit. Only the fragment on
     * the activity's current page that is not returning from a pause waits for layout and plays;
     * the other hides its cards.
     */
    @Override
    public void onStart() {
        super.onStart();
        stopped = true;

        cancelTasks();

        stopSound();

        if (ConversationDetailActivity.currentPage == side && !paused) {
            layoutTask = new LayoutWaitTask();
            layoutTask.execute();
        } else {
            setCardVisibility(View.INVISIBLE);
        }

        // Cleared again so that the word tasks queued later by the layout task can run.
        stopped = false;
    }

    ;

}
