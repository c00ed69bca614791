/*
 * Stand-in for the shop server's business logic (the real shop server can't be had): answers the
 * app's androidpn:iq:notification requests from the seed data (seed.json beside this file) and
 * the state the requests build up, and offers the shop's side as plain methods. ShopServer adds
 * the XMPP endpoint on top. No Android dependency.
 */
package shopserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class ShopLogic {

	public static class Category {
		public String classId, typeName;
		public List<Category> children = new ArrayList<>();
	}

	public static class Shop {
		public String shopId, name, affe, dffe, deliverytime, status, openTime, closTime, tel, address, scope,
				announcement, companyDesc, logoImg, if_mp, if_fp, if_newShop, isBusy;
		public Double score;
		public int scoreCount;
		public double latitude, longitude;
		public List<Category> categories = new ArrayList<>();

		public boolean isOpen() {
			return "1".equals(status) || "3".equals(status);
		}
	}

	public static class Product {
		public String productId, shopId, classId, name, image = "", brand, weight, publisher, content, domi, bigimg = "";
		public double price;
		public int stock, sales;
		public boolean gone;
	}

	public static class Member {
		public String userId, username, password, mobile = "", jf = "0", head = "";
		public List<String> favourites = new ArrayList<>();
	}

	public static class Item {
		public String productId, name;
		public double price;
		public int num;
	}

	public static class Order {
		public String orderId, sn, member, shopId, shopName, shopPhone, type, bs, orderdate, totalmoney, zAmount,
				dffe, address, person, phone, time, reason = "", bz;
		public List<Item> items = new ArrayList<>();
	}

	public static class Feedback {
		public String shopId, content, status, username, date;
	}

	/** seed.json; evaluations and messages are kept as the JSON the app reads. */
	private static class Seed {
		String smsAccessNumber;
		List<Shop> shops;
		List<Product> products;
		List<Member> members;
		List<Order> orders;
		JsonArray ads, sortOptions, filterOptions, versions, evaluations, messages;
	}

	private final Gson gson = new Gson();
	private final Seed seed;
	private final Map<String, Shop> shops = new LinkedHashMap<>();
	private final Map<String, Product> products = new LinkedHashMap<>();
	private final List<Feedback> feedback = new ArrayList<>();
	private final Map<String, String> codes = new HashMap<>();
	/** Accounts registered in band that are no members (guests): lower-case username -> password. */
	private final Map<String, String> guests = new HashMap<>();
	private final Random random = new Random();
	private int nextUserId = 10100, nextOrderId = 30001;

	/** Loads the seed data. */
	public ShopLogic() {
		try (Reader r = new InputStreamReader(ShopLogic.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
			seed = gson.fromJson(r, Seed.class);
		} catch (Exception e) {
			throw new IllegalStateException("shopserver/seed.json not readable", e);
		}
		seed.shops.forEach(s -> shops.put(s.shopId, s));
		seed.products.forEach(p -> products.put(p.productId, p));
		for (Order o : seed.orders) {
			Shop s = shops.get(o.shopId);
			o.shopName = s.name;
			o.shopPhone = s.tel;
			o.dffe = s.dffe;
			o.sn = o.orderdate.replaceAll("\\D", "").substring(0, 8) + o.orderId;
			total(o);
		}
	}

	// ------------------------------------------------------------------ the shop's side

	/** The last verification code "sent" to this mobile (null when none is pending). */
	public synchronized String lastCode(String mobile) {
		return codes.get(mobile);
	}

	/** The shop hands an order still being prepared (type 0) to delivery (type 1). */
	public synchronized void shipOrder(String orderId) {
		Order o = order(orderId);
		if (o != null && "0".equals(o.type)) {
			o.type = "1";
		}
	}

	public synchronized void setPrice(String productId, double price) {
		products.get(productId).price = price;
	}

	public synchronized void setStock(String productId, int stock) {
		products.get(productId).stock = stock;
	}

	/** Takes the product off the shelves: it leaves the lists, and orders of it come back flagged "0". */
	public synchronized void removeProduct(String productId) {
		products.get(productId).gone = true;
	}

	/** A new app version comes out: GetVersion offers it when it is the newest. */
	public synchronized void releaseVersion(String verCode) {
		JsonObject v = version().getAsJsonObject().deepCopy();
		v.addProperty("verCode", verCode);
		seed.versions.add(v);
	}

	/** The shop goes resting (status "2"). */
	public synchronized void closeShop(String shopId) {
		shops.get(shopId).status = "2";
	}

	public synchronized Shop shop(String shopId) {
		return shops.get(shopId);
	}

	public synchronized Product product(String productId) {
		return products.get(productId);
	}

	/** Member by username or mobile. */
	public synchronized Member member(String name) {
		for (Member m : seed.members) {
			if (name != null && !name.isEmpty() && (name.equals(m.username) || name.equals(m.mobile))) {
				return m;
			}
		}
		return null;
	}

	public synchronized Order order(String orderId) {
		for (Order o : seed.orders) {
			if (o.orderId.equals(orderId)) {
				return o;
			}
		}
		return null;
	}

	/** Orders of a member given by user id or username, newest first. */
	public synchronized List<Order> orders(String member) {
		Member m = byUserId(member) != null ? byUserId(member) : member(member);
		List<Order> list = new ArrayList<>();
		for (Order o : seed.orders) {
			if (m != null && o.member.equals(m.userId)) {
				list.add(o);
			}
		}
		list.sort(Comparator.comparing((Order o) -> o.orderdate).thenComparing(o -> o.orderId).reversed());
		return list;
	}

	public synchronized List<Feedback> feedback() {
		return new ArrayList<>(feedback);
	}

	// ------------------------------------------------------------------ XMPP accounts and messages

	/** XMPP login (Smack lower-cases the username): members and guests. */
	synchronized boolean checkAccount(String username, String password) {
		Member m = accountMember(username);
		return m != null ? m.password.equals(password) : password.equals(guests.get(username.toLowerCase(Locale.ROOT)));
	}

	synchronized boolean registerAccount(String username, String password) {
		if (username.isEmpty() || password.isEmpty() || taken(username)) {
			return false;
		}
		guests.put(username.toLowerCase(Locale.ROOT), password);
		return true;
	}

	synchronized void addMessage(String username, String type, String title, String content) {
		seed.messages.add(obj("username", username, "type", type, "title", title, "content", content, "date", now()));
	}

	// ------------------------------------------------------------------ requests

	/** Answers one request: {iqcode, payload}. */
	synchronized String[] handle(String name, String json) {
		JsonObject q = json.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
		Object a;
		switch (name) {
		case "Regist": a = regist(q); break;
		case "Login": a = login(q); break;
		case "ResYzm": a = resYzm(q); break;
		case "UpdateMobile": a = updateMobile(q); break;
		case "UpdatePassword": a = updatePassword(q); break;
		case "GetListMerchant": a = listMerchant(q); break;
		case "SearchOrder": a = seed.sortOptions; break;
		case "SearchOrders": a = seed.filterOptions; break;
		case "ShowAd": a = showAd(q); break;
		case "GetVersion": a = version(); break;
		case "GetCompanyList": a = shops.containsKey(s(q, "shopId")) ? shopJson(shops.get(s(q, "shopId")), q) : null; break;
		case "GetStoreeval": a = filter(seed.evaluations, "shopId", s(q, "shopId")); break;
		case "AddDp": a = addFavourite(q); break;
		case "GetDp": a = favourites(q); break;
		case "DeleteDp": a = byUserId(s(q, "userId")) != null && byUserId(s(q, "userId")).favourites.remove(s(q, "shopId")) ? "1" : "0"; break;
		case "GetCategory": a = categories(q, null); break;
		case "GetProductCategory": a = categories(q, s(q, "type")); break;
		case "GetProductList": a = productList(q); break;
		case "GetProductdetails": a = productDetails(q); break;
		case "AddOrder": a = addOrder(q); break;
		case "GetAddress": a = addresses(q); break;
		case "GetListOrderStatus": a = orderList(q); break;
		case "GetOrderDeail": a = orderItems(q); break;
		case "UpdateOrder": a = cancelOrder(q); break;
		case "UpdateOrderStatus": a = completeOrder(q); break;
		case "AddEvaluation": a = addEvaluation(q); break;
		case "AddFeedback": a = addFeedback(q); break;
		case "GetMessagelist": a = messageList(q); break;
		default: a = null;
		}
		return a == null ? new String[] {"0", "0"} : new String[] {"1", a instanceof String ? (String) a : gson.toJson((JsonElement) a)};
	}

	private JsonObject regist(JsonObject q) {
		String username = s(q, "username"), password = s(q, "password"), mobile = s(q, "mobile");
		if (username.isEmpty() || password.isEmpty() || mobile.isEmpty()) {
			return obj("status", "0");
		}
		if (taken(username) || member(mobile) != null) {
			return obj("status", "2");
		}
		if (!checkCode(mobile, s(q, "yzm"))) {
			return obj("status", "3");
		}
		Member m = newMember(username, password);
		m.mobile = mobile;
		return withMember(obj("status", "1"), m);
	}

	private JsonObject login(JsonObject q) {
		Member m = member(s(q, "member"));
		return m == null || !m.password.equals(s(q, "password")) ? obj("status", "0") : withMember(obj("status", "1"), m);
	}

	private JsonObject resYzm(JsonObject q) {
		String mobile = s(q, "mobile");
		if (!mobile.matches("1\\d{10}")) {
			return obj("bs", "0", "mobile", mobile);
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		// the SMS gateway stand-in: the code is logged and kept for lastCode()
		System.out.println("[shopserver] SMS from " + seed.smsAccessNumber + " to " + mobile + ": 验证码 " + code);
		return obj("bs", "1", "mobile", mobile, "smsAccessNumber", seed.smsAccessNumber);
	}

	private String updateMobile(JsonObject q) {
		Member m = byUserId(s(q, "userid")), other = member(s(q, "newMobile"));
		if (m == null) {
			return "0";
		}
		if (!m.mobile.equals(s(q, "oldMobile"))) {
			return "2";
		}
		if (!s(q, "yzm").equals(codes.get(m.mobile))) {
			return "3";
		}
		if (!s(q, "newMobile").matches("1\\d{10}") || (other != null && other != m)) {
			return "0";
		}
		codes.remove(m.mobile);
		m.mobile = s(q, "newMobile");
		return "1";
	}

	private String updatePassword(JsonObject q) {
		Member m = member(s(q, "mobile"));
		if (m == null || !m.mobile.equals(s(q, "mobile"))) {
			return "2";
		}
		if (!checkCode(m.mobile, s(q, "yzm"))) {
			return "3";
		}
		if (s(q, "password").isEmpty()) {
			return "0";
		}
		m.password = s(q, "password");
		return "1";
	}

	/** Shops within 5 km, sorted (1 distance, 2 score, 3 minimum order) or filtered (4 open, 5 free delivery, 6 new, 7 invoice) by distance; resting shops last. */
	private JsonArray listMerchant(JsonObject q) {
		String order = s(q, "order");
		List<Shop> list = new ArrayList<>();
		for (Shop sh : shops.values()) {
			if (distance(q, sh) <= 5000 && (!"4".equals(order) || sh.isOpen()) && (!"5".equals(order) || num(sh.dffe) == 0)
					&& (!"6".equals(order) || "1".equals(sh.if_newShop)) && (!"7".equals(order) || "1".equals(sh.if_fp))) {
				list.add(sh);
			}
		}
		Comparator<Shop> c = "2".equals(order) ? Comparator.comparingDouble(sh -> -sh.score)
				: "3".equals(order) ? Comparator.comparingDouble(sh -> num(sh.affe)) : Comparator.comparingDouble(sh -> distance(q, sh));
		list.sort(Comparator.comparing((Shop sh) -> !sh.isOpen()).thenComparing(c));
		JsonArray a = new JsonArray();
		list.forEach(sh -> a.add(shopJson(sh, q)));
		return a;
	}

	private JsonObject showAd(JsonObject q) {
		JsonArray list = new JsonArray();
		for (JsonElement ad : seed.ads) {
			JsonObject o = ad.getAsJsonObject();
			if (s(o, "description").equals(s(q, "description")) && (!o.has("companyId") || s(o, "companyId").equals(s(q, "companyId")))) {
				list.add(o);
			}
		}
		JsonObject r = obj("status", list.size() > 0 ? "1" : "0");
		r.add("listAd", list);
		return r;
	}

	private JsonElement version() {
		JsonObject newest = null;
		for (JsonElement v : seed.versions) {
			if (newest == null || compareVersions(s(v.getAsJsonObject(), "verCode"), s(newest, "verCode")) > 0) {
				newest = v.getAsJsonObject();
			}
		}
		return newest;
	}

	private String addFavourite(JsonObject q) {
		Member m = byUserId(s(q, "userId"));
		if (m == null || !shops.containsKey(s(q, "shopId"))) {
			return "0";
		}
		if (m.favourites.contains(s(q, "shopId"))) {
			return "2";
		}
		m.favourites.add(s(q, "shopId"));
		return "1";
	}

	private JsonArray favourites(JsonObject q) {
		Member m = byUserId(s(q, "userId"));
		JsonArray a = new JsonArray();
		if (m != null) {
			m.favourites.forEach(id -> a.add(shopJson(shops.get(id), q)));
		}
		return a;
	}

	/** First level (parent null) or the second level under a first-level class; typeName carries the count. */
	private JsonArray categories(JsonObject q, String parent) {
		Shop sh = shops.get(s(q, "shopId"));
		if (sh == null) {
			return null;
		}
		List<Category> level = parent == null ? sh.categories : new ArrayList<>();
		for (Category c : sh.categories) {
			level = c.classId.equals(parent) ? c.children : level;
		}
		JsonArray a = new JsonArray();
		for (Category c : level) {
			long n = products.values().stream().filter(p -> !p.gone && p.shopId.equals(sh.shopId) && inClass(p, c.classId)).count();
			a.add(obj("classId", c.classId, "typeName", c.typeName + "(" + n + ")", "num", "" + n));
		}
		return a;
	}

	private JsonArray productList(JsonObject q) {
		String classId = s(q, "classId"), keyword = s(q, "keyword").toLowerCase(Locale.ROOT);
		int pageNo = Math.max(1, (int) d(q, "pageNo")), pageSize = d(q, "pageSize") >= 1 ? (int) d(q, "pageSize") : 20;
		List<Product> found = new ArrayList<>();
		for (Product p : products.values()) {
			if (!p.gone && p.shopId.equals(s(q, "companyId")) && (classId.isEmpty() || inClass(p, classId))
					&& (p.name + " " + p.brand).toLowerCase(Locale.ROOT).contains(keyword)) {
				found.add(p);
			}
		}
		JsonArray a = new JsonArray();
		for (int i = (pageNo - 1) * pageSize; i < Math.min(found.size(), pageNo * pageSize); i++) {
			Product p = found.get(i);
			JsonObject o = obj("productId", p.productId, "id", p.shopId, "name", p.name, "stock", "" + p.stock, "sales", "" + p.sales, "image", p.image);
			o.addProperty("price", p.price);
			a.add(o);
		}
		return a;
	}

	private JsonObject productDetails(JsonObject q) {
		Product p = products.get(s(q, "commodityId"));
		return p == null || p.gone ? null
				: obj("domi", p.domi, "brand", p.brand, "weight", p.weight, "publisher", p.publisher, "content", p.content, "bigimg", p.bigimg);
	}

	/**
	 * Status "2" (shop resting, or its minimum order / delivery fee differ from the app's) with the
	 * shop's current fees; "3" with the changed products ("0" gone, "1" price changed, "2" not enough
	 * stock); else the order is stored and "1" comes back with the member (a new one for a guest).
	 */
	private JsonObject addOrder(JsonObject q) {
		JsonObject ob = q.has("orderbean") ? q.getAsJsonObject("orderbean") : new JsonObject();
		Shop sh = shops.get(s(ob, "shopId"));
		if (sh == null) {
			return obj("status", "2", "companyId", s(ob, "shopId"));
		}
		if (!sh.isOpen() || Math.abs(num(sh.affe) - num(s(ob, "affe"))) > 0.005 || Math.abs(num(sh.dffe) - num(s(ob, "dffe"))) > 0.005) {
			return obj("status", "2", "affe", sh.affe, "dffe", sh.dffe, "companyId", sh.shopId);
		}
		JsonArray changed = new JsonArray();
		List<Item> items = new ArrayList<>();
		for (JsonElement e : q.has("productlist") ? q.getAsJsonArray("productlist") : new JsonArray()) {
			JsonObject rp = e.getAsJsonObject();
			Product p = products.get(s(rp, "productId"));
			int n = (int) d(rp, "num");
			// "id" carries the product id: the app's cart update matches its rows on it; for "1" the
			// stock field keeps the cart's count, for "2" it is the stock left
			if (p == null || p.gone || !p.shopId.equals(sh.shopId)) {
				changed.add(obj("id", s(rp, "productId"), "productId", s(rp, "productId"), "name", s(rp, "name"), "flag", "0"));
			} else if (p.stock < n || Math.abs(p.price - d(rp, "price")) > 0.005) {
				JsonObject j = obj("id", p.productId, "productId", p.productId, "name", p.name, "stock", "" + Math.min(n, p.stock),
						"flag", p.stock < n ? "2" : "1");
				j.addProperty("price", p.price);
				changed.add(j);
			} else if (n > 0) {
				Item it = new Item();
				it.productId = p.productId;
				it.name = p.name;
				it.price = p.price;
				it.num = n;
				items.add(it);
			}
		}
		if (changed.size() > 0) {
			JsonObject r = obj("status", "3", "companyId", sh.shopId);
			r.add("productlist", changed);
			return r;
		}
		if (items.isEmpty()) {
			return null;
		}
		JsonObject mr = q.has("memberResult") && q.get("memberResult").isJsonObject() ? q.getAsJsonObject("memberResult") : new JsonObject();
		Member m = "1".equals(s(q, "type")) ? null : byUserId(s(ob, "member"));
		m = m != null ? m : member(s(mr, "username")) != null ? member(s(mr, "username")) : newMember(s(mr, "username"), s(mr, "password"));
		Order o = new Order();
		o.orderId = "" + nextOrderId++;
		o.orderdate = now();
		o.sn = o.orderdate.replaceAll("\\D", "").substring(0, 8) + o.orderId;
		o.member = m.userId;
		o.shopId = sh.shopId;
		o.shopName = sh.name;
		o.shopPhone = sh.tel;
		o.dffe = sh.dffe;
		o.type = "0";
		o.bs = "1";
		o.address = s(ob, "address");
		o.person = s(ob, "person");
		o.phone = s(ob, "contact");
		o.time = s(ob, "time");
		o.bz = s(ob, "comment");
		o.items = items;
		total(o);
		for (Item it : items) {
			products.get(it.productId).stock -= it.num;
			products.get(it.productId).sales += it.num;
		}
		seed.orders.add(o);
		return withMember(obj("status", "1", "companyId", sh.shopId), m);
	}

	private JsonArray addresses(JsonObject q) {
		Map<String, JsonObject> seen = new LinkedHashMap<>();
		for (Order o : orders(s(q, "userid"))) {
			seen.putIfAbsent(o.address + "|" + o.person + "|" + o.phone, obj("address", o.address, "consignee", o.person, "phone", o.phone));
		}
		JsonArray a = new JsonArray();
		seen.values().forEach(a::add);
		return a;
	}

	private JsonArray orderList(JsonObject q) {
		JsonArray a = new JsonArray();
		for (Order o : orders(s(q, "member"))) {
			if (s(q, "type").isEmpty() || s(q, "type").equals(o.type)) {
				JsonObject j = gson.toJsonTree(o).getAsJsonObject();
				j.remove("items");
				a.add(j);
			}
		}
		return a;
	}

	private JsonArray orderItems(JsonObject q) {
		Order o = order(s(q, "orderId"));
		if (o == null) {
			return null;
		}
		JsonArray a = new JsonArray();
		for (Item it : o.items) {
			JsonObject j = obj("productId", it.productId, "id", o.shopId, "name", it.name, "num", "" + it.num);
			j.addProperty("price", it.price);
			a.add(j);
		}
		return a;
	}

	/** "1" cancelled (stock goes back), "3" already cancelled, "0" otherwise. */
	private String cancelOrder(JsonObject q) {
		Order o = order(s(q, "orderId"));
		if (o == null || !"0".equals(o.type)) {
			return o != null && "7".equals(o.type) ? "3" : "0";
		}
		o.type = "7";
		for (Item it : o.items) {
			products.get(it.productId).stock += it.num;
			products.get(it.productId).sales -= it.num;
		}
		return "1";
	}

	private JsonObject completeOrder(JsonObject q) {
		Order o = order(s(q, "id"));
		if (o == null || !"1".equals(o.type) || !"6".equals(s(q, "status"))) {
			return obj("status", "0");
		}
		o.type = "6";
		o.bs = "1";
		return obj("status", "1");
	}

	/** A completed, not yet rated order of this member: stores the rating ("1".."5") and moves the shop's score (0..10). */
	private String addEvaluation(JsonObject q) {
		Order o = order(s(q, "orderId"));
		int score = (int) d(q, "score");
		if (o == null || !"6".equals(o.type) || !"1".equals(o.bs) || score < 1 || score > 5
				|| (!s(q, "member").isEmpty() && !s(q, "member").equals(o.member))) {
			return "0";
		}
		Member m = byUserId(o.member);
		seed.evaluations.add(obj("shopId", o.shopId, "orderId", o.orderId, "member", o.member, "username", m == null ? "" : m.username,
				"score", "" + score, "content", s(q, "content"), "date", now()));
		o.bs = "0";
		Shop sh = shops.get(o.shopId);
		sh.score = Math.round((sh.score * sh.scoreCount + score * 2) / (sh.scoreCount + 1) * 10) / 10.0;
		sh.scoreCount++;
		return "1";
	}

	private JsonObject addFeedback(JsonObject q) {
		if (s(q, "content").trim().isEmpty()) {
			return obj("status", "0");
		}
		Feedback f = gson.fromJson(q, Feedback.class);
		f.date = now();
		feedback.add(f);
		return obj("status", "1");
	}

	private JsonArray messageList(JsonObject q) {
		Member m = byUserId(s(q, "userid"));
		return filter(seed.messages, "username", m == null ? s(q, "userid") : m.username);
	}

	// ------------------------------------------------------------------ helpers

	/** Entries whose key has this value, newest (last added) first. */
	private static JsonArray filter(JsonArray list, String key, String value) {
		JsonArray a = new JsonArray();
		for (int i = list.size() - 1; i >= 0; i--) {
			if (s(list.get(i).getAsJsonObject(), key).equals(value)) {
				a.add(list.get(i));
			}
		}
		return a;
	}

	private Member byUserId(String userId) {
		for (Member m : seed.members) {
			if (m.userId.equals(userId)) {
				return m;
			}
		}
		return null;
	}

	private Member accountMember(String username) {
		for (Member m : seed.members) {
			if (m.username.equalsIgnoreCase(username)) {
				return m;
			}
		}
		return null;
	}

	private boolean taken(String username) {
		return accountMember(username) != null || guests.containsKey(username.toLowerCase(Locale.ROOT));
	}

	private Member newMember(String username, String password) {
		Member m = new Member();
		m.userId = "" + nextUserId++;
		m.username = username.isEmpty() ? "ANB" + m.userId : username;
		m.password = password;
		seed.members.add(m);
		guests.remove(m.username.toLowerCase(Locale.ROOT));
		return m;
	}

	private boolean checkCode(String mobile, String code) {
		boolean ok = !code.isEmpty() && code.equals(codes.get(mobile));
		if (ok) {
			codes.remove(mobile);
		}
		return ok;
	}

	private JsonObject withMember(JsonObject r, Member m) {
		r.add("memberResult", obj("username", m.username, "password", m.password, "userId", m.userId, "mobile", m.mobile, "jf", m.jf, "head", m.head));
		return r;
	}

	/** CompanyBean: the shop with its distance jl (metres, when the request has a position) and goods count. */
	private JsonObject shopJson(Shop sh, JsonObject q) {
		JsonObject j = gson.toJsonTree(sh).getAsJsonObject();
		for (String k : new String[] {"latitude", "longitude", "scoreCount", "categories"}) {
			j.remove(k);
		}
		if (d(q, "latitude") != 0 || d(q, "longitude") != 0) {
			j.addProperty("jl", "" + Math.round(distance(q, sh)));
		}
		j.addProperty("saleProductNum", "" + products.values().stream().filter(p -> !p.gone && p.shopId.equals(sh.shopId)).count());
		return j;
	}

	/** Whether the product is in this class or in a second-level class under it. */
	private boolean inClass(Product p, String classId) {
		for (Category c : shops.get(p.shopId).categories) {
			for (Category child : c.children) {
				if (child.classId.equals(p.classId) && (c.classId.equals(classId) || child.classId.equals(classId))) {
					return true;
				}
			}
		}
		return p.classId.equals(classId);
	}

	private void total(Order o) {
		double sum = num(o.dffe);
		int count = 0;
		for (Item it : o.items) {
			sum += it.price * it.num;
			count += it.num;
		}
		o.totalmoney = String.format(Locale.ROOT, "%.2f", sum);
		o.zAmount = "" + count;
	}

	/** Haversine distance in metres from the request's latitude/longitude to the shop. */
	private static double distance(JsonObject q, Shop sh) {
		double p1 = Math.toRadians(d(q, "latitude")), p2 = Math.toRadians(sh.latitude);
		double h = Math.pow(Math.sin((p2 - p1) / 2), 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(sh.longitude - d(q, "longitude")) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
	}

	private static double num(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (Exception e) {
			return Double.NaN;
		}
	}

	private static String s(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
	}

	private static double d(JsonObject o, String key) {
		double v = num(s(o, key));
		return Double.isNaN(v) ? 0 : v;
	}

	private static JsonObject obj(String... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.addProperty(kv[i], kv[i + 1]);
		}
		return o;
	}
}
