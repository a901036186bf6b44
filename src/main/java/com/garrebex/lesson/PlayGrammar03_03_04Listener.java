/*
 * Plays the grammar_03_03_04 raw audio through the GrammarFragment given at construction, each
 * time the view is clicked.
 */
package com.garrebex.lesson;

import android.view.View;

import com.garrebex.topscreen.R;

class PlayGrammar03_03_04Listener implements View.OnClickListener {

    final GrammarFragment fragment;

    PlayGrammar03_03_04Listener(GrammarFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(View v) {
        fragment.playGrammar(R.raw.grammar_03_03_04);
    }
}
