/*
 * Toggles the checked flag of a chapter row in the fragment's childItems and redraws the list.
 */
package com.garrebex.lesson;

import android.view.View;
import android.widget.ExpandableListView;

import java.util.Map;

/**
 * A tap on a chapter row toggles its "checked" entry between "1" and "0".
 */
class ChapterChildClickListener implements ExpandableListView.OnChildClickListener {

    final ChapterSelectFragment fragment;

    ChapterChildClickListener(ChapterSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
            int childPosition, long id) {
        Map<String, String> child = fragment.childItems.get(groupPosition).get(childPosition);
        // Any value but "1", a missing one too, counts as unchecked, so the first tap sets "1".
        child.put("checked", "1".equals(child.get("checked")) ? "0" : "1");
        fragment.chapterAdapter.notifyDataSetChanged();
        // True marks the click as handled.
        return true;
    }
}
