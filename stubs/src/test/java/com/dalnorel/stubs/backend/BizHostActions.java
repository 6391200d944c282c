/*
 * Stand-in part: the business side's actions on the www.api-server.example host (/app/business/
 * public.php, account.php, com_register.php, account_new.php; the merchant password reset in
 * /app/account.php; the merchant categories of /app/public.php "category"), as net/ComApiService
 * and ApiService.setAppTypeData read them. A merchant (seed "merchants") owns the shop of its
 * com_id; its login token is kept on it. A stale token answers status "-2" (the business login
 * timeout).
 */
package com.dalnorel.stubs.backend;

import static com.dalnorel.stubs.backend.ApiHostActions.TIMEOUT;
import static com.dalnorel.stubs.backend.ApiHostActions.fail;
import static com.dalnorel.stubs.backend.ApiHostActions.info;
import static com.dalnorel.stubs.backend.ApiHostActions.isPhone;
import static com.dalnorel.stubs.backend.ApiHostActions.ok;
import static com.dalnorel.stubs.backend.ApiHostActions.pick;
import static com.dalnorel.stubs.backend.ApiHostActions.pickAll;
import static com.dalnorel.stubs.backend.BackendStore.str;

import com.dalnorel.stubs.backend.BackendServer.Action;
import com.dalnorel.stubs.backend.BackendServer.Request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class BizHostActions {

	private final BackendServer server;
	private final BackendStore store;

	private BizHostActions(BackendServer server, BackendStore store) {
		this.server = server;
		this.store = store;
	}

	static void register(BackendServer s, BackendStore store) {
		BizHostActions a = new BizHostActions(s, store);
		a.on("/app/public.php", "category", req -> pickAll(store.list("com_types"), "id", "uplm_id", "lmname", "app_image"));
		a.on("/app/business/public.php", "com_login", a::comLogin);
		a.on("/app/business/account.php", "auto_login", a::autoLogin);
		a.on("/app/business/account.php", "get_tg_info", a::getTgInfo);
		a.on("/app/business/account.php", "get_tgvali_log", a::getTgValiLog);
		a.on("/app/account.php", "com_reset_pass_sms", a::resetPassSms);
		a.on("/app/account.php", "com_reset_pass_check_sms", a::resetPassCheckSms);
		a.on("/app/account.php", "com_reset_pass_final", a::resetPassFinal);
		a.on("/app/business/com_register.php", "com_register_one", a::registerOne);
		a.on("/app/business/com_register.php", "com_register_two", a::registerTwo);
		a.on("/app/business/com_register.php", "com_register_three", a::registerThree);
		a.on("/app/business/account_new.php", "com_info_update", a::infoUpdate);
	}

	/** Each action runs holding the store, as it reads and changes its lists. */
	private void on(String path, String action, Action handler) {
		server.on(BackendServer.API_HOST, path, action, req -> {
			synchronized (store) {
				return handler.handle(req);
			}
		});
	}

	// ---- helpers ----

	Map<String, Object> merchant(String key, String value) {
		return store.find("merchants", key, value);
	}

	/** The merchant whose id and live token these are, or null. */
	Map<String, Object> merchantByToken(String id, String token) {
		Map<String, Object> m = merchant("com_id", id);
		return m == null || token.isEmpty() || !token.equals(str(m, "token")) ? null : m;
	}

	/** The merchant's login object (user_info): its account and its shop ("" while it has none); logo and logo2 full URLs. */
	Map<String, Object> userInfo(Map<String, Object> m) {
		Map<String, Object> shop = store.find("shops", "com_id", str(m, "com_id"));
		if (shop == null) {
			shop = new LinkedHashMap<String, Object>();
		}
		String logo = ShopHostActions.url(BackendServer.API_HOST, str(shop, "com_image"));
		Map<String, Object> u = ApiHostActions.renamed(m, "uid", "com_id", "utype", "utype", "uname", "uname", "upass", "token",
				"clxname", "lxr", "cityids", "cityids", "cityname", "citynames", "dlok", "dlok", "wapok", "wapok", "wapurl", "wapurl");
		u.putAll(pick(ApiHostActions.com(shop), "address", "mapxx", "mapyy", "company", "tel"));
		u.put("content", str(shop, "com_desc"));
		u.put("logo", logo);
		u.put("logo2", logo);
		return u;
	}

	Map<String, Object> loggedIn(Map<String, Object> m) {
		Map<String, Object> r = ok();
		r.put("user_info", userInfo(m));
		return r;
	}

	/** The city (region type 2) among the region ids "|province|city|...|", or "". */
	String cityOf(String cityIds) {
		for (String id : cityIds.split("\\|")) {
			Map<String, Object> r = store.find("regions", "region_id", id);
			if (r != null && "2".equals(str(r, "region_type"))) {
				return id;
			}
		}
		return "";
	}

	/** Keeps an uploaded logo as the shop's picture, served under its path; false if none was sent. */
	boolean saveLogo(Request req, Map<String, Object> shop) {
		byte[] image = req.files.get("com_image");
		if (image == null || image.length == 0) {
			return false;
		}
		String path = "images/com/" + str(shop, "com_id") + "_" + System.currentTimeMillis() + ".jpg";
		store.keepFile("/" + path, image);
		shop.put("com_image", path);
		return true;
	}

	static final String[] PROFILE = { "com_name", "com_desc", "com_address", "com_tel", "com_map_lat", "com_map_long" };

	/**
	 * Sets the shop's PROFILE from the request's fields of these names (in PROFILE's order), and its
	 * category and city from its merchant's category and regions.
	 */
	void profile(Request req, Map<String, Object> m, Map<String, Object> shop, String... fields) {
		for (int i = 0; i < PROFILE.length; i++) {
			shop.put(PROFILE[i], req.get(fields[i]).trim());
		}
		shop.put("com_cate_id", store.topComType(str(m, "utype")));
		shop.put("market_type", shop.get("com_cate_id"));
		shop.put("city_id", cityOf(str(m, "cityids")));
	}

	// ---- business/public.php, business/account.php ----

	Object comLogin(Request req) {
		Map<String, Object> m = merchant("uname", req.get("username").trim());
		if (m == null || !str(m, "pass").equals(req.get("password"))) {
			return fail("0", "用户名或密码错误");
		}
		m.put("token", UUID.randomUUID().toString().replace("-", ""));
		return loggedIn(m);
	}

	Object autoLogin(Request req) {
		Map<String, Object> m = merchantByToken(req.get("userId"), req.get("userToken"));
		return m == null ? fail("-2", TIMEOUT) : loggedIn(m);
	}

	static int sum(List<Map<String, Object>> list, String key) {
		int n = 0;
		for (Map<String, Object> m : list) {
			n += Integer.parseInt(str(m, key));
		}
		return n;
	}

	/** The promotion orders of a package, paid ("1") or not ("0"). */
	List<Map<String, Object>> orders(String tgId, String tcId, String paid) {
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : store.list("tg_orders")) {
			if (str(o, "jhsid").equals(tgId) && str(o, "tcid").equals(tcId) && (paid == null || str(o, "paid").equals(paid))) {
				r.add(o);
			}
		}
		return r;
	}

	/** The verifications of a package's orders, at one shop (comId) or all (null), newest first. */
	List<Map<String, Object>> verifications(String tgId, String tcId, String comId) {
		List<Map<String, Object>> orders = orders(tgId, tcId, null);
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> v : store.list("tg_vali_logs")) {
			if ((comId == null || str(v, "com_id").equals(comId)) && orders.contains(store.find("tg_orders", "order_id", str(v, "order_id")))) {
				r.add(0, v);
			}
		}
		return r;
	}

	/** Each package of the promotions the merchant's shop takes part in: sold, verified here and anywhere, unpaid. */
	Object getTgInfo(Request req) {
		Map<String, Object> m = merchantByToken(req.get("userId"), req.get("userToken"));
		if (m == null) {
			return fail("-2", TIMEOUT);
		}
		List<Object> tg = new ArrayList<Object>();
		for (Map<String, Object> p : store.list("promotions")) {
			if (!((List<?>) p.get("com_ids")).contains(str(m, "com_id"))) {
				continue;
			}
			for (Map<String, Object> tc : ApiHostActions.maps(p.get("packages"))) {
				String tgId = str(p, "jhsid");
				String tcId = str(tc, "tcid");
				Map<String, Object> row = pick(p, "jhsid", "jhstitle");
				row.putAll(pick(tc, "tcname", "tcid", "tcyj", "tcxj"));
				row.put("ymc", String.valueOf(sum(orders(tgId, tcId, "1"), "onum")));
				row.put("bd_yz", String.valueOf(sum(verifications(tgId, tcId, str(m, "com_id")), "yznum")));
				row.put("all_yz", String.valueOf(sum(verifications(tgId, tcId, null), "yznum")));
				row.put("wfk", String.valueOf(sum(orders(tgId, tcId, "0"), "onum")));
				tg.add(row);
			}
		}
		Map<String, Object> r = ok();
		r.put("tg", tg);
		return r;
	}

	/** The verifications of a package at the merchant's shop with their orders and buyers, newest first, 10 a page. */
	Object getTgValiLog(Request req) {
		Map<String, Object> m = merchantByToken(req.get("userId"), req.get("userToken"));
		if (m == null) {
			return fail("-2", TIMEOUT);
		}
		List<Map<String, Object>> all = verifications(req.get("tgId"), req.get("tcId"), str(m, "com_id"));
		List<Object> log = new ArrayList<Object>();
		int from = (ApiHostActions.page(req.get("page")) - 1) * 10;
		for (int i = from; i < all.size() && i < from + 10; i++) {
			Map<String, Object> v = all.get(i);
			Map<String, Object> o = store.find("tg_orders", "order_id", str(v, "order_id"));
			BackendStore.User buyer = store.userById(str(o, "uid"));
			Map<String, Object> row = pick(v, "yztime", "yzn", "yznum");
			row.put("orderid", o.get("order_id"));
			row.put("otel", o.get("otel"));
			row.put("myname", buyer == null ? "" : buyer.name);
			row.put("onum", o.get("onum"));
			log.add(row);
		}
		Map<String, Object> r = ok();
		r.put("log", log);
		return r;
	}

	// ---- account.php: merchant password reset ----

	Object resetPassSms(Request req) {
		String phone = req.get("user_phone").trim();
		if (merchant("uname", phone) == null) {
			return info(false, "该手机号不是商户账号");
		}
		System.out.println("[backend] SMS to " + phone + ": " + store.newSmsCode(phone));
		return info(true, "验证码已发送");
	}

	/** A right code lets this phone set a new password once. */
	Object resetPassCheckSms(Request req) {
		Map<String, Object> m = merchant("uname", req.get("user_phone").trim());
		if (m == null || !store.useSmsCode(str(m, "uname"), req.get("sms_code").trim())) {
			return info(false, "验证码错误");
		}
		m.put("reset_ok", "1");
		return info(true, "验证成功");
	}

	Object resetPassFinal(Request req) {
		Map<String, Object> m = merchant("uname", req.get("user_phone").trim());
		if (m == null || !"1".equals(m.remove("reset_ok"))) {
			return info(false, "请先验证手机号码");
		}
		if (req.get("user_pass").length() < 6) {
			return info(false, "密码不能少于6位");
		}
		m.put("pass", req.get("user_pass"));
		m.put("token", "");
		return info(true, "密码重置成功");
	}

	// ---- business/com_register.php ----

	Object registerOne(Request req) {
		String phone = req.get("user_phone").trim();
		if (!isPhone(phone)) {
			return info(false, "请输入正确的手机号码");
		}
		if (merchant("uname", phone) != null) {
			return info(false, "该手机号已经入驻");
		}
		System.out.println("[backend] SMS to " + phone + ": " + store.newSmsCode(phone));
		return info(true, "验证码已发送");
	}

	/** A merchant account of the phone, in the regions; its shop comes with step three. */
	Object registerTwo(Request req) {
		String phone = req.get("user_phone").trim();
		if (merchant("uname", phone) != null) {
			return info(false, "该手机号已经入驻");
		}
		if (req.get("user_pass").length() < 6) {
			return info(false, "密码不能少于6位");
		}
		if (cityOf(req.get("city_ids")).isEmpty()) {
			return info(false, "请选择所在城市");
		}
		if (!store.useSmsCode(phone, req.get("sms_code").trim())) {
			return info(false, "验证码错误");
		}
		int id = 0;
		for (String list : new String[] { "merchants", "shops" }) {
			for (Map<String, Object> x : store.list(list)) {
				id = Math.max(id, Integer.parseInt(str(x, "com_id")));
			}
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("com_id", String.valueOf(id + 1));
		m.put("uname", phone);
		m.put("pass", req.get("user_pass"));
		m.put("token", "");
		m.put("lxr", "");
		m.put("utype", "");
		m.put("cityids", req.get("city_ids"));
		m.put("citynames", req.get("city_names"));
		m.put("dlok", "1");
		m.put("wapok", "0");
		m.put("wapurl", "");
		store.list("merchants").add(m);
		return info(true, "入驻成功");
	}

	/** The shop of a merchant that has none yet: name, contact, place, category and logo. */
	Object registerThree(Request req) {
		Map<String, Object> m = merchant("uname", req.get("com_phone").trim());
		if (m == null) {
			return info(false, "请先注册商户账号");
		}
		if (store.find("shops", "com_id", str(m, "com_id")) != null) {
			return info(false, "商户信息已经完善");
		}
		if (req.get("com_name").trim().isEmpty() || req.get("com_address").trim().isEmpty()) {
			return info(false, "商户名称和地址不能为空");
		}
		if (store.topComType(req.get("com_type")) == null) {
			return info(false, "请选择商户类型");
		}
		Map<String, Object> shop = new LinkedHashMap<String, Object>();
		shop.put("com_id", m.get("com_id"));
		if (!saveLogo(req, shop)) {
			return info(false, "请上传商户logo");
		}
		m.put("lxr", req.get("com_lxr"));
		m.put("utype", req.get("com_type"));
		profile(req, m, shop, "com_name", "com_desc", "com_address", "com_lx_phone", "com_wd", "com_jd");
		store.list("shops").add(shop);
		return info(true, "商户信息提交成功");
	}

	// ---- business/account_new.php ----

	Object infoUpdate(Request req) {
		Map<String, Object> m = merchantByToken(req.get("comId"), req.get("comToken"));
		if (m == null) {
			return fail("-2", TIMEOUT);
		}
		Map<String, Object> shop = store.find("shops", "com_id", str(m, "com_id"));
		if (shop == null) {
			return info(false, "请先完善商户信息");
		}
		if (store.topComType(req.get("typeId")) == null || req.get("comName").trim().isEmpty()) {
			return info(false, "商户名称和类型不能为空");
		}
		if ("1".equals(req.get("isChangeLogo")) && !saveLogo(req, shop)) {
			return info(false, "请上传商户logo");
		}
		m.put("utype", req.get("typeId"));
		m.put("lxr", req.get("lxName"));
		m.put("cityids", req.get("cityIds"));
		m.put("citynames", req.get("cityNames"));
		profile(req, m, shop, "comName", "comDesc", "address", "lxPhone", "mapWd", "mapJd");
		return info(true, "修改成功");
	}
}
