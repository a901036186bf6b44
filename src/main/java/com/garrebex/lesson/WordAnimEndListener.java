/*
 * Ends one word's move: the word is hidden and laid out at its end point. The owning fragment then
 * learns how many words are done and that the next word may start.
 */
package com.garrebex.lesson;

import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * A word reached its card: it stays there hidden behind the card, and the next word may move.
 */
class WordAnimEndListener implements Animation.AnimationListener {

    final ConversationDetailFragment.WordAnimTask task;
    final int lastX;
    final int offsetX;
    final int lastY;
    final int offsetY;
    final TextView wordView;

    WordAnimEndListener(ConversationDetailFragment.WordAnimTask task, int lastX, int offsetX,
            int lastY, int offsetY, TextView wordView) {
        this.task = task;
        this.lastX = lastX;
        this.offsetX = offsetX;
        this.lastY = lastY;
        this.offsetY = offsetY;
        this.wordView = wordView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        wordView.setVisibility(View.INVISIBLE);
        // View animation moves only the drawing, so layout puts the real bounds where the move
        // ended: lastX 100 and offsetX 20 give a left edge of 120, with the size kept.
        wordView.layout(lastX + offsetX, lastY + offsetY,
                lastX + offsetX + wordView.getWidth(), lastY + offsetY + wordView.getHeight());
        ConversationDetailFragment fragment = task.getFragment();
        // The word at index 2 leaves three words ready.
        fragment.readyCount = task.index + 1;
        fragment.slotFree = true;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
