/*
 * Reads training content from the shared grammar database: the training row, its choices and, for
 * jubako trainings, its cards. Each single-training finder runs queryTraining for the row, fills
 * the holder of its kind by column position, then runs queryChoices and keeps only the choice
 * columns that kind uses. Every cursor is closed by try-with-resources before its method returns.
 * Results are built in lists and copied to arrays, so a training with no choices or cards gives an
 * empty array.
 */
package com.garrebex.vlj_g_b1.training.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garrebex.vlj_g_b1.database.GrammarDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the trainings of the four kinds. Each finder returns null (or an empty array) when the
 * training does not exist.
 */
public class TrainingDatabase {

    /**
     * The finders read by position (0 title to 9 answer_flags, 10 to 12 the three images), so
     * adding or reordering a name here shifts every index they use.
     */
    private static final String TRAINING_COLUMNS = "title, sub_title, comment, question, explanation,"
            + " voice_file_name, movie_file_name, image_file_name, word_type, answer_flags,"
            + " left_image, center_image, right_image";

    private final SQLiteDatabase db;

    public TrainingDatabase(Context context) {
        // Takes the readable database of the shared helper instance; MemorizationDatabase takes
        // the writable one from the same helper.
        db = GrammarDatabaseHelper.getInstance(context).getReadableDatabase();
    }

    /** The tense training with this id. */
    public TrainingData getTraining(int trainingId) {
        try (Cursor c = queryTraining(trainingId)) {
            // An unknown id gives no row, and the method returns null before any choice query
            // runs.
            if (!c.moveToFirst()) {
                return null;
            }
            TrainingData data = new TrainingData();
            data.title = c.getString(0);
            data.subTitle = c.getString(1);
            data.comment = c.getString(2);
            data.question = c.getString(3);
            data.explanation = c.getString(4);
            data.voiceFileName = c.getString(5);
            // Positions 6 and 7 (movie and image) are skipped for this kind; word_type is at
            // position 8.
            data.wordType = c.getInt(8);
            // answer_flags must hold at least seven comma-separated numbers. Fewer make flags[i]
            // throw ArrayIndexOutOfBoundsException, a non-number throws NumberFormatException, and
            // values past the seventh are ignored.
            String[] flags = c.getString(9).split(",");
            for (int i = 0; i < data.answerFlags.length; i++) {
                data.answerFlags[i] = Integer.parseInt(flags[i].trim());
            }
            List<TrainingTenseChoice> choices = new ArrayList<TrainingTenseChoice>();
            // Index 2 is answer_no and index 5 the text; the col and row_no positions (3, 4) are
            // not read for tense choices.
            try (Cursor cc = queryChoices(trainingId)) {
                while (cc.moveToNext()) {
                    TrainingTenseChoice choice = new TrainingTenseChoice();
                    choice.choiceId = cc.getInt(0);
                    choice.type = cc.getInt(1);
                    choice.answerNo = cc.getInt(2);
                    choice.text = cc.getString(5);
                    choices.add(choice);
                }
            }
            // toArray with an array of the right size fills and returns it, so zero choices give
            // an empty array, not null.
            data.choices = choices.toArray(new TrainingTenseChoice[choices.size()]);
            return data;
        }
    }

    /** The normal training with this id. */
    public TrainingNormalQuestion findNormalTraining(int trainingId) {
        try (Cursor c = queryTraining(trainingId)) {
            if (!c.moveToFirst()) {
                return null;
            }
            TrainingNormalQuestion question = new TrainingNormalQuestion();
            // The question text is position 3 and the note comes from position 2 (comment); title
            // and sub_title are not read for this kind.
            question.questionText = c.getString(3);
            question.explanation = c.getString(4);
            question.note = c.getString(2);
            question.voiceFileName = c.getString(5);
            // Movie and image file names, positions 6 and 7, are read only for normal trainings.
            question.movieFileName = c.getString(6);
            question.imageFileName = c.getString(7);
            List<TrainingNormalChoice> choices = new ArrayList<TrainingNormalChoice>();
            try (Cursor cc = queryChoices(trainingId)) {
                while (cc.moveToNext()) {
                    TrainingNormalChoice choice = new TrainingNormalChoice();
                    choice.choiceId = cc.getInt(0);
                    // Normal choices keep no type, column or row; answerNo alone decides the slot.
                    choice.answerNo = cc.getInt(2);
                    choice.text = cc.getString(5);
                    choices.add(choice);
                }
            }
            question.choices = choices.toArray(new TrainingNormalChoice[choices.size()]);
            return question;
        }
    }

    /** The uti-yoso training with this id. */
    public Training findTraining(int trainingId) {
        try (Cursor c = queryTraining(trainingId)) {
            if (!c.moveToFirst()) {
                return null;
            }
            Training training = new Training();
            training.title = c.getString(0);
            training.subtitle = c.getString(1);
            training.description = c.getString(2);
            training.question = c.getString(3);
            training.explanation = c.getString(4);
            training.voiceFileName = c.getString(5);
            // The three picture names at positions 10 to 12 are read only for this kind.
            training.leftImage = c.getString(10);
            training.centerImage = c.getString(11);
            training.rightImage = c.getString(12);
            List<TrainingUtiYosoChoice> choices = new ArrayList<TrainingUtiYosoChoice>();
            try (Cursor cc = queryChoices(trainingId)) {
                while (cc.moveToNext()) {
                    TrainingUtiYosoChoice choice = new TrainingUtiYosoChoice();
                    choice.choiceId = cc.getInt(0);
                    choice.type = cc.getInt(1);
                    // col and row_no give the target cell; a column of 0 means the choice has no
                    // cell.
                    choice.column = cc.getInt(3);
                    choice.row = cc.getInt(4);
                    choice.text = cc.getString(5);
                    choices.add(choice);
                }
            }
            training.choices = choices.toArray(new TrainingUtiYosoChoice[choices.size()]);
            return training;
        }
    }

    /** The cards of the jubako training with this id, ordered by line order. */
    public TrainingJubako[] findJubakosByTrainingId(int trainingId) {
        List<TrainingJubako> jubakos = new ArrayList<TrainingJubako>();
        // One join returns every card with the parent training's texts repeated on each row. A
        // training with no jubako rows gives no rows even if the training exists, and ordering by
        // line_order then jubako_id keeps each group together in a stable order.
        try (Cursor c = db.rawQuery("SELECT j.jubako_id, j.line_order, j.x, j.y, j.type, j.text,"
                + " j.card_file_name, t.title, t.sub_title, t.comment, t.question, t.explanation,"
                + " t.voice_file_name FROM jubako j JOIN training t ON t.training_id = j.training_id"
                + " WHERE j.training_id = ? ORDER BY j.line_order, j.jubako_id",
                new String[] { String.valueOf(trainingId) })) {
            while (c.moveToNext()) {
                TrainingJubako jubako = new TrainingJubako();
                jubako.jubakoId = c.getInt(0);
                jubako.lineOrder = c.getInt(1);
                jubako.x = c.getInt(2);
                jubako.y = c.getInt(3);
                jubako.type = c.getInt(4);
                jubako.text = c.getString(5);
                jubako.card = new TrainingJubako.Card(c.getString(6));
                jubako.title = c.getString(7);
                jubako.subTitle = c.getString(8);
                jubako.comment = c.getString(9);
                jubako.question = c.getString(10);
                jubako.explanation = c.getString(11);
                jubako.voiceFileName = c.getString(12);
                jubakos.add(jubako);
            }
        }
        // No cards give an empty array, never null.
        return jubakos.toArray(new TrainingJubako[jubakos.size()]);
    }

    /** The trainings of these chapters, in chapter and training order. */
    public List<TrainingItem> findTrainingsByChapterIds(List<String> chapterIds) {
        List<TrainingItem> items = new ArrayList<TrainingItem>();
        // Builds one placeholder per id, so three ids give "?, ?, ?". The ids are then bound as
        // arguments instead of being placed in the SQL text.
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < chapterIds.size(); i++) {
            marks.append(i == 0 ? "?" : ", ?");
        }
        try (Cursor c = db.rawQuery("SELECT training_id, chapter_id, kind, title FROM training"
                + " WHERE chapter_id IN (" + marks + ") ORDER BY chapter_id, training_id",
                chapterIds.toArray(new String[chapterIds.size()]))) {
            while (c.moveToNext()) {
                TrainingItem item = new TrainingItem();
                item.trainingId = c.getInt(0);
                item.chapterId = c.getInt(1);
                item.kind = c.getInt(2);
                item.title = c.getString(3);
                items.add(item);
            }
        }
        return items;
    }

    /** The voice file of a training, or null. */
    public String getVoiceFileName(int trainingId) {
        try (Cursor c = db.rawQuery("SELECT voice_file_name FROM training WHERE training_id = ?",
                new String[] { String.valueOf(trainingId) })) {
            // An unknown id gives null.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Does nothing; each query's cursor is already closed inside the method that opened it.
     */
    public void close() {
    }

    /**
     * The caller owns the returned cursor and must close it; every caller here does so with
     * try-with-resources.
     */
    private Cursor queryTraining(int trainingId) {
        return db.rawQuery("SELECT " + TRAINING_COLUMNS + " FROM training WHERE training_id = ?",
                new String[] { String.valueOf(trainingId) });
    }

    /**
     * Returns all six choice columns for every kind, and callers pick them by position: 0
     * choice_id, 1 type, 2 answer_no, 3 col, 4 row_no, 5 text.
     */
    private Cursor queryChoices(int trainingId) {
        return db.rawQuery("SELECT choice_id, type, answer_no, col, row_no, text FROM choice"
                + " WHERE training_id = ? ORDER BY choice_id", new String[] { String.valueOf(trainingId) });
    }
}
