package app.lanvilio.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The next arrow of the feature pages: turns to the following page.
 */
class NextPageClickListener implements View.OnClickListener {

    final FeaturesFragment fragment;
    final ViewPager pager;

    NextPageClickListener(FeaturesFragment fragment, ViewPager pager) {
        this.fragment = fragment;
        this.pager = pager;
    }

    @Override
    public void onClick(View v) {
        pager.setCurrentItem(pager.getCurrentItem() + 1);
    }
}
