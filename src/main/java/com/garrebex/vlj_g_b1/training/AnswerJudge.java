package com.garrebex.vlj_g_b1.training;

import com.garrebex.vlj_g_b1.training.database.Training;
import com.garrebex.vlj_g_b1.training.database.TrainingUtiYosoChoice;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of an uti-yoso training: a table of rows, each left, center and right, whose cells
 * hold the choices with that column and row. Rows may be given in any order.
 */
class AnswerJudge {

    private final TrainingUtiYosoChoice[] choices;
    private final List<String[]> expectedRows = new ArrayList<String[]>();

    AnswerJudge(Training training) {
        choices = training.getChoices();
        String[][] table = new String[3][3];
        for (TrainingUtiYosoChoice choice : choices) {
            if (choice.getColumn() != 0) {
                table[choice.getRow() - 1][choice.getColumn() - 1] = choice.getText();
            }
        }
        for (String[] row : table) {
            if (row[0] != null || row[1] != null || row[2] != null) {
                expectedRows.add(row);
            }
        }
    }

    /**
     * Each row is the choice ids of its left, center and right cells (0 for an empty cell):
     * correct when every row that is not empty matches a different row of the answer, and every
     * row of the answer is matched.
     */
    boolean isCorrect(Integer[][] rows) {
        List<Integer[]> filled = new ArrayList<Integer[]>();
        for (Integer[] row : rows) {
            for (Integer id : row) {
                if (id != null && id != 0) {
                    filled.add(row);
                    break;
                }
            }
        }
        if (filled.size() != expectedRows.size()) {
            return false;
        }
        List<String[]> unmatched = new ArrayList<String[]>(expectedRows);
        for (Integer[] row : filled) {
            String[] match = null;
            for (String[] expected : unmatched) {
                if (matches(expected, row)) {
                    match = expected;
                    break;
                }
            }
            if (match == null) {
                return false;
            }
            unmatched.remove(match);
        }
        return true;
    }

    private boolean matches(String[] expected, Integer[] row) {
        for (int column = 0; column < expected.length; column++) {
            String text = textOf(row[column]);
            if (expected[column] == null ? text != null : !expected[column].equals(text)) {
                return false;
            }
        }
        return true;
    }

    private String textOf(Integer choiceId) {
        for (TrainingUtiYosoChoice choice : choices) {
            if (choiceId != null && choice.getChoiceId() == choiceId) {
                return choice.getText();
            }
        }
        return null;
    }
}
