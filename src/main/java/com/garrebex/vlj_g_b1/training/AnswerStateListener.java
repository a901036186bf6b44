package com.garrebex.vlj_g_b1.training;

/**
 * Told when a shown result is closed: revert true clears the answer, false keeps it for a retry.
 */
interface AnswerStateListener {

    void onRevertStateChanged(boolean revert);
}
