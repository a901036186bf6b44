/*
 * Records answers per subject and ordinal in two tables: answer_history keeps the last result with
 * its time, and answer_statistics keeps the answer and correct counts. saveAnswerHistory first
 * checks a preference, then looks the question up with findMemorization. On a first answer it
 * inserts a row in each table; otherwise it passes the result to the record's addAnswer and writes
 * the record's last result and counts back to both tables. The database comes from the shared
 * helper when the object is built.
 */
package com.garrebex.vlj_g_b1.training.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garrebex.vlj_g_b1.database.GrammarDatabaseHelper;
import com.garrebex.vlj_g_b1.database.GrammarMemorization;

/**
 * Answer history (last result) and statistics (counts) per subject and ordinal.
 */
public class MemorizationDatabase {

    private final SQLiteDatabase db;
    private final Context context;

    public MemorizationDatabase(Context context) {
        this.context = context;
        db = GrammarDatabaseHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * Records an answer (true correct, stored as 1; false incorrect, stored as 2), unless recording
     * is turned off.
     */
    public void saveAnswerHistory(int subjectId, int ordinal, boolean result) {
        // An "answer_histry" value of "2" in the "grammer" preferences disables recording. Null or
        // any other value records the answer.
        String setting = context.getSharedPreferences("grammer", Context.MODE_PRIVATE).getString("answer_histry", null);
        if ("2".equals(setting)) {
            return;
        }
        // A correct answer uses GrammarMemorization.CORRECT and an incorrect one the literal 2,
        // which insertStatistics compares against CORRECT when counting.
        int resultCode = result ? GrammarMemorization.CORRECT : 2;
        // The lookup joins both tables, so a record is found only when both hold a row for the
        // key; otherwise both inserts run.
        GrammarMemorization memorization = findMemorization(subjectId, ordinal);
        if (memorization == null) {
            insertHistory(subjectId, ordinal, resultCode);
            insertStatistics(subjectId, ordinal, resultCode);
        } else {
            memorization.addAnswer(resultCode);
            updateHistory(memorization);
            updateStatistics(memorization);
        }
    }

    /** The record of a question, or null when it was never answered. */
    public GrammarMemorization findMemorization(int subjectId, int ordinal) {
        // The cursor is closed by try-with-resources on every path, including the early null
        // return. Columns 0 to 2 are result, answer_count and correct_count, in the order the
        // constructor takes them.
        try (Cursor c = db.rawQuery("SELECT h.result, s.answer_count, s.correct_count"
                + " FROM answer_history h JOIN answer_statistics s"
                + " ON s.subject_id = h.subject_id AND s.ordinal = h.ordinal"
                + " WHERE h.subject_id = ? AND h.ordinal = ?",
                new String[] { String.valueOf(subjectId), String.valueOf(ordinal) })) {
            // An empty result means the question was never answered. Only the first row is read.
            if (!c.moveToFirst()) {
                return null;
            }
            return new GrammarMemorization(subjectId, ordinal, c.getInt(0), c.getInt(1), c.getInt(2));
        }
    }

    public void insertHistory(int subjectId, int ordinal, int resultCode) {
        ContentValues values = key(subjectId, ordinal);
        values.put("result", resultCode);
        values.put("answered_at", System.currentTimeMillis());
        // insertOrThrow throws an SQLException on failure instead of returning -1, so a failed
        // insert stops saveAnswerHistory before the statistics row is written.
        db.insertOrThrow("answer_history", null, values);
    }

    public void insertStatistics(int subjectId, int ordinal, int resultCode) {
        ContentValues values = key(subjectId, ordinal);
        values.put("answer_count", 1);
        // A first answer starts the counts: for an incorrect answer (2) this gives answer_count 1
        // and correct_count 0.
        values.put("correct_count", resultCode == GrammarMemorization.CORRECT ? 1 : 0);
        db.insertOrThrow("answer_statistics", null, values);
    }

    public void updateHistory(GrammarMemorization memorization) {
        ContentValues values = new ContentValues();
        values.put("result", memorization.lastResult);
        values.put("answered_at", System.currentTimeMillis());
        update("answer_history", values, memorization);
    }

    public void updateStatistics(GrammarMemorization memorization) {
        ContentValues values = new ContentValues();
        values.put("answer_count", memorization.answerCount);
        values.put("correct_count", memorization.correctCount);
        update("answer_statistics", values, memorization);
    }

    private void update(String table, ContentValues values, GrammarMemorization memorization) {
        // A key with no row updates nothing, and no error is raised.
        db.update(table, values, "subject_id = ? AND ordinal = ?", new String[] {
                String.valueOf(memorization.subjectId), String.valueOf(memorization.ordinal) });
    }

    private static ContentValues key(int subjectId, int ordinal) {
        ContentValues values = new ContentValues();
        values.put("subject_id", subjectId);
        values.put("ordinal", ordinal);
        return values;
    }
}
