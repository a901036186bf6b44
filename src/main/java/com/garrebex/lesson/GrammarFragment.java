/*
 * Shows the grammar examples and gives each example view a listener built with this fragment. The
 * fragment keeps its MediaPlayer in player: playGrammar releases the previous player before
 * creating the next, and onDestroy releases whatever is left.
 */
package com.garrebex.lesson;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrebex.topscreen.R;

/**
 * The grammar lesson's examples; a tap on one plays its clip.
 */
public class GrammarFragment extends Fragment {

    /** The clip playing. */
    MediaPlayer player;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent; the fragment manager attaches the returned view
        // to its container.
        View v = inflater.inflate(R.layout.fragment_grammar, null);
        // Each example view gets its own listener object holding this fragment, so that listener
        // can call back into it.
        v.findViewById(R.id.grammar_01_02_01).setOnClickListener(new GrammarAudioListener1(this));
        v.findViewById(R.id.grammar_01_02_02).setOnClickListener(new GrammarAudioListener2(this));
        v.findViewById(R.id.grammar_01_02_03).setOnClickListener(new GrammarAudioListener3(this));
        v.findViewById(R.id.grammar_03_01_03).setOnClickListener(new PlayGrammar03_01_03Listener(this));
        v.findViewById(R.id.grammar_03_01_04).setOnClickListener(new PlayGrammar03_01_04Listener(this));
        v.findViewById(R.id.grammar_03_02_01).setOnClickListener(new PlayGrammar03_02_01Listener(this));
        v.findViewById(R.id.grammar_03_02_02).setOnClickListener(new PlayGrammar03_02_02Listener(this));
        v.findViewById(R.id.grammar_03_02_03).setOnClickListener(new PlayGrammar03_02_03Listener(this));
        v.findViewById(R.id.grammar_03_02_04).setOnClickListener(new PlayGrammar03_02_04Listener(this));
        v.findViewById(R.id.grammar_03_02_05).setOnClickListener(new PlayGrammar03_02_05Listener(this));
        v.findViewById(R.id.grammar_03_02_06).setOnClickListener(new PlayGrammar03_02_06Listener(this));
        v.findViewById(R.id.grammar_03_02_07).setOnClickListener(new PlayGrammar03_02_07Listener(this));
        v.findViewById(R.id.grammar_03_03_01).setOnClickListener(new PlayGrammar03_03_01Listener(this));
        v.findViewById(R.id.grammar_03_03_02).setOnClickListener(new PlayGrammar03_03_02Listener(this));
        v.findViewById(R.id.grammar_03_03_03).setOnClickListener(new PlayGrammar03_03_03Listener(this));
        v.findViewById(R.id.grammar_03_03_04).setOnClickListener(new PlayGrammar03_03_04Listener(this));
        v.findViewById(R.id.grammar_03_03_05).setOnClickListener(new PlayGrammar03_03_05Listener(this));
        return v;
    }

    /** Plays a raw clip, stopping the one playing. */
    void playGrammar(int rawId) {
        // Releasing first stops the clip still playing and frees its native resources before a new
        // player is made.
        releasePlayer();
        player = MediaPlayer.create(getActivity(), rawId);
        player.start();
    }

    @Override
    public void onDestroy() {
        // Without this, the last clip could keep playing and holding its player after the fragment
        // is gone.
        releasePlayer();
        super.onDestroy();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            // Clearing the field keeps a later call from releasing the same player twice.
            player = null;
        }
    }
}
