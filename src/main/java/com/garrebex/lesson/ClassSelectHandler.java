package com.garrebex.lesson;

import android.os.Handler;
import android.os.Message;

/**
 * Closes the class dialog once the confirmed selection has been handed on.
 */
class ClassSelectHandler extends Handler {

    final ClassSelectFragment fragment;

    ClassSelectHandler(ClassSelectFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message message) {
        if (fragment.getDialog() != null) {
            fragment.dismiss();
        }
    }
}
