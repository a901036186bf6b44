package com.garrebex.vlj_g_b1.training;

/**
 * What the pager asks of a training page.
 */
public interface FragmentListener {

    /** The page was turned to (true) or away from (false). */
    void onPageVisible(boolean visible);

    /** Judges the answer on the page. */
    void checkAnswer();

    /** Puts the page's choices back. */
    void resetAnswers();
}
