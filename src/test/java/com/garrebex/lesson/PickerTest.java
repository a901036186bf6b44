/*
 * Tests the class and chapter pickers of the top screen. Each test saves selections with
 * PreferenceUtil, taps a top button, gets the dialog from the fragment tagged "class" or
 * "chapter", taps rows and OK, then checks the row texts, the check marks and the saved
 * preferences. A new TopActivity is shown before each test.
 */
package com.garrebex.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrebex.topscreen.R;
import com.garrebex.topscreen.TopActivity;

import common.library.base.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.garrebex.Touches.show;
import static com.garrebex.Touches.tap;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    private TopActivity activity;

    @Before
    public void start() {
        activity = show(TopActivity.class, null).get();
    }

    /**
     * The tag is the one the top screen gives the DialogFragment that the button opens; the dialog
     * comes from that fragment.
     */
    private Dialog open(int buttonId, String tag) {
        tap(activity.findViewById(buttonId));
        return ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(tag)).getDialog();
    }

    private static String rowText(View row, int textId) {
        return ((TextView) row.findViewById(textId)).getText().toString();
    }

    /**
     * Only VISIBLE counts as marked; INVISIBLE and GONE both read as unmarked.
     */
    private static boolean marked(View row, int iconId) {
        return row.findViewById(iconId).getVisibility() == View.VISIBLE;
    }

    @Test
    public void classListShowsOneRowPerPrefixAndOkSavesTheTappedOne() {
        // The saved class gra_b1 checks its row, and saved chapter 1 belongs to that class.
        PreferenceUtil.putString("SELECT_CLASS_CLASS_ID", "gra_b1");
        PreferenceUtil.putString("SELECT_CHAPTER_ID", "1");
        Dialog dialog = open(R.id.top_button_class, "class");
        ListView list = (ListView) dialog.findViewById(R.id.class_selection);

        assertEquals("Select a class", rowText(dialog.getWindow().getDecorView(), R.id.class_selection_title));
        // There are two rows, with JLPT N4 first, and only the row of the saved class starts
        // checked.
        assertEquals(2, list.getChildCount());
        assertEquals("JLPT N4", rowText(list.getChildAt(0), R.id.class_select_row_lang));
        assertEquals("Grammar B1", rowText(list.getChildAt(1), R.id.class_select_row_lang));
        assertFalse(marked(list.getChildAt(0), R.id.class_select_row_checked));
        assertTrue(marked(list.getChildAt(1), R.id.class_select_row_checked));

        // Tapping a row moves the single check mark to it, before OK is pressed.
        tap(list.getChildAt(0));
        assertTrue(marked(list.getChildAt(0), R.id.class_select_row_checked));
        assertFalse(marked(list.getChildAt(1), R.id.class_select_row_checked));

        tap(dialog.findViewById(R.id.class_selection_ok));
        assertEquals("jlpt_n4", PreferenceUtil.getString("SELECT_CLASS_CLASS_ID", ""));
        assertEquals("JLPT N4", PreferenceUtil.getString("SELECT_CLASS_CLASS_NAME", ""));
        // TopActivity, the listener, drops the chapters of the former class.
        assertEquals("", PreferenceUtil.getString("SELECT_CHAPTER_ID", "x"));
        assertFalse(dialog.isShowing());
        // After the change, the selected level is the new class's level jlpt_n4-1.
        assertEquals("jlpt_n4-1", TopActivity.getSelectedLevel(activity).level_id);
    }

    @Test
    public void chapterListChecksAllWhenNothingIsSavedAndOkSavesTheChecked() {
        // Only the class is saved, so there is no chapter entry, and the list starts with every
        // chapter checked.
        PreferenceUtil.putString("SELECT_CLASS_CLASS_ID", "gra_b1");
        Dialog dialog = open(R.id.top_button_chapter, "chapter");
        ExpandableListView list = (ExpandableListView) dialog.findViewById(R.id.listView1);

        // Child 0 is the class's group header, and children 1 and 2 are its two chapters.
        assertEquals("Grammar B1", rowText(list.getChildAt(0), R.id.rowTxt));
        assertEquals(3, list.getChildCount());
        assertEquals("Chapter 1: Verbs", rowText(list.getChildAt(1), R.id.language_select_row_lang));
        assertTrue(marked(list.getChildAt(1), R.id.language_select_row_checked));
        assertTrue(marked(list.getChildAt(2), R.id.language_select_row_checked));

        tap(list.getChildAt(1));
        assertFalse(marked(list.getChildAt(1), R.id.language_select_row_checked));

        tap(dialog.findViewById(R.id.class_selection_ok));
        // Unchecking chapter 1 leaves only chapter 2 checked, so OK saves "2".
        assertEquals("2", PreferenceUtil.getString("SELECT_CHAPTER_ID", ""));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void confirmingTheSelectedClassKeepsItsChapters() {
        // Confirming the class that is already saved keeps the saved chapters, unlike a change of
        // class, which clears them.
        PreferenceUtil.putString("SELECT_CLASS_CLASS_ID", "gra_b1");
        PreferenceUtil.putString("SELECT_CHAPTER_ID", "2");
        Dialog dialog = open(R.id.top_button_class, "class");
        ListView list = (ListView) dialog.findViewById(R.id.class_selection);
        tap(list.getChildAt(1));
        tap(dialog.findViewById(R.id.class_selection_ok));
        assertEquals("gra_b1", PreferenceUtil.getString("SELECT_CLASS_CLASS_ID", ""));
        assertEquals("2", PreferenceUtil.getString("SELECT_CHAPTER_ID", ""));
    }
}
