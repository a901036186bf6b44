/*
 * After a card's fade-in ends, shows one image chosen from the flags, and the fragment's back card
 * as well when isBack is set.
 */
package com.garrebex.lesson;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * A card faded in under its word: it stays shown; "と" shows its particle card and "なっとう" its
 * back card as well.
 */
class WordFadeInListener implements Animation.AnimationListener {

    final ConversationDetailFragment.WordAnimTask task;
    final boolean isTO;
    final boolean isDE;
    final boolean isBack;
    final ImageView toShow;

    WordFadeInListener(ConversationDetailFragment.WordAnimTask task, boolean isTO, boolean isDE,
            boolean isBack, ImageView toShow) {
        this.task = task;
        this.isTO = isTO;
        this.isDE = isDE;
        this.isBack = isBack;
        this.toShow = toShow;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        ConversationDetailFragment fragment = task.getFragment();
        // isDE is checked first, so it wins when isTO is also true; task index 1 shows
        // particleDeView, and any other index shows particleDe2View.
        if (isDE) {
            (task.index == 1 ? fragment.particleDeView : fragment.particleDe2View).setVisibility(View.VISIBLE);
        } else if (isTO) {
            fragment.to2View.setVisibility(View.VISIBLE);
        } else {
            // toShow is used only when neither flag is set.
            toShow.setVisibility(View.VISIBLE);
        }
        // This check is independent of the branch above, so a card can show both.
        if (isBack) {
            fragment.backView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
