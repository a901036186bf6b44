/*
 * Reads the level table through the database owned by the shared GrammarDatabaseHelper. Because
 * the helper owns that database, close does nothing and the database stays open for the other
 * readers.
 */
package com.garrebex.vlj_g_b1.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garrebex.vlj_g_b1.bean.LevelBean;

import java.util.ArrayList;

public class LevelDao {

    private final SQLiteDatabase db;

    public LevelDao(Context context) {
        db = GrammarDatabaseHelper.getInstance(context).getReadableDatabase();
    }

    /** Every level, in id order. */
    public ArrayList<LevelBean> getLevels() {
        ArrayList<LevelBean> levels = new ArrayList<LevelBean>();
        // level_id sorts as text, so gra_b1-10 comes before gra_b1-2; try-with-resources closes
        // the cursor.
        try (Cursor c = db.rawQuery("SELECT level_id, level_name, flag FROM level ORDER BY level_id", null)) {
            while (c.moveToNext()) {
                LevelBean level = new LevelBean();
                level.level_id = c.getString(0);
                level.level_name = c.getString(1);
                // Any nonzero flag counts as true.
                level.flag = c.getInt(2) != 0;
                levels.add(level);
            }
        }
        return levels;
    }

    public void close() {
    }
}
