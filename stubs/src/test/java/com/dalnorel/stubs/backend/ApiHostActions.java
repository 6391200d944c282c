/*
 * Stand-in part: the actions of the backend's www.api-server.example host (/app/public.php,
 * /app/account.php, /app/user_account.php, /app/com.php, /app/about_app.php), and the in-store payment of shops on
 * the www.shop.example host (/app/ajax_oper_com.php, /app/ajax_oper_com_alipay.php) and its card vouchers
 * (/app/account.php). Answers in
 * the JSON the app's net/ApiService reads: every scalar a string, images relative where the app
 * prefixes the host.
 * Promotions and events: /app/tg.php, /app/user_order.php, /app/activity.php, /app/location.php.
 */
package com.dalnorel.stubs.backend;

import static com.dalnorel.stubs.backend.BackendStore.str;

import com.dalnorel.stubs.backend.BackendServer.Request;
import com.dalnorel.stubs.backend.BackendStore.Order;
import com.dalnorel.stubs.backend.BackendStore.OrderLine;
import com.dalnorel.stubs.backend.BackendStore.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class ApiHostActions {

	static final String TIMEOUT = "登录超时，请重新登录";

	private final BackendStore store;

	private ApiHostActions(BackendStore store) {
		this.store = store;
	}

	static void register(BackendServer s, BackendStore store) {
		ApiHostActions a = new ApiHostActions(store);
		String h = BackendServer.API_HOST;
		s.on(h, "/app/public.php", "app_data", a::appData);
		s.on(h, "/app/public.php", "home", a::home);
		s.on(h, "/app/public.php", "get_city", a::getCity);
		s.on(h, "/app/public.php", "user_account_ad", a::userAccountAd);
		s.on(h, "/app/account.php", "register_sms", a::registerSms);
		s.on(h, "/app/account.php", "user_register", a::userRegister);
		s.on(h, "/app/account.php", "user_login", a::userLogin);
		s.on(h, "/app/user_account.php", "auto_login", a::autoLogin);
		s.on(h, "/app/user_account.php", "user_info", a::userInfo);
		s.on(BackendServer.SHOP_HOST, "/app/share_center.php", "bind_tuijian_user", a::bindTuiJianUser);
		s.on(h, "/app/com.php", "com_list", a::comList);
		s.on(h, "/app/com.php", "com_info", a::comInfo);
		s.on(h, "/app/com.php", "com_tg_list", a::comTgList);
		s.on(h, "/app/public.php", "get_fujin_com", a::getFujinCom);
		s.on(h, "/app/public.php", "comment_all_list", a::commentAllList);
		s.on(h, "/app/public.php", "tg_info", a::tgInfo);
		s.on(h, "/app/user_account.php", "user_comment", a::userComment);
		String shop = BackendServer.SHOP_HOST;
		s.on(shop, "/app/ajax_oper_com.php", "com_pay_info", a::comPayInfo);
		s.on(shop, "/app/ajax_oper_com.php", "com_pay_num", a::comPayNum);
		s.on(shop, "/app/ajax_oper_com.php", "com_yue_pay", req -> a.comPay(req, "yue", false));
		s.on(shop, "/app/ajax_oper_com.php", "com_weixin_pay", req -> a.comPay(req, "weixin", false));
		s.on(shop, "/app/ajax_oper_com_alipay.php", "com_alipay", req -> a.comPay(req, "alipay", false));
		s.on(shop, "/app/ajax_oper_com.php", "com_yue_pay_other", req -> a.comPay(req, "yue", true));
		s.on(shop, "/app/ajax_oper_com.php", "com_weixin_pay_other", req -> a.comPay(req, "weixin", true));
		s.on(shop, "/app/ajax_oper_com_alipay.php", "com_alipay_other", req -> a.comPay(req, "alipay", true));
		s.on(h, "/app/account.php", "reset_pass_sms", a::resetPassSms);
		s.on(h, "/app/account.php", "reset_pass_check_sms", a::resetPassCheckSms);
		s.on(h, "/app/account.php", "reset_pass_final", a::resetPassFinal);
		s.on(h, "/app/account.php", "user_wx_login", a::userWxLogin);
		s.on(h, "/app/tg.php", "tg_list", a::tgList);
		s.on(h, "/app/user_order.php", "get_tc_info", a::getTcInfo);
		s.on(h, "/app/activity.php", "activity_list", a::activityList);
		s.on(h, "/app/activity.php", "activity_info", a::activityInfo);
		s.on(h, "/app/activity.php", "zj_menber", a::zjMenber);
		s.on(h, "/app/location.php", "fujing_com", a::fujingCom);
		s.on(h, "/app/user_account.php", "user_notify", a::userNotify);
		s.on(h, "/app/user_account.php", "set_user_notify_read", a::setUserNotifyRead);
		s.on(h, "/app/user_account.php", "user_yhj", a::userYhj);
		s.on(h, "/app/user_account.php", "user_collect", a::userCollect);
		s.on(h, "/app/user_account.php", "update_user_base", a::updateUserBase);
		s.on(h, "/app/public.php", "user_content_info", a::userContentInfo);
		s.on(h, "/app/user_account.php", "update_user_image", a::updateUserImage);
		s.on(h, "/app/user_account.php", "update_user_nickname", a::updateUserNickName);
		s.on(h, "/app/user_account.php", "update_user_email", a::updateUserEmail);
		s.on(h, "/app/user_account.php", "update_user_pass", a::updateUserPass);
		s.on(h, "/app/user_account.php", "bind_phone_sms", a::bindPhoneSms);
		s.on(h, "/app/user_account.php", "bind_phone", a::bindPhone);
		s.on(h, "/app/user_account.php", "user_vmoney_log", a::userVmoneyLog);
		s.on(h, "/app/user_account.php", "user_qiandao", a::userQiandao);
		s.on(shop, "/app/account.php", "kaquan_tiqu", a::kaQuanTiQu);
		s.on(h, "/app/about_app.php", "user_feedback", a::userFeedback);
		s.on(h, "/app/about_app.php", "get_app_version", a::getAppVersion);
		s.on(h, "/app/user_account.php", "vmoney_log_list", a::vmoneyLogList);
		s.on(h, "/app/user_account.php", "user_caiwu_log", a::userCaiwuLog);
	}

	// ---- helpers ----

	static Map<String, Object> ok() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("status", "1");
		return m;
	}

	static Map<String, Object> fail(String status, String text) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("status", status);
		m.put("error", text);
		m.put("info", text);
		return m;
	}

	static Map<String, Object> info(boolean ok, String text) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("status", ok ? "1" : "0");
		m.put("info", text);
		return m;
	}

	/** A copy of m holding only these keys ("" for a missing one). */
	static Map<String, Object> pick(Map<String, Object> m, String... keys) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		for (String k : keys) {
			Object v = m.get(k);
			r.put(k, v == null ? "" : v);
		}
		return r;
	}

	static List<Object> pickAll(List<Map<String, Object>> list, String... keys) {
		List<Object> r = new ArrayList<Object>();
		for (Map<String, Object> m : list) {
			r.add(pick(m, keys));
		}
		return r;
	}

	static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Metres between two points. */
	static int distance(double lat1, double long1, double lat2, double long2) {
		double r = 6371000;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLong = Math.toRadians(long2 - long1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLong / 2) * Math.sin(dLong / 2);
		return (int) Math.round(2 * r * Math.asin(Math.sqrt(a)));
	}

	static final String[] CITY = { "region_id", "parent_id", "region_name", "region_type", "pinyin_index" };
	static final String[] AD = { "ad_id", "ad_image", "ad_type", "cate_id", "ext_url", "target_id" };
	static final String[] COMI = { "com_id", "com_name", "com_desc", "com_content", "com_address", "com_image",
			"com_image_2", "com_image_3", "com_image_4", "com_image_5", "com_image_6", "com_image_7", "com_image_8",
			"com_map_lat", "com_map_long", "com_tel", "com_cate_id", "yingye_time" };
	static final String[] G1 = { "goods_id", "goods_name", "market_price", "goods_price", "goods_desc", "goods_image",
			"pay_type", "need_pay_num" };

	/** UINFO + UX, the user object of user_login, auto_login and user_info. */
	Map<String, Object> userInfo(User u, String token) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("uid", u.id);
		m.put("myname", u.name);
		m.put("uname", u.phone);
		m.put("upass", token);
		m.put("myimg", u.image);
		m.put("hdrmb", u.hdMoney);
		m.put("dyrmb", u.dyMoney);
		m.put("mynl", u.age);
		m.put("mysex", u.sex);
		m.put("mycontent", u.content);
		User referrer = store.userById(u.referrerId);
		int tjNum = 0;
		for (User v : store.users()) {
			if (v.referrerId.equals(u.id)) {
				tjNum++;
			}
		}
		m.put("user_phone", u.phone);
		m.put("email", u.email);
		m.put("login_sernum", u.id);
		m.put("wx_id", u.wxOpenId);
		m.put("share_user_id", u.id);
		m.put("share_tjr_name", referrer == null ? "" : referrer.name);
		m.put("fx_ewm_path", "http://" + BackendServer.API_HOST + "/images/ewm/" + u.id + ".png");
		m.put("user_tuijian_ma", u.tuiJianMa);
		m.put("share_tj_num", String.valueOf(tjNum));
		m.putAll(shareFigures(u));
		m.put("user_integral", u.integral);
		m.put("user_money", u.money);
		m.put("fx_user_count", String.valueOf(tjNum));
		m.put("fx_integral", u.fxIntegral);
		m.putAll(badges(store.orders(u.id), BADGE_STATUSES, "order_num_"));
		m.putAll(badges(store.ptOrders(u.id), ShopHostActions.PT_TABS, "pt_order_num_"));
		m.put("has_tuijian_ren", referrer == null ? "0" : "1");
		m.put("has_tuijian_ren_2", u.hasReferrer2);
		return m;
	}

	// ---- public.php ----

	Object appData(Request req) {
		Map<String, Object> m = ok();
		m.put("site_info", store.object("site_info"));
		m.put("com_cate_list", pickAll(store.list("com_cates"), "cate_id", "cate_icon", "cate_name", "is_df"));
		m.put("goods_cate_list", pickAll(store.list("goods_cates"), "cate_id", "cate_icon", "cate_name"));
		m.put("share_goods_cate_list", pickAll(store.list("share_goods_cates"), "cate_id", "cate_icon", "cate_name"));
		m.put("haitao_goods_cate_list", pickAll(store.list("haitao_goods_cates"), "cate_id", "cate_icon", "cate_name"));
		return m;
	}

	/** The city (region_type 2) for the home screen: the chosen one, else by city name, else the nearest (to the site when no position is sent). */
	Map<String, Object> homeCity(Request req, double lat, double lng) {
		Map<String, Object> chosen = store.find("regions", "region_id", req.get("city_id"));
		if (chosen != null && "3".equals(BackendStore.str(chosen, "region_type"))) {
			chosen = store.find("regions", "region_id", BackendStore.str(chosen, "parent_id"));
		}
		if (chosen != null) {
			return chosen;
		}
		String cityName = req.get("city");
		if (Math.abs(lat) < 1 && Math.abs(lng) < 1) {
			// no position sent: the site's own city
			Map<String, Object> site = store.object("site_info");
			lat = num(BackendStore.str(site, "site_lat"));
			lng = num(BackendStore.str(site, "site_long"));
		}
		Map<String, Object> nearest = null;
		int best = Integer.MAX_VALUE;
		for (Map<String, Object> r : store.list("regions")) {
			if (!"2".equals(BackendStore.str(r, "region_type"))) {
				continue;
			}
			String name = BackendStore.str(r, "region_name");
			if (!cityName.isEmpty() && (name.equals(cityName) || name.replaceFirst("市$", "").equals(cityName.replaceFirst("市$", "")))) {
				return r;
			}
			int d = distance(lat, lng, num(BackendStore.str(r, "lat")), num(BackendStore.str(r, "long")));
			if (d < best) {
				best = d;
				nearest = r;
			}
		}
		return nearest;
	}

	Object home(Request req) {
		double lat = num(req.get("lat"));
		double lng = num(req.get("long"));
		Map<String, Object> city = homeCity(req, lat, lng);
		String cityId = city == null ? "" : BackendStore.str(city, "region_id");

		Map<String, Object> m = ok();
		m.put("ad_list", ads("index"));
		m.put("sub_ad_list_1", ads("sub_1"));
		m.put("sub_ad_list_2", ads("sub_2"));
		m.put("goods_ad_list", ads("goods"));
		m.put("goods_scroll_ad_list", ads("goods_scroll"));

		List<Map<String, Object>> coms = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> shop : store.list("shops")) {
			if (BackendStore.str(shop, "city_id").equals(cityId)) {
				Map<String, Object> c = pick(shop, COMI);
				c.put("juli", String.valueOf(distance(lat, lng, num(BackendStore.str(shop, "com_map_lat")),
						num(BackendStore.str(shop, "com_map_long")))));
				coms.add(c);
			}
		}
		coms.sort((a, b) -> Integer.parseInt((String) a.get("juli")) - Integer.parseInt((String) b.get("juli")));
		m.put("com_list", coms);

		m.put("goods_list", goods("is_home"));
		m.put("pt_goods_list", goods("is_pt"));
		m.put("tuijian_goods_list", goods("is_tuijian"));
		if (city != null) {
			m.put("region_info", pick(city, "region_id", "parent_id", "region_name", "region_type"));
		}
		return m;
	}

	List<Object> ads(String slot) {
		List<Object> r = new ArrayList<Object>();
		for (Map<String, Object> ad : store.list("ads")) {
			if (BackendStore.str(ad, "slot").equals(slot)) {
				r.add(pick(ad, AD));
			}
		}
		return r;
	}

	/** G1 of the goods whose flag (is_home, is_pt, is_tuijian) is "1". */
	List<Object> goods(String flag) {
		List<Object> r = new ArrayList<Object>();
		for (Map<String, Object> g : store.list("goods")) {
			if ("1".equals(BackendStore.str(g, flag))) {
				r.add(pick(g, G1));
			}
		}
		return r;
	}

	Object getCity(Request req) {
		List<Object> hot = new ArrayList<Object>();
		List<Object> all = new ArrayList<Object>();
		for (Map<String, Object> r : store.list("regions")) {
			if ("2".equals(BackendStore.str(r, "region_type"))) {
				all.add(pick(r, CITY));
				if ("1".equals(BackendStore.str(r, "hot"))) {
					hot.add(pick(r, CITY));
				}
			}
		}
		Map<String, Object> m = ok();
		m.put("hot_list", hot);
		m.put("all_list", all);
		return m;
	}

	Object userAccountAd(Request req) {
		Map<String, Object> m = ok();
		m.putAll(store.object("user_account_ad"));
		return m;
	}

	// ---- account.php ----

	static boolean isPhone(String phone) {
		return phone.matches("1\\d{10}");
	}

	Object registerSms(Request req) {
		String phone = req.get("user_phone").trim();
		if (!isPhone(phone)) {
			return info(false, "请输入正确的手机号码");
		}
		if (store.userByPhone(phone) != null) {
			return info(false, "该手机号已经注册");
		}
		return smsSent(phone);
	}

	/** Sends the phone a new SMS code. */
	Object smsSent(String phone) {
		String code = store.newSmsCode(phone);
		// The code only goes to standard output, where a test can read it; no SMS reaches the
		// phone.
		System.out.println("[backend] SMS to " + phone + ": " + code);
		return info(true, "验证码已发送");
	}

	Object userRegister(Request req) {
		String phone = req.get("user_phone").trim();
		String pass = req.get("user_pass");
		String name = req.get("user_name").trim();
		String tjm = req.get("tuijian_ma").trim();
		if (!isPhone(phone)) {
			return info(false, "请输入正确的手机号码");
		}
		if (store.userByPhone(phone) != null) {
			return info(false, "该手机号已经注册");
		}
		if (pass.length() < 6) {
			return info(false, "密码不能少于6位");
		}
		if (name.isEmpty()) {
			return info(false, "请输入昵称");
		}
		if (store.userByLoginName(name) != null) {
			return info(false, "该昵称已被使用");
		}
		String referrerId = "";
		if (!tjm.isEmpty()) {
			User referrer = referrerByCode(tjm);
			if (referrer == null) {
				return info(false, "推荐码不存在");
			}
			referrerId = referrer.id;
		}
		if (!store.useSmsCode(phone, req.get("sms_code").trim())) {
			return info(false, "验证码错误");
		}
		store.addUser(phone, name, pass, referrerId);
		return info(true, "注册成功");
	}

	Object userLogin(Request req) {
		User u = store.userByLoginName(req.get("username").trim());
		if (u == null || !u.pass.equals(req.get("password"))) {
			return fail("0", "用户名或密码错误");
		}
		Map<String, Object> m = ok();
		m.put("user_info", userInfo(u, store.issueToken(u)));
		return m;
	}

	// ---- user_account.php ----

	Object autoLogin(Request req) {
		String token = req.get("userToken");
		User u = store.userByToken(req.get("userId"), token);
		if (u == null) {
			return fail("-2", TIMEOUT);
		}
		Map<String, Object> m = ok();
		m.put("error", "");
		m.put("user_info", userInfo(u, token));
		return m;
	}

	Object userInfo(Request req) {
		String token = req.get("user_token");
		User u = store.userByToken(req.get("user_id"), token);
		if (u == null) {
			return fail("-2", TIMEOUT);
		}
		Map<String, Object> m = ok();
		m.put("info", "");
		m.put("user_info", userInfo(u, token));
		return m;
	}

	// ---- share_center.php (on the shop host) ----

	/** The user a referral code names: the recommend code, or the share user id that the QR screen shows as 推荐码. */
	User referrerByCode(String code) {
		User u = store.userByTuiJianMa(code);
		return u != null ? u : store.userById(code);
	}

	/** Binds the user's referrer, named by recommend code or phone, once. */
	Object bindTuiJianUser(Request req) {
		User u = store.userByToken(req.get("user_id"), req.get("user_token"));
		if (u == null) {
			return fail("2", TIMEOUT);
		}
		String name = req.get("tuijian_user").trim();
		User referrer = referrerByCode(name);
		if (referrer == null) {
			referrer = store.userByPhone(name);
		}
		synchronized (store) {
			if (referrer == null) {
				return info(false, "推荐人不存在");
			}
			if (referrer == u) {
				return info(false, "不能绑定自己为推荐人");
			}
			if (!u.referrerId.isEmpty()) {
				return info(false, "您已经绑定过推荐人");
			}
			u.referrerId = referrer.id;
		}
		return info(true, "绑定成功");
	}

	// ---- com.php ----

	/**
	 * A copy of each shop of the category ("" or "0": any) within radius metres of the fix ("" or
	 * "0": any distance), with its distance as "juli", nearest first.
	 */
	List<Map<String, Object>> shopsNear(double lat, double lng, String cate, String radius) {
		int max = (int) num(radius);
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> shop : store.list("shops")) {
			int d = distance(lat, lng, num(str(shop, "com_map_lat")), num(str(shop, "com_map_long")));
			if ((cate.isEmpty() || cate.equals("0") || cate.equals(str(shop, "com_cate_id"))) && (max <= 0 || d <= max)) {
				Map<String, Object> s = new LinkedHashMap<String, Object>(shop);
				s.put("juli", d);
				r.add(s);
			}
		}
		r.sort(Comparator.comparingInt(s -> (Integer) s.get("juli")));
		return r;
	}

	static int page(String page) {
		return Math.max(1, (int) num(page));
	}

	/**
	 * Shops by category, distance from the fix and key (in name, description or address), in order
	 * 0 as listed, 1 nearest, 2 newest, 3 most commented; 20 a page.
	 */
	Object comList(Request req) {
		String key = req.get("search").trim();
		List<Map<String, Object>> shops = shopsNear(num(req.get("weidu")), num(req.get("jingdu")), req.get("typeId"), req.get("fujin"));
		shops.removeIf(s -> !str(s, "com_name").contains(key) && !str(s, "com_desc").contains(key)
				&& !str(s, "com_address").contains(key));
		Comparator<Map<String, Object>> byId = Comparator.comparingInt(s -> Integer.parseInt(str(s, "com_id")));
		String order = req.get("order");
		if (order.equals("0")) {
			shops.sort(byId);
		} else if (order.equals("2")) {
			shops.sort(byId.reversed());
		} else if (order.equals("3")) {
			shops.sort(Comparator.comparingInt(s -> -comments("1", str(s, "com_id")).size()));
		}
		List<Object> r = new ArrayList<Object>();
		int from = (page(req.get("pageNow")) - 1) * 20;
		for (int i = from; i < shops.size() && i < from + 20; i++) {
			r.add(renamed(shops.get(i), "uid", "com_id", "company", "com_name", "utype", "com_cate_id", "address",
					"com_address", "distance", "juli", "logo", "com_image", "content", "com_desc"));
		}
		return r;
	}

	/** The shop with its pictures, recommended goods, rooms, newest ten comments and promotions. */
	Object comInfo(Request req) {
		Map<String, Object> shop = store.find("shops", "com_id", req.get("com_id"));
		if (shop == null) {
			return fail("0", "商家不存在");
		}
		String id = str(shop, "com_id");
		Map<String, Object> cate = store.find("com_cates", "cate_id", str(shop, "com_cate_id"));
		Map<String, Object> com = com(shop);
		com.put("wapurl", "");
		com.put("collect_id", "0");
		com.put("is_collect", "0");
		com.put("content", shop.get("com_desc"));
		com.put("logo", shop.get("com_image"));
		com.put("lmname", cate == null ? "" : cate.get("cate_name"));
		com.put("wapok", "0");
		com.put("yingye_time", shop.get("yingye_time"));
		List<Object> images = new ArrayList<Object>();
		for (int i = 1; i <= 8; i++) {
			String image = str(shop, i == 1 ? "com_image" : "com_image_" + i);
			if (!image.isEmpty()) {
				images.add(image);
			}
		}
		List<Object> goods = new ArrayList<Object>();
		for (Map<String, Object> sg : store.list("shop_goods")) {
			Map<String, Object> g = store.find("goods", "goods_id", str(sg, "goods_id"));
			if (str(sg, "com_id").equals(id) && g != null) {
				goods.add(pick(g, G1));
			}
		}
		List<Object> rooms = new ArrayList<Object>();
		for (Map<String, Object> room : store.list("shop_rooms")) {
			if (str(room, "com_id").equals(id)) {
				rooms.add(pick(room, "room_id", "room_name"));
			}
		}
		List<Object> newest = new ArrayList<Object>();
		for (Map<String, Object> c : comments("1", id)) {
			if (newest.size() < 10) {
				newest.add(cmt(c));
			}
		}
		Map<String, Object> m = ok();
		m.put("com", com);
		m.put("com_images", images);
		m.put("goods_list", goods);
		m.put("room_list", rooms);
		m.put("comment", newest);
		m.put("tg", promotionsOf(id));
		return m;
	}

	/** Some of m's values under other keys: pairs of the new key and m's key. */
	static Map<String, Object> renamed(Map<String, Object> m, String... newAndOld) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		for (int i = 0; i < newAndOld.length; i += 2) {
			r.put(newAndOld[i], m.get(newAndOld[i + 1]));
		}
		return r;
	}

	/** A shop as com_info and tg_info name it: id, name, address, longitude, latitude, phone. */
	static Map<String, Object> com(Map<String, Object> shop) {
		return renamed(shop, "uid", "com_id", "company", "com_name", "address", "com_address", "mapxx", "com_map_long",
				"mapyy", "com_map_lat", "tel", "com_tel");
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> maps(Object list) {
		return (List<Map<String, Object>>) list;
	}

	/** TG of each promotion the shop takes part in. */
	List<Object> promotionsOf(String comId) {
		List<Object> r = new ArrayList<Object>();
		for (Map<String, Object> p : store.list("promotions")) {
			if (!((List<?>) p.get("com_ids")).contains(comId)) {
				continue;
			}
			r.add(tg(p));
		}
		return r;
	}

	/** TG of a promotion: its cover, its first package's prices and discount. */
	static Map<String, Object> tg(Map<String, Object> p) {
		Map<String, Object> tg = pick(p, "natype", "jhsid", "jhstitle", "jhsinfo");
		tg.put("jhsfiles", ShopHostActions.url(BackendServer.API_HOST, ((List<?>) p.get("images")).get(0).toString()));
		Map<String, Object> tc = maps(p.get("packages")).get(0);
		tg.put("tcxj", tc.get("tcxj"));
		tg.put("tcyj", tc.get("tcyj"));
		tg.put("tczk", String.valueOf(Math.round(num(str(tc, "tcxj")) / num(str(tc, "tcyj")) * 100) / 10.0));
		return tg;
	}

	Object comTgList(Request req) {
		return promotionsOf(req.get("com_id"));
	}

	// ---- public.php: shops near, comments, promotion ----

	/** The comments on a shop (type 1) or a promotion (type 2), newest first. */
	List<Map<String, Object>> comments(String type, String targetId) {
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		synchronized (store) {
			for (Map<String, Object> c : store.list("comments")) {
				if (str(c, "type").equals(type) && str(c, "target_id").equals(targetId)) {
					r.add(c);
				}
			}
		}
		r.sort(Comparator.comparing((Map<String, Object> c) -> str(c, "puttime"))
				.thenComparingInt(c -> Integer.parseInt(str(c, "comment_id"))).reversed());
		return r;
	}

	/** CMT: the comment with its writer, or no name for an anonymous one. */
	Map<String, Object> cmt(Map<String, Object> c) {
		Map<String, Object> m = pick(c, "comment_id", "uid", "comment_grade", "up_num", "down_num", "puttime", "comment_content");
		User u = store.userById(str(c, "uid"));
		boolean anonymous = u == null || "1".equals(str(c, "is_open"));
		if (anonymous) {
			m.put("uid", "0");
		}
		m.put("myimg", anonymous ? "images/user/default.png" : u.image);
		m.put("myname", anonymous ? "匿名用户" : u.name);
		return m;
	}

	/** The shops of a category within a distance of the fix, nearest first, at most 100. */
	Object getFujinCom(Request req) {
		List<Object> coms = new ArrayList<Object>();
		for (Map<String, Object> s : shopsNear(num(req.get("lat")), num(req.get("long")), req.get("cate_id"), req.get("fujin"))) {
			if (coms.size() < 100) {
				Map<String, Object> c = pick(s, COMI);
				c.put("juli", s.get("juli"));
				c.put("market_type", s.get("market_type"));
				coms.add(c);
			}
		}
		Map<String, Object> m = ok();
		m.put("com_list", coms);
		return m;
	}

	/** A shop's or promotion's comments, newest first, 10 a page. */
	Object commentAllList(Request req) {
		List<Map<String, Object>> all = comments(req.get("type"), req.get("target_id"));
		List<Object> r = new ArrayList<Object>();
		int from = (page(req.get("page")) - 1) * 10;
		for (int i = from; i < all.size() && i < from + 10; i++) {
			r.add(cmt(all.get(i)));
		}
		return r;
	}

	/** A promotion with all its pictures, its packages, its shops and comments. */
	Object tgInfo(Request req) {
		Map<String, Object> p = store.find("promotions", "jhsid", req.get("tg_id"));
		if (p == null) {
			return fail("0", "团购不存在");
		}
		Map<String, Object> info = pick(p, "catype", "natype", "jhsid", "jhstitle", "jhsinfo", "syxz", "syts", "syyxqtime",
				"dgact", "urlgo", "productinfo", "cominfo");
		List<String> images = new ArrayList<String>();
		for (Object image : (List<?>) p.get("images")) {
			images.add(ShopHostActions.url(BackendServer.API_HOST, image.toString()));
		}
		info.put("jhsfiles", String.join(",", images));
		List<Object> tcs = new ArrayList<Object>();
		for (Map<String, Object> tc : maps(p.get("packages"))) {
			Map<String, Object> t = pick(tc, "tcid", "tcname", "tcxj", "tcyj", "tccontent");
			t.put("jhsid", p.get("jhsid"));
			tcs.add(t);
		}
		List<Object> coms = new ArrayList<Object>();
		for (Object comId : (List<?>) p.get("com_ids")) {
			coms.add(com(store.find("shops", "com_id", comId.toString())));
		}
		List<Object> cmts = new ArrayList<Object>();
		for (Map<String, Object> c : comments("2", str(p, "jhsid"))) {
			cmts.add(cmt(c));
		}
		Map<String, Object> m = ok();
		m.put("tginfo", info);
		m.put("tcinfo", tcs);
		m.put("cominfo", coms);
		m.put("comment", cmts);
		m.put("collect_id", "0");
		m.put("is_collect", "0");
		return m;
	}

	// ---- user_account.php: comments ----

	/** A paid in-store order's comment on its shop: target_id the shop, type the order, is_open "1" anonymous, grade 1 to 5. */
	Object userComment(Request req) {
		User u = store.userByToken(req.get("user_id"), req.get("user_token"));
		if (u == null) {
			return fail("-2", TIMEOUT);
		}
		String content = req.get("comment_content").trim();
		int grade = (int) Math.round(num(req.get("comment_grade")));
		if (content.isEmpty()) {
			return info(false, "请输入评论内容");
		}
		if (grade < 1 || grade > 5) {
			return info(false, "请为商家打分");
		}
		synchronized (store) {
			Map<String, Object> order = store.find("com_orders", "order_id", req.get("type"));
			if (order == null || !str(order, "uid").equals(u.id) || !str(order, "com_id").equals(req.get("target_id"))) {
				return info(false, "订单不存在");
			}
			if (!"1".equals(str(order, "paid"))) {
				return info(false, "订单未支付，不能评论");
			}
			if ("1".equals(str(order, "commented"))) {
				return info(false, "该订单已经评论过了");
			}
			List<Map<String, Object>> all = store.list("comments");
			Map<String, Object> c = new LinkedHashMap<String, Object>();
			c.put("comment_id", String.valueOf(all.size() + 1));
			c.put("type", "1");
			c.put("target_id", str(order, "com_id"));
			c.put("uid", u.id);
			c.put("is_open", "1".equals(req.get("is_open")) ? "1" : "0");
			c.put("comment_grade", String.valueOf(grade));
			c.put("up_num", "0");
			c.put("down_num", "0");
			c.put("puttime", now());
			c.put("comment_content", content);
			all.add(c);
			order.put("commented", "1");
		}
		return info(true, "评论成功");
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	// ---- ajax_oper_com.php, ajax_oper_com_alipay.php (www.shop.example): paying a shop in store ----

	/** What a bill comes to: the amount after the shop's discount, less voucher and gold coins (a coin a yuan). */
	static final class Bill {
		double zhekou;
		double djq;
		double vmoney;
		double target;
		Map<String, Object> voucher;
	}

	static double round2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	static String money(double v) {
		return String.format("%.2f", v);
	}

	/** The shop's pay settings (is_use_zhekou, com_zhekou, is_open_vmoney, vmoney_max_num); none: no discount nor coins. */
	Map<String, Object> shopPay(String comId) {
		Map<String, Object> p = store.find("shop_pay", "com_id", comId);
		return p == null ? new LinkedHashMap<String, Object>() : p;
	}

	/** The user's unused vouchers for the shop that the amount reaches (any amount if negative), largest first. */
	List<Map<String, Object>> vouchers(User u, String comId, double amount) {
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> v : store.list("vouchers")) {
			if (str(v, "uid").equals(u.id) && "0".equals(str(v, "used"))
					&& (str(v, "com_id").equals(comId) || str(v, "com_id").equals("0"))
					&& (amount < 0 || num(str(v, "min_num")) <= amount)) {
				r.add(v);
			}
		}
		r.sort(Comparator.comparingDouble((Map<String, Object> v) -> num(str(v, "djq_num"))).reversed());
		return r;
	}

	/** The bill for the amount: the shop's discount if asked, the best voucher if wanted, up to coins gold coins. */
	Bill bill(User u, String comId, double input, boolean discount, boolean useDjq, double coins) {
		Map<String, Object> pay = shopPay(comId);
		Bill b = new Bill();
		b.zhekou = discount && "1".equals(str(pay, "is_use_zhekou")) ? round2(input * num(str(pay, "com_zhekou")) / 10) : input;
		List<Map<String, Object>> vouchers = vouchers(u, comId, b.zhekou);
		b.voucher = vouchers.isEmpty() ? null : vouchers.get(0);
		if (useDjq && b.voucher != null) {
			b.djq = Math.min(num(str(b.voucher, "djq_num")), b.zhekou);
		}
		if ("1".equals(str(pay, "is_open_vmoney"))) {
			b.vmoney = round2(Math.max(0, Math.min(Math.min(coins, num(str(pay, "vmoney_max_num"))), b.zhekou - b.djq)));
		}
		b.target = round2(b.zhekou - b.djq - b.vmoney);
		return b;
	}

	Object comPayInfo(Request req) {
		User u = store.userByToken(req.get("user_id"), req.get("user_token"));
		if (u == null) {
			return fail("-2", TIMEOUT);
		}
		Map<String, Object> pay = shopPay(req.get("com_id"));
		Map<String, Object> m = ok();
		synchronized (store) {
			m.put("is_use_zhekou", "1".equals(str(pay, "is_use_zhekou")) ? "1" : "0");
			m.put("com_zhekou", pay.containsKey("com_zhekou") ? pay.get("com_zhekou") : "10");
			m.put("user_has_dyq", vouchers(u, req.get("com_id"), -1).isEmpty() ? "0" : "1");
			m.put("user_vmoney", u.vmoney);
			m.put("user_money", u.money);
			m.put("is_open_vmoney", "1".equals(str(pay, "is_open_vmoney")) ? "1" : "0");
			m.put("vmoney_max_num", pay.containsKey("vmoney_max_num") ? pay.get("vmoney_max_num") : "0");
		}
		return m;
	}

	Object comPayNum(Request req) {
		User u = store.userByToken(req.get("user_id"), req.get("user_token"));
		if (u == null) {
			return fail("-2", TIMEOUT);
		}
		Bill b;
		synchronized (store) {
			b = bill(u, req.get("com_id"), round2(num(req.get("user_input_num"))), true, "1".equals(req.get("is_use_djq")),
					"1".equals(req.get("is_use_vmoney")) ? num(u.vmoney) : 0);
		}
		Map<String, Object> m = ok();
		m.put("vmoney_diyong_num", money(b.vmoney));
		m.put("djq_diyong_num", money(b.djq));
		m.put("target_num", money(b.target));
		m.put("djq_id", b.voucher == null ? "" : b.voucher.get("djq_id"));
		m.put("djq_name", b.voucher == null ? "" : b.voucher.get("djq_name"));
		m.put("has_djq", b.voucher == null ? "0" : "1");
		return m;
	}

	/**
	 * An in-store order of way "yue" (balance: paid at once when the balance covers it), "weixin" or
	 * "alipay" (left unpaid with the platform's pay parameters). The store works the bill out again:
	 * the voucher (djq_id) and coins (vmoney_num) the app chose, or none of them on the other form.
	 */
	Object comPay(Request req, String way, boolean other) {
		User u = store.userByToken(req.get("user_id"), req.get("user_token"));
		if (u == null) {
			return fail("-2", TIMEOUT);
		}
		Map<String, Object> shop = store.find("shops", "com_id", req.get("com_id"));
		double input = round2(num(req.get("user_input_num")));
		if (shop == null) {
			return fail("0", "商家不存在");
		}
		if (input <= 0) {
			return fail("0", "请先输入消费金额");
		}
		String djqId = other ? "" : req.get("djq_id");
		Map<String, Object> order = new LinkedHashMap<String, Object>();
		synchronized (store) {
			Bill b = bill(u, str(shop, "com_id"), input, !other, !djqId.isEmpty(), other ? 0 : num(req.get("vmoney_num")));
			if (!djqId.isEmpty() && (b.voucher == null || !djqId.equals(str(b.voucher, "djq_id")))) {
				return fail("0", "代金券不可用，请重新选择");
			}
			if (b.vmoney > num(u.vmoney)) {
				return fail("0", "微金币不足");
			}
			if (way.equals("yue") && num(u.money) < b.target) {
				return fail("0", "余额不足，请选择其他支付方式");
			}
			List<Map<String, Object>> orders = store.list("com_orders");
			order.put("order_id", String.valueOf(orders.size() + 1));
			order.put("uid", u.id);
			order.put("com_id", str(shop, "com_id"));
			order.put("pay_way", way);
			order.put("is_other", other ? "1" : "0");
			order.put("user_input_num", money(input));
			order.put("zhekou_num", money(b.zhekou));
			order.put("djq_id", djqId);
			order.put("djq_num", money(b.djq));
			order.put("vmoney_num", money(b.vmoney));
			order.put("target_num", money(b.target));
			order.put("pay_desc", req.get("pay_desc"));
			order.put("create_time", now());
			order.put("paid", "0");
			order.put("commented", "0");
			orders.add(order);
			if (way.equals("yue")) {
				u.money = money(num(u.money) - b.target);
				if (b.vmoney > 0) {
					u.vmoney = money(num(u.vmoney) - b.vmoney);
				}
				if (b.djq > 0) {
					b.voucher.put("used", "1");
				}
				order.put("paid", "1");
				Map<String, Object> line = new LinkedHashMap<String, Object>();
				line.put("log_id", String.valueOf(u.moneyLog.size() + 1));
				line.put("oper_num", money(b.target));
				line.put("oper_desc", "到店买单：" + str(shop, "com_name"));
				line.put("oper_time", now());
				line.put("is_shouru", "0");
				line.put("target_type", "1");
				u.moneyLog.add(line);
			}
		}
		Map<String, Object> m = ok();
		m.put("order_id", order.get("order_id"));
		// The WeChat parameters are made here without calling WeChat Pay. The prepay id is "wx"
		// plus the time and the order id, not one from WeChat's unified order. The partner id is
		// fixed. The sign is an MD5 over four fields only, with no appid, package or merchant key.
		String nonce = Long.toHexString(Double.doubleToLongBits(Math.random()));
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		if (way.equals("weixin")) {
			Map<String, Object> p = new LinkedHashMap<String, Object>();
			p.put("partnerid", "1230000109");
			p.put("prepayid", "wx" + time + order.get("order_id"));
			p.put("noncestr", nonce);
			p.put("timestamp", time);
			p.put("sign", md5("noncestr=" + nonce + "&partnerid=1230000109&prepayid=" + p.get("prepayid") + "&timestamp=" + time));
			m.put("appApiParameters", p);
		} else if (way.equals("alipay")) {
			// The Alipay string has a fixed partner and is signed with a plain MD5 of the
			// parameters, worked out here with no merchant key.
			String params = "partner=\"2088000000000000\"&out_trade_no=\"" + order.get("order_id") + "\"&subject=\""
					+ str(shop, "com_name") + "买单\"&total_fee=\"" + order.get("target_num") + "\"&notify_url=\"http://"
					+ BackendServer.SHOP_HOST + "/app/alipay/notify.php\"";
			m.put("appApiParameters", params + "&sign=\"" + md5(params) + "\"");
		}
		return m;
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- account.php: password reset, WeChat login ----

	Object resetPassSms(Request req) {
		String phone = req.get("user_phone").trim();
		if (!isPhone(phone)) {
			return info(false, "请输入正确的手机号码");
		}
		if (store.userByPhone(phone) == null) {
			return info(false, "该手机号尚未注册");
		}
		return smsSent(phone);
	}

	/** Step one: a right code lets the phone set a new password once. */
	Object resetPassCheckSms(Request req) {
		String phone = req.get("user_phone").trim();
		if (!store.useSmsCode(phone, req.get("sms_code").trim())) {
			return info(false, "验证码错误");
		}
		store.allowPassReset(phone);
		return info(true, "验证成功");
	}

	Object resetPassFinal(Request req) {
		String phone = req.get("user_phone").trim();
		String pass = req.get("user_pass");
		if (pass.length() < 6) {
			return info(false, "密码不能少于6位");
		}
		User u = store.userByPhone(phone);
		if (u == null || !store.takePassReset(phone)) {
			return info(false, "请先验证手机号码");
		}
		synchronized (store) {
			u.pass = pass;
		}
		return info(true, "密码重置成功");
	}

	/** Signs the WeChat user in, making an account with the WeChat name, picture and sex on first use. */
	Object userWxLogin(Request req) {
		String openId = req.get("wx_openid").trim();
		if (openId.isEmpty()) {
			return fail("0", "微信授权失败");
		}
		User u;
		synchronized (store) {
			u = store.userByWxOpenId(openId);
			if (u == null) {
				u = store.addUser("", req.get("wx_name").trim(), UUID.randomUUID().toString(), "");
				u.wxOpenId = openId;
				u.image = req.get("wx_image");
				u.sex = req.get("wx_sex");
			}
		}
		Map<String, Object> m = ok();
		m.put("user_info", userInfo(u, store.issueToken(u)));
		return m;
	}

	// ---- tg.php ----

	/** Whether the shop lies in the region: its city, the city's province, or a district of its city. */
	boolean inRegion(Map<String, Object> shop, String regionId) {
		String city = str(shop, "city_id");
		Map<String, Object> c = store.find("regions", "region_id", city);
		Map<String, Object> r = store.find("regions", "region_id", regionId);
		return city.equals(regionId) || (c != null && str(c, "parent_id").equals(regionId))
				|| (r != null && str(r, "parent_id").equals(city));
	}

	/**
	 * Promotions of a kind (natypeId) and category (typeId) with a shop in the city, the key in title
	 * or description ("" or "0": any), with the metres to their nearest such shop; in order 1 as
	 * listed, 2 nearest, 3 best sold; 10 a page.
	 */
	Object tgList(Request req) {
		String key = req.get("search").trim();
		String city = req.get("cityId");
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : store.list("promotions")) {
			if (!any(req.get("natypeId"), str(p, "natype")) || !(any(req.get("typeId"), str(p, "catype"))
					|| str(p, "catype").equals(store.topComType(req.get("typeId"))))
					|| !(str(p, "jhstitle").contains(key) || str(p, "jhsinfo").contains(key))) {
				continue;
			}
			int best = -1;
			for (Object comId : (List<?>) p.get("com_ids")) {
				Map<String, Object> shop = store.find("shops", "com_id", comId.toString());
				if (any(city, "") || inRegion(shop, city)) {
					int d = distance(num(req.get("weidu")), num(req.get("jingdu")), num(str(shop, "com_map_lat")),
							num(str(shop, "com_map_long")));
					best = best < 0 ? d : Math.min(best, d);
				}
			}
			if (best >= 0) {
				Map<String, Object> tg = tg(p);
				tg.put("distance", String.valueOf(best));
				tg.put("sold", str(p, "sold"));
				r.add(tg);
			}
		}
		if (req.get("order").equals("2")) {
			r.sort(Comparator.comparingInt(t -> Integer.parseInt(str(t, "distance"))));
		} else if (req.get("order").equals("3")) {
			r.sort(Comparator.comparingDouble(t -> -num(str(t, "sold"))));
		}
		int from = (page(req.get("pageNow")) - 1) * 10;
		return r.subList(Math.min(from, r.size()), Math.min(from + 10, r.size()));
	}

	/** Whether a filter value ("" or "0": any) lets value through. */
	static boolean any(String filter, String value) {
		return filter.isEmpty() || filter.equals("0") || filter.equals(value);
	}

	// ---- user_order.php ----

	/** A promotion's package for the signed-in user: name, price, stock, the user's limit, vouchers allowed and up to how much. */
	Object getTcInfo(Request req) {
		if (store.userByToken(req.get("user_id"), req.get("user_token")) == null) {
			return fail("-2", TIMEOUT);
		}
		Map<String, Object> p = store.find("promotions", "jhsid", req.get("tg_id"));
		for (Map<String, Object> tc : p == null ? new ArrayList<Map<String, Object>>() : maps(p.get("packages"))) {
			if (str(tc, "tcid").equals(req.get("tc_id"))) {
				Map<String, Object> m = pick(tc, "tcname", "tcxj");
				for (String k : new String[] { "tcmax", "tcidmax", "dyok", "dymax" }) {
					m.put(k, str(tc, k).isEmpty() ? "0" : str(tc, k));
				}
				return m;
			}
		}
		return fail("0", "套餐不存在");
	}

	// ---- activity.php ----

	/** An event as the lists name it, open between its start and end day, with its count of winners. */
	Map<String, Object> activity(Map<String, Object> e) {
		Map<String, Object> m = pick(e, "hdid", "hdkey", "hdtitle", "start_time", "end_time", "lcnum", "hdcontent", "hdinfo2",
				"hdinfo3");
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		m.put("hdimg", ShopHostActions.url(BackendServer.API_HOST, str(e, "hdimg")));
		m.put("open", str(e, "start_time").compareTo(today) <= 0 && today.compareTo(str(e, "end_time")) <= 0 ? "1" : "0");
		m.put("zjnum", String.valueOf(((List<?>) e.get("winners")).size()));
		return m;
	}

	Object activityList(Request req) {
		List<Object> r = new ArrayList<Object>();
		for (Map<String, Object> e : store.list("activities")) {
			r.add(activity(e));
		}
		return r;
	}

	/** The event with the shops taking part (phones joined by ','). */
	Object activityInfo(Request req) {
		Map<String, Object> e = store.find("activities", "hdid", req.get("hd_id"));
		if (e == null) {
			return fail("0", "活动不存在");
		}
		List<Object> coms = new ArrayList<Object>();
		for (Object comId : (List<?>) e.get("com_ids")) {
			coms.add(com(store.find("shops", "com_id", comId.toString())));
		}
		Map<String, Object> m = ok();
		m.put("activity", activity(e));
		m.put("comList", coms);
		return m;
	}

	/** The event's winners by floor. */
	Object zjMenber(Request req) {
		Map<String, Object> e = store.find("activities", "hdid", req.get("hd_id"));
		List<Map<String, Object>> r = e == null ? new ArrayList<Map<String, Object>>() : new ArrayList<Map<String, Object>>(maps(e.get("winners")));
		r.sort(Comparator.comparingInt(w -> Integer.parseInt(str(w, "lc"))));
		return r;
	}

	// ---- location.php ----

	/** The shops of a category within distance kilometres ("0": any) of the fix, nearest first. */
	Object fujingCom(Request req) {
		List<Object> r = new ArrayList<Object>();
		for (Map<String, Object> s : shopsNear(num(req.get("weidu")), num(req.get("jingdu")), req.get("type_id"),
				String.valueOf(num(req.get("distance")) * 1000))) {
			r.add(renamed(s, "uid", "com_id", "address", "com_address", "utype", "com_cate_id", "company", "com_name",
					"mapxx", "com_map_long", "mapyy", "com_map_lat", "tel", "com_tel", "logo", "com_image"));
		}
		return r;
	}

	// ---- user_account.php: notifications, coupons, favourites, base info ----

	/** The list answer (S-LIST): row of each entry of the seed list that the user keeps, newest (largest key) first. */
	Object userRows(Request req, String list, Comparator<Map<String, Object>> byAge, BiPredicate<User, Map<String, Object>> keep,
			Function<Map<String, Object>, Object> row) {
		User u = store.userByToken(req.get("user_id"), req.get("user_token"));
		if (u == null) {
			return fail("-2", TIMEOUT);
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		synchronized (store) {
			for (Map<String, Object> r : store.list(list)) {
				if (keep.test(u, r)) {
					rows.add(r);
				}
			}
			rows.sort(byAge.reversed());
		}
		List<Object> data = new ArrayList<Object>();
		for (Map<String, Object> r : rows) {
			data.add(row.apply(r));
		}
		Map<String, Object> m = ok();
		m.put("info", "");
		m.put("data", data);
		return m;
	}

	/** The user's notifications: type 1 unread, 2 read, 3 the notices to all users (uid "0"). */
	Object userNotify(Request req) {
		String type = req.get("type");
		return userRows(req, "notifies", Comparator.comparing(n -> str(n, "tztime")),
				(u, n) -> type.equals("3") ? str(n, "uid").equals("0")
						: str(n, "uid").equals(u.id) && str(n, "is_read").equals(type.equals("1") ? "0" : "1"),
				n -> pick(n, "uid", "tzid", "tztitle", "tzinfo", "tztime"));
	}

	/** Marks all the user's notifications read. */
	Object setUserNotifyRead(Request req) {
		User u = store.userByToken(req.get("user_id"), req.get("user_token"));
		if (u == null) {
			return fail("-2", TIMEOUT);
		}
		synchronized (store) {
			for (Map<String, Object> n : store.list("notifies")) {
				if (str(n, "uid").equals(u.id)) {
					n.put("is_read", "1");
				}
			}
		}
		return info(true, "");
	}

	/** The promotion's pictures as full URLs, comma separated. */
	String promotionImages(String jhsId) {
		List<String> images = new ArrayList<String>();
		Map<String, Object> p = store.find("promotions", "jhsid", jhsId);
		for (Object image : p == null ? new ArrayList<Object>() : (List<?>) p.get("images")) {
			images.add(ShopHostActions.url(BackendServer.API_HOST, image.toString()));
		}
		return String.join(",", images);
	}

	/** The user's coupons: type 1 those still to use (oact 1 unpaid, 2 paid, 3 unused), type 2 the others (0 cancelled, 4 and 5 used). */
	Object userYhj(Request req) {
		boolean open = "1".equals(req.get("type"));
		return userRows(req, "user_yhj", Comparator.comparing(y -> str(y, "otime")),
				(u, y) -> str(y, "uid").equals(u.id) && open == "123".contains(str(y, "oact")), y -> {
					Map<String, Object> m = pick(y, "yoid", "otitle", "onum", "oact", "otime");
					m.put("jhsfiles", promotionImages(str(y, "jhsid")));
					return m;
				});
	}

	/** The user's favourite shops (type 1) or promotions (type 2), newest first. */
	Object userCollect(Request req) {
		String type = req.get("type");
		return userRows(req, "user_collects", Comparator.comparingInt(c -> Integer.parseInt(str(c, "cid"))),
				(u, c) -> str(c, "uid").equals(u.id) && str(c, "type").equals(type), c -> {
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("cid", c.get("cid"));
					if (type.equals("1")) {
						m.putAll(renamed(store.find("shops", "com_id", str(c, "target_id")), "uid", "com_id", "company",
								"com_name", "address", "com_address", "content", "com_desc", "logo", "com_image"));
					} else {
						m.putAll(pick(store.find("promotions", "jhsid", str(c, "target_id")), "jhsid", "jhstitle", "jhsinfo"));
						m.put("jhsfiles", promotionImages(str(c, "target_id")));
					}
					return m;
				});
	}

	/** The user's nickname (required, not another's), age (digits or none), sex (1 male, 2 female) and description. */
	Object updateUserBase(Request req) {
		User u = store.userByToken(req.get("user_id"), req.get("user_token"));
		if (u == null) {
			return fail("-2", TIMEOUT);
		}
		String name = req.get("user_nc").trim();
		String age = req.get("user_age").trim();
		String sex = req.get("user_sex");
		if (name.isEmpty()) {
			return info(false, "用户昵称不能为空");
		}
		if (!age.matches("\\d{0,3}")) {
			return info(false, "请输入正确的年龄");
		}
		if (!sex.equals("1") && !sex.equals("2")) {
			return info(false, "请设置性别");
		}
		synchronized (store) {
			User other = store.userByLoginName(name);
			if (other != null && other != u) {
				return info(false, "该昵称已被使用");
			}
			u.name = name;
			u.age = age.isEmpty() ? "0" : age;
			u.sex = sex;
			u.content = req.get("user_desc").trim();
		}
		return info(true, "修改成功");
	}

	// ---- public.php: a user's public page ----

	/** What anyone may see of a user: the phone masked, the nickname, description, age, sex and picture. */
	Object userContentInfo(Request req) {
		User u = store.userById(req.get("user_id"));
		if (u == null) {
			return fail("0", "用户不存在");
		}
		Map<String, Object> m = ok();
		m.put("uname", u.phone.replaceFirst("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
		m.put("myname", u.name);
		m.put("mycontent", u.content);
		m.put("mynl", u.age);
		m.put("mysex", u.sex);
		m.put("myimg", u.image);
		return m;
	}

	// ---- user_account.php: the account centre's figures ----

	/** The statuses the account centre's order badges 1 to 4 count: to pay, to ship, to receive, to comment. */
	static final List<String> BADGE_STATUSES = Arrays.asList(Order.UNPAID, Order.PAID, Order.SHIPPED, Order.RECEIVED);

	/** The badges prefix1, prefix2, ...: how many of the orders are in each of the statuses. */
	static Map<String, Object> badges(List<Order> orders, List<String> statuses, String prefix) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < statuses.size(); i++) {
			int n = 0;
			for (Order o : orders) {
				n += o.status.equals(statuses.get(i)) ? 1 : 0;
			}
			m.put(prefix + (i + 1), String.valueOf(n));
		}
		return m;
	}

	/**
	 * The share figures: the orders of the users this one referred (how many, their total), and
	 * a commission of share_rate on the paid ones (in all, today's; what is there now is all less the withdrawals).
	 */
	Map<String, Object> shareFigures(User u) {
		int num = 0;
		double price = 0, all = 0, today = 0;
		double rate = num(str(store.seed(), "share_rate"));
		String day = LocalDate.now().toString();
		for (User v : store.users()) {
			if (!v.referrerId.equals(u.id)) {
				continue;
			}
			for (Order o : store.orders(v.id)) {
				double total = 0;
				for (OrderLine l : o.lines) {
					total += num(l.price) * l.num;
				}
				num++;
				price += total;
				if (!o.status.equals(Order.UNPAID)) {
					all += total * rate;
					today += dayOf(o.createTime).equals(day) ? total * rate : 0;
				}
			}
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("share_today_money", money(today));
		m.put("share_all_money", money(all));
		double drawn = 0;
		for (Map<String, Object> tx : store.list("tixian_list")) {
			drawn += str(tx, "share_user_id").equals(u.id) ? num(str(tx, "tx_money")) : 0;
		}
		m.put("share_now_money", money(all - drawn));
		m.put("share_order_all_num", String.valueOf(num));
		m.put("share_order_all_price", money(price));
		return m;
	}

	/** The local date (yyyy-MM-dd) of a unix time in seconds. */
	static String dayOf(Object unixSeconds) {
		return Instant.ofEpochSecond(Long.parseLong(unixSeconds.toString())).atZone(ZoneId.systemDefault()).toLocalDate().toString();
	}

	/** A whole number without decimals, else two. */
	static String plain(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : money(v);
	}

	// ---- user_account.php: profile changes ----

	User loggedIn(Request req) {
		return store.userByToken(req.get("user_id"), req.get("user_token"));
	}

	/** Keeps the uploaded picture (multipart user_image) as the user's avatar and answers its URL. */
	Object updateUserImage(Request req) throws IOException {
		User u = loggedIn(req);
		if (u == null) {
			return fail("-2", TIMEOUT);
		}
		byte[] image = req.files.get("user_image");
		if (image == null || ImageIO.read(new ByteArrayInputStream(image)) == null) {
			return info(false, "请上传图片");
		}
		String path = "images/user/" + u.id + "_" + System.nanoTime() + ".jpg";
		store.keepFile("/" + path, image);
		synchronized (store) {
			u.image = path;
		}
		Map<String, Object> m = info(true, "头像修改成功");
		m.put("image_url", "http://wap.web-server.example/" + path);
		return m;
	}

	Object updateUserNickName(Request req) {
		User u = loggedIn(req);
		if (u == null) {
			return fail("-2", TIMEOUT);
		}
		String name = req.get("user_name").trim();
		synchronized (store) {
			if (name.isEmpty()) {
				return info(false, "请输入昵称");
			}
			User other = store.userByLoginName(name);
			if (other != null && other != u) {
				return info(false, "该昵称已被使用");
			}
			u.name = name;
		}
		return info(true, "昵称修改成功");
	}

	Object updateUserEmail(Request req) {
		User u = loggedIn(req);
		if (u == null) {
			return fail("-2", TIMEOUT);
		}
		String email = req.get("user_email").trim();
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return info(false, "邮箱格式不正确");
		}
		synchronized (store) {
			u.email = email;
		}
		return info(true, "邮箱修改成功");
	}

	/** Sets a new login password when the old one is right. */
	Object updateUserPass(Request req) {
		User u = loggedIn(req);
		if (u == null) {
			return fail("-2", TIMEOUT);
		}
		String pass = req.get("new_pass");
		synchronized (store) {
			if (!u.pass.equals(req.get("old_pass"))) {
				return info(false, "原密码错误");
			}
			if (pass.length() < 6) {
				return info(false, "密码不能少于6位");
			}
			u.pass = pass;
		}
		return info(true, "密码修改成功");
	}

	/** Why this phone cannot be bound to the user, or null. */
	String phoneRefused(User u, String phone) {
		if (!isPhone(phone)) {
			return "请输入正确的手机号码";
		}
		if (!u.phone.isEmpty()) {
			return "您已经绑定过手机号码";
		}
		return store.userByPhone(phone) != null ? "该手机号已被其他账号使用" : null;
	}

	Object bindPhoneSms(Request req) {
		User u = loggedIn(req);
		if (u == null) {
			return fail("-2", TIMEOUT);
		}
		String phone = req.get("user_phone").trim();
		String refused = phoneRefused(u, phone);
		return refused != null ? info(false, refused) : smsSent(phone);
	}

	/** Binds the phone the code was sent to, to a user that has none. */
	Object bindPhone(Request req) {
		User u = loggedIn(req);
		if (u == null) {
			return fail("-2", TIMEOUT);
		}
		String phone = req.get("user_phone").trim();
		synchronized (store) {
			String refused = phoneRefused(u, phone);
			if (refused != null) {
				return info(false, refused);
			}
			if (!store.useSmsCode(phone, req.get("sms_code").trim())) {
				return info(false, "验证码错误");
			}
			u.phone = phone;
		}
		return info(true, "绑定成功");
	}

	// ---- user_account.php: daily sign-in ----

	/** Gold coins for the day-th day of a run of sign-ins: 5 more a day, 30 from the sixth day on. */
	static int qiandaoCoins(int day) {
		return Math.min(day, 6) * 5;
	}

	/** Days from the user's last sign-in to today (-1 if never). */
	static long daysSinceQiandao(User u) {
		if (u.qiandaoLog.isEmpty()) {
			return -1;
		}
		String last = dayOf(u.qiandaoLog.get(u.qiandaoLog.size() - 1).get("oper_time"));
		return ChronoUnit.DAYS.between(LocalDate.parse(last), LocalDate.now());
	}

	/** The run of days signed in that today continues (0 if none). */
	static int qiandaoRun(User u) {
		long since = daysSinceQiandao(u);
		return since == 0 || since == 1 ? Integer.parseInt(str(u.qiandaoLog.get(u.qiandaoLog.size() - 1), "lianxu")) : 0;
	}

	static List<Object> newestFirst(List<Map<String, Object>> log) {
		List<Object> r = new ArrayList<Object>(log);
		Collections.reverse(r);
		return r;
	}

	/** The sign-in screen: today's state, the run, the coins and the sign-in log, newest first. */
	Object userVmoneyLog(Request req) {
		User u = loggedIn(req);
		if (u == null) {
			return fail("-2", TIMEOUT);
		}
		Map<String, Object> m = ok();
		synchronized (store) {
			boolean today = daysSinceQiandao(u) == 0;
			int run = qiandaoRun(u);
			m.put("lianxu", String.valueOf(run));
			m.put("is_qiandao", today ? "1" : "0");
			m.put("is_jianduan", run == 0 && !u.qiandaoLog.isEmpty() ? "1" : "0");
			m.put("plus_num", String.valueOf(today ? 0 : qiandaoCoins(run + 1)));
			m.put("tomorrow", String.valueOf(qiandaoCoins(today ? run + 1 : run + 2)));
			m.put("user_moeny", u.vmoney);
			m.put("data", newestFirst(u.qiandaoLog));
		}
		return m;
	}

	/** Signs the user in for today, once, adding the coins of the run's day. */
	Object userQiandao(Request req) {
		User u = loggedIn(req);
		if (u == null) {
			return fail("-2", TIMEOUT);
		}
		int run;
		Map<String, Object> m = ok();
		synchronized (store) {
			if (daysSinceQiandao(u) == 0) {
				return info(false, "今天已经签到过了，明天再来吧");
			}
			run = qiandaoRun(u) + 1;
			int coins = qiandaoCoins(run);
			u.vmoney = plain(num(u.vmoney) + coins);
			Map<String, Object> line = new LinkedHashMap<String, Object>();
			line.put("vid", String.valueOf(u.qiandaoLog.size() + 1));
			line.put("lianxu", String.valueOf(run));
			line.put("oper_desc", "连续签到" + run + "天，获得" + coins + "金币");
			line.put("all_num", u.vmoney);
			line.put("oper_time", String.valueOf(System.currentTimeMillis() / 1000));
			u.qiandaoLog.add(line);
			m.put("nownum", u.vmoney);
			m.put("data", newestFirst(u.qiandaoLog));
		}
		// the app reads the run's length from info
		m.put("info", String.valueOf(run));
		m.put("tomorrow", String.valueOf(qiandaoCoins(run + 1)));
		return m;
	}

	// ---- account.php (on the shop host): card vouchers ----

	/** Redeems a card voucher once, when code and password match: its value goes to the balance it names (money or integral). */
	Object kaQuanTiQu(Request req) {
		User u = loggedIn(req);
		if (u == null) {
			return fail("2", TIMEOUT);
		}
		String credited;
		synchronized (store) {
			Map<String, Object> k = store.find("kaquan", "kaquan_code", req.get("kaquan_code").trim());
			if (k == null || !str(k, "kaquan_pass").equals(req.get("kaquan_pass").trim())) {
				return info(false, "提取码或提取密码错误");
			}
			if ("1".equals(str(k, "used"))) {
				return info(false, "该卡券已经被提取");
			}
			double value = num(str(k, "num"));
			boolean integral = "integral".equals(str(k, "type"));
			credited = integral ? plain(value) + "红卡币" : money(value) + "元余额";
			if (integral) {
				u.integral = plain(num(u.integral) + value);
			} else {
				u.money = money(num(u.money) + value);
			}
			Map<String, Object> line = new LinkedHashMap<String, Object>();
			List<Map<String, Object>> log = integral ? u.integralLog : u.moneyLog;
			line.put("log_id", String.valueOf(log.size() + 1));
			line.put("oper_num", plain(value));
			line.put("oper_desc", "卡券提取：" + str(k, "kaquan_code"));
			line.put("oper_time", now());
			line.put("is_shouru", "1");
			line.put("target_type", "2");
			log.add(line);
			k.put("used", "1");
			k.put("uid", u.id);
		}
		return info(true, "提取成功，" + credited + "已存入您的账户");
	}

	// ---- about_app.php ----

	Object userFeedback(Request req) {
		String title = req.get("title").trim();
		String desc = req.get("desc").trim();
		if (title.isEmpty() || desc.isEmpty()) {
			return info(false, "标题和描述信息不能为空");
		}
		synchronized (store) {
			List<Map<String, Object>> all = store.list("feedbacks");
			Map<String, Object> f = new LinkedHashMap<String, Object>();
			f.put("feedback_id", String.valueOf(all.size() + 1));
			f.put("title", title);
			f.put("desc", desc);
			f.put("tel", req.get("tel").trim());
			f.put("time", now());
			all.add(f);
		}
		return info(true, "反馈成功");
	}

	/** The latest version, its notes and the URL of its file, which the server keeps to download. */
	Object getAppVersion(Request req) throws IOException {
		Map<String, Object> v = store.object("app_version");
		String path = "/download/DalnoRel-" + str(v, "version") + ".apk";
		if (store.file(path) == null) {
			// The file kept for download is a zip that holds only version.txt, not an installable
			// Android package.
			ByteArrayOutputStream apk = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(apk);
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(("versionName=" + str(v, "version") + "\n").getBytes(StandardCharsets.UTF_8));
			zip.close();
			store.keepFile(path, apk.toByteArray());
		}
		Map<String, Object> m = ok();
		m.put("version", str(v, "version"));
		m.put("desc", str(v, "desc"));
		m.put("url", "http://" + BackendServer.API_HOST + path);
		return m;
	}

	// ---- user_account.php: the gold-coin log and the spending bill ----

	/** The page (20 a page) of the lines. */
	static List<Object> page(List<?> lines, Request req) {
		List<Object> r = new ArrayList<Object>();
		int from = (page(req.get("page")) - 1) * 20;
		for (int i = from; i < lines.size() && i < from + 20; i++) {
			r.add(lines.get(i));
		}
		return r;
	}

	static Map<String, Object> data(List<Object> data) {
		Map<String, Object> m = ok();
		m.put("info", "");
		m.put("data", data);
		return m;
	}

	/** The user's paid in-store bills, newest first. */
	List<Map<String, Object>> paidComOrders(User u) {
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : store.list("com_orders")) {
			if (str(o, "uid").equals(u.id) && "1".equals(str(o, "paid"))) {
				r.add(0, o);
			}
		}
		return r;
	}

	String shopName(Map<String, Object> comOrder) {
		return str(store.find("shops", "com_id", str(comOrder, "com_id")), "com_name");
	}

	/** Gold coins, type 1 got by signing in, type 2 spent on in-store bills; newest first. */
	Object vmoneyLogList(Request req) {
		User u = loggedIn(req);
		if (u == null) {
			return fail("-2", TIMEOUT);
		}
		List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
		synchronized (store) {
			if ("1".equals(req.get("type"))) {
				for (int i = u.qiandaoLog.size() - 1; i >= 0; i--) {
					Map<String, Object> q = u.qiandaoLog.get(i);
					lines.add(ShopHostActions.logLine(i + 1, String.valueOf(qiandaoCoins(Integer.parseInt(str(q, "lianxu")))),
							str(q, "oper_desc"), ShopHostActions.time(str(q, "oper_time")), true, "2"));
				}
			} else {
				for (Map<String, Object> o : paidComOrders(u)) {
					if (num(str(o, "vmoney_num")) > 0) {
						lines.add(ShopHostActions.logLine(lines.size() + 1, str(o, "vmoney_num"), "到店买单金币抵用：" + shopName(o),
								str(o, "create_time"), false, "1"));
					}
				}
			}
		}
		return data(page(lines, req));
	}

	/** A spending-bill line (cwrzid, cwrmb, rztime, cwinfo, cwact) with the balances now (yehd, yedy). */
	static Map<String, Object> caiwuLine(User u, int id, String num, String info, String time, boolean income) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("cwrzid", String.valueOf(id));
		m.put("cwrmb", num);
		m.put("rztime", time);
		m.put("cwinfo", info);
		m.put("yehd", u.hdMoney);
		m.put("yedy", u.dyMoney);
		m.put("cwact", income ? "1" : "0");
		return m;
	}

	/** The spending bill: type 1 the recharges paid, type 2 the goods orders and in-store bills paid; newest first. */
	Object userCaiwuLog(Request req) {
		User u = loggedIn(req);
		if (u == null) {
			return fail("-2", TIMEOUT);
		}
		List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
		synchronized (store) {
			if ("1".equals(req.get("type"))) {
				List<Map<String, Object>> cz = store.list("cz_orders");
				for (int i = cz.size() - 1; i >= 0; i--) {
					Map<String, Object> c = cz.get(i);
					if (str(c, "uid").equals(u.id)) {
						String kind = str(c, "kind").equals("money") ? "余额充值" : str(c, "kind").equals("integral") ? "红卡币充值" : "商城余额充值";
						lines.add(caiwuLine(u, i + 1, str(c, "num"), kind, ShopHostActions.time(str(c, "time")), true));
					}
				}
			} else {
				for (Order o : store.orders(u.id)) {
					if (!o.status.equals(Order.UNPAID)) {
						double total = 0;
						for (OrderLine l : o.lines) {
							total += num(l.price) * l.num;
						}
						lines.add(caiwuLine(u, lines.size() + 1, money(total), "商城订单：" + o.id, ShopHostActions.time(o.payTime), false));
					}
				}
				for (Map<String, Object> o : paidComOrders(u)) {
					lines.add(caiwuLine(u, lines.size() + 1, str(o, "target_num"), "到店买单：" + shopName(o), str(o, "create_time"), false));
				}
			}
		}
		return data(page(lines, req));
	}
}
