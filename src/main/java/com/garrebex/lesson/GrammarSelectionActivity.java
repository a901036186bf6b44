/*
 * A lesson button's tag picks the conversation, which is kept in a static field, and the
 * conversation screen opens on its first side.
 */
package com.garrebex.lesson;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.garrebex.topscreen.R;

/**
 * The grammar lesson: its examples (GrammarFragment) and one button for each of its three
 * conversations.
 */
public class GrammarSelectionActivity extends FragmentActivity {

    /** The conversation chosen, 0..2. */
    public static int selectedLesson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grammar_selection);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.grammar_fragment, new GrammarFragment()).commit();
        }
    }

    public void onClickLesson(View v) {
        // The view's tag must be a numeric string, such as "2".
        selectedLesson = Integer.parseInt((String) v.getTag());
        // currentPage is static, so without this reset a new visit would open on the side where
        // the last one ended.
        ConversationDetailActivity.currentPage = 0;
        startActivity(new Intent(this, ConversationDetailActivity.class));
    }
}
