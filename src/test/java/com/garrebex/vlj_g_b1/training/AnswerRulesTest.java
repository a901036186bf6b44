/*
 * Checks the answer checkers against the sample trainings in a TrainingDatabase, which is opened
 * again before each test under Robolectric. Each test builds the checker for one training and
 * gives it answers keyed by slot, box, row or cell. It asserts that the exact answer is accepted
 * and that swapped, wrong, zero or incomplete answers are rejected.
 */
package com.garrebex.vlj_g_b1.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garrebex.vlj_g_b1.training.database.TrainingDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The answer rules over the sample trainings. */
@RunWith(RobolectricTestRunner.class)
public class AnswerRulesTest {

    private TrainingDatabase db;

    @Before
    public void open() {
        db = new TrainingDatabase(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads the arguments as key, value pairs, so map(1, 41, 2, 42) gives {1=41, 2=42}. An odd
     * count throws ArrayIndexOutOfBoundsException at the last key, and a repeated key keeps its
     * later value.
     */
    private static Map<Integer, Integer> map(int... keysAndValues) {
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void normalSlotsNeedTheirChoices() {
        TrainingQuestionState state = new TrainingQuestionState(db.findNormalTraining(5));
        assertEquals(2, state.getAnswerCount());
        assertTrue(state.isCorrect(map(1, 41, 2, 42)));
        // The same two values under swapped keys fail, so each key is judged on its own value and
        // not as part of a set.
        assertFalse(state.isCorrect(map(1, 42, 2, 41)));
        assertFalse(state.isCorrect(map(1, 41, 2, 43)));
        // One entry short of getAnswerCount() fails, so every slot must be filled.
        assertFalse(state.isCorrect(map(1, 41)));
    }

    @Test
    public void tenseBoxesCountTheFixedExamples() {
        TenseAnswerChecker checker = new TenseAnswerChecker(db.getTraining(2));
        assertEquals(7, checker.getAnswerCount());
        assertTrue(checker.check(map(1, 11, 2, 17, 3, 13, 4, 12, 5, 18, 6, 14, 7, 15)));
        // Only boxes 6 and 7 are swapped here, and that alone makes the answer incorrect.
        assertFalse(checker.check(map(1, 11, 2, 17, 3, 13, 4, 12, 5, 18, 6, 15, 7, 14)));
        assertFalse(checker.check(map(1, 11, 2, 17, 3, 13, 4, 12, 5, 18, 6, 14, 7, 16)));
        // Six of the seven boxes are not enough.
        assertFalse(checker.check(map(1, 11, 2, 17, 3, 13, 4, 12, 5, 18, 6, 14)));
    }

    @Test
    public void utiYosoRowsMatchInAnyOrderAndByText() {
        AnswerJudge judge = new AnswerJudge(db.findTraining(3));
        Integer[] row1 = { 21, 22, 23 };
        Integer[] row2 = { 24, 25, 26 };
        assertTrue(judge.isCorrect(new Integer[][] { row1, row2, { 27, 28, 29 } }));
        // The pre-filled くれる (22) stands for the dragged one (28).
        assertTrue(judge.isCorrect(new Integer[][] { { 27, 22, 29 }, row2, { 21, 28, 23 } }));
        assertTrue(judge.isCorrect(new Integer[][] { row2, { 27, 28, 29 }, row1 }));
        assertFalse(judge.isCorrect(new Integer[][] { row1, row2, { 27, 28, 30 } }));
        // A 0 in a cell counts as empty and rejects the table.
        assertFalse(judge.isCorrect(new Integer[][] { row1, row2, { 27, 28, 0 } }));
        assertFalse(judge.isCorrect(new Integer[][] { row1, row2, { 0, 0, 0 } }));
        // Each row matches on its own, but the same row used twice still fails.
        assertFalse(judge.isCorrect(new Integer[][] { row1, row1, { 27, 28, 29 } }));
    }

    @Test
    public void jubakoCellsNeedTheirCardsInTheGroup() {
        // Answers are keyed by two-element lists and judged per group: group 1 expects four cards
        // and group 2 none.
        AnswerChecker checker = new AnswerChecker(db.findJubakosByTrainingId(4));
        assertEquals(4, checker.getAnswerCount(1));
        assertEquals(0, checker.getAnswerCount(2));
        Map<List<Integer>, Integer> answers = new HashMap<List<Integer>, Integer>();
        answers.put(Arrays.asList(1, 1), 1);
        answers.put(Arrays.asList(2, 1), 2);
        answers.put(Arrays.asList(3, 1), 3);
        answers.put(Arrays.asList(4, 1), 4);
        assertTrue(checker.isCorrect(1, answers));
        // Swapping the cards of two cells fails, and so does leaving one cell out.
        answers.put(Arrays.asList(2, 1), 3);
        answers.put(Arrays.asList(3, 1), 2);
        assertFalse(checker.isCorrect(1, answers));
        answers.remove(Arrays.asList(2, 1));
        assertFalse(checker.isCorrect(1, answers));
    }
}
