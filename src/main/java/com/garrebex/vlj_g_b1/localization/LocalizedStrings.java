/*
 * Looks up UI texts in the localized_string table of the helper's database. One instance is cached
 * and reused while its database is open and still the one the helper returns.
 */
package com.garrebex.vlj_g_b1.localization;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garrebex.vlj_g_b1.database.GrammarDatabaseHelper;

/**
 * UI texts by key and language; a language without the text gets the English one.
 */
public class LocalizedStrings {

    private static LocalizedStrings instance;

    private final SQLiteDatabase db;

    private LocalizedStrings(Context context) {
        db = GrammarDatabaseHelper.getInstance(context).getReadableDatabase();
    }

    public static synchronized LocalizedStrings getInstance(Context context) {
        // A closed database, or a new helper made for another application context, leaves the
        // cached db stale, so the instance is rebuilt.
        if (instance == null || !instance.db.isOpen()
                || instance.db != GrammarDatabaseHelper.getInstance(context).getReadableDatabase()) {
            instance = new LocalizedStrings(context);
        }
        return instance;
    }

    public String getString(String key, String lang) {
        try (Cursor c = db.rawQuery("SELECT text FROM localized_string WHERE string_key = ?"
                + " AND lang IN (?, 'en') ORDER BY lang = 'en'", new String[] { key, lang })) {
            return c.moveToFirst() ? c.getString(0) : "";
        }
    }
}
