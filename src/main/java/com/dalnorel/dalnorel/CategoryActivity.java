/*
 * Lists the goods categories held in the application object and hands the chosen one back to the
 * caller. onCreate copies the values of app.getGoodsCates() into categoryArray, which both the
 * adapter and the click listener index by position. The order follows the HashMap's key iteration,
 * not any sort. Tapping a row sets result code 22 with the GoodsCate under "category" and model 1,
 * then finishes. The search button opens SearchActivity instead.
 */
package com.dalnorel.dalnorel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.model.GoodsCate;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CategoryActivity extends SmallLoadingActivity {
	private ImageButton goSearchButton;//点击搜索
    
	private ArrayList<GoodsCate> categoryArray;
	private ListView categoryList;
	private AppContext app;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category);
		app=(AppContext)getApplication();
        categoryArray=new ArrayList<GoodsCate>();
        // The map is copied into a list because the adapter needs positional access; later changes
        // to the map are not reflected in this list.
        HashMap<String, GoodsCate> cateMap= app.getGoodsCates();
        Iterator<String> its=cateMap.keySet().iterator();
        while(its.hasNext()){
        	String key=its.next();
        	GoodsCate cate=cateMap.get(key);
        	categoryArray.add(cate);
        }
        goSearchButton=(ImageButton)super.findViewById(R.id.cate_go_search);
        goSearchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(CategoryActivity.this,SearchActivity.class);
				startActivity(intent);
			}
		});
        categoryList=(ListView)super.findViewById(R.id.categort_list);
        categoryList.setAdapter(new CategoryAdaoter());
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				Intent intent=new Intent();
				intent.setClass(CategoryActivity.this, GoodsListActivity.class);
				GoodsCate cat=categoryArray.get(position);
				// GoodsCate travels as an intent extra, so it must stay Serializable or
				// Parcelable.
				intent.putExtra("category", cat);
				intent.putExtra("model",1);
				// The intent is returned as a result, so the caller reads "category" and "model"
				// in its onActivityResult for code 22.
				CategoryActivity.this.setResult(22,intent);
				CategoryActivity.this.finish();
			}

		});
	}
	private class CategoryAdaoter extends BaseAdapter{
		@Override
		public int getCount() {
			return categoryArray.size();
		}
		@Override
		public Object getItem(int position) {
			return categoryArray.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View  itemView=View.inflate(CategoryActivity.this,R.layout.category_item, null);
			GoodsCate category=categoryArray.get(position);
			ImageView image=(ImageView)itemView.findViewById(R.id.categort_item_img);
			TextView text=(TextView)itemView.findViewById(R.id.categort_item_text);
			// The icon is fetched by URL through the shared ImageLoader and shown when it arrives;
			// the name is set at once.
			ImageLoader.getInstance().displayImage(category.getCateIcon(),image);
    		text.setText(category.getCateName());
			return itemView;
		}
		
	}
}
