/*
 * Gathers the ids of rows whose checked entry is "1", keeps them on the fragment and saves them
 * before closing the dialog.
 */
package com.garrebex.lesson;

import android.text.TextUtils;
import android.view.View;

import common.library.base.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * OK of the chapter dialog: saves the checked chapter ids comma-joined under SELECT_CHAPTER_ID
 * and closes the dialog.
 */
class ChapterConfirmListener implements View.OnClickListener {

    final ChapterSelectFragment fragment;

    ChapterConfirmListener(ChapterSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        List<String> checked = new ArrayList<String>();
        // Walks groups and then rows in list order, so ids "3" and "7" checked in that order save
        // as "3,7".
        for (List<Map<String, String>> group : fragment.childItems) {
            for (Map<String, String> child : group) {
                if ("1".equals(child.get("checked"))) {
                    checked.add(child.get("id"));
                }
            }
        }
        fragment.selectedChapterIds = checked;
        // An empty selection saves "", which TrainingList1Activity reads as every chapter of the
        // level.
        PreferenceUtil.putString("SELECT_CHAPTER_ID", TextUtils.join(",", checked));
        fragment.dismiss();
    }
}
