/*
 * Holds one uti-yoso training as TrainingDatabase.findTraining reads it. That method sets these
 * package-private fields directly, and the getters only read them back.
 */
package com.garrebex.vlj_g_b1.training.database;

/**
 * An uti-yoso training: three columns under three pictures (drawable names), filled with choices.
 */
public class Training {
    String title;
    String subtitle;
    String description;
    String question;
    String explanation;
    String voiceFileName;
    String leftImage;
    String centerImage;
    String rightImage;
    /**
     * Filled in choice_id order. The getter returns this same array, so changes made through
     * getChoices show in this object.
     */
    TrainingUtiYosoChoice[] choices;

    public String getTitle() { return title; }
    public String getSubtitle() { return subtitle; }
    public String getDescription() { return description; }
    public String getVoiceId() { return question; }
    public String getExplanation() { return explanation; }
    public String getVoiceFileName() { return voiceFileName; }
    public String getLeftImage() { return leftImage; }
    public String getCenterImage() { return centerImage; }
    public String getRightImage() { return rightImage; }
    public TrainingUtiYosoChoice[] getChoices() { return choices; }
}
