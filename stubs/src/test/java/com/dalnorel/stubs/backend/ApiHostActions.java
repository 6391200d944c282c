/*
 * Stand-in part: the actions of the backend's www.api-server.example host (/app/public.php,
 * /app/account.php, /app/user_account.php). Answers in the JSON the app's net/ApiService reads:
 * every scalar a string, images relative where the app prefixes the host.
 */
package com.dalnorel.stubs.backend;

import com.dalnorel.stubs.backend.BackendServer.Request;
import com.dalnorel.stubs.backend.BackendStore.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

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
		s.on(h, "/app/account.php", "reset_pass_sms", a::resetPassSms);
		s.on(h, "/app/account.php", "reset_pass_check_sms", a::resetPassCheckSms);
		s.on(h, "/app/account.php", "reset_pass_final", a::resetPassFinal);
		s.on(h, "/app/account.php", "user_wx_login", a::userWxLogin);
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
		m.put("share_today_money", "0.00");
		m.put("share_all_money", "0.00");
		m.put("share_now_money", "0.00");
		m.put("share_tj_num", String.valueOf(tjNum));
		m.put("share_order_all_num", "0");
		m.put("share_order_all_price", "0.00");
		m.put("user_integral", u.integral);
		m.put("user_money", u.money);
		m.put("fx_user_count", String.valueOf(tjNum));
		m.put("fx_integral", "0");
		for (int i = 1; i <= 4; i++) {
			m.put("order_num_" + i, "0");
		}
		for (int i = 1; i <= 5; i++) {
			m.put("pt_order_num_" + i, "0");
		}
		m.put("has_tuijian_ren", referrer == null ? "0" : "1");
		m.put("has_tuijian_ren_2", "0");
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
			User referrer = store.userByTuiJianMa(tjm);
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
}
