package com.garrebex.vlj_g_b1.training.database;

/**
 * A row of a training list: the training, its chapter, its kind (1 normal, 2 tense, 3 uti-yoso,
 * 4 jubako) and its title.
 */
public class TrainingItem {
    int trainingId;
    int chapterId;
    int kind;
    String title;

    public int getTrainingId() { return trainingId; }
    public int getChapterId() { return chapterId; }
    public int getKind() { return kind; }
    public String getTitle() { return title; }
}
