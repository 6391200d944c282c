/*
 * Drives the goods catalogue through the running app and checks each screen against the seeded
 * backend data. The main test walks one path: the all-categories screen opens the goods list,
 * which is re-sorted by price, given a new category and a price filter from screens opened for a
 * result, and finally searched, with shown reading the list after each step. The other tests cover
 * the category tab group with its search button, and the phone-list dialog that starts a call for
 * the tapped number.
 */
package com.dalnorel.dalnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.net.Uri;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.dalnorel.app.R;
import com.dalnorel.model.Category;
import com.dalnorel.model.CommonModel;
import com.dalnorel.model.GoodsAttr;
import com.dalnorel.testing.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The goods catalogue: all sub-categories of a category, the goods list with its category and filter screens; the phone list. */
public class CatalogueTest extends TabTestBase {

	/** The goods names the list's grid shows, in their order. */
	List<String> shown(Activity list) {
		// Names come from the seeded goods table, so prices and labels in the grid are dropped and
		// only goods names remain, in grid order.
		List<String> names = seed("goods", null, null, "goods_name");
		List<String> out = new ArrayList<String>();
		for (String text : textsIn(list.findViewById(R.id.goods_list_grid))) {
			if (names.contains(text)) {
				out.add(text);
			}
		}
		return out;
	}

	/** Opens the screen from the list for its result, as the list's result handling expects, and follows to it. */
	static Activity openForResult(Activity list, Intent intent, int requestCode) throws Exception {
		// The request code decides which of the list's result branches handles the reply, e.g.
		// GOODS_CATE_REQUEST_CODE for a category pick and GOODS_FILTER_REQUEST_CODE for the
		// filter.
		list.startActivityForResult(intent, requestCode);
		return Host.follow(list, 1000, 10000);
	}

	@Test
	public void subCategoryOpensTheListWhichTakesACategoryAndAFilter() throws Exception {
		startApp();
		Category food = new Category();
		food.setCategoryId("1");
		food.setName("食品饮料");
		Activity all = Host.follow(Host.launch(new Intent(app, CategoryAllActivity.class).putExtra("fatherCategory", food)), 1000, 10000);
		ExpandableListView groups = (ExpandableListView) all.findViewById(R.id.category_all_list);
		// Skips the first visible text and expects the passed category's name followed by the next
		// two texts, in this order.
		assertEquals(Arrays.asList("食品饮料", "地方特产", "茶叶冲饮"), Host.visibleTexts(all).subList(1, 4));
		// Children only show once group 0 is expanded, and the run lets the list lay them out
		// before its texts are read.
		groups.expandGroup(0);
		Host.run(100);
		assertShows(textsIn(groups), Arrays.asList("红枣干果", "粮油米面"));
		ShopsTest.tapItem(groups, "粮油米面");
		Activity list = Host.follow(all, 2000, 10000);
		assertEquals(GoodsListActivity.class, list.getClass());
		// The default order is checked here; the price sort button then puts the same six goods in
		// a new order, checked by the next assertion.
		assertEquals(Arrays.asList("信阳毛尖", "荥阳柿饼", "中牟大蒜", "原阳大米", "新郑枣片", "黄河鲤鱼礼盒"), shown(list));
		GoodsListTest.tap(list, R.id.goods_list_price_sort_button);
		assertEquals(Arrays.asList("中牟大蒜", "荥阳柿饼", "黄河鲤鱼礼盒", "新郑枣片", "原阳大米", "信阳毛尖"), shown(list));

		// Picking 家居日用 returns to the same list instance, which replaces its six goods with that
		// category's four.
		Activity cates = openForResult(list, new Intent(list, CategoryActivity.class), GoodsListActivity.GOODS_CATE_REQUEST_CODE);
		ShopsTest.tapItem((AdapterView<?>) cates.findViewById(R.id.categort_list), "家居日用");
		assertEquals(list, Host.follow(cates, 1500, 10000));
		assertShows(Host.visibleTexts(list), Arrays.asList("家居日用"));
		assertEquals(Arrays.asList("洗衣凝珠", "竹纤维毛巾", "不锈钢保温杯", "陶瓷餐具套装"), shown(list));

		// Empty brand and attribute lists are passed, so only the price choice narrows the result;
		// spinner position 3 shows 16~30, and applying it leaves two of the four household goods.
		Activity filter = openForResult(list, new Intent(list, GoodsFilterDialogActivity.class)
				.putParcelableArrayListExtra("brandList", new ArrayList<CommonModel>())
				.putParcelableArrayListExtra("attrList", new ArrayList<GoodsAttr>()), GoodsListActivity.GOODS_FILTER_REQUEST_CODE);
		((Spinner) filter.findViewById(R.id.price_goods_filter)).setSelection(3);
		Host.run(100);
		assertShows(Host.visibleTexts(filter), Arrays.asList("选择价格：16~30"));
		filter.findViewById(R.id.goods_filter_button_submit).performClick();
		assertEquals(list, Host.follow(filter, 1500, 10000));
		assertEquals(Arrays.asList("洗衣凝珠", "竹纤维毛巾"), shown(list));

		// Searching 毛巾 from the filtered list leaves only 竹纤维毛巾.
		WebSearchScanTest.search(list, R.id.goods_list_search_view, "毛巾", R.id.goods_search_but);
		assertEquals(Arrays.asList("竹纤维毛巾"), shown(list));
	}

	@Test
	public void categoryGroupShowsTheCategoriesAndOpensSearch() throws Exception {
		startApp();
		ActivityGroup group = (ActivityGroup) Host.follow(Host.launch(new Intent(app, CategoryActivityGroup.class)), 1000, 10000);
		// The group hosts its screens as local activities, so the category screen is read from its
		// activity manager; the search button then changes the group's current screen, read again
		// through follow on the group.
		Activity cates = group.getLocalActivityManager().getCurrentActivity();
		assertEquals(CategoryActivity.class, cates.getClass());
		// Every category name in the seeded goods_cates table must appear in the list.
		assertShows(textsIn(cates.findViewById(R.id.categort_list)), seed("goods_cates", null, null, "cate_name"));
		cates.findViewById(R.id.cate_go_search).performClick();
		assertEquals(SearchActivity.class, Host.follow(group, 1000, 10000).getClass());
	}

	@Test
	public void phoneListCallsTheTappedNumber() throws Exception {
		ArrayList<String> phones = new ArrayList<String>(Arrays.asList("0371-66001001", "13800000000"));
		Activity dialog = Host.launch(new Intent(app, CallPhoneDialog2.class).putStringArrayListExtra("phones", phones));
		assertShows(Host.visibleTexts(dialog), phones);
		ShopsTest.tapItem((AdapterView<?>) dialog.findViewById(R.id.call_phone_list), "13800000000");
		// The tapped row's text becomes a tel: URI on an ACTION_CALL intent, which dials without a
		// confirmation step; the close button then finishes the dialog.
		Intent call = Host.nextStarted(dialog);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:13800000000"), call.getData());
		dialog.findViewById(R.id.close_dialog_but).performClick();
		assertTrue(dialog.isFinishing());
	}
}
