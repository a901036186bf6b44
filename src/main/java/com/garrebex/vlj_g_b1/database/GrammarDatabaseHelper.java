package com.garrebex.vlj_g_b1.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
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
        // Stands in for the content download, which is not part of this code: the pictures and
        // voices of the sample trainings are copied once from the assets into images/ and sounds/
        // of the files dir, where the drill screens and the answer dialog read them.
        try {
            copyContent("images/training", new File(context.getFilesDir(), "images"));
            copyContent("images/card", new File(context.getFilesDir(), "images"));
            copyContent("sounds/training", new File(context.getFilesDir(), "sounds"));
        } catch (IOException e) {
            throw new IllegalStateException("the sample content cannot be copied", e);
        }
    }

    /** Copies the files of an asset folder and of its subfolders into one folder. */
    private void copyContent(String assetPath, File folder) throws IOException {
        String[] names = context.getAssets().list(assetPath);
        if (names.length > 0) {
            for (String name : names) {
                copyContent(assetPath + "/" + name, folder);
            }
            return;
        }
        folder.mkdirs();
        try (InputStream in = context.getAssets().open(assetPath);
                OutputStream out = new FileOutputStream(new File(folder, new File(assetPath).getName()))) {
            byte[] buffer = new byte[8192];
            for (int length; (length = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, length);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
