package com.garrebex.lesson;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garrebex.topscreen.R;
import com.garrebex.vlj_g_b1.training.database.TrainingDatabase;
import com.garrebex.vlj_g_b1.training.database.TrainingItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The question list of one chapter, given as extra category_id. A row opens its drill screen.
 */
public class QuestionSelectionListActivity extends Activity implements AdapterView.OnItemClickListener {

    /** The trainings shown, in order. */
    public static List<TrainingItem> trainings = new ArrayList<TrainingItem>();

    /** The row last opened, marked when the list is shown again. */
    public static int selectedIndex;

    private ListView list;
    private long categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_list);
        categoryId = getIntent().getLongExtra("category_id", -1);
        TrainingDatabase db = new TrainingDatabase(this);
        trainings = db.findTrainingsByChapterIds(Collections.singletonList(String.valueOf(categoryId)));
        db.close();
        list = TrainingList1Activity.showTrainings(this, trainings);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrainingList1Activity.markRow(list, selectedIndex);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;
        TrainingList1Activity.open(this, trainings.get(position), categoryId);
    }
}
