/*
 * Reads the data layer straight from the bundled data: the level and chapter DAOs, the training
 * readers for each training kind, the history and statistics tables behind memorization, and
 * localized strings. No screen is shown, and each reader is built on the application context.
 */
package com.garrebex.vlj_g_b1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.garrebex.vlj_g_b1.bean.ChapterBean;
import com.garrebex.vlj_g_b1.bean.LevelBean;
import com.garrebex.vlj_g_b1.database.ChapterDao;
import com.garrebex.vlj_g_b1.database.GrammarMemorization;
import com.garrebex.vlj_g_b1.database.LevelDao;
import com.garrebex.vlj_g_b1.localization.LocalizedStrings;
import com.garrebex.vlj_g_b1.training.database.MemorizationDatabase;
import com.garrebex.vlj_g_b1.training.database.Training;
import com.garrebex.vlj_g_b1.training.database.TrainingData;
import com.garrebex.vlj_g_b1.training.database.TrainingDatabase;
import com.garrebex.vlj_g_b1.training.database.TrainingJubako;
import com.garrebex.vlj_g_b1.training.database.TrainingNormalQuestion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void levelsAndChaptersComeFromTheSqlAsset() {
        List<String> ids = new ArrayList<String>();
        for (LevelBean level : new LevelDao(context).getLevels()) {
            // Each level becomes id|name|flag, and the list is compared as one string, so order
            // counts.
            ids.add(level.level_id + "|" + level.level_name + "|" + level.flag);
        }
        assertEquals("[gra_b1-1|Grammar B1-1,2|true, gra_b1-2|Grammar B1-2,2|true,"
                + " gra_common-1|Common-1,0|true, jlpt_n4-1|JLPT N4-1,1|true]", ids.toString());

        List<Integer> byPrefix = new ArrayList<Integer>();
        // The class id "gra_b1" returns the chapters of both of its levels.
        for (ChapterBean chapter : new ChapterDao(context).getChapters("gra_b1")) {
            byPrefix.add(chapter.id);
        }
        assertEquals("[1, 2]", byPrefix.toString());
        // A full level id returns only that level's chapter, and "gra_b", a shorter string that is
        // not a class id, returns nothing.
        ArrayList<ChapterBean> one = new ChapterDao(context).getChapters("gra_b1-2");
        assertEquals(1, one.size());
        assertEquals("Chapter 2: Adjectives", one.get(0).lessonGroupName);
        assertTrue(new ChapterDao(context).getChapters("gra_b").isEmpty());
    }

    @Test
    public void trainingReadersReturnEachKind() {
        TrainingDatabase db = new TrainingDatabase(context);

        TrainingNormalQuestion normal = db.findNormalTraining(1);
        assertEquals("わたし（　）がくせいです。", normal.getQuestionText());
        assertEquals(1, normal.getChoices().length);
        assertEquals("は", normal.getAnswerText(1));
        // An answer number with no choice gives an empty string, not null.
        assertEquals("", normal.getAnswerText(2));

        TrainingData tense = db.getTraining(2);
        assertEquals(1, tense.getWordType());
        assertArrayEquals(new int[] { 1, 1, 1, 1, 1, 1, 1 }, new int[] { tense.getAnswerFlag1(),
                tense.getAnswerFlag2(), tense.getAnswerFlag3(), tense.getAnswerFlag4(),
                tense.getAnswerFlag5(), tense.getAnswerFlag6(), tense.getAnswerFlag7() });
        // The choices array counts from 0, so index 3 is the fourth choice, and its answer number
        // is 6.
        assertEquals(3, tense.getChoices()[0].getType());
        assertEquals(6, tense.getChoices()[3].getAnswerNo());

        Training utiYoso = db.findTraining(3);
        assertEquals("img_utiyoso_left.png", utiYoso.getLeftImage());
        assertEquals("あげる・くれる・もらう", utiYoso.getVoiceId());
        // The eighth choice sits in column 2, row 3 of the uti-yoso grid.
        assertEquals(2, utiYoso.getChoices()[7].getColumn());
        assertEquals(3, utiYoso.getChoices()[7].getRow());

        TrainingJubako[] cards = db.findJubakosByTrainingId(4);
        assertEquals(4, cards.length);
        assertEquals("私", cards[0].getPlainText());
        assertEquals("card_noun.png", cards[0].getCard().getFileName());
        assertEquals("Word order", cards[0].getCourseId());
        assertEquals("training_4.wav", db.getVoiceFileName(4));

        // An unknown training id gives null from the normal reader and an empty array from the
        // jubako reader.
        assertNull(db.findNormalTraining(999));
        assertEquals(0, db.findJubakosByTrainingId(999).length);
    }

    @Test
    public void secondAnswerAccumulatesOnTheFirst() {
        MemorizationDatabase db = new MemorizationDatabase(context);
        // No record exists before the first insert.
        assertNull(db.findMemorization(1, 2));

        // History and statistics are written separately, with result 2 (wrong), so the first
        // answer counts 1 answered and 0 correct.
        db.insertHistory(1, 2, 2);
        db.insertStatistics(1, 2, 2);
        GrammarMemorization first = db.findMemorization(1, 2);
        assertEquals(2, first.lastResult);
        assertEquals(1, first.answerCount);
        assertEquals(0, first.correctCount);

        // addAnswer(1) records a correct answer: answerCount goes from 1 to 2, correctCount from 0
        // to 1, and lastResult from 2 to 1. Both updates are needed before the change is read
        // back.
        first.addAnswer(1);
        db.updateHistory(first);
        db.updateStatistics(first);
        GrammarMemorization second = db.findMemorization(1, 2);
        assertEquals(1, second.lastResult);
        assertEquals(2, second.answerCount);
        assertEquals(1, second.correctCount);
        // With the two ids swapped no record is found, so the order of the arguments matters.
        assertNull(db.findMemorization(2, 1));
    }

    @Test
    public void localizedStringsFallBackToEnglish() {
        LocalizedStrings strings = LocalizedStrings.getInstance(context);
        assertEquals("Select a class", strings.getString("C46", "en"));
        assertEquals("クラスをえらんでください", strings.getString("C46", "ja"));
        // French has no entry here, so the English text is returned.
        assertEquals("Select a class", strings.getString("C46", "fr"));
    }
}
