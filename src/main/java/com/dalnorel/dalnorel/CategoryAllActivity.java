/*
 * Shows the subcategories of one category chosen on an earlier screen as a two-level expandable
 * list, and opens a goods list when a subcategory is tapped. onCreate reads the parent category
 * from the intent, creates the main-thread handler, then calls setData, which fetches and parses
 * the category JSON on a worker thread and posts the result back. The handler replaces the two
 * list fields and tells the inner adapter to redraw. The adapter reads those same fields, so group
 * i of parentCategoryList pairs with list i of childrenCategoryList.
 */
package com.dalnorel.dalnorel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnorel.app.R;
import com.dalnorel.model.Category;
import com.dalnorel.net.GoodsService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 全部分类列表显示Activity
 * ExpandableListView
 *
 */
public class CategoryAllActivity extends SmallLoadingActivity {
	
	//父分类
	private Category fatherCategory;
	
	//一级分类列表
	private ArrayList<Category> parentCategoryList;
	
	//二级分类列表
	private ArrayList<ArrayList<Category>> childrenCategoryList;
	
	private ExpandableListView expListView;
	private ExpandableListAdapter adapter;
	private Handler handler;
	private TextView navName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.category_all);
		CategoryActivityStace.getCategoryStace().addActivity(this);
		// The launching intent must carry a Parcelable Category under "fatherCategory"; its name
		// fills the header and its id is the key sent in the fetch.
		this.fatherCategory = super.getIntent().getParcelableExtra("fatherCategory");
		this.navName = (TextView)super.findViewById(R.id.nav_header_name);
		this.navName.setText(fatherCategory.getName());
		// The handler must exist before setData starts its thread, because the thread's finally
		// block always sends to it. Creating the adapter after setData still works: the handler
		// runs on the main looper, so its notifyDataSetChanged call can only run after onCreate
		// has returned and the adapter is set.
		this.initHandler();
		this.setData();
		this.expListView = (ExpandableListView)super.findViewById(R.id.category_all_list);
		this.adapter = new ExpandableListAdapter();
		this.expListView.setAdapter(adapter);
		this.expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Group and child positions index straight into the nested list, so a tap on the
				// second child of the first group opens childrenCategoryList.get(0).get(1) in
				// GoodsListActivity with model set to 1.
				Category cat = childrenCategoryList.get(groupPosition).get(childPosition);
				Intent intent = new Intent(CategoryAllActivity.this, GoodsListActivity.class);
				intent.putExtra("model", 1);
				intent.putExtra("category", cat);
				CategoryAllActivity.this.startActivity(intent);
				return false;
			}
		});
	}
	
	/*
	 * 获取一个父分类的子分类列表
	 */
	private void setData(){
		// Both lists start empty, so the adapter reports zero groups until the fetch finishes; the
		// worker builds its own local lists and never touches these fields.
		super.showLoadingDialog();
		this.parentCategoryList = new ArrayList<Category>();
		this.childrenCategoryList = new ArrayList<ArrayList<Category>>();
		new Thread(){
			public void run() {
				Message message = new Message();
				ArrayList<Category> parents = new ArrayList<Category>();
				ArrayList<ArrayList<Category>> children = new ArrayList<ArrayList<Category>>();
				try {
					String json = GoodsService.getCategories(CategoryAllActivity.this, fatherCategory.getCategoryId());
					JSONObject jsonObj = new JSONObject(json);
					JSONArray fatherJsonArray = new JSONArray(jsonObj.getString("father"));
					JSONArray childrenJsonArray = new JSONArray(jsonObj.getString("children"));
					for(int i = 0; i < fatherJsonArray.length(); i++){
						JSONObject tempJson = fatherJsonArray.getJSONObject(i);
						Category cat = new Category();
						cat.setCategoryId(tempJson.getString("cat_id"));
						cat.setName(tempJson.getString("cat_name"));
						// sort_order arrives as a string; a non-numeric value throws here and,
						// like any JSON error, ends in the catch with arg1 set to 0.
						cat.setSort(Integer.parseInt(tempJson.getString("sort_order")));
						cat.setFilterAttr(tempJson.getString("filter_attr"));
						parents.add(cat);
					}
					for(int i = 0; i < childrenJsonArray.length(); i++){
						JSONArray tempJsonArray = childrenJsonArray.getJSONArray(i);
						ArrayList<Category> list = new ArrayList<Category>();
						for(int j = 0; j < tempJsonArray.length(); j++){
							JSONObject tempJson = tempJsonArray.getJSONObject(j);
							Category cat = new Category();
							cat.setCategoryId(tempJson.getString("cat_id"));
							cat.setName(tempJson.getString("cat_name"));
							cat.setSort(Integer.parseInt(tempJson.getString("sort_order")));
							cat.setFilterAttr(tempJson.getString("filter_attr"));
							list.add(cat);
						}
						children.add(list);
					}
					// Pads the child lists so each parent has one and getChildrenCount stays in
					// range: with 3 parents and 1 children array, two empty lists are appended.
					while(children.size() < parents.size()){
						children.add(new ArrayList<Category>());
					}
					message.obj = new Object[]{parents, children};
					message.arg1 = 1;
				} catch (Exception e) {
					e.printStackTrace();
					message.arg1 = 0;
				} finally{
					// Sending in finally means the loading dialog is closed whether parsing
					// succeeded or not.
					handler.sendMessage(message);
				}
			};
		}.start();
	}
	
	private void initHandler(){
		this.handler = new Handler(){
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				CategoryAllActivity.super.closeLoadingDialog();
				// arg1 of 1 carries the parsed pair in obj; any other value shows the error dialog
				// and leaves the lists empty.
				if(msg.arg1 == 1){
					Object[] data = (Object[])msg.obj;
					parentCategoryList = (ArrayList<Category>)data[0];
					childrenCategoryList = (ArrayList<ArrayList<Category>>)data[1];
					adapter.notifyDataSetChanged();
				} else {
					CategoryAllActivity.super.loadErrorDialog();
				}
			}
		};
	}
	
	
	
	private class ExpandableListAdapter extends BaseExpandableListAdapter{

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childrenCategoryList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return groupPosition * childPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// A fresh view is inflated on each call, so the arrow image starts from the layout's
			// default and switches to the down arrow only for an expanded group.
			View view = View.inflate(CategoryAllActivity.this, R.layout.category_all_parent_item, null);
			TextView groupName = (TextView)view.findViewById(R.id.category_parent_item);
			groupName.setText(parentCategoryList.get(groupPosition).getName());
			ImageView image = (ImageView)view.findViewById(R.id.category_parent_item_image);
			if(isExpanded){
				//组件展开后父条目右边的图片变为向下
				image.setImageResource(R.drawable.orientation_down);
			}
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view = View.inflate(CategoryAllActivity.this, R.layout.category_all_child_item, null);
			TextView childName = (TextView)view.findViewById(R.id.category_child_item);
			childName.setText(childrenCategoryList.get(groupPosition).get(childPosition).getName());
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childrenCategoryList.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return parentCategoryList.get(groupPosition).getName();
		}

		@Override
		public int getGroupCount() {
			return parentCategoryList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	}

}
