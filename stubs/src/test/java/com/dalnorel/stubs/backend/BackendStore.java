/*
 * Stand-in part: the database behind the shop's backend server. In memory, seeded from
 * backend-seed.json (regions, categories, goods, shops, ads, posts, site info, users); users,
 * SMS codes, password-reset checks, tokens, carts, orders, favourites, sign-ins and kept files (uploaded
 * pictures, the app update) are made at run time. Test hooks: lastSmsCode, expireToken(s), seed().
 * Goods orders and group orders with their teams (some seeded), delivery addresses and the trades
 * opened with a payment platform are kept beside the carts; platformPaid plays the platform's
 * notice that a trade was paid.
 */
package com.dalnorel.stubs.backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BackendStore {

	public static final String SEED_RESOURCE = "/backend-seed.json";

	private final SecureRandom random = new SecureRandom();
	private final Map<String, Object> seed;

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, String> tokens = new HashMap<String, String>(); // token -> user id
	private final Map<String, List<CartLine>> carts = new HashMap<String, List<CartLine>>();
	private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	private final Map<String, List<Collect>> collects = new HashMap<String, List<Collect>>();
	private final Set<String> resetPhones = new HashSet<String>(); // phones that passed the reset SMS check
	private final Map<String, byte[]> files = new HashMap<String, byte[]>(); // served path -> bytes
	private int nextUserId = 1000;
	private int nextCartId = 1;
	private int nextOrderId = 1;
	private int nextCollectId = 1;
	private final Map<String, List<Map<String, Object>>> addresses = new HashMap<String, List<Map<String, Object>>>();
	private final Map<String, Runnable> trades = new HashMap<String, Runnable>(); // trade no -> what its payment does
	private int nextAddressId = 1;
	private int nextTradeId = 1;

	public static class User {
		public String id;
		public String phone;
		public String name;
		public String pass;
		public String image = "images/user/default.png";
		public String age = "0";
		public String sex = "0";
		public String content = "";
		public String email = "";
		public String tuiJianMa;
		public String referrerId = "";
		public String regTime;
		public String hdMoney = "0";
		public String dyMoney = "0";
		public String money = "0";
		public String integral = "0";
		public String vmoney = "0";
		/** The WeChat user (openid) this account signs in with, "" for none. */
		public String wxOpenId = "";
		/** Account log lines (CW: log_id, oper_num, oper_desc, oper_time, is_shouru, target_type), newest last. */
		public final List<Map<String, Object>> moneyLog = new ArrayList<Map<String, Object>>();
		public final List<Map<String, Object>> integralLog = new ArrayList<Map<String, Object>>();
		/** Daily sign-ins (vid, lianxu: the day of the run, oper_desc, all_num: coins after, oper_time: unix seconds), newest last. */
		public final List<Map<String, Object>> qiandaoLog = new ArrayList<Map<String, Object>>();
		/** The mall balance (消费余额) that share-money recharges fill. */
		public String shareYue = "0";
		/** The distribution (分销) commission, and whether a second referrer is set ("1" or "0"), as the seed keeps them. */
		public String fxIntegral = "0";
		public String hasReferrer2 = "0";
	}

	public static class CartLine {
		public String cartId;
		public String goodsId;
		public String mainProId;
		public String subProId;
		public int num;
	}

	/** An order as placed: its goods lines and its status. */
	public static class Order {
		public static final String UNPAID = "unpaid";
		public String id;
		public String userId;
		public String createTime;
		public String status = UNPAID;
		public final List<OrderLine> lines = new ArrayList<OrderLine>();
		public static final String PAID = "paid";
		public static final String SHIPPED = "shipped";
		public static final String RECEIVED = "received";
		public static final String REFUND = "refund";
		/** Unix seconds of the payment, "" while unpaid. */
		public String payTime = "";
		/** The delivery address (ADDR) as it was when set on the order, or null. */
		public Map<String, Object> address;
		public String kdName = "";
		public String kdNum = "";
		/** The shipment's state (1 in transit, 2 signed) and its log (remark_desc, remark_time), oldest first. */
		public String kdStatus = "1";
		public final List<Map<String, Object>> kdLog = new ArrayList<Map<String, Object>>();
		/** How often the buyer reminded the seller to ship. */
		public int reminders;
		/** A group order's team: the id of the team's first order (its leader's), "" for a goods order. */
		public String teamId = "";
		/** A group order paid while its team waits for more members. */
		public static final String SHARING = "sharing";
	}

	/** A goods option bought, at its unit price (goods_price / p_price) and unit cash to pay (need_pay_num / p_other_price). */
	public static class OrderLine {
		public String goodsId;
		public String mainProId;
		public String subProId;
		public int num;
		public String price;
		public String payNum;
	}

	/** A goods in a user's favourites. */
	public static class Collect {
		public String cId;
		public String goodsId;
	}

	public BackendStore() {
		this(readSeed());
	}

	@SuppressWarnings("unchecked")
	public BackendStore(String seedJson) {
		seed = (Map<String, Object>) Json.parse(seedJson);
		for (Map<String, Object> u : list("users")) {
			User user = new User();
			user.id = str(u, "uid");
			user.phone = str(u, "phone");
			user.name = str(u, "name");
			user.pass = str(u, "pass");
			user.image = str(u, "image");
			user.tuiJianMa = str(u, "tuijianma");
			user.fxIntegral = str(u, "fx_integral");
			user.hasReferrer2 = str(u, "has_tuijian_ren_2");
			user.regTime = String.valueOf(System.currentTimeMillis() / 1000);
			users.put(user.id, user);
			nextUserId = Math.max(nextUserId, Integer.parseInt(user.id) + 1);
		}
		for (Map<String, Object> m : list("goods_orders")) {
			seedOrder(m);
		}
		for (Map<String, Object> m : list("pt_orders")) {
			seedOrder(m);
			Order o = orders.remove(str(m, "order_id"));
			o.teamId = str(m, "team_id");
			ptOrders.put(o.id, o);
		}
	}

	/** A placed order of the seed: its lines, address, payment and shipment. */
	@SuppressWarnings("unchecked")
	private void seedOrder(Map<String, Object> m) {
		Order o = new Order();
		o.id = str(m, "order_id");
		o.userId = str(m, "uid");
		o.status = str(m, "status");
		o.createTime = str(m, "create_time");
		o.payTime = str(m, "pay_time");
		o.address = (Map<String, Object>) m.get("address");
		o.kdName = str(m, "kd_name");
		o.kdNum = str(m, "kd_num");
		o.kdStatus = str(m, "kd_status");
		o.kdLog.addAll((List<Map<String, Object>>) m.get("kd_log"));
		for (Map<String, Object> l : (List<Map<String, Object>>) m.get("lines")) {
			OrderLine line = new OrderLine();
			line.goodsId = str(l, "goods_id");
			line.mainProId = str(l, "main");
			line.subProId = str(l, "sub");
			line.num = Integer.parseInt(str(l, "num"));
			line.price = str(l, "price");
			line.payNum = str(l, "pay_num");
			o.lines.add(line);
		}
		orders.put(o.id, o);
		nextOrderId = Math.max(nextOrderId, Integer.parseInt(o.id) + 1);
	}

	static String readSeed() {
		try {
			InputStream in = BackendStore.class.getResourceAsStream(SEED_RESOURCE);
			if (in == null) {
				in = new FileInputStream(new File("stubs/src/test/resources" + SEED_RESOURCE));
			}
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				return new String(out.toByteArray(), StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("backend seed not found: " + SEED_RESOURCE, e);
		}
	}

	// ---- seed access ----

	/** The parsed seed file (maps, lists, strings); handlers read the catalogue from it. */
	public Map<String, Object> seed() {
		return seed;
	}

	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> list(String key) {
		Object v = seed.get(key);
		return v == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) v;
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> object(String key) {
		return (Map<String, Object>) seed.get(key);
	}

	public Map<String, Object> find(String listKey, String idKey, String id) {
		for (Map<String, Object> m : list(listKey)) {
			if (str(m, idKey).equals(id)) {
				return m;
			}
		}
		return null;
	}

	/** The top category of a merchant category id (itself when it is one; public.php category), or null for an unknown id. */
	public String topComType(String id) {
		Map<String, Object> t = find("com_types", "id", id);
		return t == null ? null : "0".equals(str(t, "uplm_id")) ? id : str(t, "uplm_id");
	}

	public static String str(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? "" : v.toString();
	}

	// ---- SMS codes ----

	public synchronized String newSmsCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		return code;
	}

	/** The last code sent to this phone and not used yet, or null. */
	public synchronized String lastSmsCode(String phone) {
		return smsCodes.get(phone);
	}

	public synchronized boolean useSmsCode(String phone, String code) {
		if (code == null || code.isEmpty() || !code.equals(smsCodes.get(phone))) {
			return false;
		}
		smsCodes.remove(phone);
		return true;
	}

	// ---- users and tokens ----

	public synchronized User userByPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	/** Login name is the phone or the nickname. */
	public synchronized User userByLoginName(String name) {
		User u = userByPhone(name);
		if (u != null) {
			return u;
		}
		for (User v : users.values()) {
			if (v.name.equals(name)) {
				return v;
			}
		}
		return null;
	}

	public synchronized User userById(String id) {
		return users.get(id);
	}

	public synchronized User userByTuiJianMa(String code) {
		for (User u : users.values()) {
			if (u.tuiJianMa.equalsIgnoreCase(code)) {
				return u;
			}
		}
		return null;
	}

	public synchronized List<User> users() {
		return new ArrayList<User>(users.values());
	}

	public synchronized User addUser(String phone, String name, String pass, String referrerId) {
		User u = new User();
		u.id = String.valueOf(nextUserId++);
		u.phone = phone;
		u.name = name;
		u.pass = pass;
		u.referrerId = referrerId;
		u.regTime = String.valueOf(System.currentTimeMillis() / 1000);
		do {
			u.tuiJianMa = randomCode(6);
		} while (userByTuiJianMa(u.tuiJianMa) != null);
		users.put(u.id, u);
		return u;
	}

	private String randomCode(int len) {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	public synchronized String issueToken(User u) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		String token = sb.toString();
		tokens.put(token, u.id);
		return token;
	}

	/** The user whose id and live token these are, or null (unknown user, stale or expired token). */
	public synchronized User userByToken(String userId, String token) {
		if (token == null || userId == null || !userId.equals(tokens.get(token))) {
			return null;
		}
		return users.get(userId);
	}

	/** The token of this user's last login (null if none is live). */
	public synchronized String tokenOf(String userId) {
		String last = null;
		for (Map.Entry<String, String> e : tokens.entrySet()) {
			if (e.getValue().equals(userId)) {
				last = e.getKey();
			}
		}
		return last;
	}

	public synchronized void expireToken(String userId) {
		Iterator<Map.Entry<String, String>> it = tokens.entrySet().iterator();
		while (it.hasNext()) {
			if (it.next().getValue().equals(userId)) {
				it.remove();
			}
		}
	}

	public synchronized void expireTokens() {
		tokens.clear();
	}

	// ---- carts ----

	public synchronized List<CartLine> cart(String userId) {
		List<CartLine> c = carts.get(userId);
		if (c == null) {
			c = new ArrayList<CartLine>();
			carts.put(userId, c);
		}
		return c;
	}

	public synchronized CartLine addToCart(String userId, String goodsId, String main, String sub, int num) {
		for (CartLine l : cart(userId)) {
			if (l.goodsId.equals(goodsId) && l.mainProId.equals(main) && l.subProId.equals(sub)) {
				l.num += num;
				return l;
			}
		}
		CartLine l = new CartLine();
		l.cartId = String.valueOf(nextCartId++);
		l.goodsId = goodsId;
		l.mainProId = main;
		l.subProId = sub;
		l.num = num;
		cart(userId).add(l);
		return l;
	}

	public synchronized int cartNum(String userId) {
		int n = 0;
		for (CartLine l : cart(userId)) {
			n += l.num;
		}
		return n;
	}

	// ---- orders ----

	/** A new order of the user, unpaid, placed now, to go to the user's default address. */
	private Order newOrder(String userId) {
		Order o = new Order();
		o.id = String.valueOf(nextOrderId++);
		o.userId = userId;
		o.createTime = String.valueOf(System.currentTimeMillis() / 1000);
		o.address = defaultAddress(userId);
		return o;
	}

	/** Places an order of these lines for the user, unpaid. */
	public synchronized Order addOrder(String userId, List<OrderLine> lines) {
		Order o = newOrder(userId);
		o.lines.addAll(lines);
		orders.put(o.id, o);
		return o;
	}

	public synchronized Order order(String id) {
		return orders.get(id);
	}

	/** The user's orders, newest first. */
	public synchronized List<Order> orders(String userId) {
		return usersOrders(orders, userId);
	}

	/** The user's orders of these (in the order placed), newest first. */
	private static List<Order> usersOrders(Map<String, Order> all, String userId) {
		List<Order> r = new ArrayList<Order>();
		for (Order o : all.values()) {
			if (o.userId.equals(userId)) {
				r.add(0, o);
			}
		}
		return r;
	}

	public synchronized boolean removeOrder(String id) {
		return orders.remove(id) != null;
	}

	// ---- group orders (拼团) and their teams ----

	private final Map<String, Order> ptOrders = new LinkedHashMap<String, Order>();

	/** Places a group order of the line, unpaid, in the team teamId names ("" starts a team of its own). */
	public synchronized Order addPtOrder(String userId, OrderLine line, String teamId) {
		Order o = newOrder(userId);
		o.lines.add(line);
		o.teamId = teamId.isEmpty() ? o.id : teamId;
		ptOrders.put(o.id, o);
		return o;
	}

	public synchronized Order ptOrder(String id) {
		return ptOrders.get(id);
	}

	/** The user's group orders, newest first. */
	public synchronized List<Order> ptOrders(String userId) {
		return usersOrders(ptOrders, userId);
	}

	/** All group orders, oldest first. */
	public synchronized List<Order> ptOrders() {
		return new ArrayList<Order>(ptOrders.values());
	}

	/** The paid orders of the team, in the order they were paid (the leader's first). */
	public synchronized List<Order> teamMembers(String teamId) {
		List<Order> r = new ArrayList<Order>();
		for (Order o : ptOrders.values()) {
			if (o.teamId.equals(teamId) && !o.status.equals(Order.UNPAID)) {
				r.add(o);
			}
		}
		r.sort((a, b) -> a.payTime.compareTo(b.payTime));
		return r;
	}

	public synchronized boolean removePtOrder(String id) {
		return ptOrders.remove(id) != null;
	}

	// ---- delivery addresses (ADDR maps) ----

	public synchronized List<Map<String, Object>> addresses(String userId) {
		List<Map<String, Object>> a = addresses.get(userId);
		if (a == null) {
			a = new ArrayList<Map<String, Object>>();
			addresses.put(userId, a);
		}
		return a;
	}

	public synchronized Map<String, Object> address(String userId, String addressId) {
		for (Map<String, Object> a : addresses(userId)) {
			if (str(a, "address_id").equals(addressId)) {
				return a;
			}
		}
		return null;
	}

	/** The user's default address, else the first, else null: a new order is sent there. */
	public synchronized Map<String, Object> defaultAddress(String userId) {
		for (Map<String, Object> a : addresses(userId)) {
			if ("1".equals(str(a, "is_default"))) {
				return new LinkedHashMap<String, Object>(a);
			}
		}
		return addresses(userId).isEmpty() ? null : new LinkedHashMap<String, Object>(addresses(userId).get(0));
	}

	/** Saves the address (a new one when it has no address_id); one marked default unmarks the others. */
	public synchronized Map<String, Object> saveAddress(String userId, Map<String, Object> a) {
		if (str(a, "address_id").isEmpty()) {
			a.put("address_id", String.valueOf(nextAddressId++));
			addresses(userId).add(a);
		}
		if ("1".equals(str(a, "is_default"))) {
			for (Map<String, Object> other : addresses(userId)) {
				if (other != a) {
					other.put("is_default", "0");
				}
			}
		}
		return a;
	}

	// ---- trades opened with a payment platform (WeChat Pay, Alipay) ----

	/** Opens a trade whose payment, when the platform reports it, runs onPaid; returns its trade number. */
	public synchronized String openTrade(Runnable onPaid) {
		String no = String.format("T%08d", nextTradeId++);
		trades.put(no, onPaid);
		return no;
	}

	/** The platform's notice that the trade was paid: does what paying it does, once; false for an unknown trade. */
	public synchronized boolean platformPaid(String tradeNo) {
		Runnable onPaid = trades.remove(tradeNo);
		if (onPaid != null) {
			onPaid.run();
		}
		return onPaid != null;
	}

	// ---- favourites ----

	public synchronized List<Collect> collects(String userId) {
		List<Collect> c = collects.get(userId);
		if (c == null) {
			c = new ArrayList<Collect>();
			collects.put(userId, c);
		}
		return c;
	}

	/** The user's favourite entry of this goods, or null. */
	public synchronized Collect collected(String userId, String goodsId) {
		for (Collect c : collects(userId)) {
			if (c.goodsId.equals(goodsId)) {
				return c;
			}
		}
		return null;
	}

	/** Adds the goods to the user's favourites (once). */
	public synchronized Collect collect(String userId, String goodsId) {
		Collect c = collected(userId, goodsId);
		if (c != null) {
			return c;
		}
		c = new Collect();
		c.cId = String.valueOf(nextCollectId++);
		c.goodsId = goodsId;
		collects(userId).add(c);
		return c;
	}

	/** Takes the goods out of the user's favourites; false if it was not there. */
	public synchronized boolean uncollect(String userId, String goodsId) {
		return collects(userId).removeIf(c -> c.goodsId.equals(goodsId));
	}

	// ---- password reset and WeChat accounts ----

	/** The phone passed the reset SMS check: its password may be set once. */
	public synchronized void allowPassReset(String phone) {
		resetPhones.add(phone);
	}

	/** Whether the phone may set its password now; the permission is used up. */
	public synchronized boolean takePassReset(String phone) {
		return resetPhones.remove(phone);
	}

	/** The account the WeChat user signs in with, or null. */
	public synchronized User userByWxOpenId(String openId) {
		for (User u : users.values()) {
			if (u.wxOpenId.equals(openId)) {
				return u;
			}
		}
		return null;
	}

	// ---- orders of a user, kept files ----

	/** Keeps a file to serve at this path (as /images/user/1000_1.jpg). */
	public synchronized void keepFile(String path, byte[] bytes) {
		files.put(path, bytes);
	}

	/** The file kept at this path, or null. */
	public synchronized byte[] file(String path) {
		return files.get(path);
	}
}
