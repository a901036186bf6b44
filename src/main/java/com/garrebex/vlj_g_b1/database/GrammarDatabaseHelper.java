package com.garrebex.vlj_g_b1.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * The app's one database. On first open it is built from the asset grammar.sql, which holds the
 * schema and the content; every statement there ends with ';' at the end of a line.
 */
public class GrammarDatabaseHelper extends SQLiteOpenHelper {

    static final String NAME = "grammar.db";

    private static GrammarDatabaseHelper instance;

    private final Context context;

    private GrammarDatabaseHelper(Context context) {
        super(context, NAME, null, 1);
        this.context = context;
    }

    public static synchronized GrammarDatabaseHelper getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            if (instance != null) {
                instance.close();
            }
            instance = new GrammarDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open("grammar.sql"), Charset.forName("UTF-8")))) {
            StringBuilder statement = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().startsWith("--")) {
                    continue;
                }
                statement.append(line).append('\n');
                if (line.trim().endsWith(";")) {
                    db.execSQL(statement.toString());
                    statement.setLength(0);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("grammar.sql cannot be read", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
