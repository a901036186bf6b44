/*
 * Holds one tense training as TrainingDatabase.getTraining reads it, with its seven box flags kept
 * in one fixed array behind seven numbered getters.
 */
package com.garrebex.vlj_g_b1.training.database;

/**
 * A tense training: seven answer boxes, each with a flag (1 shown, 2 blank box), the word type
 * (1 verb, 2 adjective) and its choices.
 */
public class TrainingData {
    String title;
    String subTitle;
    String comment;
    String question;
    String explanation;
    String voiceFileName;
    int wordType;
    /**
     * Always seven slots, because getTraining parses exactly this many comma-separated values from
     * answer_flags. For example, "1, 2,1,1,2,1,1" gives the flags 1,2,1,1,2,1,1, since each value
     * is trimmed before parsing.
     */
    final int[] answerFlags = new int[7];
    TrainingTenseChoice[] choices;

    public String getTitle() { return title; }
    public String getSubTitle() { return subTitle; }
    public String getComment() { return comment; }
    public String getQuestion() { return question; }
    public String getExplanation() { return explanation; }
    public String getVoiceFileName() { return voiceFileName; }
    public int getWordType() { return wordType; }
    /**
     * Getter n reads index n-1, so in the example above getAnswerFlag2 returns 2.
     */
    public int getAnswerFlag1() { return answerFlags[0]; }
    public int getAnswerFlag2() { return answerFlags[1]; }
    public int getAnswerFlag3() { return answerFlags[2]; }
    public int getAnswerFlag4() { return answerFlags[3]; }
    public int getAnswerFlag5() { return answerFlags[4]; }
    public int getAnswerFlag6() { return answerFlags[5]; }
    public int getAnswerFlag7() { return answerFlags[6]; }
    public TrainingTenseChoice[] getChoices() { return choices; }
}
