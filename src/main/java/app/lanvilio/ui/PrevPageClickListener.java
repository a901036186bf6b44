package app.lanvilio.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The previous arrow of the feature pages: turns to the page before.
 */
class PrevPageClickListener implements View.OnClickListener {

    final FeaturesFragment fragment;
    final ViewPager pager;

    PrevPageClickListener(FeaturesFragment fragment, ViewPager pager) {
        this.fragment = fragment;
        this.pager = pager;
    }

    @Override
    public void onClick(View v) {
        pager.setCurrentItem(pager.getCurrentItem() - 1);
    }
}
