/*
 * Exercises a shop's pages, starting each test from the shops tab through openShop, which taps the
 * named featured shop and checks that its detail screen opened. From there the tests check the
 * shop's info, pictures, goods, comment and room lists, the paged all-comments screen, the
 * promotions list with one promotion's detail, and the map with the shop's and the user's markers.
 * Every expected text and count comes from the seeded backend.
 */
package com.dalnorel.dalnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.dalnorel.app.R;
import com.dalnorel.testing.Host;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** C5 a shop's page, C6 all its comments, C7 and T1 its promotions, C8 its map. */
public class ComInfoTest extends TabTestBase {

	/** Taps the shop among the shops tab's featured shops and follows to its page. */
	static Activity openShop(TabActivity main, String name) throws Exception {
		Activity shops = openTab(main, R.id.tab_com, "com_list");
		ShopsTest.tapItem((AdapterView<?>) shops.findViewById(R.id.tg_list), name);
		// The shop page is started through the tab host, so follow is called on main rather than
		// on the shops tab's activity.
		Activity info = Host.follow(main, 2000, 10000);
		assertEquals(ComInfoActivity.class, info.getClass());
		return info;
	}

	@Test
	public void shopShowsPicturesInfoGoodsCommentsAndRooms() throws Exception {
		Activity info = openShop(startApp(), "老城烩面馆");
		assertShows(textsIn(info.findViewById(R.id.vsh_info_main_view)), Arrays.asList("老城烩面馆",
				"郑州市金水区花园路100号", "0371-66001001", "10:00-22:00,三十年老字号烩面", "新郑红枣", "信阳毛尖"));
		// The shop's picture pager must hold two pages.
		assertEquals(2, ((ViewPager) info.findViewById(R.id.com_info_viewpager)).getAdapter().getCount());
		ListView rooms = (ListView) info.findViewById(R.id.vsh_info_tg);
		assertEquals(6, rooms.getAdapter().getCount());
		// a room row fills none of its texts, and shows no sample ones
		assertEquals(Arrays.asList(), textsIn(rooms.getAdapter().getView(0, null, rooms)));
		// The grid under the shop switches the lower section in place without a new activity; the
		// page lists only some comments, and 羊肉给得很足 must not be among them.
		ShopsTest.tapItem((AdapterView<?>) info.findViewById(R.id.oper_list_grid_view), "评论列表");
		Host.run(100);
		List<String> comments = textsIn(info.findViewById(R.id.vsh_info_comment_view));
		assertShows(comments, Arrays.asList("下次还来", "老味道，吃了很多年", "匿名用户"));
		assertFalse(comments.contains("羊肉给得很足"));
		Host.screenshot(info, "C5_shop");

		ShopsTest.tapItem((AdapterView<?>) info.findViewById(R.id.oper_list_grid_view), "精品推荐");
		Host.run(100);
		// Under 精品推荐 the goods grid opens goods details, which must receive 信阳毛尖's id 5 as
		// goods_id.
		ShopsTest.tapItem((AdapterView<?>) info.findViewById(R.id.goods_list_grid), "信阳毛尖");
		Activity goods = Host.follow(info, 1000, 10000);
		assertEquals(GoodsInfoActivity.class, goods.getClass());
		assertEquals("5", goods.getIntent().getStringExtra("goods_id"));
	}

	@Test
	public void allCommentsPageByTen() throws Exception {
		Activity info = openShop(startApp(), "老城烩面馆");
		info.findViewById(R.id.vsh_all_comment_button).performClick();
		Activity all = Host.follow(info, 1000, 10000);
		assertShows(Host.visibleTexts(all), Arrays.asList("商家评论-老城烩面馆"));
		ListView list = (ListView) all.findViewById(R.id.comment_all_list_view);
		// Footer rows are subtracted so only comment rows count: the first page holds 10, and
		// selecting the last of them (position 9) loads more, bringing the total to 12.
		assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
		list.setSelection(9);
		Host.run(1000);
		assertEquals(12, list.getAdapter().getCount() - list.getFooterViewsCount());
		list.setSelection(11);
		Host.run(500);
		assertShows(textsIn(list), Arrays.asList("汤头浓郁，面很筋道"));
	}

	@Test
	public void promotionsOfTheShopAndOnePromotionsDetail() throws Exception {
		Activity info = openShop(startApp(), "老城烩面馆");
		info.findViewById(R.id.vsh_all_tg_button).performClick();
		Activity tgs = Host.follow(info, 1000, 10000);
		AdapterView<?> list = (AdapterView<?>) tgs.findViewById(R.id.com_all_tg_list);
		// The list's texts in order: a header, the promotion's name and description, its two
		// prices and the discount label; 68 / 98 is about 0.694, shown in tenths as 6.9折.
		assertEquals(Arrays.asList("微团购", "豫味双人餐", "烩面或水席双人套餐，两店通用", "￥68", "￥98", "6.9折"),
				textsIn(list));

		ShopsTest.tapItem(list, "豫味双人餐");
		Activity tg = Host.follow(tgs, 1000, 10000);
		assertEquals(TGinfoActivity.class, tg.getClass());
		assertShows(Host.visibleTexts(tg), Arrays.asList("豫味双人餐", "68元", "烩面双人餐", "水席双人餐",
				"水席八道，汤两份", "老城烩面馆", "洛阳水席", "套餐分量足，两个人吃饱", "匿名用户"));
		// The promotion's picture pager must hold two pages.
		assertEquals(2, ((ViewPager) tg.findViewById(R.id.tg_image_viewpager)).getAdapter().getCount());
		Host.screenshot(tg, "T1_promotion");
	}

	@Test
	public void mapShowsTheShopAndMeAndLocatesMeAgain() throws Exception {
		Activity info = openShop(startApp(), "老城烩面馆");
		info.findViewById(R.id.com_info_daohan_but).performClick();
		Activity map = Host.follow(info, 1000, 10000);
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.com_map)).getMap();
		// Overlay 0 is the shop's marker and overlay 1 the user's; coordinates are compared to
		// within 1e-9, so they must reach the markers unrounded.
		Marker shop = (Marker) baiduMap.getOverlays().get(0);
		Marker me = (Marker) baiduMap.getOverlays().get(1);
		assertEquals(34.7570, shop.getPosition().latitude, 1e-9);
		assertEquals(113.6670, shop.getPosition().longitude, 1e-9);
		assertEquals(34.7472, me.getPosition().latitude, 1e-9);
		assertShows(textsIn(map.findViewById(R.id.com_map)), Arrays.asList("老城烩面馆", "郑州市金水区花园路100号"));

		// After the device location moves, the locate button must move the same user marker object
		// to the new point, and the shop marker must still be among the overlays.
		moveTo(34.7600, 113.6500);
		map.findViewById(R.id.show_com_map_location).performClick();
		Host.run(200);
		assertEquals(34.7600, me.getPosition().latitude, 1e-9);
		assertEquals(113.6500, me.getPosition().longitude, 1e-9);
		assertTrue(baiduMap.getOverlays().contains(shop));
	}
}
