package com.garrebex.vlj_g_b1.training.database;

/**
 * A choice of a tense training. Type 3 is a fixed example shown in box getAnswerNo(); the others
 * are dragged, into box getAnswerNo() when correct (0: belongs in no box).
 */
public class TrainingTenseChoice {
    int choiceId;
    int type;
    int answerNo;
    String text;

    public int getChoiceId() { return choiceId; }
    public int getType() { return type; }
    public int getAnswerNo() { return answerNo; }
    public String getText() { return text; }
}
