package com.garrebex.vlj_g_b1.training;

import com.garrebex.vlj_g_b1.training.database.TrainingNormalChoice;
import com.garrebex.vlj_g_b1.training.database.TrainingNormalQuestion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The answer of a normal training: the choices with an answer number, each belonging in the slot
 * of that number.
 */
class TrainingQuestionState {

    private final TrainingNormalChoice[] choices;
    private final TrainingNormalChoice[] answerChoices;

    TrainingQuestionState(TrainingNormalQuestion question) {
        choices = question.getChoices();
        List<TrainingNormalChoice> answers = new ArrayList<TrainingNormalChoice>();
        for (TrainingNormalChoice choice : question.getChoices()) {
            if (choice.getAnswerNo() != 0) {
                answers.add(choice);
            }
        }
        answerChoices = answers.toArray(new TrainingNormalChoice[answers.size()]);
    }

    TrainingNormalChoice[] getAnswerChoices() {
        return answerChoices;
    }

    /** The number of slots to fill. */
    int getAnswerCount() {
        return answerChoices.length;
    }

    /**
     * Slot number to the id of the choice placed there: correct when every slot holds a choice
     * with the text of the one that belongs there.
     */
    boolean isCorrect(Map<Integer, Integer> answers) {
        if (answers.size() != answerChoices.length) {
            return false;
        }
        for (TrainingNormalChoice expected : answerChoices) {
            Integer placedId = answers.get(expected.getAnswerNo());
            if (placedId == null || !expected.getText().equals(textOf(placedId))) {
                return false;
            }
        }
        return true;
    }

    private String textOf(int choiceId) {
        for (TrainingNormalChoice choice : choices) {
            if (choice.getChoiceId() == choiceId) {
                return choice.getText();
            }
        }
        return null;
    }
}
