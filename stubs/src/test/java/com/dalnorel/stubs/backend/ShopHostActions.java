/*
 * Stand-in part: the actions of the backend's www.shop.example host (/app/user_account_shop.php
 * ...). Answers in the JSON the app's net/GoodsService and net/UserService read; a stale token
 * answers status "2" (the shop host's login timeout).
 */
package com.dalnorel.stubs.backend;

import static com.dalnorel.stubs.backend.ApiHostActions.data;
import static com.dalnorel.stubs.backend.ApiHostActions.fail;
import static com.dalnorel.stubs.backend.ApiHostActions.info;
import static com.dalnorel.stubs.backend.ApiHostActions.ok;
import static com.dalnorel.stubs.backend.ApiHostActions.pick;
import static com.dalnorel.stubs.backend.BackendStore.str;

import com.dalnorel.stubs.backend.BackendServer.Request;
import com.dalnorel.stubs.backend.BackendStore.CartLine;
import com.dalnorel.stubs.backend.BackendStore.Collect;
import com.dalnorel.stubs.backend.BackendStore.Order;
import com.dalnorel.stubs.backend.BackendStore.OrderLine;
import com.dalnorel.stubs.backend.BackendStore.User;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

final class ShopHostActions {

	static final String[] PRO = { "p_id", "p_other_price", "p_price", "p_value", "goods_num" };

	private final BackendStore store;
	private final OrderKind goodsOrders;
	private final OrderKind ptOrders;

	private ShopHostActions(BackendStore store) {
		this.store = store;
		goodsOrders = new OrderKind(store::order, store::orders, store::removeOrder, TABS, this::orderJson, true, "商城订单");
		ptOrders = new OrderKind(store::ptOrder, store::ptOrders, store::removePtOrder, PT_TABS, this::ptOrderJson, false, "拼团订单");
	}

	static void register(BackendServer s, BackendStore store) {
		ShopHostActions a = new ShopHostActions(store);
		String h = BackendServer.SHOP_HOST;
		s.on(h, "/app/user_account_shop.php", "cart", a::cart);
		s.on(h, "/app/user_account_shop.php", "add_to_cart", a::addToCart);
		s.on(h, "/app/goods.php", "goods_info", a::goodsInfo);
		s.on(h, "/app/user_account_shop.php", "goods_buy_now", a::goodsBuyNow);
		s.on(h, "/app/user_account_shop.php", "addCollectGoods", a::addCollectGoods);
		s.on(h, "/app/user_account_shop.php", "deleteCollectGoodsById", a::deleteCollectGoods);
		s.on(h, "/app/user_account_shop.php", "getCollectGoods", a::getCollectGoods);
		s.on(h, "/app/shequ.php", "shequ_list", a::sheQuList);
		s.on(h, "/app/account.php", "money_log_list", req -> a.accountLog(req, false));
		s.on(h, "/app/account.php", "integral_log_list", req -> a.accountLog(req, true));
		s.on(h, "/app/share_goods.php", "goods_list", req -> a.goodsList(req, "share_cate_id", "share_goods"));
		s.on(h, "/app/center_goods.php", "goods_list", req -> a.goodsList(req, "center_cate_id", "center_goods"));
		s.on(h, "/app/shequ.php", "shequ_info", a::sheQuInfo);
		s.on(h, "/app/shequ.php", "shequ_dianzan", a::sheQuDianZan);
		s.on(h, "/app/shequ.php", "shequ_share", a::sheQuShare);
		s.on(h, "/app/shequ.php", "shequ_comment", a::sheQuComment);
		s.on(h, "/app/goods.php", "goods_list", req -> a.goodsList(req, "cate_id", "goods_list"));
		s.on(h, "/app/public.php", "getCategoryGroup", a::categoryGroup);
		s.on(h, "/app/account.php", "order_list", a::orderList);
		String cart = "/app/user_account_shop.php";
		s.on(h, cart, "change_cart_num", a::changeCartNum);
		s.on(h, cart, "change_goods_buy_pro", a::changeGoodsBuyPro);
		s.on(h, cart, "delCartGoods", req -> a.takeFromCart(req, false));
		s.on(h, cart, "moveToCollection", req -> a.takeFromCart(req, true));
		s.on(h, cart, "user_cart_order", a::userCartOrder);
		s.on(h, cart, "getUserAddress", a::getUserAddress);
		s.on(h, cart, "address_info", a::addressInfo);
		s.on(h, cart, "saveUserAddress", req -> a.saveAddress(req, false, false));
		s.on(h, cart, "updateUserAddress", req -> a.saveAddress(req, true, false));
		s.on(h, cart, "updateUserAddressWithOrder", req -> a.saveAddress(req, true, true));
		s.on(h, cart, "update_order_address_id", req -> a.updateOrderAddressId(req, a.goodsOrders));
		s.on(h, cart, "order_info", req -> a.orderInfo(req, a.goodsOrders));
		s.on(h, cart, "user_order_list", req -> a.userOrderList(req, a.goodsOrders));
		s.on(h, cart, "order_wuliu", a::orderWuLiu);
		s.on(h, cart, "order_tixing", a::orderTiXing);
		s.on(h, cart, "goods_order_yue_pay", a::goodsOrderYuEPay);
		s.on(h, cart, "goods_order_weixin_pay", req -> a.goodsOrderPlatformPay(req, a.goodsOrders, true));
		s.on(h, cart, "goods_order_alipay_pay", req -> a.goodsOrderPlatformPay(req, a.goodsOrders, false));
		s.on(h, "/app/user_account.php", "del_order", req -> a.delOrder(req, a.goodsOrders, "只能删除未付款的订单"));
		String pt = "/app/pt_shop.php";
		s.on(h, pt, "pt_home", a::ptHome);
		s.on(h, pt, "goods_list", a::ptGoodsList);
		s.on(h, pt, "goods_info", a::ptGoodsInfo);
		s.on(h, pt, "pt_order_info", a::ptTeamInfo);
		String pta = "/app/pt_shop_account.php";
		s.on(h, pta, "pt_order", a::ptOrder);
		s.on(h, pta, "order_info", req -> a.orderInfo(req, a.ptOrders));
		s.on(h, pta, "user_order_list", req -> a.userOrderList(req, a.ptOrders));
		s.on(h, pta, "update_order_address_id", req -> a.updateOrderAddressId(req, a.ptOrders));
		s.on(h, pta, "updateUserAddressWithOrder", a::ptSaveAddress);
		s.on(h, pta, "goods_order_weixin_pay", req -> a.goodsOrderPlatformPay(req, a.ptOrders, true));
		s.on(h, pta, "goods_order_alipay_pay", req -> a.goodsOrderPlatformPay(req, a.ptOrders, false));
		s.on(h, pta, "del_order", req -> a.delOrder(req, a.ptOrders, "只能取消未付款的订单"));
		String cz = "/app/ajax_oper_user.php";
		s.on(h, cz, "get_money_cz_info", req -> a.czInfo(req, "money"));
		s.on(h, cz, "get_integral_cz_info", req -> a.czInfo(req, "integral"));
		s.on(h, cz, "get_share_money_cz_info", req -> a.czInfo(req, "share"));
		s.on(h, cz, "money_cz_oper", req -> a.czOper(req, "money", true));
		s.on(h, cz, "money_cz_oper_alipay", req -> a.czOper(req, "money", false));
		s.on(h, cz, "integral_cz_oper", req -> a.czOper(req, "integral", true));
		s.on(h, cz, "integral_cz_oper_alipay", req -> a.czOper(req, "integral", false));
		s.on(h, cz, "share_money_cz_oper", req -> a.czOper(req, "share", true));
		s.on(h, cz, "share_money_cz_oper_alipay", req -> a.czOper(req, "share", false));
		String share = "/app/share_center.php";
		s.on(h, share, "share_center_data", a::shareCenterData);
		s.on(h, share, "share_money_log_list", a::shareMoneyLog);
		s.on(h, share, "sub_user_list", a::subUserList);
		s.on(h, share, "bind_sub_user", a::bindSubUser);
		s.on(h, share, "share_user_info", a::shareUserInfo);
		s.on(h, share, "share_caiwu_log_list", a::shareCaiwuLog);
		s.on(h, share, "update_share_info", a::updateShareInfo);
		s.on(h, share, "share_tixian", a::shareTiXian);
		s.on(h, share, "tixian_list", a::tiXianList);
		s.on(h, share, "tuijian_user_list", a::tuiJianUserList);
		s.on(h, "/app/fx_center.php", "tuijian_user_list", a::tuiJianUserList);
	}

	// ---- helpers ----

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> pros(Map<String, Object> m) {
		Object v = m.get(m.containsKey("buy_pro_list") ? "buy_pro_list" : "sub_pro");
		return v == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) v;
	}

	static Map<String, Object> pro(List<Map<String, Object>> list, String id) {
		for (Map<String, Object> p : list) {
			if (str(p, "p_id").equals(id)) {
				return p;
			}
		}
		return null;
	}

	/** PRO list as the app reads it: main options with their sub_pro lists. */
	static List<Object> proList(Map<String, Object> goods) {
		List<Object> r = new ArrayList<Object>();
		for (Map<String, Object> main : pros(goods)) {
			Map<String, Object> p = pick(main, PRO);
			List<Object> subs = new ArrayList<Object>();
			for (Map<String, Object> sub : pros(main)) {
				subs.add(pick(sub, PRO));
			}
			p.put("sub_pro", subs);
			r.add(p);
		}
		return r;
	}

	/** The option a buyer picked: sub if given, else main, else the goods itself (null if the ids don't fit the goods). */
	static Map<String, Object> chosen(Map<String, Object> goods, String main, String sub) {
		List<Map<String, Object>> mains = pros(goods);
		if (mains.isEmpty()) {
			return main.isEmpty() && sub.isEmpty() ? goods : null;
		}
		Map<String, Object> m = pro(mains, main);
		if (m == null) {
			return null;
		}
		List<Map<String, Object>> subs = pros(m);
		if (subs.isEmpty()) {
			return sub.isEmpty() ? m : null;
		}
		return pro(subs, sub);
	}

	static String price(Map<String, Object> goods, Map<String, Object> option) {
		return option == goods ? str(goods, "goods_price") : str(option, "p_price");
	}

	/** The cash part of the option's price. */
	static String payNum(Map<String, Object> goods, Map<String, Object> option) {
		return option == goods ? str(goods, "need_pay_num") : str(option, "p_other_price");
	}

	/** The logged-in user for user_id + user_token, or null. */
	User user(Request req) {
		return store.userByToken(req.get("user_id"), req.get("user_token"));
	}

	static int page(Request req) {
		try {
			return Math.max(1, Integer.parseInt(req.get("page")));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	/** Full URL of an image path, as the "raw" image fields need. */
	static String url(String host, String path) {
		return path.isEmpty() || path.startsWith("http") ? path : "http://" + host + "/" + path;
	}

	// ---- user_account_shop.php ----

	Object cart(Request req) {
		Map<String, Object> m = ok();
		List<Object> list = new ArrayList<Object>();
		double all = 0;
		int count = 0;
		boolean overdue = false;
		if (!"0".equals(req.get("user_id")) && !req.get("user_id").isEmpty()) {
			User u = user(req);
			if (u == null) {
				return fail("2", ApiHostActions.TIMEOUT);
			}
			for (CartLine l : store.cart(u.id)) {
				Map<String, Object> goods = store.find("goods", "goods_id", l.goodsId);
				Map<String, Object> option = chosen(goods, l.mainProId, l.subProId);
				Map<String, Object> mainPro = pro(pros(goods), l.mainProId);
				Map<String, Object> subPro = mainPro == null ? null : pro(pros(mainPro), l.subProId);
				Map<String, Object> g = pick(goods, "goods_id", "goods_name", "goods_image", "pay_type", "need_pay_num", "goods_desc");
				g.put("need_pay_num", payNum(goods, option));
				String price = price(goods, option);
				long stock = Long.parseLong(str(option, "goods_num"));
				g.put("true_goods_price", price);
				g.put("true_goods_num", String.valueOf(stock));
				g.put("buy_num", String.valueOf(l.num));
				String desc = (mainPro == null ? "" : str(goods, "main_buy_pro_name") + ":" + str(mainPro, "p_value"))
						+ (subPro == null ? "" : " " + str(goods, "sub_buy_pro_name") + ":" + str(subPro, "p_value"));
				g.put("buy_pro_desc", desc);
				g.put("c_id", l.cartId);
				g.put("main_buy_pro_name", str(goods, "main_buy_pro_name"));
				g.put("sub_buy_pro_name", str(goods, "sub_buy_pro_name"));
				g.put("main_buy_pro_id", l.mainProId);
				g.put("sub_buy_pro_id", l.subProId);
				g.put("buy_pro_list", proList(goods));
				list.add(g);
				all += Double.parseDouble(price) * l.num;
				count += l.num;
				overdue |= stock < l.num;
			}
		}
		m.put("goods_list", list);
		m.put("goods_all_price", String.valueOf(Math.round(all)));
		m.put("goods_count", String.valueOf(count));
		m.put("is_has_overdue", overdue ? "1" : "0");
		m.put("cart_num", String.valueOf(count));
		return m;
	}

	/** An option id the app sent; its "0" means none, as "" does here. */
	static String proId(Request req, String name) {
		String id = req.get(name);
		return id.equals("0") ? "" : id;
	}

	/** The answer refusing to sell num more of the goods option (inCart already held), or null if it can be had. */
	static Map<String, Object> buyFault(Map<String, Object> goods, String main, String sub, int num, int inCart) {
		if (goods == null) {
			return fail("0", "商品不存在");
		}
		Map<String, Object> option = chosen(goods, main, sub);
		if (option == null) {
			return fail("0", "请选择商品属性");
		}
		if (num < 1) {
			return fail("0", "购买数量不正确");
		}
		if (inCart + num > Long.parseLong(str(option, "goods_num"))) {
			return fail("0", "库存不足");
		}
		return null;
	}

	static int buyNum(Request req) {
		try {
			return Integer.parseInt(req.get("buy_num"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	Object addToCart(Request req) {
		User u = user(req);
		if (u == null) {
			return fail("2", ApiHostActions.TIMEOUT);
		}
		String goodsId = req.get("goods_id");
		String main = proId(req, "main");
		String sub = proId(req, "sub");
		int inCart = 0;
		for (CartLine l : store.cart(u.id)) {
			if (l.goodsId.equals(goodsId) && l.mainProId.equals(main) && l.subProId.equals(sub)) {
				inCart = l.num;
			}
		}
		int num = buyNum(req);
		Map<String, Object> fault = buyFault(store.find("goods", "goods_id", goodsId), main, sub, num, inCart);
		if (fault != null) {
			return fault;
		}
		store.addToCart(u.id, goodsId, main, sub, num);
		Map<String, Object> m = ok();
		m.put("num", String.valueOf(store.cartNum(u.id)));
		return m;
	}

	/** Buy now: an unpaid order of the one goods option, at its price now. */
	Object goodsBuyNow(Request req) {
		User u = user(req);
		if (u == null) {
			return fail("2", ApiHostActions.TIMEOUT);
		}
		OrderLine line = new OrderLine();
		line.goodsId = req.get("goods_id");
		line.mainProId = proId(req, "main");
		line.subProId = proId(req, "sub");
		line.num = buyNum(req);
		Map<String, Object> goods = store.find("goods", "goods_id", line.goodsId);
		Map<String, Object> fault = buyFault(goods, line.mainProId, line.subProId, line.num, 0);
		if (fault != null) {
			return fault;
		}
		Map<String, Object> option = chosen(goods, line.mainProId, line.subProId);
		line.price = price(goods, option);
		line.payNum = payNum(goods, option);
		Order o = store.addOrder(u.id, Collections.singletonList(line));
		Map<String, Object> m = ok();
		m.put("order_id", o.id);
		return m;
	}

	Object addCollectGoods(Request req) {
		User u = user(req);
		if (u == null) {
			return fail("2", ApiHostActions.TIMEOUT);
		}
		if (store.find("goods", "goods_id", req.get("goods_id")) == null) {
			return fail("0", "商品不存在");
		}
		store.collect(u.id, req.get("goods_id"));
		return ok();
	}

	/** Takes a goods out of the favourites; both callers send the goods id. */
	Object deleteCollectGoods(Request req) {
		User u = user(req);
		if (u == null) {
			return fail("2", ApiHostActions.TIMEOUT);
		}
		return store.uncollect(u.id, req.get("goods_id")) ? ok() : fail("0", "未收藏该商品");
	}

	Object getCollectGoods(Request req) {
		User u = user(req);
		if (u == null) {
			return fail("2", ApiHostActions.TIMEOUT);
		}
		List<Object> list = new ArrayList<Object>();
		synchronized (store) {
			for (Collect c : store.collects(u.id)) {
				Map<String, Object> g = pick(store.find("goods", "goods_id", c.goodsId), "goods_id", "goods_name",
						"goods_price", "market_price", "goods_image");
				g.put("c_id", c.cId);
				list.add(g);
			}
		}
		Map<String, Object> m = ok();
		m.put("collect_goods", list);
		return m;
	}

	/** goods.php goods_info, the goods' detail: its options with their sub-options, and whether it is in the user's favourites. */
	Object goodsInfo(Request req) {
		Map<String, Object> goods = store.find("goods", "goods_id", req.get("goods_id"));
		if (goods == null) {
			return fail("0", "商品不存在");
		}
		Map<String, Object> m = ok();
		m.putAll(pick(goods, "goods_name", "goods_sn", "goods_desc", "goods_content", "goods_weight", "market_price",
				"goods_price", "goods_num", "main_buy_pro_name", "sub_buy_pro_name", "sale_num", "sale_base_num",
				"yunfei", "pay_type", "need_pay_num", "goods_image"));
		// the detail's pager shows goods_image_2 to 6: all of the goods' pictures, the first (the list thumbnail) too
		List<String> pictures = new ArrayList<String>();
		for (int i = 1; i <= 6; i++) {
			String picture = str(goods, i == 1 ? "goods_image" : "goods_image_" + i);
			if (!picture.isEmpty()) {
				pictures.add(picture);
			}
		}
		for (int i = 2; i <= 6; i++) {
			m.put("goods_image_" + i, i - 2 < pictures.size() ? pictures.get(i - 2) : "");
		}
		m.put("buy_pro_list", proList(goods));
		User u = user(req);
		m.put("isColl", u != null && store.collected(u.id, str(goods, "goods_id")) != null ? "1" : "0");
		return m;
	}

	// ---- share_goods.php, center_goods.php ----

	/** The category's name in any goods category list, or "". */
	String cateName(String cateId) {
		for (String list : new String[] { "share_goods_cates", "haitao_goods_cates", "goods_cates" }) {
			Map<String, Object> c = store.find(list, "cate_id", cateId);
			if (c != null) {
				return str(c, "cate_name");
			}
		}
		return "";
	}

	/**
	 * A hall's goods (those with a cateKey category): cate_id filters that category, pay_type 0
	 * keeps the goods paid with coins (pay_type 0, 1), 1 those paid in cash (2), search_key the
	 * names and descriptions holding it, min_price and max_price the price range ("0": open),
	 * brand_id ("0" any) the brand; sort_type 3 price up, 4 price down, 6 sales, 2 newest,
	 * else the catalogue's order; 20 a page_now. Ads of the hall's slot for all or this category.
	 */
	Object goodsList(Request req, String cateKey, String adSlot) {
		String cate = req.get("cate_id");
		boolean cash = "1".equals(req.get("pay_type"));
		String key = req.get("search_key").trim();
		double min = ApiHostActions.num(req.get("min_price"));
		double max = ApiHostActions.num(req.get("max_price"));
		String brand = req.get("brand_id");
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> g : store.list("goods")) {
			double price = ApiHostActions.num(str(g, "goods_price"));
			if (!str(g, cateKey).isEmpty() && (cate.isEmpty() || str(g, cateKey).equals(cate))
					&& cash == "2".equals(str(g, "pay_type"))
					&& (str(g, "goods_name").contains(key) || str(g, "goods_desc").contains(key))
					&& price >= min && (max <= 0 || price <= max)
					&& (brand.isEmpty() || brand.equals("0") || brand.equals(str(g, "brand_id")))) {
				found.add(g);
			}
		}
		switch (req.get("sort_type")) {
		case "3":
			found.sort((a, b) -> Double.compare(ApiHostActions.num(str(a, "goods_price")), ApiHostActions.num(str(b, "goods_price"))));
			break;
		case "4":
			found.sort((a, b) -> Double.compare(ApiHostActions.num(str(b, "goods_price")), ApiHostActions.num(str(a, "goods_price"))));
			break;
		case "6":
			found.sort((a, b) -> sales(b) - sales(a));
			break;
		case "2":
			found.sort((a, b) -> str(b, "add_time").compareTo(str(a, "add_time")));
			break;
		default:
		}
		List<Object> page = new ArrayList<Object>();
		int from;
		try {
			from = (Math.max(1, Integer.parseInt(req.get("page_now"))) - 1) * 20;
		} catch (NumberFormatException e) {
			from = 0;
		}
		for (int i = from; i < found.size() && i < from + 20; i++) {
			page.add(pick(found.get(i), ApiHostActions.G1));
		}
		List<Object> ads = new ArrayList<Object>();
		for (Map<String, Object> ad : store.list("ads")) {
			if (str(ad, "slot").equals(adSlot) && (str(ad, "cate_id").equals("0") || str(ad, "cate_id").equals(cate))) {
				ads.add(pick(ad, ApiHostActions.AD));
			}
		}
		Map<String, Object> m = ok();
		m.put("goods_list", page);
		m.put("brand_name", "");
		m.put("cate_name", cateName(cate));
		m.put("search_key", key);
		m.put("ad_list", ads);
		return m;
	}

	static int sales(Map<String, Object> g) {
		return (int) (ApiHostActions.num(str(g, "sale_num")) + ApiHostActions.num(str(g, "sale_base_num")));
	}

	// ---- account.php ----

	/** The money or integral log, type 1 income / 2 spending, newest first, 20 a page; stale token "-2". */
	Object accountLog(Request req, boolean integral) {
		User u = user(req);
		if (u == null) {
			return fail("-2", ApiHostActions.TIMEOUT);
		}
		String shouru = "1".equals(req.get("type")) ? "1" : "0";
		List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
		synchronized (store) {
			for (Map<String, Object> line : integral ? u.integralLog : u.moneyLog) {
				if (str(line, "is_shouru").equals(shouru)) {
					lines.add(0, line);
				}
			}
		}
		List<Object> data = new ArrayList<Object>();
		int from = (page(req) - 1) * 20;
		for (int i = from; i < lines.size() && i < from + 20; i++) {
			data.add(pick(lines.get(i), "log_id", "oper_num", "oper_desc", "oper_time", "is_shouru", "target_type"));
		}
		Map<String, Object> m = ok();
		m.put("info", "");
		m.put("data", data);
		return m;
	}

	// ---- shequ.php ----

	/** SQ, one community post as the app reads it. */
	@SuppressWarnings("unchecked")
	Map<String, Object> sheQu(Map<String, Object> post) {
		Map<String, Object> m = pick(post, "news_id", "news_title", "news_content");
		User author = store.userById(str(post, "user_id"));
		m.put("user_image", author == null ? "" : url("wap.web-server.example", author.image));
		m.put("user_name", author == null ? "" : author.name);
		m.put("update_time", str(post, "update_time"));
		String type = str(post, "target_type");
		String targetImage = "";
		String targetName = "";
		if (type.equals("1")) {
			Map<String, Object> g = store.find("goods", "goods_id", str(post, "target_id"));
			if (g != null) {
				targetImage = url(BackendServer.SHOP_HOST, str(g, "goods_image"));
				targetName = str(g, "goods_name");
			}
		} else if (type.equals("2")) {
			Map<String, Object> c = store.find("shops", "com_id", str(post, "target_id"));
			if (c != null) {
				targetImage = url(BackendServer.API_HOST, str(c, "com_image"));
				targetName = str(c, "com_name");
			}
		}
		m.put("target_type", type.isEmpty() ? "0" : type);
		m.put("target_id", str(post, "target_id"));
		m.put("target_image", targetImage);
		m.put("target_name", targetName);
		m.put("dianzan_count", String.valueOf(((List<Object>) post.get("dianzan_users")).size()));
		m.put("comment_count", String.valueOf(((List<Object>) post.get("comments")).size()));
		m.put("share_count", str(post, "share_count"));
		List<Object> images = new ArrayList<Object>();
		for (Object path : (List<Object>) post.get("images")) {
			images.add(url(BackendServer.SHOP_HOST, path.toString()));
		}
		m.put("image_list", images);
		return m;
	}

	Object sheQuList(Request req) {
		List<Map<String, Object>> posts;
		synchronized (store) {
			posts = new ArrayList<Map<String, Object>>(store.list("shequ"));
		}
		posts.sort((a, b) -> str(b, "update_time").compareTo(str(a, "update_time")));
		List<Object> data = new ArrayList<Object>();
		int from = (page(req) - 1) * 20;
		for (int i = from; i < posts.size() && i < from + 20; i++) {
			data.add(sheQu(posts.get(i)));
		}
		Map<String, Object> m = ok();
		m.put("info", "");
		m.put("data", data);
		return m;
	}

	// ---- shequ.php: a post with its comments, likes, shares, comments ----

	/** The post news_id names, or null. */
	Map<String, Object> post(Request req) {
		return store.find("shequ", "news_id", req.get("news_id"));
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> comments(Map<String, Object> post) {
		return (List<Map<String, Object>>) post.get("comments");
	}

	/** SQ of the post, and its comments (CMT), newest first. */
	Object sheQuInfo(Request req) {
		Map<String, Object> m = ok();
		m.put("info", "");
		synchronized (store) {
			Map<String, Object> post = post(req);
			if (post == null) {
				return fail("0", "动态不存在");
			}
			m.putAll(sheQu(post));
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> c : comments(post)) {
				User u = store.userById(str(c, "user_id"));
				Map<String, Object> cm = pick(c, "comment_id");
				cm.put("uid", str(c, "user_id"));
				cm.put("myimg", u == null ? "" : u.image);
				cm.put("myname", u == null ? "" : u.name);
				cm.put("comment_grade", "0");
				cm.put("up_num", "0");
				cm.put("down_num", "0");
				cm.put("puttime", str(c, "time"));
				cm.put("comment_content", str(c, "content"));
				list.add(0, cm);
			}
			m.put("comment", list);
		}
		return m;
	}

	/** A like of the logged-in user: "1" liked, "2" liked before. */
	@SuppressWarnings("unchecked")
	Object sheQuDianZan(Request req) {
		User u = user(req);
		if (u == null) {
			return fail("-2", ApiHostActions.TIMEOUT);
		}
		synchronized (store) {
			Map<String, Object> post = post(req);
			if (post == null) {
				return fail("0", "动态不存在");
			}
			List<Object> users = (List<Object>) post.get("dianzan_users");
			if (users.contains(u.id)) {
				return fail("2", "您已点过赞");
			}
			users.add(u.id);
		}
		return ok();
	}

	/** Counts a share of the post. */
	Object sheQuShare(Request req) {
		synchronized (store) {
			Map<String, Object> post = post(req);
			if (post == null) {
				return fail("0", "动态不存在");
			}
			post.put("share_count", String.valueOf(Integer.parseInt(str(post, "share_count")) + 1));
		}
		return ok();
	}

	/** A comment of the logged-in user on the post, stamped now. */
	Object sheQuComment(Request req) {
		User u = user(req);
		if (u == null) {
			return fail("-2", ApiHostActions.TIMEOUT);
		}
		String content = req.get("comment_content").trim();
		if (content.isEmpty()) {
			return fail("0", "请输入评论内容");
		}
		synchronized (store) {
			Map<String, Object> post = post(req);
			if (post == null) {
				return fail("0", "动态不存在");
			}
			int last = 0;
			for (Map<String, Object> p : store.list("shequ")) {
				for (Map<String, Object> c : comments(p)) {
					last = Math.max(last, Integer.parseInt(str(c, "comment_id")));
				}
			}
			Map<String, Object> c = new LinkedHashMap<String, Object>();
			c.put("comment_id", String.valueOf(last + 1));
			c.put("user_id", u.id);
			c.put("content", content);
			c.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			comments(post).add(c);
		}
		return ok();
	}

	// ---- public.php: the category tree ----

	/** The categories under parent ("" the top), by sort_order. */
	List<Map<String, Object>> categoriesUnder(String parent) {
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : store.list("categories")) {
			if (str(c, "parent_id").equals(parent.isEmpty() ? "0" : parent)) {
				r.add(pick(c, "cat_id", "cat_name", "sort_order", "filter_attr"));
			}
		}
		r.sort((a, b) -> Integer.parseInt(str(a, "sort_order")) - Integer.parseInt(str(b, "sort_order")));
		return r;
	}

	/** The sub-categories of category_id ("father") and, for each, its own sub-categories ("children", in step). */
	Object categoryGroup(Request req) {
		List<Map<String, Object>> fathers = categoriesUnder(req.get("category_id"));
		List<Object> children = new ArrayList<Object>();
		for (Map<String, Object> f : fathers) {
			children.add(categoriesUnder(str(f, "cat_id")));
		}
		Map<String, Object> m = ok();
		m.put("father", fathers);
		m.put("children", children);
		return m;
	}

	// ---- account.php: orders ----

	static final String[][] PAYS = { { "1", "余额支付" }, { "2", "微信支付" }, { "3", "支付宝支付" } };

	/** The user's orders, newest first, 5 a page, with the pay ways their pay_id names ("0" none yet); stale token "2". */
	Object orderList(Request req) {
		User u = store.userByToken(req.get("user_id"), req.get("public_token"));
		if (u == null) {
			return fail("2", ApiHostActions.TIMEOUT);
		}
		List<Order> orders = store.orders(u.id);
		List<Object> list = new ArrayList<Object>();
		int from = (page(req) - 1) * 5;
		for (int i = from; i < orders.size() && i < from + 5; i++) {
			Order o = orders.get(i);
			double total = 0;
			List<Object> goods = new ArrayList<Object>();
			for (OrderLine l : o.lines) {
				Map<String, Object> g = store.find("goods", "goods_id", l.goodsId);
				double subtotal = ApiHostActions.num(l.price) * l.num;
				total += subtotal;
				Map<String, Object> line = pick(g, "goods_name", "goods_id");
				line.put("goods_number", String.valueOf(l.num));
				line.put("goods_img", str(g, "goods_image"));
				line.put("subtotal", ApiHostActions.money(subtotal));
				goods.add(line);
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("order_id", o.id);
			String day = new SimpleDateFormat("yyyyMMdd").format(new Date(Long.parseLong(o.createTime) * 1000));
			m.put("order_sn", String.format("DN%s%04d", day, Integer.parseInt(o.id)));
			m.put("consignee", u.name);
			m.put("total_fee", ApiHostActions.money(total));
			m.put("order_status_str", Order.UNPAID.equals(o.status) ? "未付款" : "已付款");
			m.put("add_time", o.createTime);
			m.put("pay_id", "0");
			m.put("goods_list", goods);
			list.add(m);
		}
		List<Object> pays = new ArrayList<Object>();
		for (String[] p : PAYS) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("pay_id", p[0]);
			m.put("pay_str", p[1]);
			pays.add(m);
		}
		Map<String, Object> m = ok();
		m.put("order_list", list);
		m.put("pay_list", pays);
		return m;
	}

	// ---- user_account_shop.php: cart editing and checkout ----

	CartLine cartLine(User u, String cartId) {
		for (CartLine l : store.cart(u.id)) {
			if (l.cartId.equals(cartId)) {
				return l;
			}
		}
		return null;
	}

	/** A cart line's quantity, within the option's stock. */
	Object changeCartNum(Request req) {
		User u = user(req);
		if (u == null) {
			return fail("2", ApiHostActions.TIMEOUT);
		}
		int num = (int) ApiHostActions.num(req.get("now_num"));
		synchronized (store) {
			CartLine l = cartLine(u, req.get("cart_id"));
			if (l == null) {
				return fail("0", "购物车中没有该商品");
			}
			Map<String, Object> fault = buyFault(store.find("goods", "goods_id", l.goodsId), l.mainProId, l.subProId, num, 0);
			if (fault != null) {
				return fault;
			}
			l.num = num;
		}
		Map<String, Object> m = ok();
		m.put("cart_num", String.valueOf(store.cartNum(u.id)));
		return m;
	}

	/** A cart line's goods option; a line of that option already in the cart takes its quantity. */
	Object changeGoodsBuyPro(Request req) {
		User u = user(req);
		if (u == null) {
			return fail("2", ApiHostActions.TIMEOUT);
		}
		String main = proId(req, "main");
		String sub = proId(req, "sub");
		synchronized (store) {
			CartLine l = cartLine(u, req.get("cart_id"));
			if (l == null) {
				return fail("0", "购物车中没有该商品");
			}
			CartLine same = null;
			for (CartLine o : store.cart(u.id)) {
				if (o != l && o.goodsId.equals(l.goodsId) && o.mainProId.equals(main) && o.subProId.equals(sub)) {
					same = o;
				}
			}
			Map<String, Object> fault = buyFault(store.find("goods", "goods_id", l.goodsId), main, sub, l.num,
					same == null ? 0 : same.num);
			if (fault != null) {
				return fault;
			}
			if (same != null) {
				same.num += l.num;
				store.cart(u.id).remove(l);
			} else {
				l.mainProId = main;
				l.subProId = sub;
			}
		}
		return ok();
	}

	/** delCartGoods, moveToCollection: the cart lines of these goods (goods_ids) leave the cart, into the favourites when moved. */
	Object takeFromCart(Request req, boolean toFavourites) {
		User u = user(req);
		if (u == null) {
			return fail("2", ApiHostActions.TIMEOUT);
		}
		List<String> ids = Arrays.asList(req.get("goods_ids").split(","));
		synchronized (store) {
			boolean taken = false;
			for (CartLine l : new ArrayList<CartLine>(store.cart(u.id))) {
				if (ids.contains(l.goodsId)) {
					store.cart(u.id).remove(l);
					if (toFavourites) {
						store.collect(u.id, l.goodsId);
					}
					taken = true;
				}
			}
			return taken ? ok() : fail("0", "购物车中没有这些商品");
		}
	}

	/** user_cart_order: an unpaid order of the cart lines of these goods (goods_ids), at their prices now; they leave the cart. */
	Object userCartOrder(Request req) {
		User u = user(req);
		if (u == null) {
			return fail("2", ApiHostActions.TIMEOUT);
		}
		List<String> ids = Arrays.asList(req.get("goods_ids").split(","));
		Order o;
		synchronized (store) {
			List<CartLine> taken = new ArrayList<CartLine>();
			List<OrderLine> lines = new ArrayList<OrderLine>();
			for (CartLine l : store.cart(u.id)) {
				if (!ids.contains(l.goodsId)) {
					continue;
				}
				Map<String, Object> goods = store.find("goods", "goods_id", l.goodsId);
				Map<String, Object> fault = buyFault(goods, l.mainProId, l.subProId, l.num, 0);
				if (fault != null) {
					return fault;
				}
				Map<String, Object> option = chosen(goods, l.mainProId, l.subProId);
				OrderLine line = new OrderLine();
				line.goodsId = l.goodsId;
				line.mainProId = l.mainProId;
				line.subProId = l.subProId;
				line.num = l.num;
				line.price = price(goods, option);
				line.payNum = payNum(goods, option);
				lines.add(line);
				taken.add(l);
			}
			if (lines.isEmpty()) {
				return fail("0", "请选择要结算的商品");
			}
			store.cart(u.id).removeAll(taken);
			o = store.addOrder(u.id, lines);
		}
		Map<String, Object> m = ok();
		m.put("order_id", o.id);
		return m;
	}

	// ---- user_account_shop.php: delivery addresses ----

	static final String[] ADDR = { "address_id", "address_name", "address_phone", "pro_name", "city_name", "area_name",
			"address_info", "zip_code", "is_default" };

	Object getUserAddress(Request req) {
		User u = user(req);
		if (u == null) {
			return fail("2", ApiHostActions.TIMEOUT);
		}
		Map<String, Object> m = ok();
		synchronized (store) {
			m.put("user_address", ApiHostActions.pickAll(store.addresses(u.id), ADDR));
		}
		return m;
	}

	Object addressInfo(Request req) {
		User u = user(req);
		if (u == null) {
			return fail("2", ApiHostActions.TIMEOUT);
		}
		synchronized (store) {
			Map<String, Object> a = store.address(u.id, req.get("address_id"));
			if (a == null) {
				return fail("0", "地址不存在");
			}
			Map<String, Object> m = ok();
			m.put("address_info", pick(a, ADDR));
			return m;
		}
	}

	/**
	 * saveUserAddress, updateUserAddress (address_id), updateUserAddressWithOrder (and order_id,
	 * whose delivery goes to the address as saved): name, phone, street and region are needed.
	 */
	Object saveAddress(Request req, boolean update, boolean withOrder) {
		User u = user(req);
		if (u == null) {
			return fail("2", ApiHostActions.TIMEOUT);
		}
		String region = req.get("pro_name").trim();
		if (req.get("user_name").trim().isEmpty() || req.get("user_phone").trim().isEmpty() || req.get("ext_address").trim().isEmpty()) {
			return fail("0", "收货人、手机号码和详细地址不能为空");
		}
		if (!ApiHostActions.isPhone(req.get("user_phone").trim())) {
			return fail("0", "手机号码不正确");
		}
		synchronized (store) {
			Map<String, Object> a = update ? store.address(u.id, req.get("address_id")) : new LinkedHashMap<String, Object>();
			Order o = withOrder ? goodsOrders.unpaid(u, req.get("order_id")) : null;
			if (a == null || (withOrder && o == null)) {
				return fail("0", a == null ? "地址不存在" : "订单不存在或已支付");
			}
			if (region.isEmpty()) {
				return fail("0", "请选择地区");
			}
			a.put("address_name", req.get("user_name").trim());
			a.put("address_phone", req.get("user_phone").trim());
			a.put("pro_name", region);
			a.put("city_name", req.get("city_name"));
			a.put("area_name", req.get("area_name"));
			a.put("address_info", req.get("ext_address").trim());
			a.put("zip_code", req.get("zipcode").trim());
			a.put("is_default", "1".equals(req.get("is_default")) ? "1" : "0");
			store.saveAddress(u.id, a);
			if (o != null) {
				o.address = new LinkedHashMap<String, Object>(a);
			}
			Map<String, Object> m = ok();
			m.put("address_id", a.get("address_id"));
			return m;
		}
	}

	/** Sends an unpaid order (goods or group) to one of the user's addresses; answers the freight there (what is now to pay). */
	Object updateOrderAddressId(Request req, OrderKind kind) {
		User u = user(req);
		if (u == null) {
			return fail("2", ApiHostActions.TIMEOUT);
		}
		synchronized (store) {
			Order o = kind.unpaid(u, req.get("order_id"));
			Map<String, Object> a = store.address(u.id, req.get("address_id"));
			if (o == null || a == null) {
				return fail("0", o == null ? "订单不存在或已支付" : "地址不存在");
			}
			o.address = new LinkedHashMap<String, Object>(a);
			Map<String, Object> m = ok();
			m.put("all_yunfei", amount(freight(o)));
			return m;
		}
	}

	// ---- user_account_shop.php: goods orders and their payment ----

	/** The order statuses of the order list's tabs 1 to 5 (to pay, to ship, shipped, to review, refunds). */
	static final List<String> TABS = Arrays.asList(Order.UNPAID, Order.PAID, Order.SHIPPED, Order.RECEIVED, Order.REFUND);
	/** The row type (client_order_type) of each: 1 to pay, 2 paid (to review once received, fahuo_status 1), 3 shipped, 4 others. */
	static final int[] CLIENT_TYPES = { 1, 2, 3, 2, 4 };

	/**
	 * What goods orders (user_account_shop.php) and group orders (pt_shop_account.php) differ in, for
	 * the handlers both share: where the store keeps them, the list's tabs, the row JSON, and whether
	 * the user's coins pay part of them (goods orders; group orders are all cash).
	 */
	private static final class OrderKind {
		final Function<String, Order> byId;
		/** The user's orders, newest first. */
		final Function<String, List<Order>> ofUser;
		final Predicate<String> remove;
		/** The order statuses of the list's tabs 1 to 5. */
		final List<String> tabs;
		final Function<Order, Map<String, Object>> json;
		/** Coins from the balance pay part (shown as user_money); a platform pay with no cash left is refused for the balance pay. */
		final boolean withCoins;
		/** The order's name in the Alipay subject. */
		final String subject;

		OrderKind(Function<String, Order> byId, Function<String, List<Order>> ofUser, Predicate<String> remove, List<String> tabs,
				Function<Order, Map<String, Object>> json, boolean withCoins, String subject) {
			this.byId = byId;
			this.ofUser = ofUser;
			this.remove = remove;
			this.tabs = tabs;
			this.json = json;
			this.withCoins = withCoins;
			this.subject = subject;
		}

		/** The user's order, or null. */
		Order users(User u, String id) {
			Order o = byId.apply(id);
			return o != null && o.userId.equals(u.id) ? o : null;
		}

		/** The user's unpaid order, or null. */
		Order unpaid(User u, String id) {
			Order o = users(u, id);
			return o != null && o.status.equals(Order.UNPAID) ? o : null;
		}
	}

	static String amount(double v) {
		return Json.scalar(ApiHostActions.round2(v));
	}

	/** "yyyy-MM-dd HH:mm" of unix seconds, "" for none. */
	static String time(String seconds) {
		return seconds.isEmpty() ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(seconds) * 1000));
	}

	/** A line's unit price in coins (红卡币; none for goods sold for cash only, pay_type 2) and in cash (none for coins only, pay_type 0). */
	double unitCoins(OrderLine l) {
		return "2".equals(str(store.find("goods", "goods_id", l.goodsId), "pay_type")) ? 0 : ApiHostActions.num(l.price);
	}

	double unitCash(OrderLine l) {
		return "0".equals(str(store.find("goods", "goods_id", l.goodsId), "pay_type")) ? 0 : ApiHostActions.num(l.payNum);
	}

	/** The order's lines at this unit price each. */
	static double total(Order o, ToDoubleFunction<OrderLine> unit) {
		double sum = 0;
		for (OrderLine l : o.lines) {
			sum += unit.applyAsDouble(l) * l.num;
		}
		return sum;
	}

	double coins(Order o) {
		return total(o, this::unitCoins);
	}

	double cash(Order o) {
		return total(o, this::unitCash);
	}

	/** The freight, once the order has an address to go to: the highest of its goods' freight. */
	double freight(Order o) {
		double max = 0;
		for (OrderLine l : o.lines) {
			max = Math.max(max, ApiHostActions.num(str(store.find("goods", "goods_id", l.goodsId), "yunfei")));
		}
		return o.address == null ? 0 : max;
	}

	/** The cash still to pay after the user's coins (a coin a yuan): coins short of the price, the cash part and the freight. */
	double cashToPay(Order o, User u) {
		return ApiHostActions.round2(Math.max(0, coins(o) - ApiHostActions.num(u.integral)) + cash(o) + freight(o));
	}

	/** An order as its list row reads it: status, times, amounts and goods lines (unit coins as goods_price, unit cash as need_pay_num). */
	Map<String, Object> orderJson(Order o) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("order_id", o.id);
		m.put("order_pt_id", "");
		// a group order waiting for its team has no goods-order tab: ptOrderJson sets its type
		int tab = TABS.indexOf(o.status);
		m.put("client_order_type", tab < 0 ? "" : String.valueOf(CLIENT_TYPES[tab]));
		m.put("fahuo_status", o.status.equals(Order.RECEIVED) ? "1" : "0");
		m.put("create_time", time(o.createTime));
		m.put("pay_time", time(o.payTime));
		m.put("order_price", amount(coins(o)));
		m.put("other_pay_num", amount(cash(o)));
		int count = 0;
		List<Object> goods = new ArrayList<Object>();
		for (OrderLine l : o.lines) {
			Map<String, Object> g = pick(store.find("goods", "goods_id", l.goodsId), "goods_id", "goods_name", "market_price",
					"goods_desc", "goods_image", "pay_type");
			g.put("goods_price", amount(unitCoins(l)));
			g.put("need_pay_num", amount(unitCash(l)));
			g.put("goods_num", String.valueOf(l.num));
			goods.add(g);
			count += l.num;
		}
		m.put("goods_count", String.valueOf(count));
		m.put("yunfei", amount(freight(o)));
		m.put("goods_list", goods);
		return m;
	}

	/** order_info: the user's order (goods or group) with the user's coins (none for a group order), its shipment and address; stale token "-2". */
	Object orderInfo(Request req, OrderKind kind) {
		User u = user(req);
		if (u == null) {
			return fail("-2", ApiHostActions.TIMEOUT);
		}
		synchronized (store) {
			Order o = kind.users(u, req.get("order_id"));
			if (o == null) {
				return fail("0", "订单不存在");
			}
			Map<String, Object> m = ok();
			m.putAll(kind.json.apply(o));
			m.put("user_money", kind.withCoins ? amount(ApiHostActions.num(u.integral)) : "0");
			m.put("diyong_money", "0");
			m.put("kd_name", o.kdName);
			m.put("kd_num", o.kdNum);
			m.put("has_address", o.address == null ? "0" : "1");
			if (o.address != null) {
				m.put("address", pick(o.address, ADDR));
			}
			return m;
		}
	}

	/** The user's orders (goods or group) of a tab (type 1 to 5), newest first, 20 a page. */
	Object userOrderList(Request req, OrderKind kind) {
		User u = user(req);
		if (u == null) {
			return fail("-2", ApiHostActions.TIMEOUT);
		}
		String status = kind.tabs.get(Math.max(1, Math.min(5, (int) ApiHostActions.num(req.get("type")))) - 1);
		List<Object> data = new ArrayList<Object>();
		synchronized (store) {
			int skip = (page(req) - 1) * 20;
			for (Order o : kind.ofUser.apply(u.id)) {
				if (o.status.equals(status) && skip-- <= 0 && data.size() < 20) {
					data.add(kind.json.apply(o));
				}
			}
		}
		Map<String, Object> m = ok();
		m.put("info", "");
		m.put("data", data);
		return m;
	}

	/** The shipment of the user's order with its log, newest first; none before it ships. */
	Object orderWuLiu(Request req) {
		User u = user(req);
		if (u == null) {
			return fail("-2", ApiHostActions.TIMEOUT);
		}
		List<Object> data = new ArrayList<Object>();
		synchronized (store) {
			Order o = goodsOrders.users(u, req.get("order_id"));
			if (o == null) {
				return fail("0", "订单不存在");
			}
			if (!o.kdNum.isEmpty()) {
				Map<String, Object> kd = new LinkedHashMap<String, Object>();
				kd.put("kd_name", o.kdName);
				kd.put("kd_num", o.kdNum);
				kd.put("kd_status", o.kdStatus);
				kd.put("is_get", "1");
				List<Object> log = new ArrayList<Object>();
				for (Map<String, Object> line : o.kdLog) {
					log.add(0, pick(line, "remark_desc", "remark_time"));
				}
				kd.put("log_list", log);
				data.add(kd);
			}
		}
		Map<String, Object> m = ok();
		m.put("info", "");
		m.put("data", data);
		return m;
	}

	/** Reminds the seller to ship a paid order not shipped yet. */
	Object orderTiXing(Request req) {
		User u = user(req);
		if (u == null) {
			return fail("-2", ApiHostActions.TIMEOUT);
		}
		synchronized (store) {
			Order o = goodsOrders.users(u, req.get("order_id"));
			if (o == null || !o.status.equals(Order.PAID)) {
				return ApiHostActions.info(false, "该订单无需提醒发货");
			}
			o.reminders++;
		}
		return ApiHostActions.info(true, "已提醒卖家发货");
	}

	/** Marks the order paid now, its coins taken from the user's balance, logged as spent. */
	void paid(Order o, User u, double coins) {
		o.status = Order.PAID;
		o.payTime = String.valueOf(System.currentTimeMillis() / 1000);
		if (coins > 0) {
			u.integral = amount(ApiHostActions.num(u.integral) - coins);
			Map<String, Object> line = new LinkedHashMap<String, Object>();
			line.put("log_id", String.valueOf(u.integralLog.size() + 1));
			line.put("oper_num", amount(coins));
			line.put("oper_desc", "商城订单：" + o.id);
			line.put("oper_time", ApiHostActions.now());
			line.put("is_shouru", "0");
			line.put("target_type", "1");
			u.integralLog.add(line);
		}
	}

	/** The answer refusing to pay the order (not the user's unpaid one, no address yet), or null. */
	Map<String, Object> payFault(Order o) {
		if (o == null) {
			return fail("0", "订单不存在或已支付");
		}
		return o.address == null ? fail("0", "请先设置收货地址") : null;
	}

	/** Pays the order from the balance when the balance covers it and no cash is left to pay. */
	Object goodsOrderYuEPay(Request req) {
		User u = user(req);
		if (u == null) {
			return fail("2", ApiHostActions.TIMEOUT);
		}
		synchronized (store) {
			Order o = goodsOrders.unpaid(u, req.get("order_id"));
			Map<String, Object> fault = payFault(o);
			if (fault != null) {
				return fault;
			}
			if (ApiHostActions.num(u.integral) < coins(o)) {
				return fail("0", "余额不足，请选择其他支付方式");
			}
			if (cashToPay(o, u) > 0) {
				return fail("0", "该订单需支付现金，请选择微信或支付宝支付");
			}
			paid(o, u, coins(o));
		}
		return ok();
	}

	/**
	 * goods_order_weixin_pay, goods_order_alipay_pay (goods and group orders): opens a trade for the
	 * cash to pay and answers the platform's pay parameters (its trade number as prepayid /
	 * out_trade_no). The order stays unpaid until the platform reports the trade paid; then a goods
	 * order's coins still go from the balance, and a group order joins its team (ptPaid).
	 */
	Object goodsOrderPlatformPay(Request req, OrderKind kind, boolean weixin) {
		User u = user(req);
		if (u == null) {
			return fail("2", ApiHostActions.TIMEOUT);
		}
		String trade;
		double toPay;
		synchronized (store) {
			Order o = kind.unpaid(u, req.get("order_id"));
			Map<String, Object> fault = payFault(o);
			if (fault != null) {
				return fault;
			}
			toPay = kind.withCoins ? cashToPay(o, u) : ptToPay(o);
			if (kind.withCoins && toPay <= 0) {
				return fail("0", "无需支付现金，请使用余额支付");
			}
			double fromBalance = Math.min(coins(o), ApiHostActions.num(u.integral));
			trade = store.openTrade(() -> {
				if (o.status.equals(Order.UNPAID)) {
					if (kind.withCoins) {
						paid(o, u, fromBalance);
					} else {
						ptPaid(o);
					}
				}
			});
		}
		Map<String, Object> m = ok();
		if (weixin) {
			String nonce = Long.toHexString(Double.doubleToLongBits(Math.random()));
			String time = String.valueOf(System.currentTimeMillis() / 1000);
			Map<String, Object> p = new LinkedHashMap<String, Object>();
			p.put("partnerid", "1230000109");
			p.put("prepayid", trade);
			p.put("noncestr", nonce);
			p.put("timestamp", time);
			p.put("sign", ApiHostActions.md5("noncestr=" + nonce + "&partnerid=1230000109&prepayid=" + trade + "&timestamp=" + time));
			m.put("appApiParameters", p);
		} else {
			String params = "partner=\"2088000000000000\"&out_trade_no=\"" + trade + "\"&subject=\"" + kind.subject + req.get("order_id")
					+ "\"&total_fee=\"" + ApiHostActions.money(toPay) + "\"&notify_url=\"http://" + BackendServer.SHOP_HOST
					+ "/app/alipay/notify.php\"";
			m.put("appApiParameters", params + "&sign=\"" + ApiHostActions.md5(params) + "\"");
		}
		return m;
	}

	// ---- user_account.php (shop host) ----

	/** Deletes (cancels) the user's unpaid order (goods or group); refused answers the message. */
	Object delOrder(Request req, OrderKind kind, String refused) {
		User u = user(req);
		if (u == null) {
			return fail("2", ApiHostActions.TIMEOUT);
		}
		synchronized (store) {
			return kind.unpaid(u, req.get("order_id")) != null && kind.remove.test(req.get("order_id")) ? ok() : fail("0", refused);
		}
	}

	// ---- pt_shop.php: the group-buy shop, its goods and teams ----

	/** The group-buy terms of the goods (shop_pt_price, shop_pt_num, p_pt_price by option id), or null if not sold in teams. */
	Map<String, Object> ptTerms(String goodsId) {
		return store.find("pt_goods", "goods_id", goodsId);
	}

	/** G1 of a group-buy goods, its team price as goods_price. */
	Map<String, Object> ptG1(Map<String, Object> terms) {
		Map<String, Object> g = pick(store.find("goods", "goods_id", str(terms, "goods_id")), ApiHostActions.G1);
		g.put("goods_price", str(terms, "shop_pt_price"));
		return g;
	}

	/** G1 of the group-buy goods of the category ("" all), 20 a page. */
	List<Object> ptGoods(String cateId, int page) {
		List<Object> r = new ArrayList<Object>();
		int skip = (page - 1) * 20;
		for (Map<String, Object> t : store.list("pt_goods")) {
			Map<String, Object> g = store.find("goods", "goods_id", str(t, "goods_id"));
			if ((cateId.isEmpty() || str(g, "cate_id").equals(cateId)) && skip-- <= 0 && r.size() < 20) {
				r.add(ptG1(t));
			}
		}
		return r;
	}

	/** One tab per goods category that has group-buy goods, with its first page. */
	Object ptHome(Request req) {
		List<Object> data = new ArrayList<Object>();
		for (Map<String, Object> c : store.list("goods_cates")) {
			List<Object> goods = ptGoods(str(c, "cate_id"), 1);
			if (!goods.isEmpty()) {
				Map<String, Object> tab = pick(c, "cate_id", "cate_name");
				tab.put("goods_list", goods);
				data.add(tab);
			}
		}
		Map<String, Object> m = ok();
		m.put("data", data);
		return m;
	}

	Object ptGoodsList(Request req) {
		Map<String, Object> m = ok();
		m.put("data", ptGoods(req.get("cate_id"), page(req)));
		return m;
	}

	/** The name and image of a team member (a user, or one of the seed's other buyers). */
	Map<String, Object> member(String uid) {
		User u = store.userById(uid);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("name", u != null ? u.name : str(store.find("pt_users", "uid", uid), "name"));
		m.put("image", url(BackendServer.SHOP_HOST, u != null ? u.image : str(store.find("pt_users", "uid", uid), "image")));
		return m;
	}

	int teamSize(Order o) {
		return Integer.parseInt(str(ptTerms(o.lines.get(0).goodsId), "shop_pt_num"));
	}

	/** The team's leading order, if it is paid and has places left; else null. */
	Order openTeam(String teamId) {
		Order lead = store.ptOrder(teamId);
		return lead == null || !lead.teamId.equals(teamId) || lead.status.equals(Order.UNPAID)
				|| store.teamMembers(teamId).size() >= teamSize(lead) ? null : lead;
	}

	/** pt_shop.php goods_info: as goods.php's, with the team price and size, each option's team price and the open teams. */
	Object ptGoodsInfo(Request req) {
		Map<String, Object> terms = ptTerms(req.get("goods_id"));
		if (terms == null) {
			return fail("0", "商品不存在");
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> m = (Map<String, Object>) goodsInfo(req);
		@SuppressWarnings("unchecked")
		Map<String, Object> prices = (Map<String, Object>) terms.get("p_pt_price");
		for (Object main : (List<?>) m.get("buy_pro_list")) {
			@SuppressWarnings("unchecked")
			Map<String, Object> p = (Map<String, Object>) main;
			p.put("p_pt_price", str(prices, str(p, "p_id")));
			for (Object sub : (List<?>) p.get("sub_pro")) {
				@SuppressWarnings("unchecked")
				Map<String, Object> q = (Map<String, Object>) sub;
				q.put("p_pt_price", str(prices, str(q, "p_id")));
			}
		}
		m.put("shop_pt_price", str(terms, "shop_pt_price"));
		m.put("shop_pt_num", str(terms, "shop_pt_num"));
		List<Object> teams = new ArrayList<Object>();
		synchronized (store) {
			for (Order o : store.ptOrders()) {
				if (o.lines.get(0).goodsId.equals(req.get("goods_id")) && openTeam(o.id) != null) {
					Map<String, Object> member = member(o.userId);
					Map<String, Object> t = new LinkedHashMap<String, Object>();
					t.put("id", o.id);
					t.put("real_name", member.get("name"));
					t.put("user_image", member.get("image"));
					t.put("create_time", time(o.payTime));
					t.put("has_num", String.valueOf(teamSize(o) - store.teamMembers(o.id).size()));
					t.put("pt_user_num", String.valueOf(teamSize(o)));
					teams.add(t);
				}
			}
		}
		m.put("pt_list", teams);
		return m;
	}

	/** pt_order_info: the team of the group order order_id names (a team is named by its leader's order): leader, members, places left, whether the user is in. */
	Object ptTeamInfo(Request req) {
		User u = user(req);
		synchronized (store) {
			Order o = store.ptOrder(req.get("order_id"));
			Order lead = o == null ? null : store.ptOrder(o.teamId);
			if (lead == null) {
				return fail("0", "该团不存在");
			}
			List<Order> members = store.teamMembers(lead.id);
			Map<String, Object> terms = ptTerms(lead.lines.get(0).goodsId);
			Map<String, Object> goods = store.find("goods", "goods_id", str(terms, "goods_id"));
			Map<String, Object> leader = member(lead.userId);
			Map<String, Object> m = ok();
			m.put("order_id", lead.id);
			m.put("tz_name", leader.get("name"));
			m.put("tz_image", leader.get("image"));
			m.put("create_time", time(lead.payTime));
			m.put("sheng_yu_num", String.valueOf(Math.max(0, teamSize(lead) - members.size())));
			m.put("all_num", String.valueOf(teamSize(lead)));
			m.putAll(pick(goods, "goods_id", "goods_name", "goods_image"));
			m.put("goods_price", str(terms, "shop_pt_price"));
			m.put("goods_pt_user_number", String.valueOf(teamSize(lead)));
			m.put("is_ing", openTeam(lead.id) != null ? "1" : "0");
			boolean in = false;
			List<Object> users = new ArrayList<Object>();
			for (Order member : members) {
				in |= u != null && member.userId.equals(u.id);
				Map<String, Object> who = member(member.userId);
				Map<String, Object> j = new LinkedHashMap<String, Object>();
				j.put("user_name", who.get("name"));
				j.put("user_image", who.get("image"));
				j.put("user_time", time(member.payTime));
				j.put("user_desc", member == lead ? "团长" : "团员");
				users.add(j);
			}
			m.put("is_join", in ? "1" : "0");
			m.put("join_user_list", users);
			m.put("goods_list", ptGoods("", 1));
			return m;
		}
	}

	// ---- pt_shop_account.php: group orders and their payment ----
	// (order_info, user_order_list, update_order_address_id, the pays and del_order are the goods orders' handlers, on ptOrders)

	/** The group order statuses of the list's tabs 1 to 5 (to pay, to share: paid and the team not full, to ship, shipped, done). */
	static final List<String> PT_TABS = Arrays.asList(Order.UNPAID, Order.SHARING, Order.PAID, Order.SHIPPED, Order.RECEIVED);

	/** pt_order: an unpaid group order of one goods option at its team price, starting a team or joining the open one target_team_id names. */
	Object ptOrder(Request req) {
		User u = user(req);
		if (u == null) {
			return fail("2", ApiHostActions.TIMEOUT);
		}
		OrderLine line = new OrderLine();
		line.goodsId = req.get("goods_id");
		line.mainProId = proId(req, "main");
		line.subProId = proId(req, "sub");
		line.num = 1;
		Map<String, Object> goods = store.find("goods", "goods_id", line.goodsId);
		Map<String, Object> terms = ptTerms(line.goodsId);
		Map<String, Object> fault = buyFault(terms == null ? null : goods, line.mainProId, line.subProId, line.num, 0);
		if (fault != null) {
			return fault;
		}
		Map<String, Object> option = chosen(goods, line.mainProId, line.subProId);
		@SuppressWarnings("unchecked")
		String price = option == goods ? str(terms, "shop_pt_price") : str((Map<String, Object>) terms.get("p_pt_price"), str(option, "p_id"));
		line.price = price;
		line.payNum = price;
		String target = req.get("target_team_id").equals("null") ? "" : req.get("target_team_id");
		synchronized (store) {
			if (!target.isEmpty()) {
				Order joined = store.ptOrder(target);
				Order lead = joined == null ? null : openTeam(joined.teamId);
				if (lead == null || !lead.lines.get(0).goodsId.equals(line.goodsId)) {
					return fail("0", "该团已满员或已结束");
				}
				for (Order member : store.teamMembers(lead.id)) {
					if (member.userId.equals(u.id)) {
						return fail("0", "您已参加该团");
					}
				}
				target = lead.id;
			}
			Map<String, Object> m = ok();
			m.put("order_id", store.addPtOrder(u.id, line, target).id);
			return m;
		}
	}

	/** The cash to pay for a group order: its goods at team price and the freight. */
	double ptToPay(Order o) {
		return ApiHostActions.round2(cash(o) + freight(o));
	}

	/** A group order as its list row reads it: the team as order_pt_id, all in cash (order_price with the freight). */
	Map<String, Object> ptOrderJson(Order o) {
		Map<String, Object> m = orderJson(o);
		m.put("order_pt_id", o.teamId);
		m.put("client_order_type", o.status.equals(Order.UNPAID) ? "1" : "2");
		m.put("order_price", amount(ptToPay(o)));
		m.put("other_pay_num", "0");
		for (Object g : (List<?>) m.get("goods_list")) {
			@SuppressWarnings("unchecked")
			Map<String, Object> goods = (Map<String, Object>) g;
			goods.put("goods_price", goods.get("need_pay_num"));
		}
		return m;
	}

	/** updateUserAddressWithOrder: saves the address (as user_account_shop.php's) and sends the unpaid group order there. */
	Object ptSaveAddress(Request req) {
		User u = user(req);
		if (u == null) {
			return fail("2", ApiHostActions.TIMEOUT);
		}
		synchronized (store) {
			Order o = ptOrders.unpaid(u, req.get("order_id"));
			if (o == null) {
				return fail("0", "订单不存在或已支付");
			}
			@SuppressWarnings("unchecked")
			Map<String, Object> m = (Map<String, Object>) saveAddress(req, true, false);
			if ("1".equals(m.get("status"))) {
				o.address = new LinkedHashMap<String, Object>(store.address(u.id, req.get("address_id")));
			}
			return m;
		}
	}

	/**
	 * Marks the group order paid: it joins its team (or, its team filled meanwhile, leads a team of
	 * its own) to wait for the team to fill; the payment that fills the team completes it, and all its
	 * members' orders go on to be shipped.
	 */
	void ptPaid(Order o) {
		o.payTime = String.valueOf(System.currentTimeMillis() / 1000);
		if (!o.teamId.equals(o.id) && openTeam(o.teamId) == null) {
			o.teamId = o.id;
		}
		o.status = Order.SHARING;
		List<Order> members = store.teamMembers(o.teamId);
		if (members.size() >= teamSize(o)) {
			for (Order member : members) {
				member.status = Order.PAID;
			}
		}
	}

	// ---- ajax_oper_user.php: recharges of the balance, the card-coins and the mall balance ----

	/** The levels of a recharge kind (money, integral, share) and the key of their ids. */
	List<Map<String, Object>> czLevels(String kind) {
		return store.list(kind + "_cz_levels");
	}

	static String czIdKey(String kind) {
		return kind.equals("share") ? "cz_id" : "cl_id";
	}

	/** get_money_cz_info, get_integral_cz_info, get_share_money_cz_info: the slogan and the levels to choose. */
	Object czInfo(Request req, String kind) {
		if (user(req) == null) {
			return fail("2", ApiHostActions.TIMEOUT);
		}
		Map<String, Object> info = store.object("cz_info");
		Map<String, Object> m = ok();
		m.put("chongzhi_slogan", str(info, kind + "_slogan"));
		if (!kind.equals("share")) {
			m.put("min_cz", str(info, "min_cz"));
			m.put("is_vip", "0");
			m.put("cz_bili", str(info, "cz_bili"));
		}
		m.put("cz_level_list", czLevels(kind));
		return m;
	}

	/** A CW log line, income or spending, of this target type (1 consumption, 2 recharge). */
	static Map<String, Object> logLine(int id, String num, String desc, String time, boolean income, String target) {
		Map<String, Object> line = new LinkedHashMap<String, Object>();
		line.put("log_id", String.valueOf(id));
		line.put("oper_num", num);
		line.put("oper_desc", desc);
		line.put("oper_time", time);
		line.put("is_shouru", income ? "1" : "0");
		line.put("target_type", target);
		return line;
	}

	/** What a paid recharge of the level does: the balance of its kind rises, the gift goes to the card-coins, and it is kept. */
	void recharged(User u, String kind, Map<String, Object> level) {
		double paid = ApiHostActions.num(str(level, kind.equals("share") ? "cz_num" : "cl_num"));
		double gift = ApiHostActions.num(str(level, kind.equals("share") ? "zengsong_num" : "zengsong_jf"));
		String now = ApiHostActions.now();
		if (kind.equals("money")) {
			u.money = amount(ApiHostActions.num(u.money) + paid);
			u.moneyLog.add(logLine(u.moneyLog.size() + 1, amount(paid), "余额充值", now, true, "2"));
		} else if (kind.equals("share")) {
			u.shareYue = amount(ApiHostActions.num(u.shareYue) + paid);
		}
		double coins = (kind.equals("integral") ? ApiHostActions.num(str(level, "cl_jf")) : 0) + gift;
		if (coins > 0) {
			u.integral = amount(ApiHostActions.num(u.integral) + coins);
			u.integralLog.add(logLine(u.integralLog.size() + 1, amount(coins),
					kind.equals("integral") ? "红卡币充值" : kind.equals("money") ? "余额充值赠送" : "商城余额充值赠送", now, true, "2"));
		}
		Map<String, Object> cz = new LinkedHashMap<String, Object>();
		cz.put("uid", u.id);
		cz.put("kind", kind);
		cz.put("num", amount(paid));
		cz.put("gift", amount(gift));
		cz.put("time", String.valueOf(System.currentTimeMillis() / 1000));
		store.list("cz_orders").add(cz);
	}

	/**
	 * money_cz_oper, integral_cz_oper, share_money_cz_oper (and their _alipay): opens a trade for the
	 * level's amount; the recharge is made only when the platform reports the trade paid.
	 */
	Object czOper(Request req, String kind, boolean weixin) {
		User u = user(req);
		if (u == null) {
			return fail("2", ApiHostActions.TIMEOUT);
		}
		Map<String, Object> level = store.find(kind + "_cz_levels", czIdKey(kind), req.get("cz_level_id"));
		if (level == null) {
			return fail("0", "请选择充值金额");
		}
		String trade = store.openTrade(() -> recharged(u, kind, level));
		double toPay = ApiHostActions.num(str(level, kind.equals("share") ? "cz_num" : "cl_num"));
		Map<String, Object> m = ok();
		if (weixin) {
			String nonce = Long.toHexString(Double.doubleToLongBits(Math.random()));
			String time = String.valueOf(System.currentTimeMillis() / 1000);
			Map<String, Object> p = new LinkedHashMap<String, Object>();
			p.put("partnerid", "1230000109");
			p.put("prepayid", trade);
			p.put("noncestr", nonce);
			p.put("timestamp", time);
			p.put("sign", ApiHostActions.md5("noncestr=" + nonce + "&partnerid=1230000109&prepayid=" + trade + "&timestamp=" + time));
			m.put("appApiParameters", p);
		} else {
			String params = "partner=\"2088000000000000\"&out_trade_no=\"" + trade + "\"&subject=\"账户充值\"&total_fee=\""
					+ ApiHostActions.money(toPay) + "\"&notify_url=\"http://" + BackendServer.SHOP_HOST + "/app/alipay/notify.php\"";
			m.put("appApiParameters", params + "&sign=\"" + ApiHostActions.md5(params) + "\"");
		}
		return m;
	}

	// ---- share_center.php: the share (分红) centre, its sub-accounts and withdrawals; fx_center.php ----

	/** A log line with the unix time it sorts by. */
	static Map<String, Object> sorted(Map<String, Object> line, String unixSeconds) {
		line.put("sort", unixSeconds);
		line.put("oper_time", time(unixSeconds));
		return line;
	}

	/** The share account's commissions: share_rate of each paid order of the users it referred. */
	List<Map<String, Object>> commissions(User x) {
		double rate = ApiHostActions.num(str(store.seed(), "share_rate"));
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		for (User v : store.users()) {
			if (!v.referrerId.equals(x.id)) {
				continue;
			}
			for (Order o : store.orders(v.id)) {
				if (!o.status.equals(Order.UNPAID)) {
					double total = 0;
					for (OrderLine l : o.lines) {
						total += ApiHostActions.num(l.price) * l.num;
					}
					r.add(sorted(logLine(0, amount(total * rate), "推荐用户" + v.name + "订单" + o.id + "分红", "", true, "1"),
							o.payTime.isEmpty() ? o.createTime : o.payTime));
				}
			}
		}
		return r;
	}

	/** The withdrawals of the share account, oldest first. */
	List<Map<String, Object>> withdrawals(String shareUserId) {
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> tx : store.list("tixian_list")) {
			if (str(tx, "share_user_id").equals(shareUserId)) {
				r.add(tx);
			}
		}
		return r;
	}

	static double sum(List<Map<String, Object>> lines, String key) {
		double s = 0;
		for (Map<String, Object> l : lines) {
			s += ApiHostActions.num(str(l, key));
		}
		return s;
	}

	double allMoney(User x) {
		return sum(commissions(x), "oper_num");
	}

	double nowMoney(User x) {
		return ApiHostActions.round2(allMoney(x) - sum(withdrawals(x.id), "tx_money"));
	}

	/** The share account's money log, newest first: commissions and mall-balance recharges in, withdrawals out. */
	List<Map<String, Object>> shareLines(User x) {
		List<Map<String, Object>> r = commissions(x);
		for (Map<String, Object> cz : store.list("cz_orders")) {
			if (str(cz, "uid").equals(x.id) && str(cz, "kind").equals("share")) {
				r.add(sorted(logLine(0, str(cz, "num"), "商城余额充值", "", true, "2"), str(cz, "time")));
			}
		}
		for (Map<String, Object> tx : withdrawals(x.id)) {
			r.add(sorted(logLine(0, str(tx, "tx_money"), "1".equals(str(tx, "tx_type")) ? "提现到银行卡" : "提现到支付宝", "", false, "1"),
					str(tx, "time")));
		}
		r.sort((a, b) -> Long.compare(Long.parseLong(str(b, "sort")), Long.parseLong(str(a, "sort"))));
		for (int i = 0; i < r.size(); i++) {
			r.get(i).put("log_id", String.valueOf(r.size() - i));
			r.get(i).remove("sort");
		}
		return r;
	}

	/** The users the user referred. */
	List<User> referred(User u) {
		List<User> r = new ArrayList<User>();
		for (User v : store.users()) {
			if (v.referrerId.equals(u.id)) {
				r.add(v);
			}
		}
		return r;
	}

	Object shareCenterData(Request req) {
		User u = user(req);
		if (u == null) {
			return info(false, ApiHostActions.TIMEOUT);
		}
		Map<String, Object> m = ok();
		synchronized (store) {
			String day = LocalDate.now().toString();
			double today = 0;
			for (Map<String, Object> c : commissions(u)) {
				today += ApiHostActions.dayOf(c.get("sort")).equals(day) ? ApiHostActions.num(str(c, "oper_num")) : 0;
			}
			User referrer = store.userById(u.referrerId);
			m.put("xiaofei_yue", amount(ApiHostActions.num(u.shareYue)));
			m.put("all_xiaofei", amount(0));
			m.put("now_money", amount(nowMoney(u)));
			m.put("today_money", amount(today));
			m.put("all_money", amount(allMoney(u)));
			m.put("tuijian_user_name", referrer == null ? "无" : referrer.name);
			m.put("tuijian_user_count", String.valueOf(referred(u).size()));
		}
		return m;
	}

	/** The user's share-money log, type 1 income / 2 spending. */
	Object shareMoneyLog(Request req) {
		User u = user(req);
		if (u == null) {
			return fail("-2", ApiHostActions.TIMEOUT);
		}
		String shouru = "1".equals(req.get("type")) ? "1" : "0";
		List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
		synchronized (store) {
			for (Map<String, Object> l : shareLines(u)) {
				if (str(l, "is_shouru").equals(shouru)) {
					lines.add(l);
				}
			}
		}
		return data(ApiHostActions.page(lines, req));
	}

	/** The user's own share account or one bound to it as a sub-account, or null. */
	User shareAccount(User u, String shareUserId) {
		if (u.id.equals(shareUserId)) {
			return u;
		}
		for (Map<String, Object> sub : store.list("share_subs")) {
			if (str(sub, "owner_id").equals(u.id) && str(sub, "share_user_id").equals(shareUserId)) {
				return store.userById(shareUserId);
			}
		}
		return null;
	}

	static final String[] PROFILE = { "user_name", "user_phone", "zhifubao_name", "zhifubao_phone", "bank_name", "bank_user_name",
			"bank_num", "is_default" };

	/** The share account's withdrawal profile (its user's name and phone until one is saved). */
	Map<String, Object> profile(User x) {
		Map<String, Object> p = store.find("share_profiles", "share_user_id", x.id);
		if (p == null) {
			p = new LinkedHashMap<String, Object>();
			p.put("share_user_id", x.id);
			p.put("user_name", x.name);
			p.put("user_phone", x.phone);
			p.put("is_default", "0");
		}
		return p;
	}

	/** FenHongUserInfo of a share account. */
	Map<String, Object> shareUserJson(User x, String boundTime) {
		Map<String, Object> m = pick(profile(x), PROFILE);
		m.put("share_user_id", x.id);
		m.put("regi_time", time(x.regTime));
		m.put("last_use_time", time(boundTime));
		m.put("all_money", amount(allMoney(x)));
		m.put("now_money", amount(nowMoney(x)));
		m.put("share_level_name", "分红会员");
		m.put("is_open", "1");
		return m;
	}

	Object subUserList(Request req) {
		User u = user(req);
		if (u == null) {
			return fail("-2", ApiHostActions.TIMEOUT);
		}
		List<Object> list = new ArrayList<Object>();
		synchronized (store) {
			for (Map<String, Object> sub : store.list("share_subs")) {
				if (str(sub, "owner_id").equals(u.id)) {
					list.add(shareUserJson(store.userById(str(sub, "share_user_id")), str(sub, "time")));
				}
			}
		}
		return data(list);
	}

	/** Binds another account, named by login name and password, as the user's sub-account, once. */
	Object bindSubUser(Request req) {
		User u = user(req);
		if (u == null) {
			return info(false, ApiHostActions.TIMEOUT);
		}
		synchronized (store) {
			User sub = store.userByLoginName(req.get("user_name").trim());
			if (sub == null || !sub.pass.equals(req.get("user_pass"))) {
				return info(false, "用户名或密码错误");
			}
			if (sub == u) {
				return info(false, "不能绑定自己的账号");
			}
			if (store.find("share_subs", "share_user_id", sub.id) != null) {
				return info(false, "该账号已经被绑定");
			}
			Map<String, Object> s = new LinkedHashMap<String, Object>();
			s.put("owner_id", u.id);
			s.put("share_user_id", sub.id);
			s.put("time", String.valueOf(System.currentTimeMillis() / 1000));
			store.list("share_subs").add(s);
		}
		return info(true, "绑定成功");
	}

	Object shareUserInfo(Request req) {
		User u = user(req);
		if (u == null) {
			return fail("-2", ApiHostActions.TIMEOUT);
		}
		synchronized (store) {
			User x = shareAccount(u, req.get("share_user_id"));
			if (x == null) {
				return fail("0", "账号不存在");
			}
			Map<String, Object> m = ok();
			m.putAll(shareUserJson(x, ""));
			return m;
		}
	}

	/** A share account's money and its log, newest first. */
	Object shareCaiwuLog(Request req) {
		User u = user(req);
		if (u == null) {
			return fail("-2", ApiHostActions.TIMEOUT);
		}
		synchronized (store) {
			User x = shareAccount(u, req.get("share_user_id"));
			if (x == null) {
				return fail("0", "账号不存在");
			}
			Map<String, Object> m = data(ApiHostActions.page(shareLines(x), req));
			m.put("now_money", amount(nowMoney(x)));
			m.put("all_money", amount(allMoney(x)));
			return m;
		}
	}

	/** Saves a share account's withdrawal profile: a name and a phone are needed; a default one unmarks the user's others. */
	Object updateShareInfo(Request req) {
		User u = user(req);
		if (u == null) {
			return fail("2", ApiHostActions.TIMEOUT);
		}
		synchronized (store) {
			User x = shareAccount(u, req.get("share_user_id"));
			if (x == null || req.get("user_name").trim().isEmpty() || !ApiHostActions.isPhone(req.get("user_phone").trim())) {
				return info(false, x == null ? "账号不存在" : "请输入会员名称和手机号码");
			}
			Map<String, Object> p = store.find("share_profiles", "share_user_id", x.id);
			if (p == null) {
				p = profile(x);
				store.list("share_profiles").add(p);
			}
			for (String k : PROFILE) {
				p.put(k, req.get(k).trim());
			}
			if ("1".equals(req.get("is_default"))) {
				for (Map<String, Object> other : store.list("share_profiles")) {
					if (other != p && shareAccount(u, str(other, "share_user_id")) != null) {
						other.put("is_default", "0");
					}
				}
			}
		}
		return info(true, "资料更新成功");
	}

	/** A withdrawal of all the share account's money now, to a bank card (tx_type 1) or Alipay, not under the site's minimum. */
	Object shareTiXian(Request req) {
		User u = user(req);
		if (u == null) {
			return fail("2", ApiHostActions.TIMEOUT);
		}
		boolean bank = "1".equals(req.get("tx_type"));
		synchronized (store) {
			User x = shareAccount(u, req.get("share_user_id"));
			if (x == null) {
				return info(false, "账号不存在");
			}
			double now = nowMoney(x);
			double min = ApiHostActions.num(str(store.object("site_info"), "min_tixian_num"));
			if (now <= 0 || now < min) {
				return info(false, "可提现金额不足" + ApiHostActions.plain(min) + "元");
			}
			if (bank ? req.get("bank_num").trim().isEmpty() : req.get("zhifubao_num").trim().isEmpty()) {
				return info(false, "请输入提现账号");
			}
			Map<String, Object> tx = new LinkedHashMap<String, Object>();
			tx.put("tx_id", String.valueOf(store.list("tixian_list").size() + 1));
			tx.put("uid", u.id);
			tx.put("share_user_id", x.id);
			tx.put("tx_type", bank ? "1" : "2");
			for (String k : new String[] { "bank_name", "bank_user_name", "bank_num", "zhifubao_name", "zhifubao_num" }) {
				tx.put(k, bank == k.startsWith("bank") ? req.get(k).trim() : "");
			}
			tx.put("tx_money", amount(now));
			tx.put("time", String.valueOf(System.currentTimeMillis() / 1000));
			tx.put("is_tx", "0");
			store.list("tixian_list").add(tx);
		}
		return info(true, "提现申请已提交");
	}

	/** The withdrawals the user asked for, newest first. */
	Object tiXianList(Request req) {
		User u = user(req);
		if (u == null) {
			return fail("-2", ApiHostActions.TIMEOUT);
		}
		List<Object> all = new ArrayList<Object>();
		synchronized (store) {
			for (Map<String, Object> tx : store.list("tixian_list")) {
				if (str(tx, "uid").equals(u.id)) {
					Map<String, Object> t = pick(tx, "tx_type", "bank_name", "bank_user_name", "bank_num", "zhifubao_name",
							"zhifubao_num", "tx_money", "is_tx");
					t.put("regi_time", time(str(tx, "time")));
					all.add(0, t);
				}
			}
		}
		return data(ApiHostActions.page(all, req));
	}

	/** share_center.php and fx_center.php tuijian_user_list: the users who registered with or bound the user's code, newest first. */
	Object tuiJianUserList(Request req) {
		User u = user(req);
		if (u == null) {
			return fail("-2", ApiHostActions.TIMEOUT);
		}
		List<Object> all = new ArrayList<Object>();
		synchronized (store) {
			for (User v : referred(u)) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("user_name", v.name);
				m.put("user_image", url("wap.web-server.example", v.image));
				m.put("user_time", time(v.regTime));
				m.put("user_desc", "订单" + store.orders(v.id).size() + "笔");
				all.add(0, m);
			}
		}
		return data(ApiHostActions.page(all, req));
	}
}
