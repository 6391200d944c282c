/*
 * Shows a two-level category picker, with parent ComCate names on the left and the names of the
 * last-tapped parent's children on the right, plus an all-categories button that reports a ComCate
 * with id "0". init derives the name lists from fatherArray and children and starts the right side
 * on the first parent's children. It keeps showArray, the ComCate objects, in step with showNames,
 * the strings the right adapter displays, so a right-row index finds its ComCate. A right-row tap
 * stores the name in showString and passes the ComCate to the listener.
 */
package com.dalnorel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnorel.app.R;
import com.dalnorel.model.ComCate;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 左侧：虹卡所有的分类
 * 右侧：所选分类的子分类
 */
public class ComCateFilterViewOld extends LinearLayout implements
		ViewBaseAction, android.view.View.OnClickListener {

	private TextView tvRightView;
	private TextView tvLeftView;
	private ListView regionListView; // 左边listView
	private ListView plateListView; // 右边listView
	private TextAdapter earaListViewAdapter; // 左边listView适配器
	private TextAdapter plateListViewAdapter; // 右边listView适配器
	private OnItemSelectListener mOnSelectListener;

	// 定义总数据源
	private ArrayList<ComCate> fatherArray = new ArrayList<ComCate>();
	private ArrayList<ComCate> showArray = new ArrayList<ComCate>();
	private ArrayList<ArrayList<ComCate>> children = new ArrayList<ArrayList<ComCate>>();
	private Button allType;

	private String[] fatherNames; // 父分类名称
	/**
	 * showArrayNames.get(i) holds the names of children.get(i), in the same order.
	 */
	private ArrayList<List<String>> showArrayNames; // 所有子分类名称
	private List<String> showNamesTemp;
	private List<String> showNames; // 当前父分类对应的子分类名称

	// 定义当前数据源
	private int targetFatherPosition = 0; // 选中父分类的坐标
	private int targetChildPosition = 0; // 选中子分类的坐标

	/**
	 * Set from the first child during init with "不限" removed, then overwritten with the unmodified
	 * name on each right-row tap.
	 */
	private String showString = "不限"; // pop上显示的内容
	private int fatherPosition =0 ; 
	
	private enum showSubwayOrBcd {
		SUBWAY, BCD
	}

	private showSubwayOrBcd displayItem = showSubwayOrBcd.BCD;
	private Context context;

	public ComCateFilterViewOld(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public ComCateFilterViewOld(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * children must run parallel to fatherArray: children.get(i) holds the subcategories of
	 * fatherArray.get(i). If it is empty, the right list starts empty.
	 */
	public ComCateFilterViewOld(Context context,
			ArrayList<ComCate> fatherArray,
			ArrayList<ArrayList<ComCate>> children) {
		super(context);
		this.fatherArray = fatherArray;
		this.children = children;
		this.context = context;
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_region, this, true);
		allType = (Button) findViewById(R.id.type_all_but);
		allType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				if (mOnSelectListener != null) {
					// A new ComCate is built on each tap, so the receiver gets the same type of
					// value as for a real child, only with id "0".
					ComCate cate = new ComCate();
					cate.setCateId("0");
					cate.setCateName("全部分类");
					mOnSelectListener.getValue(cate);
				}

			}
		});

		regionListView = (ListView) findViewById(R.id.listView);
		plateListView = (ListView) findViewById(R.id.listView2);

		this.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.choosearea_bg_left));
		fatherNames = new String[fatherArray.size()];
		for (int i = 0; i < fatherArray.size(); i++) {
			// 将虹卡分类名称提取出来
			fatherNames[i] = fatherArray.get(i).getCateName();
		}

		showArrayNames = new ArrayList<List<String>>();
		for (int i = 0; i < children.size(); i++) {
			ArrayList<ComCate> typeArray = children.get(i);
			List<String> names = new ArrayList<String>();
			for (int k = 0; k < typeArray.size(); k++) {
				ComCate cate = typeArray.get(k);
				names.add(cate.getCateName());
			}

			showArrayNames.add(names);
		}

		// The first parent's children are shown at start; an empty children list shows no names.
		showNamesTemp = showArrayNames.isEmpty() ? new ArrayList<String>() : showArrayNames.get(0);

		showNames = new ArrayList<String>();
		showNames.addAll(showNamesTemp);

		earaListViewAdapter = new TextAdapter(context, fatherNames,R.drawable.choose_item_selected, R.drawable.choose_eara_item_selector);
		earaListViewAdapter.setTextSize(17);
		// Marks the first parent as selected, matching the right list, which starts on
		// children.get(0).
		earaListViewAdapter.setSelectedPositionNoNotify(0);
		regionListView.setAdapter(earaListViewAdapter);

		earaListViewAdapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {

				// A tap on a parent past the end of children is ignored, and the right list keeps
				// the previous parent's entries.
				if (position < children.size()) {
					showArray.clear();
					showArray.addAll(children.get(position));
					showNamesTemp = showArrayNames.get(position);
					// showNames is refilled in place rather than replaced, so the list object
					// given to the right adapter at construction is the one whose contents change
					// before notifyDataSetChanged.
					showNames.clear();
					showNames.addAll(showNamesTemp);
					fatherPosition = position ; 
					// plateListViewAdapter is assigned further down in init; this handler only
					// runs on a later tap, after init has finished.
					plateListViewAdapter.notifyDataSetChanged();
				}

			}
		});

		// targetFatherPosition is 0 here, so this copies the first parent's children whenever
		// children is non-empty, matching the names chosen for showNames above.
		if (targetFatherPosition < children.size()) {
			showArray.addAll(children.get(0));
		}
		 
		plateListViewAdapter = new TextAdapter(context, showNames,
				R.drawable.choose_item_right,
				R.drawable.choose_plate_item_selector);
		plateListViewAdapter.setTextSize(17);
		plateListViewAdapter.setSelectedPositionNoNotify(0);
		 
		plateListView.setAdapter(plateListViewAdapter);

		plateListViewAdapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				 
				// Relies on showArray and showNames being filled from the same child list in the
				// same order; for example, after a tap on parent 1, row 2 is
				// children.get(1).get(2).
				showString = showArray.get(position).getCateName();

				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(showArray.get(position));
				}
			}
		});

		// The guard is needed because showArray is empty when children is empty; showString then
		// keeps its default.
		if (targetChildPosition < showArray.size()) {
			showString = showArray.get(targetChildPosition).getCateName();
		}
		// 如果显示的内容含有不限内容，就删去
		if ((showString.contains("不限"))) {

			showString = showString.replace("不限", "");
		}
		setDefaultSelect();

	}

	public void setDefaultSelect() {
		// Both target positions stay 0 in this class, so this scrolls each list to its top.
		regionListView.setSelection(targetFatherPosition);
		plateListView.setSelection(targetChildPosition);
	}

	public String getShowText() {

		return showString;
	}

	public void setOnSelectListener(OnItemSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	public void hideMenu() {

	}

	@Override
	public void showMenu() {

	}

	public interface OnItemSelectListener {
		void getValue(ComCate comCate);
	}

}
