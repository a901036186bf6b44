package com.garrebex.lesson;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

/**
 * A tap on a class row marks only that row and makes it the selected class.
 */
class ClassItemClickListener implements AdapterView.OnItemClickListener {

    final ClassSelectFragment fragment;
    final ClassSelectFragment.ClassAdapter adapter;
    final List<ClassSelectFragment.LevelItem> items;

    ClassItemClickListener(ClassSelectFragment fragment, ClassSelectFragment.ClassAdapter adapter,
            List<ClassSelectFragment.LevelItem> items) {
        this.fragment = fragment;
        this.adapter = adapter;
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.selectPosition(position);
        fragment.selectedLevel = items.get(position);
    }
}
