/*
 * Shrinks the text size until the text fits the width inside the padding, fitting again after each
 * layout and each text change. Each fit starts from the size the view was built with and steps
 * down 1px while the size is above 8px, so text that gets shorter grows back.
 */
package com.garrebex.vlj_common.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size until the text fits its width.
 */
public class TextViewAutoResizeFont extends TextView {

    private static final float MIN_TEXT_SIZE = 8f;

    private final float maxTextSize;

    public TextViewAutoResizeFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The size from the XML attributes, in pixels, is the ceiling every fit starts from.
        maxTextSize = getTextSize();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fitText(right - left);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        // getWidth is 0 before the first layout, so fitText returns early here and onLayout does
        // the first fit.
        fitText(getWidth());
    }

    private void fitText(int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        if (available <= 0) {
            return;
        }
        String text = getText().toString();
        // A copy of the paint is measured, so trial sizes never touch the paint that draws.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        while (size > MIN_TEXT_SIZE && paint.measureText(text) > available) {
            size -= 1f;
            paint.setTextSize(size);
        }
        // Sizes are pixels, matching getTextSize; only a different size is applied.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
