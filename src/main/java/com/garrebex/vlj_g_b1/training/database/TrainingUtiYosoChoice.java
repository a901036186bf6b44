package com.garrebex.vlj_g_b1.training.database;

/**
 * A choice of an uti-yoso training. Type 3 with a column is a pre-filled cell at (column, row),
 * both 1..3; the other choices are dragged, into (column, row) when correct (column 0: nowhere).
 */
public class TrainingUtiYosoChoice {
    int choiceId;
    int type;
    int column;
    int row;
    String text;

    public int getChoiceId() { return choiceId; }
    public int getType() { return type; }
    public int getColumn() { return column; }
    public int getRow() { return row; }
    public String getText() { return text; }
}
