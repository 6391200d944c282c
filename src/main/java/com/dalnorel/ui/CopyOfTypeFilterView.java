/*
 * Shows a two-level type picker, with parent VType names on the left and the subtype names of the
 * chosen parent on the right, and reports a right-row tap as parent index, subtype index and name.
 * init builds a name array for each parent and starts the right side on the first parent's
 * subtypes. Each left tap swaps both showArray, the VType objects, and the right adapter's
 * contents to that parent's entries. fatherPosition records the last accepted left tap, so the
 * callback can tell which parent a subtype index belongs to.
 */
package com.dalnorel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnorel.app.R;
import com.dalnorel.model.VType;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 
 * 左侧：所有的父类型
 * 右侧：所选父类型的子类型
 */
public class CopyOfTypeFilterView extends LinearLayout implements ViewBaseAction, View.OnClickListener {
	
	private TextView tvRightView;
	private TextView tvLeftView;
	private ListView regionListView;					//左边listView
	private ListView plateListView;						//右边listView
	private TextAdapter earaListViewAdapter;					//左边listView适配器
	private TextAdapter plateListViewAdapter;					//右边listView适配器
	private OnItemSelectListener mOnSelectListener;
	
	// 定义总数据源 
	private ArrayList<VType> fatherArray=new ArrayList<VType>();
	private ArrayList<VType> showArray=new ArrayList<VType>();
	private ArrayList<ArrayList<VType>> children= new ArrayList<ArrayList<VType>>();
	
	private String[] fatherNames;					//父类型名称
	/**
	 * Element i is a String array holding the names in children.get(i), in the same order.
	 */
	private ArrayList<String[]> showArrayNames;						//所有子类型名称
	private String[] showNames;							//当前父类型对应的子类型名称
	
	// 定义当前数据源
	private int targetFatherPosition = 0;    //选中父类型的坐标
	private int targetChildPosition = 0;    //选中子类型的坐标

	private String showString = "不限";   //pop上显示的内容
	
	/**
	 * Starts at 0, matching the first parent shown on the right before any left tap.
	 */
	private int fatherPosition = 0;
	
	private enum showSubwayOrBcd {
		SUBWAY, BCD
	}

	private showSubwayOrBcd displayItem = showSubwayOrBcd.BCD;
	 
	private Context context;

	
	

	public CopyOfTypeFilterView(Context context) {
		super(context);
		this.context =context;
		init();
	}

	public CopyOfTypeFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context =context;
		init();
	}
	
	public CopyOfTypeFilterView(Context context,ArrayList<VType> fatherArray,ArrayList<ArrayList<VType>> children) {
		super(context);
		this.fatherArray = fatherArray;
		this.children = children;
		this.context = context;
		init();
	}


	private void init() {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_region, this,true);
		regionListView = (ListView) findViewById(R.id.listView);
		plateListView = (ListView) findViewById(R.id.listView2);

		
		this.setBackgroundDrawable(getResources().getDrawable(R.drawable.choosearea_bg_left));
		fatherNames = new String[fatherArray.size()];
		for(int i=0; i<fatherArray.size(); i++){
			fatherNames[i]= fatherArray.get(i).getTypeName();
		}
		
		showArrayNames = new ArrayList<String[]>();
		for(int i=0 ; i<children.size() ; i++){
			ArrayList<VType> typeArray = children.get(i);
			String[] names = new String[typeArray.size()];
			for( int k=0; k<typeArray.size(); k++ ){
				names[k] = typeArray.get(k).getTypeName();
			}
			showArrayNames.add(names);
		}
		
		// The first parent's subtypes are shown at start; an empty children list shows no names.
		showNames = showArrayNames.isEmpty() ? new String[0] : showArrayNames.get(0);
		
		
		
		earaListViewAdapter = new TextAdapter(
				context, fatherNames,
				R.drawable.choose_item_selected,R.drawable.choose_eara_item_selector);
		earaListViewAdapter.setTextSize(17);
		earaListViewAdapter.setSelectedPositionNoNotify(0);
		regionListView.setAdapter(earaListViewAdapter);

		earaListViewAdapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {

				// A tap past the end of children changes nothing, so fatherPosition and the right
				// list keep the previous parent.
				if (position < children.size()) {
					showArray.clear();
					showArray.addAll(children.get(position)); 
					showNames = null;
					showNames = showArrayNames.get(position);
					fatherPosition = position ;
					
					System.out.println("数据源地址是："+showNames);
					if (showNames.length > 0) {
						System.out.println("数据源首元素地址是："+showNames[0].hashCode());
					}
					// The adapter holds its own copy of the names, so it is refilled from showNames.
					plateListViewAdapter.clear();
					plateListViewAdapter.addAll(showNames);
				}

			}
		});
		
		
 
		// targetFatherPosition is 0, so this loads the first parent's subtypes whenever children
		// is non-empty, in step with showNames.
		if (targetFatherPosition < children.size()) {
			showArray.addAll(children.get(0));
		}
		
		// Arrays.asList returns a fixed-size view of the array, so it is copied into an ArrayList
		// to give a list that can grow and shrink.
		plateListViewAdapter = new TextAdapter(context, new ArrayList<String>(Arrays.asList(showNames)),
				R.drawable.choose_item_right,
				R.drawable.choose_plate_item_selector);
		plateListViewAdapter.setTextSize(17);
		plateListViewAdapter.setSelectedPositionNoNotify(0);
		plateListView.setAdapter(plateListViewAdapter);
		
		
		plateListViewAdapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(View view, int position) {
				// showArray is refilled from the same child list that supplies the displayed
				// names, so the row index maps to its VType; for example, after a tap on parent 2,
				// row 1 reports (2, 1, name of children.get(2).get(1)).
				showString = showArray.get(position).getTypeName();
				
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(fatherPosition, position, showString);
				}
			}
		});
		
		 
		// The guard is needed because showArray is empty when children is empty; showString then
		// keeps its default.
		if (targetChildPosition < showArray.size()) {
			showString = showArray.get(targetChildPosition).getTypeName();
		}
		// 如果显示的内容含有不限内容，就删去
		if ((showString.contains("不限"))) {

			// Removes every occurrence, so a first subtype named exactly "不限" leaves showString
			// empty.
			showString = showString.replace("不限", "");
		}
		setDefaultSelect() ;
	 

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
		/**
		 * fatherPosition indexes fatherArray and position indexes that parent's subtypes; showText
		 * is the raw subtype name, without the "不限" removal done in init.
		 */
		void getValue(int fatherPosition, int position, String showText);
	}
	
	
}
