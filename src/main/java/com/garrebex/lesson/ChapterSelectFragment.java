/*
 * Full-screen dialog showing the chapters of TopActivity's selected level as one expandable group,
 * each chapter row checked or unchecked. onCreateDialog parses the CHAPTER argument into
 * selectedChapterIds, picks the display language, and wires the title and OK button. Each onResume
 * then rebuilds the list through setupList. setupList calls loadChapters to fill the parallel
 * groups and childItems lists and binds them with ChapterAdapter. The checked state of each row
 * lives in its child map as "1" or "0".
 */
package com.garrebex.lesson;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.garrebex.vlj_g_b1.bean.ChapterBean;
import com.garrebex.vlj_g_b1.bean.LevelBean;
import com.garrebex.vlj_g_b1.database.ChapterDao;
import com.garrebex.vlj_g_b1.localization.LocalizedStrings;
import com.garrebex.topscreen.R;
import com.garrebex.topscreen.TopActivity;

import app.lanvilio.locale.LocaleHelper;
import common.library.base.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChapterSelectFragment extends DialogFragment {

	public static interface ChapterSelectListener {
	}

	/**
	 * SimpleExpandableListAdapter already binds the id and title strings; this subclass adds the
	 * checked-row styling on top.
	 */
	class ChapterAdapter extends SimpleExpandableListAdapter {

		protected LayoutInflater inflater;

		public ChapterAdapter(Context context,
				List<? extends Map<String, ?>> groupData, int groupLayout,
				String[] groupFrom, int[] groupTo,
				List<? extends List<? extends Map<String, ?>>> childData,
				int childLayout, String[] childFrom, int[] childTo) {
			super(context, groupData, groupLayout, groupFrom, groupTo,
					childData, childLayout, childFrom, childTo);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		/**
		 * Reads the row's map straight from the fragment's childItems, the same list setupList
		 * passed to the constructor. A missing or non-numeric checked entry makes Integer.valueOf
		 * throw.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View child = super.getChildView(groupPosition, childPosition,
					isLastChild, convertView, parent);

			if (child == null) {
				child = inflater.inflate(
						R.layout.fragment_dialog_select_chapter_row, null);
			}
			// 背景を変更
			Map<String, String> childData = (Map<String, String>) childItems
					.get(groupPosition).get(childPosition);
			int isChecked = Integer
					.valueOf(childData.get("checked"));
			LinearLayout container = (LinearLayout) child
					.findViewById(R.id.language_select_row_container);
			TextView langText = (TextView) child
					.findViewById(R.id.language_select_row_lang);
			ImageView checkedIcon = (ImageView) child
					.findViewById(R.id.language_select_row_checked);
			// A value of 1 gives the highlight colour and a visible icon. Any other value gives
			// white and an INVISIBLE icon that keeps its space.
			if (isChecked == 1) {
				container.setBackgroundColor(Color.rgb(214, 187, 218));
			} else {
				container.setBackgroundColor(Color.WHITE);
			}
			checkedIcon.setVisibility(isChecked == 1 ? View.VISIBLE
					: View.INVISIBLE);
			return child;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View parentView = super.getGroupView(groupPosition, isExpanded,
					convertView, parent);

			if (parentView == null) {
				parentView = inflater.inflate(R.layout.row_ex_parrent, null);
			}

			return parentView;
		}

	}

	/**
	 * groups and childItems are parallel: groups[i] is the header for the child list
	 * childItems[i]. loadChapters appends to both, so they are cleared before each rebuild.
	 */
	private List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
	List<List<Map<String, String>>> childItems = new ArrayList<List<Map<String, String>>>();

	private ChapterSelectListener listener;

	private ExpandableListView chapterList;

	ChapterAdapter chapterAdapter;

	private SharedPreferences prefs;

	LocalizedStrings localizer;

	String selectedLang;

	/**
	 * Holds chapter ids as strings. An empty list means nothing was saved, which loadChapters
	 * treats as every chapter selected.
	 */
	List<String> selectedChapterIds;

	public static ChapterSelectFragment newInstance() {
		ChapterSelectFragment f = new ChapterSelectFragment();

		Bundle args = new Bundle();
		f.setArguments(args);

		return f;
	}

	/**
	 * Builds at most one group: the selected level's chapters when its flag is true, and nothing
	 * otherwise, which leaves the list empty. The DAO is closed in both cases.
	 */
	private void loadChapters() {
		ChapterDao chapterDao = new ChapterDao(getActivity());
		LevelBean level = TopActivity.getSelectedLevel(getActivity());
		// Cuts the id and name in place to the text before the first '-' (abc-1 becomes abc), then
		// stores the trimmed bean back as TopActivity's selected level.
		level.level_id = level.level_id.split("-")[0];
		level.level_name = level.level_name.split("-")[0];
		TopActivity.setSelectedLevel(level);
		if (level.flag) {
			ArrayList<ChapterBean> chapters = chapterDao
					.getChapters(level.level_id);
			Map<String, String> groupMap = new HashMap<String, String>();
			List<String> checkedChapterId = new ArrayList<String>();
			List<Map<String, String>> childItemList = new ArrayList<Map<String, String>>();
			for (ChapterBean chapter : chapters) {
				Map<String, String> childItem = new HashMap<String, String>();
				childItem.put("id",
						String.valueOf(chapter.id));
				childItem.put("title",
						chapter.lessonGroupName);
				// With no saved selection every chapter is checked. Otherwise a chapter is checked
				// only when its id string is in selectedChapterIds.
				childItem.put(
						"checked",
						selectedChapterIds.isEmpty() ? "1" : selectedChapterIds
								.contains(String.valueOf(chapter.id)) ? "1"
								: "0");
				checkedChapterId.add(String.valueOf(chapter.id));
				childItemList.add(childItem);
			}
			// With no saved selection, all chapter ids become the selection and are saved
			// comma-joined under SELECT_CHAPTER_ID, e.g. 3,5,8. A later rebuild then finds a
			// non-empty list.
			if (selectedChapterIds.isEmpty()) {
				selectedChapterIds = checkedChapterId;
				// 選択したチャプターを保存
				PreferenceUtil.putString("SELECT_CHAPTER_ID",
						TextUtils.join(",", checkedChapterId));
			}
			groupMap.put("title", level.level_name);
			groups.add(groupMap);
			childItems.add(childItemList);
		}
		chapterDao.close();
	}

	private void setupList() {
		loadChapters();

		// Maps the group title to rowTxt, and each child's id and title to idData and the row
		// text.
		chapterAdapter = new ChapterAdapter(getActivity(), groups, R.layout.row_ex_parrent,
				new String[] { "title" }, new int[] { R.id.rowTxt },
				childItems, R.layout.fragment_dialog_select_chapter_row,
				new String[] { "id", "title" },
				new int[] { R.id.idData, R.id.language_select_row_lang });
		chapterList.setAdapter(chapterAdapter);
		chapterAdapter.notifyDataSetChanged();
		chapterList
				.setOnChildClickListener(new ChapterChildClickListener(this));

		// expandAllGroups reads the group count from the adapter, so it has to run after
		// setAdapter.
		expandAllGroups(chapterList);
	}

	private int getScreenWidth() {
		return getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
	}

	/**
	 * The language goes under SELECTION and the comma-separated chapter ids under CHAPTER.
	 */
	public static ChapterSelectFragment newInstanceWithArgs(
			String selectedChapterIds, String language) {
		ChapterSelectFragment f = newInstance();

		Bundle args = f.getArguments();
		args.putString("SELECTION", language);
		args.putString("CHAPTER", selectedChapterIds);
		f.setArguments(args);

		return f;
	}

	private void expandAllGroups(ExpandableListView expandableListView) {
		int groupCount = expandableListView.getExpandableListAdapter()
				.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			expandableListView.expandGroup(i);
		}
	}

	public void setListener(ChapterSelectListener l) {
		listener = l;
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		Dialog dialog = getDialog();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(params);
		// Puts the group indicator in the rightmost 70 pixels; for example, width 1080 gives
		// bounds 1010 to 1080. The relative call is used from API 18 on. chapterList was set
		// earlier in onCreateDialog.
		int width = getScreenWidth();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			chapterList.setIndicatorBounds(width - 70,
					width);
		} else {
			chapterList.setIndicatorBoundsRelative(
					width - 70, width);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
		dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.fragment_dialog_select_chapter);
		dialog.setCanceledOnTouchOutside(false);

		Bundle args = getArguments();
		String selectedChapterIdStr = args
				.getString("CHAPTER");

		// 保存値がなければ、全選択
		selectedChapterIds = new ArrayList<String>();
		// A null or empty CHAPTER leaves the list empty, meaning all chapters. Copying into the
		// ArrayList keeps the list resizable, unlike the fixed-size view from Arrays.asList.
		if (!TextUtils.isEmpty(selectedChapterIdStr)) {
			List<String> selectedChapterIdArr = Arrays.asList(selectedChapterIdStr.split(","));
			selectedChapterIds.addAll(selectedChapterIdArr);
		}
		chapterList = (ExpandableListView) dialog
				.findViewById(R.id.listView1);

		prefs = getActivity().getSharedPreferences(
				"grammer", 0);

		selectedLang = args.getString("SELECTION");
		// Falls back to select_lang in the grammer preferences, then to the current locale's
		// language code.
		if (TextUtils.isEmpty(selectedLang)) {
			selectedLang = prefs.getString("select_lang",
					LocaleHelper.getLocale().getLanguage());
		}

		localizer = LocalizedStrings.getInstance(getActivity());

		((TextView) dialog.findViewById(R.id.class_selection_title))
				.setText(localizer.getString("206",
						selectedLang));

		((ImageButton) dialog.findViewById(R.id.class_selection_ok))
				.setOnClickListener(new ChapterConfirmListener(this));

		return dialog;
	}

	/**
	 * Rebuilds on every resume. The adapter is detached and both lists cleared first; otherwise
	 * loadChapters would append the group again.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// アダプターをクリア
		if (chapterList != null) {
			chapterList.setAdapter((ExpandableListAdapter) null);
		}
		chapterAdapter = null;
		// リストをクリア
		if (groups != null) {
			groups.clear();
		}
		if (childItems != null) {
			childItems.clear();
		}

		setupList();
	}
}
