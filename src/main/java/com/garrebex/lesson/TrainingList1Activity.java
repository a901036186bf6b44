/*
 * Builds the study table from the chapter ids saved by the chapter dialog, or from every chapter
 * of the selected level when none are saved, and loads their trainings into the static trainings
 * list. That list also feeds PatternTrainingActivity, which the pages view opens. The static
 * helpers activityFor, open, markRow and showTrainings are shared with
 * QuestionSelectionListActivity, which fills its own list the same way for one chapter.
 */
package com.garrebex.lesson;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garrebex.topscreen.R;
import com.garrebex.topscreen.TopActivity;
import com.garrebex.vlj_g_b1.bean.ChapterBean;
import com.garrebex.vlj_g_b1.bean.LevelBean;
import com.garrebex.vlj_g_b1.database.ChapterDao;
import com.garrebex.vlj_g_b1.training.PatternJubakoActivity;
import com.garrebex.vlj_g_b1.training.PatternNormalActivity;
import com.garrebex.vlj_g_b1.training.PatternTenseActivity;
import com.garrebex.vlj_g_b1.training.PatternUtiYosoActivity;
import com.garrebex.vlj_g_b1.training.database.TrainingDatabase;
import com.garrebex.vlj_g_b1.training.database.TrainingItem;

import common.library.base.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The study table: the trainings of the selected level's selected chapters (all of them when
 * none is saved). A row opens its drill screen.
 */
public class TrainingList1Activity extends Activity implements AdapterView.OnItemClickListener {

    /** The trainings shown, in order. */
    public static List<TrainingItem> trainings = new ArrayList<TrainingItem>();

    /** The row last opened, marked when the table is shown again. */
    public static int selectedIndex;

    private ListView list;

    /** The drill screen of a training kind. */
    public static Class<?> activityFor(int kind) {
        // Kinds 2, 3 and 4 have their own drill screens; any other kind, 0 or 1 included, opens
        // the normal one.
        switch (kind) {
        case 2:
            return PatternTenseActivity.class;
        case 3:
            return PatternUtiYosoActivity.class;
        case 4:
            return PatternJubakoActivity.class;
        default:
            return PatternNormalActivity.class;
        }
    }

    /** Opens the drill screen of a training; a category id of -1 means the study table. */
    public static void open(Activity from, TrainingItem item, long categoryId) {
        Intent intent = new Intent(from, activityFor(item.getKind()));
        intent.putExtra("training_id", item.getTrainingId());
        // With -1 the extra is left out, so the drill screen's intent carries only training_id.
        if (categoryId != -1) {
            intent.putExtra("category_id", categoryId);
        }
        from.startActivity(intent);
    }

    /** Marks the row at index, when the list has it. */
    static void markRow(ListView list, int index) {
        // Guards a stale index: after row 5 was opened, a table rebuilt with 3 rows marks nothing.
        if (index < list.getCount()) {
            list.setItemChecked(index, true);
        }
    }

    /** Shows the titles of these trainings in the list of the layout. */
    static ListView showTrainings(Activity activity, List<TrainingItem> items) {
        List<String> titles = new ArrayList<String>();
        for (TrainingItem item : items) {
            titles.add(item.getTitle());
        }
        ListView list = (ListView) activity.findViewById(R.id.training_list);
        // Single choice mode lets setItemChecked mark one row and unmark the rest.
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(activity, R.layout.row_training, titles));
        // The activity must implement OnItemClickListener, or this cast throws.
        list.setOnItemClickListener((AdapterView.OnItemClickListener) activity);
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_list);

        List<String> chapterIds = new ArrayList<String>();
        // A saved "3,7" gives chapter ids "3" and "7".
        String saved = PreferenceUtil.getString("SELECT_CHAPTER_ID", "");
        if (!TextUtils.isEmpty(saved)) {
            chapterIds.addAll(Arrays.asList(saved.split(",")));
        } else {
            // Only the part of level_id before the first "-" names the level's chapters: "2-1"
            // gives "2".
            LevelBean level = TopActivity.getSelectedLevel(this);
            ChapterDao chapterDao = new ChapterDao(this);
            for (ChapterBean chapter : chapterDao.getChapters(level.level_id.split("-")[0])) {
                chapterIds.add(String.valueOf(chapter.id));
            }
            chapterDao.close();
        }
        TrainingDatabase db = new TrainingDatabase(this);
        // Replacing the static list here also changes what PatternTrainingActivity and the row
        // indexes refer to.
        trainings = db.findTrainingsByChapterIds(chapterIds);
        db.close();
        list = showTrainings(this, trainings);

        View pages = findViewById(R.id.training_list_pages);
        // Only this table shows the pages view; the single-chapter list uses the same layout but
        // does not touch this view.
        pages.setVisibility(View.VISIBLE);
        pages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TrainingList1Activity.this, PatternTrainingActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marked in onResume so that returning from a drill screen shows the row last opened.
        markRow(list, selectedIndex);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;
        // -1 marks a study-table launch, so no category id is passed.
        open(this, trainings.get(position), -1);
    }
}
