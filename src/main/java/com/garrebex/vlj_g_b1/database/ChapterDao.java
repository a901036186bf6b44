package com.garrebex.vlj_g_b1.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garrebex.vlj_g_b1.bean.ChapterBean;

import java.util.ArrayList;

public class ChapterDao {

    private final SQLiteDatabase db;

    public ChapterDao(Context context) {
        db = GrammarDatabaseHelper.getInstance(context).getReadableDatabase();
    }

    /**
     * The chapters of a level, given by its full id (gra_b1-1) or by the prefix shared by its
     * levels (gra_b1), in chapter order.
     */
    public ArrayList<ChapterBean> getChapters(String levelId) {
        ArrayList<ChapterBean> chapters = new ArrayList<ChapterBean>();
        try (Cursor c = db.rawQuery("SELECT chapter_id, lesson_group_name FROM chapter"
                + " WHERE level_id = ? OR level_id LIKE ? ORDER BY chapter_id",
                new String[] { levelId, levelId + "-%" })) {
            while (c.moveToNext()) {
                ChapterBean chapter = new ChapterBean();
                chapter.id = c.getInt(0);
                chapter.lessonGroupName = c.getString(1);
                chapters.add(chapter);
            }
        }
        return chapters;
    }

    public void close() {
    }
}
