package app.lanvilio.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewTreeObserver;

/**
 * A fragment that animates its views: it computes their positions once its view is laid out.
 */
public abstract class BaseAnimationFragment extends Fragment {

    /** Computes the positions the animations move between; force recomputes them. */
    public abstract void computePositions(boolean force);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final ViewTreeObserver observer = getView().getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getView() != null && getView().getHeight() > 0) {
                    getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    computePositions(false);
                }
            }
        });
    }
}
