/*
 * When a choice's move animation ends, the animation is cleared and the view is laid out with its
 * top-left at the target point it was given, keeping its current width and height.
 */
package com.garrebex.vlj_g_b1.training;

import android.view.View;
import android.view.animation.Animation;

/**
 * Ends the move of a choice: the view is laid out at its target.
 */
class MoveAnimationListener implements Animation.AnimationListener {

    final View view;
    final int toX;
    final int toY;

    MoveAnimationListener(View view, int toX, int toY) {
        this.view = view;
        this.toX = toX;
        this.toY = toY;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Clearing first stops any kept end transform from being drawn on top of the new layout
        // position.
        view.clearAnimation();
        view.layout(toX, toY, toX + view.getWidth(), toY + view.getHeight());
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
