package com.garrebex.vlj_g_b1.training;

import com.garrebex.vlj_g_b1.training.database.TrainingJubako;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The answer of a jubako training: in each group of cards (one line order), every card with a
 * cell (x, y) belongs there, pre-placed cards included.
 */
class AnswerChecker {

    private final TrainingJubako[] jubakos;

    AnswerChecker(TrainingJubako[] jubakos) {
        this.jubakos = jubakos;
    }

    /** The number of cells filled in the answer of a group. */
    int getAnswerCount(int lineOrder) {
        int count = 0;
        for (TrainingJubako jubako : jubakos) {
            if (jubako.getLineOrder() == lineOrder && hasCell(jubako)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Cell [x, y] to the id of the card in it: correct when each cell of the group's answer holds
     * its card, or one with the same text, and no other cell is filled.
     */
    boolean isCorrect(int lineOrder, Map<List<Integer>, Integer> answers) {
        if (answers.size() != getAnswerCount(lineOrder)) {
            return false;
        }
        for (TrainingJubako jubako : jubakos) {
            if (jubako.getLineOrder() != lineOrder || !hasCell(jubako)) {
                continue;
            }
            Integer placedId = answers.get(Arrays.asList(jubako.getX(), jubako.getY()));
            if (placedId == null || !jubako.getPlainText().equals(plainTextOf(placedId))) {
                return false;
            }
        }
        return true;
    }

    private static boolean hasCell(TrainingJubako jubako) {
        return jubako.getX() != 0 || jubako.getY() != 0;
    }

    private String plainTextOf(int jubakoId) {
        for (TrainingJubako jubako : jubakos) {
            if (jubako.getJubakoId() == jubakoId) {
                return jubako.getPlainText();
            }
        }
        return null;
    }
}
