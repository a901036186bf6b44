package com.garrebex.vlj_common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that acts as a button: its background is the button image and children are its labels.
 */
public class FrameButtonPlus extends FrameLayout {

    public FrameButtonPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }
}
