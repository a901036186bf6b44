package com.garrebex.lesson;

import android.view.View;

/**
 * The next button of side 0 and the previous button of side 1: shows the other side.
 */
class NextClickListener implements View.OnClickListener {

    final ConversationDetailFragment fragment;

    NextClickListener(ConversationDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((ConversationDetailActivity) fragment.getActivity()).showSide(1 - fragment.side);
    }
}
