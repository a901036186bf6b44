package com.garrebex.vlj_g_b1.database;

/**
 * Answer record of one question (subject, ordinal): the last result (1 correct, 2 incorrect) and
 * the answer counts.
 */
public class GrammarMemorization {

    public static final int CORRECT = 1;

    public final int subjectId;
    public final int ordinal;
    public int lastResult;
    public int answerCount;
    public int correctCount;

    public GrammarMemorization(int subjectId, int ordinal, int lastResult, int answerCount, int correctCount) {
        this.subjectId = subjectId;
        this.ordinal = ordinal;
        this.lastResult = lastResult;
        this.answerCount = answerCount;
        this.correctCount = correctCount;
    }

    /** Adds one answer with its result code. */
    public void addAnswer(int resultCode) {
        lastResult = resultCode;
        answerCount++;
        if (resultCode == CORRECT) {
            correctCount++;
        }
    }
}
