package com.garrebex.vlj_g_b1.training.database;

/**
 * A choice of a normal training; getAnswerNo() is the slot (1 or 2) it belongs in, 0 when wrong.
 */
public class TrainingNormalChoice {
    int choiceId;
    int answerNo;
    String text;

    public int getChoiceId() { return choiceId; }
    public int getAnswerNo() { return answerNo; }
    public String getText() { return text; }
}
