/*
 * Dismisses the activity's result display on each touch event that arrives while its NG result
 * frame is visible. It always returns false, so the touch is not consumed and other handlers still
 * receive it.
 */
package com.garrebex.vlj_g_b1.training;

import android.view.MotionEvent;
import android.view.View;

import com.garrebex.topscreen.R;

class ResultDismissTouchListener implements View.OnTouchListener
{
    final PatternUtiYosoActivity activity;
    ResultDismissTouchListener(PatternUtiYosoActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        
        View resultNGFrameLayout = activity.findViewById(R.id.resultNGFrameLayout);
        if (resultNGFrameLayout.getVisibility() == View.VISIBLE)
        {
            activity.dismissResult();
        }
        return false;
    }
    
}
