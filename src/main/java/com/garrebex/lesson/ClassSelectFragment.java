/*
 * Full-screen dialog listing the level classes from LevelDao, one row per distinct id prefix, with
 * the classes named in the CLASS_ID argument shown as selected. onCreateDialog builds the rows
 * with buildLevelItems, flags the preselected ones, sorts them by sortOrder and hands them to
 * ClassAdapter. ClassAdapter draws each row through a ClassRowHolder. The adapter and the item
 * click listener share the same LevelItem objects, so flags changed by selectPosition are what the
 * rows show. saveSelection writes selectedLevel to preferences.
 */
package com.garrebex.lesson;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrebex.vlj_g_b1.bean.LevelBean;
import com.garrebex.vlj_g_b1.database.LevelDao;
import com.garrebex.vlj_g_b1.localization.LocalizedStrings;
import com.garrebex.topscreen.R;

import common.library.base.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ClassSelectFragment extends DialogFragment {

	/**
	 * Kept in each row's tag so that recycled rows skip findViewById; the highlight colour is read
	 * from resources once per row view.
	 */
	private static class ClassRowHolder {
		public ClassRowHolder(View v) {
			container = (LinearLayout) v.findViewById(R.id.class_select_row_container);
			langText = (TextView) v.findViewById(R.id.class_select_row_lang);
			checkedIcon = (ImageView) v.findViewById(R.id.class_select_row_checked);
			selectedColor = container.getResources().getColor(R.color.selected_lang);
		}

		/**
		 * Selected rows get the highlight colour and a visible check icon. Other rows get white
		 * and an INVISIBLE icon, which still keeps its space so the text doesn't shift.
		 */
		public void bind(LevelItem c) {
			langText.setText(c.level_name);
			container.setBackgroundColor(c.selected ? selectedColor : Color.WHITE);
			checkedIcon.setVisibility(c.selected ? View.VISIBLE : View.INVISIBLE);
		}

		LinearLayout container;
		TextView langText;
		ImageView checkedIcon;

		int selectedColor;
	}

	class ClassAdapter extends BaseAdapter {

		public ClassAdapter(Context ctx, List<LevelItem> items) {
			inflater = LayoutInflater.from(ctx);
			this.items = items;
		}

		/**
		 * Keeps the selection single: every item's flag is rewritten. A position outside
		 * 0..count-1 therefore clears them all before the redraw.
		 */
		public void selectPosition(int position) {
			for (int i = 0; i < getCount(); i++) {
				getItem(i).selected = i == position;
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public LevelItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ClassRowHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.fragment_dialog_select_class_row, null);
				holder = new ClassRowHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ClassRowHolder) convertView.getTag();
			}

			holder.bind(getItem(position));

			return convertView;

		}

		private LayoutInflater inflater;
		private List<LevelItem> items;
	}

	public static interface ClassSelectListener {
		public void onLevelSelected(LevelBean levelBean);
	}

	public static ClassSelectFragment newInstance() {
		ClassSelectFragment f = new ClassSelectFragment();

		Bundle args = new Bundle();
		f.setArguments(args);

		return f;
	}

	/**
	 * Reads every level and closes the DAO before looping. Returns one LevelItem per distinct
	 * level_id prefix (the text before the first '-'), keeping the first bean seen for each
	 * prefix.
	 */
	private ArrayList<LevelItem> buildLevelItems() {
		// 全クラスの情報を取得する。
		LevelDao levelDao = new LevelDao(getActivity());
		ArrayList<LevelBean> levelBeanList = levelDao.getLevels();
		levelDao.close();

		ArrayList<LevelItem> levelItemList = new ArrayList<LevelItem>();

		ArrayList<String> returnedLevelList = new ArrayList<String>();

		for (LevelBean levelBean : levelBeanList) {
			String[] splitName = levelBean.level_id.split("-");
			String levelId = splitName[0];

			if (returnedLevelList.contains(levelId))
				continue;

			// Drops ids that start with gra_ and contain common. This test runs after the
			// duplicate check and before the prefix is recorded, so a later bean with the same
			// prefix can still be added.
			if (levelBean.level_id.startsWith("gra_") && levelBean.level_id.contains("common"))
				continue;

			String levelName = levelBean.level_name.split("-")[0];

			LevelItem levelItem = new LevelItem();
			levelItem.level_id = levelId;
			levelItem.level_name = levelName;
			levelItem.flag = levelBean.flag;
			// The sort key is the field after the first comma of level_name. For example, the name
			// Basic-A,3 gives display name Basic and sortOrder 3. With no comma, sortOrder is 0;
			// non-numeric text there makes Integer.valueOf throw NumberFormatException.
			String[] splitLevelName = levelBean.level_name.split(",");
			int sortOrder = 0;
			if (splitLevelName.length != 1) {
				sortOrder = Integer.valueOf(splitLevelName[1]);
			}
			levelItem.sortOrder = sortOrder;
			levelItemList.add(levelItem);
			returnedLevelList.add(levelId);
		}
		return levelItemList;
	}

	LevelBean selectedLevel;

	final Handler handler = new ClassSelectHandler(this);

	protected boolean initialized;

	ClassSelectListener listener;

	private LocalizedStrings localizer;

	private List<String> selectedIds;

	/**
	 * Expects selectedLevel to be set. Stores its level_id and level_name under the
	 * SELECT_CLASS_CLASS_ID and SELECT_CLASS_CLASS_NAME keys and returns that same bean.
	 */
	final LevelBean saveSelection() {
		LevelBean levelBean = null;
		if (selectedLevel != null) {
			levelBean = selectedLevel;
		}
		// 選択したクラスを保存
		PreferenceUtil.putString("SELECT_CLASS_CLASS_ID", levelBean.level_id);
		PreferenceUtil.putString("SELECT_CLASS_CLASS_NAME", levelBean.level_name);
		return levelBean;
	}

	/**
	 * Adds the comma-separated class ids and the language to the bundle from newInstance.
	 * onCreateDialog splits CLASS_ID, so it relies on this factory having set it.
	 */
	public static ClassSelectFragment newInstanceWithArgs(String levelId, String language) {
		ClassSelectFragment f = newInstance();

		Bundle args = f.getArguments();
		args.putString("CLASS_ID", levelId);
		args.putString("LANG", language);
		f.setArguments(args);

		return f;
	}

	public void setListener(ClassSelectListener l) {
		listener = l;
	}

	/**
	 * Stretches the already built dialog window to match the parent in both width and height.
	 */
	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		Dialog dialog = getDialog();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(params);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		initialized = false;

		Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
		Window dialogWindow = dialog.getWindow();
		// requestFeature has to run before setContentView below, so the title is removed first.
		dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
		dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.fragment_dialog_select_class);
		dialog.setCanceledOnTouchOutside(false);

		Bundle args = getArguments();
		String selectedLevels = args.getString("CLASS_ID");
		// For example, CLASS_ID a,b gives [a, b]. These are compared with the prefixes from
		// buildLevelItems, so an id that keeps its '-' suffix never matches.
		selectedIds = Arrays.asList(selectedLevels.split(","));

		ArrayList<LevelItem> levelItems = buildLevelItems();
		ArrayList<LevelItem> settingClassIdList = new ArrayList<LevelItem>();

		for (LevelItem f : levelItems) {
			f.selected = selectedIds.contains(f.level_id);
			settingClassIdList.add(f);
		}

		// Collections.sort is stable, so items with equal sortOrder, including every item at 0,
		// keep the order LevelDao returned.
		Collections.sort(settingClassIdList);

		String language = args.getString("LANG");

		localizer = LocalizedStrings.getInstance(getActivity());

		((TextView) dialog.findViewById(R.id.class_selection_title)).setText(localizer.getString("C46",
				language));

		dialog.findViewById(R.id.class_selection_ok).setOnClickListener(new ConfirmClickListener(this));

		ListView list = (ListView) dialog.findViewById(R.id.class_selection);

		ClassAdapter adapter = new ClassAdapter(getActivity(), settingClassIdList);
		list.setAdapter(adapter);

		list.setOnItemClickListener(new ClassItemClickListener(this, adapter, settingClassIdList));

		return dialog;
	}

	/**
	 * Row model carrying the trimmed id and name, the sort key and the on-screen selection flag.
	 * compareTo orders ascending by sortOrder and casts its argument, so comparing with any other
	 * type throws ClassCastException.
	 */
	class LevelItem extends LevelBean implements Comparable {
		public int sortOrder;
		public boolean selected = false;

		@Override
		public int compareTo(Object obj) {
			LevelItem comp = (LevelItem) obj;
			if (sortOrder > comp.sortOrder) {
				return 1;
			} else if (sortOrder < comp.sortOrder) {
				return -1;
			} else {
				return 0;
			}
		}
	}
}
