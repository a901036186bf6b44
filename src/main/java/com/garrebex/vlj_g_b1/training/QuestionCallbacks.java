package com.garrebex.vlj_g_b1.training;

/**
 * What the base screen asks of a question screen that keeps its own placed choices and voice.
 */
interface QuestionCallbacks {

    /** Puts the placed choices back on their slots after a shown result. */
    void revertView();

    /** Stops a playing question voice. */
    void stopVoice();
}
