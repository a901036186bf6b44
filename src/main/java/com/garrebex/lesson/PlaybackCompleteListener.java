/*
 * Sets the static audio-ended flag of ConversationDetailActivity when the player finishes,
 * whichever fragment or side is shown at that moment.
 */
package com.garrebex.lesson;

import android.media.MediaPlayer;

/**
 * The sentence's audio ended.
 */
class PlaybackCompleteListener implements MediaPlayer.OnCompletionListener {

    final ConversationDetailFragment fragment;

    PlaybackCompleteListener(ConversationDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        ConversationDetailActivity.setAudioStopped(true);
    }
}
