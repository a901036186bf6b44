package com.garrebex.vlj_g_b1.training.database;

/**
 * A normal training: a question with a picture (and optionally a voice or a movie) whose answer
 * slots are filled with choices.
 */
public class TrainingNormalQuestion {
    String questionText;
    String explanation;
    String note;
    String imageFileName;
    String voiceFileName;
    String movieFileName;
    TrainingNormalChoice[] choices;

    public String getQuestionText() { return questionText; }
    public String getExplanation() { return explanation; }
    public String getNote() { return note; }
    public String getImageFileName() { return imageFileName; }
    public String getVoiceFileName() { return voiceFileName; }
    public String getMovieFileName() { return movieFileName; }
    public TrainingNormalChoice[] getChoices() { return choices; }

    /** The text of the choice that belongs in the given slot, or "" when none does. */
    public String getAnswerText(int answerNo) {
        for (TrainingNormalChoice choice : choices) {
            if (answerNo != 0 && choice.answerNo == answerNo) {
                return choice.text;
            }
        }
        return "";
    }
}
