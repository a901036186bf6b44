/*
 * Pages through TrainingList1Activity.trainings in a ViewPager, with one fragment per training
 * picked by its kind and footer buttons for prev, next, judge, undo and back. A page change hides
 * the old page, shows the new one and recomputes the footer from the current index and
 * movablePages. Judge calls the shown page directly, while undo reaches it by a local broadcast
 * keyed by its index. The trainings list must be filled before this activity starts, because the
 * adapter reads it for its count and items. Three local receivers live from onCreate to onDestroy.
 */
package com.garrebex.lesson;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.garrebex.topscreen.R;
import com.garrebex.vlj_g_b1.training.ChoiceTextView;
import com.garrebex.vlj_g_b1.training.FragmentListener;
import com.garrebex.vlj_g_b1.training.PatternJubakoFragment;
import com.garrebex.vlj_g_b1.training.PatternNormalFragment;
import com.garrebex.vlj_g_b1.training.PatternTenseFragment;
import com.garrebex.vlj_g_b1.training.UtiYosoFragment;
import com.garrebex.vlj_g_b1.training.database.TrainingItem;

import java.util.HashMap;
import java.util.Map;

/**
 * The drill pages: one page for each training of the study table, turned with prev and next;
 * undo and judge act on the shown page.
 */
public class PatternTrainingActivity extends FragmentActivity {

    /** Whether each page allows judging (false while its result is shown). */
    final Map<Integer, Boolean> movablePages = new HashMap<Integer, Boolean>();

    /** The states of next and prev saved while a sound plays. */
    boolean nextButtonEnabled = true;
    /**
     * False at start, matching page 0; updateFooter sets both flags from the current index.
     */
    boolean prevButtonEnabled;

    private ViewPager pager;
    private PageAdapter adapter;
    /**
     * The page last told it is visible; it starts at 0, the pager's first item.
     */
    private int shownPage;

    private final BroadcastReceiver moveStateReceiver = new MoveStateReceiver(this);
    private final BroadcastReceiver playSoundStateReceiver = new PlaySoundStateReceiver(this);
    private final BroadcastReceiver stopStateReceiver = new StopStateReceiver(this);

    private class PageAdapter extends FragmentPagerAdapter {

        PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return TrainingList1Activity.trainings.size();
        }

        @Override
        public Fragment getItem(int position) {
            TrainingItem item = TrainingList1Activity.trainings.get(position);
            Fragment fragment;
            // Uses the same kind mapping as TrainingList1Activity.activityFor: kinds 2, 3 and 4
            // have their own fragments, and any other kind gets the normal one.
            switch (item.getKind()) {
            case 2:
                fragment = new PatternTenseFragment();
                break;
            case 3:
                fragment = new UtiYosoFragment();
                break;
            case 4:
                fragment = new PatternJubakoFragment();
                break;
            default:
                fragment = new PatternNormalFragment();
                break;
            }
            Bundle args = new Bundle();
            args.putInt("lessonId", item.getChapterId());
            args.putInt("trainingId", item.getTrainingId());
            // The undo broadcast's action is "reset" followed by this same position.
            args.putInt("page", position);
            fragment.setArguments(args);
            return fragment;
        }
    }

    private class PageListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // The old page is hidden before shownPage moves, so each change turns exactly one page
            // off and one page on.
            page(shownPage).onPageVisible(false);
            shownPage = position;
            page(position).onPageVisible(true);
            updateFooter();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_training);
        pager = (ViewPager) findViewById(R.id.pattern_pager);
        adapter = new PageAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // Every page stays built: a page keeps the choice bounds it recorded from its first views.
        pager.setOffscreenPageLimit(adapter.getCount());
        pager.setOnPageChangeListener(new PageListener());

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        // The receivers hold this activity, so each registration here is matched by an unregister
        // in onDestroy.
        manager.registerReceiver(moveStateReceiver, new IntentFilter("move_control"));
        manager.registerReceiver(playSoundStateReceiver, new IntentFilter("play_sound"));
        manager.registerReceiver(stopStateReceiver, new IntentFilter(ChoiceTextView.STOP_ACTION));
        updateFooter();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.unregisterReceiver(moveStateReceiver);
        manager.unregisterReceiver(playSoundStateReceiver);
        manager.unregisterReceiver(stopStateReceiver);
        super.onDestroy();
    }

    /** The page fragment at a position, created if the pager has not made it yet. */
    private FragmentListener page(int position) {
        // startUpdate, instantiateItem and finishUpdate follow the pager's own call order.
        // instantiateItem returns the fragment already added under its tag or adds a new one, and
        // finishUpdate commits that transaction.
        adapter.startUpdate(pager);
        Object page = adapter.instantiateItem(pager, position);
        adapter.finishUpdate(pager);
        // Every page fragment must implement FragmentListener, or this cast throws
        // ClassCastException.
        return (FragmentListener) page;
    }

    private void updateFooter() {
        int current = pager.getCurrentItem();
        prevButtonEnabled = current > 0;
        // With 5 pages, page 4 disables next and page 0 disables prev; with no pages, both stay
        // off.
        nextButtonEnabled = current < adapter.getCount() - 1;
        findViewById(R.id.button_footer_prev).setEnabled(prevButtonEnabled);
        findViewById(R.id.button_footer_next).setEnabled(nextButtonEnabled);
        Boolean movable = movablePages.get(current);
        // A page with no entry counts as judgeable; only a stored false disables judge.
        findViewById(R.id.button_footer_judge).setEnabled(movable == null || movable);
    }

    public void onClickPrev(View v) {
        pager.setCurrentItem(pager.getCurrentItem() - 1);
    }

    public void onClickNext(View v) {
        pager.setCurrentItem(pager.getCurrentItem() + 1);
    }

    public void onClickJudge(View v) {
        // Goes to the page object itself, found or created through page().
        page(pager.getCurrentItem()).checkAnswer();
    }

    public void onClickUndo(View v) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("reset" + pager.getCurrentItem()));
    }

    public void onClickBack(View v) {
        finish();
    }
}
