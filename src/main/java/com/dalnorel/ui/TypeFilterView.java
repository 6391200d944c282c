/*
 * Shows a two-column type picker. The left list holds the parent type names and the right list
 * holds the children of the selected parent. Tapping a parent refills the right list in place.
 * Tapping a child reports its VType to the listener and stores its name for getShowText, and the
 * all-types button reports a built VType instead. Data only comes from the three-argument
 * constructor, so the other constructors show empty lists. showArray and showNames are filled in
 * the same order, so a right-list position indexes both.
 */
package com.dalnorel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnorel.app.R;
import com.dalnorel.model.VType;

import java.util.ArrayList;
import java.util.List;

public class TypeFilterView extends LinearLayout implements ViewBaseAction,
		OnClickListener {
	private TextView tvLeftView;
	private TextView tvRightView;
	private ListView regionListView;
	private ListView plateListView;
	private TextAdapter earaListViewAdapter;
	private TextAdapter plateListViewAdapter;
	private Context context;

	/**
	 * Text returned by getShowText. init replaces it with the first child's name when there is
	 * one, and a right-list tap replaces it with the tapped child's type name.
	 */
	private String showString = "不限";

	private OnItemSelectListener mOnSelectListener;

	public void setOnSelectListener(OnItemSelectListener onSelectListener) {
		this.mOnSelectListener = onSelectListener;
	}

	private String[] fatherNames;
	private List<String> showNames;
	/**
	 * Points at the current group's entry in showArrayNames; showNames is refilled from it.
	 */
	private List<String> showNamesTemp;

	private ArrayList<VType> fatherArray = new ArrayList<VType>();

	private ArrayList<VType> showArray = new ArrayList<VType>();
	private ArrayList<ArrayList<VType>> children = new ArrayList<ArrayList<VType>>();

	/**
	 * Entry i holds the display names for children.get(i), in the same order.
	 */
	private ArrayList<List<String>> showArrayNames;

	/**
	 * Both positions start at zero; setDefaultSelect scrolls the lists to them.
	 */
	private int targetFatherPosition = 0;
	private int targetChildPosition = 0;

	private Button allType;

	public TypeFilterView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public TypeFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public TypeFilterView(Context context, ArrayList<VType> fatherArray,
			ArrayList<ArrayList<VType>> children) {
		super(context);
		// The lists are assigned before init because init reads them to build the names and
		// adapters.
		this.fatherArray = fatherArray;
		this.children = children;
		this.context = context;

		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_region, this, true);
		allType =  (Button)findViewById(R.id.type_all_but);
		allType.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(mOnSelectListener != null){
					// Built directly rather than taken from the lists; id "0" marks the all-types
					// choice.
					VType vt = new VType();
					vt.setTypeId("0");
					vt.setTypeName("全部分类");
					vt.setTypeSubName("全部分类");
					mOnSelectListener.getValue(vt);
				}
			}
			
		});
		regionListView = (ListView) findViewById(R.id.listView);
		plateListView = (ListView) findViewById(R.id.listView2);

		setBackgroundDrawable(getResources().getDrawable(
				R.drawable.choosearea_bg_left));

		fatherNames = new String[fatherArray.size()];
		for (int i = 0; i < fatherArray.size(); i++) {
			fatherNames[i] = fatherArray.get(i).getTypeName();
		}

		showArrayNames = new ArrayList<List<String>>();
		for (int i = 0; i < children.size(); i++) {
			ArrayList<VType> typeArray = children.get(i);
			List<String> names = new ArrayList<String>();
			for (int j = 0; j < typeArray.size(); j++) {
				VType type = typeArray.get(j);
				// A child's sub name wins; when it is null the type name is shown instead.
				if (type.getTypeSubName() != null) {
					names.add(type.getTypeSubName());
				} else {
					names.add(type.getTypeName());
				}
			}
			showArrayNames.add(names);
		}

		// the constructors without data leave children empty
		showNamesTemp = showArrayNames.isEmpty() ? new ArrayList<String>()
				: showArrayNames.get(0);
		// A separate copy, because showNames is later cleared and refilled. Clearing a shared
		// reference would erase the stored group names in showArrayNames.
		showNames = new ArrayList<String>();
		showNames.addAll(showNamesTemp);

		earaListViewAdapter = new TextAdapter(context, fatherNames,
				R.drawable.choose_item_selected,
				R.drawable.choose_eara_item_selector);
		earaListViewAdapter.setTextSize(17);
		// Marks the first parent as selected without notifying, matching the first child group
		// shown on the right.
		earaListViewAdapter.setSelectedPositionNoNotify(0);
		regionListView.setAdapter(earaListViewAdapter);

		earaListViewAdapter
				.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						// A parent with no children entry is ignored, so the right list keeps its
						// previous contents.
						if (position < children.size()) {
							showArray.clear();
							showArray.addAll(children.get(position));
							showNamesTemp = showArrayNames.get(position);
							// Refills the same list object the right adapter holds, then notifies
							// it. Replacing the reference would leave the adapter showing stale
							// data.
							showNames.clear();
							showNames.addAll(showNamesTemp);
							fatherPosition = position;
							plateListViewAdapter.notifyDataSetChanged();
						}
					}
				});

		// Loads showArray with the first group so it matches showNames, which was also built from
		// group 0.
		if (targetFatherPosition < children.size())
			showArray.addAll(children.get(0));

		plateListViewAdapter = new TextAdapter(context, showNames,
				R.drawable.choose_item_right,
				R.drawable.choose_plate_item_selector);
		plateListViewAdapter.setTextSize(17);
		plateListViewAdapter.setSelectedPositionNoNotify(0);
		plateListView.setAdapter(plateListViewAdapter);

		plateListViewAdapter
				.setOnItemClickListener(new TextAdapter.OnItemClickListener() {

					@Override
					public void onItemClick(View view, int position) {
						// The position indexes showArray, which stays aligned with the displayed
						// showNames.
						showString = showArray.get(position).getTypeName();
						if (mOnSelectListener != null) {
							mOnSelectListener
									.getValue(showArray.get(position));
						}
					}
				});

		if (targetChildPosition < showArray.size())
			showString = showArray.get(targetChildPosition).getTypeName();
		// Removes the placeholder text from the name. A name made only of it becomes empty.
		if (showString.contains("不限")) {
			showString = showString.replace("不限", "");
		}
		setDefaultSelect();
	}

	/**
	 * Scrolls both lists to the target positions; init calls this last, and it can be called
	 * again.
	 */
	public void setDefaultSelect() {

		regionListView.setSelection(targetFatherPosition);
		plateListView.setSelection(targetChildPosition);
	}

	public String getShowText() {
		return showString;
	}

	public interface OnItemSelectListener {
		public void getValue(VType typeItem);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void hideMenu() {
	}

	@Override
	public void showMenu() {
	}

	/**
	 * 地铁或者板块
	 * */
	private enum showSubwayOrBcd {
		SUBWAY, // 地铁
		BCD // 板块
	}

	private int fatherPosition = 0;
	private showSubwayOrBcd displayItem = showSubwayOrBcd.BCD;
}
