package com.garrebex.lesson;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.garrebex.topscreen.R;

/**
 * A conversation of the chosen lesson: its two sides, each a ConversationDetailFragment, switched
 * by their next and previous buttons.
 */
public class ConversationDetailActivity extends FragmentActivity {

    /** The side shown, 0 or 1. */
    public static int currentPage;

    /** Whether the sentence's audio has ended. */
    static boolean audioStopped = true;

    public static void setAudioStopped(boolean stopped) {
        audioStopped = stopped;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_detail);
        showSide(currentPage);
    }

    /** Shows a side in place of the other. */
    void showSide(int side) {
        currentPage = side;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.conversation_detail, new ConversationDetailFragment(this, side)).commit();
    }

    @Override
    protected void onDestroy() {
        ConversationDetailFragment.stopSound();
        super.onDestroy();
    }
}
