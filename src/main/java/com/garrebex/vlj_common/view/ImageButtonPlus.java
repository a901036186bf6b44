package com.garrebex.vlj_common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Image button used by the footers and players.
 */
public class ImageButtonPlus extends ImageButton {

    public ImageButtonPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
