package com.garrebex.vlj_g_b1.training;

import com.garrebex.vlj_g_b1.training.database.TrainingData;
import com.garrebex.vlj_g_b1.training.database.TrainingTenseChoice;

import java.util.HashMap;
import java.util.Map;

/**
 * The answer of a tense training: each choice with an answer number, fixed examples included,
 * belongs in the box of that number.
 */
class TenseAnswerChecker {

    private final TrainingTenseChoice[] choices;
    private final Map<Integer, TrainingTenseChoice> expected = new HashMap<Integer, TrainingTenseChoice>();

    TenseAnswerChecker(TrainingData training) {
        choices = training.getChoices();
        for (TrainingTenseChoice choice : choices) {
            if (choice.getAnswerNo() != 0) {
                expected.put(choice.getAnswerNo(), choice);
            }
        }
    }

    /** The number of boxes that hold a choice in the answer. */
    int getAnswerCount() {
        return expected.size();
    }

    /**
     * Box number to the id of the choice in it: correct when each box holds the choice, or one
     * with the same text, that belongs there, and no other box is filled.
     */
    boolean check(Map<Integer, Integer> answers) {
        if (answers.size() != expected.size()) {
            return false;
        }
        for (Map.Entry<Integer, TrainingTenseChoice> entry : expected.entrySet()) {
            Integer placedId = answers.get(entry.getKey());
            if (placedId == null || !entry.getValue().getText().equals(textOf(placedId))) {
                return false;
            }
        }
        return true;
    }

    private String textOf(int choiceId) {
        for (TrainingTenseChoice choice : choices) {
            if (choice.getChoiceId() == choiceId) {
                return choice.getText();
            }
        }
        return null;
    }
}
