package com.garrebex.vlj_g_b1.training;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

/**
 * A choice shown as HTML that the user drags onto one of the answer views handed to it. Over an
 * answer view it reports onChoiceDragOver; let go on one it is placed there and reports
 * onChoiceDropped; let go elsewhere it goes back and reports onChoiceRemoved. While it is dragged
 * it broadcasts STOP_ACTION with isStop true, and false once it is let go.
 */
public class ChoiceTextView extends WebView {

    /** Told where a dragged choice is. */
    public interface ChoiceDropListener {

        void clearHighlight();

        void onChoiceRemoved(ChoiceTextView choice);

        void onChoiceDragOver(ChoiceTextView choice, View answerView);

        void onChoiceDropped(ChoiceTextView choice, View answerView);
    }

    /** The broadcast that blocks the footer buttons while a choice is dragged. */
    public static final String STOP_ACTION = "stop_state";

    private View[] answerViews = new View[0];
    private ChoiceDropListener listener;
    private int choiceId;
    private int page;
    private boolean adjustment;
    private float downX;
    private float downY;
    private float startX;
    private float startY;

    public ChoiceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllAnswerView(View[] views) {
        answerViews = views;
    }

    public void setOnChoiceDropListener(ChoiceDropListener l) {
        listener = l;
    }

    public void setChoiceId(int id) {
        choiceId = id;
    }

    public int getChoiceId() {
        return choiceId;
    }

    /** The page this choice is on, sent with the stop broadcast. */
    public void setPosition(int page) {
        this.page = page;
    }

    /** True places a dropped choice on the top-left of its answer view, false centres it there. */
    public void setAdjustment(boolean adjustment) {
        this.adjustment = adjustment;
    }

    /** Puts the choice back where the layout placed it. */
    public void resetPosition() {
        setTranslationX(0);
        setTranslationY(0);
    }

    public void release() {
        listener = null;
        answerViews = new View[0];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getRawX();
            downY = event.getRawY();
            startX = getTranslationX();
            startY = getTranslationY();
            // The drag is the choice's: a pager around it does not take it for a page turn.
            getParent().requestDisallowInterceptTouchEvent(true);
            bringToFront();
            sendStop(true);
            return true;
        case MotionEvent.ACTION_MOVE:
            setTranslationX(startX + event.getRawX() - downX);
            setTranslationY(startY + event.getRawY() - downY);
            View over = findAnswerView();
            if (listener != null) {
                if (over != null) {
                    listener.onChoiceDragOver(this, over);
                } else {
                    listener.clearHighlight();
                }
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            setTranslationX(startX + event.getRawX() - downX);
            setTranslationY(startY + event.getRawY() - downY);
            View target = findAnswerView();
            if (target != null) {
                placeOn(target);
                if (listener != null) {
                    listener.onChoiceDropped(this, target);
                }
            } else {
                resetPosition();
                if (listener != null) {
                    listener.onChoiceRemoved(this);
                }
            }
            sendStop(false);
            return true;
        default:
            return super.onTouchEvent(event);
        }
    }

    /** The shown answer view under the centre of this choice, or null. */
    private View findAnswerView() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        int centerX = location[0] + getWidth() / 2;
        int centerY = location[1] + getHeight() / 2;
        for (View view : answerViews) {
            if (view != null && view.isShown() && screenRect(view).contains(centerX, centerY)) {
                return view;
            }
        }
        return null;
    }

    private void placeOn(View target) {
        Rect targetRect = screenRect(target);
        int[] location = new int[2];
        getLocationOnScreen(location);
        float dx = targetRect.left - location[0];
        float dy = targetRect.top - location[1];
        if (!adjustment) {
            dx += (targetRect.width() - getWidth()) / 2f;
            dy += (targetRect.height() - getHeight()) / 2f;
        }
        setTranslationX(getTranslationX() + dx);
        setTranslationY(getTranslationY() + dy);
    }

    private static Rect screenRect(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(),
                location[1] + view.getHeight());
    }

    private void sendStop(boolean isStop) {
        Intent intent = new Intent(STOP_ACTION);
        intent.putExtra("isStop", isStop);
        intent.putExtra("page", page);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }
}
