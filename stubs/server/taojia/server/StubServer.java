// Stand-in for the app's server: answers TjHttpHelper's requests on 127.0.0.1:8765/taojia/ from stubs/data (JDK only).
package taojia.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import taojia.server.StubData.Brand;
import taojia.server.StubData.Category;
import taojia.server.StubData.Notice;
import taojia.server.StubData.Offer;
import taojia.server.StubData.PType;
import taojia.server.StubData.Product;
import taojia.server.StubData.Sector;
import taojia.server.StubData.User;

/**
 * Every request is a GET of /taojia/PATH?params; each
 * reply is computed from the parameters, the data file /taojia-data.xml (on the classpath from
 * stubs/data) and what earlier requests stored in memory (users, follows, feedback, ...). XML
 * replies are compact, escaped UTF-8 under a taojia root, in the element shapes the app's
 * handlers parse. Pictures and the upgrade download are files from stubs/data.
 */
public final class StubServer {
	public static final int PORT = 8765;
	private static final String ROOT = "/taojia/";
	private static final int PAGE_SIZE = 5;
	private static final int MAX_FOLLOWS = 30;

	private static HttpServer server;
	private static final String PORT_OWNER = "taojia.server.StubServer";
	private static ExecutorService executor;
	private static StubData data;
	private static final Random random = new Random();

	// In-memory state, filled from the data file by reset(); guarded by StubServer.class.
	private static final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private static final Map<Integer, Follow> follows = new LinkedHashMap<Integer, Follow>();
	private static final Map<Integer, String> searchRecords = new HashMap<Integer, String>();
	private static final List<String> mailRequests = new ArrayList<String>();
	private static final List<String> advices = new ArrayList<String>();
	private static final Map<String, Integer> installs = new HashMap<String, Integer>();
	private static int nextUserId;
	private static int nextFollowId;
	private static int nextRecordId;

	private static final class Follow {
		int id;
		User user;
		Product product;
		int remindPrice;
	}

	/** A request the server refuses with 400. */
	private static final class BadRequest extends RuntimeException {
		private static final long serialVersionUID = 1L;

		BadRequest(String msg) {
			super(msg);
		}
	}

	private StubServer() {
	}

	/** Starts the server on 127.0.0.1:8765 once per JVM; later calls do nothing while it serves. */
	public static synchronized void start() {
		if (server != null && System.getProperties().get(PORT_OWNER) == server) {
			return;
		}
		stop();
		try {
			if (data == null) {
				InputStream in = StubServer.class.getResourceAsStream("/taojia-data.xml");
				if (in == null) {
					throw new IllegalStateException("taojia-data.xml is not on the classpath (stubs/data)");
				}
				try {
					data = new StubData(in);
				} finally {
					in.close();
				}
			}
			reset();
			// Robolectric may load this class again in another sandbox of the same JVM: the newest one serves.
			Object other = System.getProperties().get(PORT_OWNER);
			if (other instanceof HttpServer) {
				((HttpServer) other).stop(0);
			}
			HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
			s.createContext(ROOT, StubServer::handle);
			executor = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			});
			s.setExecutor(executor);
			s.start();
			server = s;
			System.getProperties().put(PORT_OWNER, s);
		} catch (Exception e) {
			throw new IllegalStateException("stub server can't start on 127.0.0.1:" + PORT + ": " + e, e);
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			System.getProperties().remove(PORT_OWNER, server);
			server = null;
		}
	}

	/** Forgets every user, follow, feedback and count made by requests: back to the data file. */
	public static synchronized void reset() {
		if (data == null) {
			return;
		}
		users.clear();
		follows.clear();
		searchRecords.clear();
		mailRequests.clear();
		advices.clear();
		installs.clear();
		nextUserId = 1;
		for (Element e : data.users) {
			User u = StubData.user(e);
			users.put(u.id, u);
			nextUserId = Math.max(nextUserId, u.id + 1);
		}
		nextFollowId = 1;
		nextRecordId = 1;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stub server on http://127.0.0.1:" + PORT + ROOT);
		Object forever = new Object();
		synchronized (forever) {
			forever.wait();
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		int code = 200;
		String type = "text/xml; charset=utf-8";
		byte[] body;
		try {
			if (!ex.getRequestMethod().equals("GET")) {
				throw new BadRequest("GET only");
			}
			String path = ex.getRequestURI().getPath().substring(ROOT.length());
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host == null ? "127.0.0.1:" + PORT : host) + ROOT;
			if (path.startsWith("pic/") || path.equals("upgrade_with_notice")) {
				String file = path.startsWith("pic/") ? "pic/" + fileName(path.substring(4)) : data.upgradeFile;
				InputStream in = StubServer.class.getResourceAsStream("/" + file);
				if (in == null) {
					ex.sendResponseHeaders(404, -1);
					ex.close();
					return;
				}
				try {
					body = in.readAllBytes();
				} finally {
					in.close();
				}
				type = path.startsWith("pic/") ? "image/png" : "application/octet-stream";
			} else if (path.equals("suggest") || path.equals("notify_me") || path.equals("go")) {
				String text;
				synchronized (StubServer.class) {
					text = path.equals("suggest") ? suggest(str(q, "prefix"))
							: path.equals("go") ? offerPage(num(q, "pvid", 0)) : notifyMe(q);
				}
				if (text == null) {
					ex.sendResponseHeaders(404, -1);
					ex.close();
					return;
				}
				type = path.equals("go") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8";
				body = text.getBytes(StandardCharsets.UTF_8);
			} else {
				String xml;
				synchronized (StubServer.class) {
					xml = answer(path, q, base);
				}
				if (xml == null) {
					ex.sendResponseHeaders(404, -1);
					ex.close();
					return;
				}
				body = xml.getBytes(StandardCharsets.UTF_8);
			}
		} catch (BadRequest e) {
			code = 400;
			type = "text/plain; charset=utf-8";
			body = e.getMessage().getBytes(StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			e.printStackTrace();
			code = 500;
			type = "text/plain; charset=utf-8";
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The XML reply to one request, or null for an unknown path. */
	private static String answer(String path, Map<String, String> q, String base) {
		switch (path) {
		case "search":
			return search(q, base);
		case "product": {
			Product p = data.products.get(num(q, "pid", 0));
			return p == null ? new Xml().el("status", "NULL").done() : detail(p, base);
		}
		case "hot":
			return listReply(top(sort(find(null, 0, 0, 0, 0, Double.MAX_VALUE), "hot"), 10), 1, 1);
		case "category1": {
			Xml x = new Xml().el("status", "ok").open("sectors_list");
			for (Sector s : data.sectors) {
				x.open("sector").el("sid", s.id).el("name", s.name).close("sector");
			}
			return x.close("sectors_list").done();
		}
		case "category2": {
			Xml x = new Xml().el("status", "ok").open("categories_list");
			for (Sector s : data.sectors) {
				if (s.id == num(q, "sid", 0)) {
					for (Category c : s.categories) {
						x.open("category").el("cid", c.id).el("name", c.name).close("category");
					}
				}
			}
			return x.close("categories_list").done();
		}
		case "category3": {
			Xml x = new Xml().el("status", "ok").open("product_types_list");
			Category c = data.categories.get(num(q, "cid", 0));
			for (PType t : c == null ? new ArrayList<PType>() : c.types) {
				x.open("product_type").el("tid", t.id).el("name", t.name).el("code", t.code)
						.el("products_count", find(null, t.id, 0, 0, 0, Double.MAX_VALUE).size()).close("product_type");
			}
			return x.close("product_types_list").done();
		}
		case "category4":
			return category4(q);
		case "brands": {
			Set<Brand> brands = new LinkedHashSet<Brand>();
			for (Product p : find(q.get("keyword"), num(q, "tid", 0), num(q, "ptype", 0), 0, low(q), high(q))) {
				brands.add(p.brand);
			}
			Xml x = new Xml().el("status", "ok").open("brand_list");
			for (Brand b : data.brands.values()) {
				if (brands.contains(b)) {
					x.open("brand").el("brand_id", b.id).el("brand_name", b.name).close("brand");
				}
			}
			return x.close("brand_list").done();
		}
		case "categories": {
			Set<PType> types = new LinkedHashSet<PType>();
			for (Product p : find(q.get("keyword"), Math.max(0, num(q, "pid", 0)), 0, num(q, "brand", 0), low(q), high(q))) {
				types.add(p.type);
			}
			Xml x = new Xml().el("status", "ok").open("p_type_list");
			for (PType t : data.types.values()) {
				if (types.contains(t)) {
					x.open("p_type").el("p_type_id", t.id).el("p_type_name", t.name).close("p_type");
				}
			}
			return x.close("p_type_list").done();
		}
		case "categories_all": {
			Xml x = new Xml().el("status", "ok").open("category_list");
			for (Category c : data.categories.values()) {
				x.open("category").el("category_id", c.id).el("category_name", c.name).close("category");
			}
			return x.close("category_list").done();
		}
		case "param": {
			Product p = data.products.get(num(q, "pid", 0));
			if (p == null) {
				return new Xml().el("status", "error").done();
			}
			Xml x = new Xml().el("status", "ok").el("bname", p.brand.name).el("code", p.code).open("param_list");
			for (String[] param : p.params) {
				x.open("param").el("name", param[0]).el("pvalue", param[1]).close("param");
			}
			return x.close("param_list").done();
		}
		case "comment": {
			Product p = data.products.get(num(q, "pid", 0));
			Xml x = new Xml().el("status", p == null ? "error" : "ok").open("comments_list");
			for (String[] c : p == null ? new ArrayList<String[]>() : p.comments) {
				x.open("comment").el("title", c[0]).el("content", c[1]).el("reviewer", c[2]).el("mall", c[3])
						.el("time", c[4]).close("comment");
			}
			return x.close("comments_list").done();
		}
		case "similar":
			return similar(data.products.get(num(q, "pid", 0)), base);
		case "present":
			return present(q);
		case "attention_add":
			return followAdd(q);
		case "attention_remove":
		case "remind_price":
			return followChange(path, q);
		case "hot_attention":
			return hotAttention();
		case "login":
		case "login_sns":
		case "bind":
		case "unbind":
			return login(path, q);
		case "register":
			return register(q);
		case "change_email":
		case "change_nickname":
		case "change_password":
		case "advise":
			return account(path, q);
		case "notice":
			return notices(q);
		case "install_count": {
			String action = str(q, "action");
			if (action.isEmpty()) {
				return new Xml().el("result", "error").done();
			}
			installs.merge(action, 1, Integer::sum);
			return new Xml().el("result", "ok").done();
		}
		case "loading_pic":
			return new Xml().el("version", data.loadingVersion).el("end_day", data.loadingEndDay)
					.el("url", base + "pic/" + data.loadingPic).done();
		default:
			return null;
		}
	}

	// ---- catalogue ----

	/**
	 * The search screen's own search (no ptype) opens the product itself when the keyword names
	 * one, and the nothing-found page (with a record to be told about) when nothing matches; the
	 * result screen's searches (with ptype) always get a LIST.
	 */
	private static String search(Map<String, String> q, String base) {
		String keyword = str(q, "keyword").trim();
		List<Product> found = sort(find(keyword, 0, num(q, "ptype", 0), num(q, "brand", 0), low(q), high(q)),
				str(q, "type"));
		if (!q.containsKey("ptype")) {
			if (found.isEmpty()) {
				int id = nextRecordId++;
				searchRecords.put(id, keyword);
				return new Xml().el("status", "NULL").el("search_record_id", id).done();
			}
			for (Product p : found) {
				if (p.name().replace(" ", "").equalsIgnoreCase(keyword.replace(" ", ""))) {
					return detail(p, base);
				}
			}
			if (found.size() == 1) {
				return detail(found.get(0), base);
			}
		}
		int page = Math.max(1, num(q, "page", 1));
		return listReply(page(found, page), pages(found), found.isEmpty() ? 0 : page);
	}

	/**
	 * The products that match every given filter: keyword words all found in the brand, model,
	 * type or category name (null = any); type ids and brand 0 = any; lowest price in [low, high].
	 */
	private static List<Product> find(String keyword, int typeId, int pTypeId, int brandId, double low, double high) {
		String[] words = keyword == null ? new String[0] : keyword.trim().toLowerCase().split("\\s+");
		List<Product> list = new ArrayList<Product>();
		for (Product p : data.products.values()) {
			String text = (p.name() + " " + p.type.name + " " + p.type.category.name).toLowerCase();
			boolean match = (typeId == 0 || p.type.id == typeId) && (pTypeId == 0 || p.type.id == pTypeId)
					&& (brandId == 0 || p.brand.id == brandId) && p.low() >= low && p.low() <= high;
			for (String w : words) {
				match &= text.contains(w);
			}
			if (match) {
				list.add(p);
			}
		}
		return list;
	}

	/** hot: most followed first; price_up / price_down: by lowest price. */
	private static List<Product> sort(List<Product> list, String type) {
		Comparator<Product> order;
		if (type.equals("price_up")) {
			order = Comparator.comparingDouble(Product::low);
		} else if (type.equals("price_down")) {
			order = Comparator.comparingDouble(Product::low).reversed();
		} else {
			order = Comparator.comparingInt(StubServer::followers).reversed();
		}
		list.sort(order.thenComparingInt(p -> p.id));
		return list;
	}

	private static int followers(Product p) {
		int n = p.follows;
		for (Follow f : follows.values()) {
			if (f.product == p) {
				n++;
			}
		}
		return n;
	}

	private static List<Product> top(List<Product> list, int n) {
		return list.subList(0, Math.min(n, list.size()));
	}

	private static int pages(List<Product> list) {
		return (list.size() + PAGE_SIZE - 1) / PAGE_SIZE;
	}

	private static List<Product> page(List<Product> list, int page) {
		int from = Math.min(list.size(), (page - 1) * PAGE_SIZE);
		return list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
	}

	/** LIST: a row per product with its price range, seller count and cheapest mall. */
	private static String listReply(List<Product> rows, int pageAll, int nowPage) {
		Xml x = new Xml().el("status", "LIST").el("page_all", pageAll).el("now_page", nowPage);
		for (Product p : rows) {
			x.open("list").el("pid", p.id).el("bname", p.brand.name).el("code", p.code)
					.el("lprice", StubData.price(p.low())).el("hprice", StubData.price(p.high()))
					.el("seller", p.offers.size()).el("mall_name", p.lowest().mall.name).close("list");
		}
		return x.done();
	}

	/** DETAIL: the product, then an instance per offer, cheapest first. */
	private static String detail(Product p, String base) {
		Xml x = new Xml().el("status", "DETAIL").el("pid", p.id).el("bname", p.brand.name).el("code", p.code)
				.el("intro", p.intro).el("pic_url", base + "pic/" + p.pics[0])
				.el("lprice", StubData.price(p.low())).el("hprice", StubData.price(p.high()))
				.el("no_of_comments", p.comments.size());
		List<Offer> offers = new ArrayList<Offer>(p.offers);
		offers.sort(Comparator.comparingDouble(o -> o.price));
		for (int i = 0; i < offers.size(); i++) {
			Offer o = offers.get(i);
			int pic = i % p.pics.length;
			x.open("instance").el("pvid", o.id).el("pvname", o.title).el("price", StubData.price(o.price))
					.el("fname", o.mall.name).el("url", base + "go?pvid=" + o.id).el("mall_name", o.mall.name)
					.el("mall_type", o.mall.type).el("img", base + "pic/" + p.pics[pic]).el("ins_pic_url", pic)
					.el("free_mail", o.freeMail).el("has_invoice", o.invoice).el("price_date", o.date)
					.el("grade", o.mall.grade).close("instance");
		}
		return x.done();
	}

	/** A product type's products, sorted, filtered by price and brand, a page at a time. */
	private static String category4(Map<String, String> q) {
		List<Product> found = sort(find(null, num(q, "tid", 0), 0, num(q, "brand", 0), low(q), high(q)), str(q, "type"));
		int page = Math.max(1, num(q, "page", 1));
		Xml x = new Xml().el("status", "ok").el("page_all", pages(found)).el("now_page", found.isEmpty() ? 0 : page)
				.open("product_list");
		int rank = (page - 1) * PAGE_SIZE;
		for (Product p : page(found, page)) {
			x.open("product").el("pid", p.id).el("bid", p.brand.id).el("bname", p.brand.name).el("code", p.code)
					.el("rank", ++rank).el("lprice", StubData.price(p.low())).el("hprice", StubData.price(p.high()))
					.el("seller", p.offers.size()).el("mall_name", p.lowest().mall.name).close("product");
		}
		return x.close("product_list").done();
	}

	/** Up to 6 other products of the same type, then of the same category, most followed first. */
	private static String similar(Product p, String base) {
		Xml x = new Xml().el("status", p == null ? "error" : "ok").open("product_list");
		if (p != null) {
			List<Product> same = new ArrayList<Product>();
			List<Product> near = new ArrayList<Product>();
			for (Product o : sort(find(null, 0, 0, 0, 0, Double.MAX_VALUE), "hot")) {
				if (o != p && o.type == p.type) {
					same.add(o);
				} else if (o != p && o.type.category == p.type.category) {
					near.add(o);
				}
			}
			same.addAll(near);
			for (Product o : top(same, 6)) {
				x.open("product").el("pid", o.id).el("bname", o.brand.name).el("code", o.code)
						.el("lprice", StubData.price(o.low())).el("hprice", StubData.price(o.high()))
						.el("seller", o.offers.size()).el("intro", o.intro).el("pic_url", base + "pic/" + o.pics[0])
						.close("product");
			}
		}
		return x.close("product_list").done();
	}

	/** A random product of the category whose lowest price is in the range; an empty pid if none. */
	private static String present(Map<String, String> q) {
		Category c = data.categories.get(num(q, "category_id", 0));
		List<Product> fit = new ArrayList<Product>();
		for (Product p : find(null, 0, 0, 0, low(q), high(q))) {
			if (p.type.category == c) {
				fit.add(p);
			}
		}
		return new Xml().el("pid", fit.isEmpty() ? "" : fit.get(random.nextInt(fit.size())).id).done();
	}

	/** Product, brand, type and category names containing the prefix, at most 10, one a line. */
	private static String suggest(String prefix) {
		Set<String> names = new LinkedHashSet<String>();
		String key = prefix.trim().toLowerCase();
		if (!key.isEmpty()) {
			for (Product p : sort(find(null, 0, 0, 0, 0, Double.MAX_VALUE), "hot")) {
				for (String name : new String[] { p.name(), p.brand.name, p.type.name, p.type.category.name }) {
					if (name.toLowerCase().contains(key) && names.size() < 10) {
						names.add(name);
					}
				}
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			sb.append(name).append('\n');
		}
		return sb.toString();
	}

	/** The page an offer's url opens in the browser. */
	private static String offerPage(int pvid) {
		Offer o = data.offers.get(pvid);
		if (o == null) {
			return null;
		}
		return "<html><head><meta charset=\"utf-8\"><title>" + Xml.escape(o.mall.name) + "</title></head><body><h1>"
				+ Xml.escape(o.mall.name) + "</h1><p>" + Xml.escape(o.title) + "</p><p>￥" + StubData.price(o.price)
				+ "</p></body></html>";
	}

	/** Keeps an e-mail to be told when a nothing-found search finds something. */
	private static String notifyMe(Map<String, String> q) {
		String email = str(q, "email");
		String keyword = searchRecords.get(num(q, "search_record_id", 0));
		if (keyword == null) {
			return null;
		}
		if (!email.contains("@")) {
			throw new BadRequest("bad email");
		}
		mailRequests.add(email + "\t" + keyword);
		return "ok";
	}

	// ---- following ----

	private static String followAdd(Map<String, String> q) {
		User u = users.get(num(q, "user_id", 0));
		Product p = data.products.get(num(q, "pid", 0));
		if (u == null) {
			return fail("请先登录");
		}
		if (p == null) {
			return fail("产品不存在");
		}
		Follow f = null;
		int count = 0;
		for (Follow o : follows.values()) {
			if (o.user == u) {
				count++;
				f = o.product == p ? o : f;
			}
		}
		if (f == null) {
			if (count >= MAX_FOLLOWS) {
				return fail("关注的产品超过上限");
			}
			f = new Follow();
			f.id = nextFollowId++;
			f.user = u;
			f.product = p;
			follows.put(f.id, f);
		}
		return new Xml().el("flag", "true").el("message", "关注成功").el("id", f.id).el("product_id", p.id)
				.el("change_type", p.changeType()).el("last_price_region", p.priceRegion())
				.el("last_price_date", p.priceDate()).done();
	}

	/** attention_remove and remind_price: the follow must be the requesting user's. */
	private static String followChange(String path, Map<String, String> q) {
		Follow f = follows.get(num(q, "attention_id", 0));
		if (f == null || f.user.id != num(q, "user_id", 0)) {
			return fail("该关注不存在");
		}
		if (path.equals("attention_remove")) {
			follows.remove(f.id);
			return new Xml().el("flag", "true").el("message", "取消关注成功").done();
		}
		int price = num(q, "price", 0);
		if (price <= 0) {
			return fail("请输入正确的价格");
		}
		f.remindPrice = price;
		return new Xml().el("flag", "true").el("message", "设置成功，价格降到" + price + "元时提醒您").done();
	}

	private static String hotAttention() {
		Xml x = new Xml();
		for (Product p : top(sort(find(null, 0, 0, 0, 0, Double.MAX_VALUE), "hot"), 10)) {
			if (followers(p) > 0) {
				x.open("att").el("product_id", p.id).el("product_name", p.name())
						.el("last_price_region", p.priceRegion()).el("last_price_date", p.priceDate())
						.el("user_count", followers(p)).close("att");
			}
		}
		return x.done();
	}

	private static String fail(String message) {
		return new Xml().el("flag", "false").el("message", message).done();
	}

	// ---- users ----

	/** login, login_sns, bind, unbind: TaojiaLoginBySNSHandler replies. */
	private static String login(String path, Map<String, String> q) {
		String snsType = str(q, "sns_type");
		String snsUid = str(q, "sns_uid");
		User u = null;
		if (path.equals("unbind")) {
			u = users.get(num(q, "user_id", 0));
			if (u == null || u.sns.remove(snsType) == null) {
				return loginError("未绑定该账号");
			}
			return new Xml().el("status", "ok").el("result", "").done();
		}
		if (path.equals("login_sns")) {
			for (User o : users.values()) {
				String[] sns = o.sns.get(snsType);
				if (sns != null && sns[0].equals(snsUid) && !snsUid.isEmpty()) {
					u = o;
				}
			}
			if (u == null) {
				return loginError("该账号尚未绑定");
			}
			return userReply(u);
		}
		u = byEmail(str(q, "email"));
		if (u == null || !u.password.equals(str(q, "password"))) {
			return loginError("邮箱或密码错误");
		}
		if (path.equals("bind")) {
			if (snsUid.isEmpty() || snsType.isEmpty()) {
				return loginError("绑定信息不完整");
			}
			for (User o : users.values()) {
				String[] sns = o.sns.get(snsType);
				if (o != u && sns != null && sns[0].equals(snsUid)) {
					return loginError("该账号已绑定其他用户");
				}
			}
			u.sns.put(snsType, new String[] { snsUid, str(q, "token"), str(q, "token_secret") });
		}
		return userReply(u);
	}

	private static String loginError(String result) {
		return new Xml().el("status", "error").el("result", result).done();
	}

	/** The user, its bound SNS accounts and its followed products. */
	private static String userReply(User u) {
		Xml x = new Xml().el("status", "ok").el("result", "").el("id", u.id).el("email", u.email)
				.el("nickname", u.nickname).el("password", u.password);
		for (Map.Entry<String, String[]> e : u.sns.entrySet()) {
			x.open("client_authorize").el("authorize_id", e.getValue()[0]).el("access_token", e.getValue()[1])
					.el("access_token_secret", e.getValue()[2]).el("authorize_type", e.getKey()).close("client_authorize");
		}
		x.open("att_list");
		for (Follow f : follows.values()) {
			if (f.user == u) {
				attention(x.open("att"), f).close("att");
			}
		}
		return x.close("att_list").done();
	}

	private static Xml attention(Xml x, Follow f) {
		Product p = f.product;
		return x.el("att_id", f.id).el("user_id", f.user.id).el("product_id", p.id).el("product_name", p.name())
				.el("change_type", p.changeType()).el("last_price_region", p.priceRegion())
				.el("last_price_date", p.priceDate());
	}

	private static User byEmail(String email) {
		for (User u : users.values()) {
			if (u.email.equalsIgnoreCase(email.trim())) {
				return u;
			}
		}
		return null;
	}

	private static String register(Map<String, String> q) {
		String email = str(q, "email").trim();
		String password = str(q, "password");
		if (!email.contains("@") || password.isEmpty()) {
			return fail("邮箱或密码格式错误");
		}
		if (byEmail(email) != null) {
			return fail("该邮箱已被注册");
		}
		User u = new User();
		u.id = nextUserId++;
		u.email = email;
		u.password = password;
		u.nickname = str(q, "nickname").isEmpty() ? email.substring(0, email.indexOf('@')) : str(q, "nickname");
		users.put(u.id, u);
		Xml x = new Xml().el("flag", "true").el("message", "注册成功").el("id", u.id).el("email", u.email)
				.el("nickname", u.nickname);
		// A registration reply carries each followed product as one att_list record.
		for (Follow f : follows.values()) {
			if (f.user == u) {
				attention(x.open("att_list"), f).close("att_list");
			}
		}
		return x.done();
	}

	/** change_email, change_nickname, change_password and advise: TaojiaRegisterHandler replies. */
	private static String account(String path, Map<String, String> q) {
		User u = users.get(num(q, "user_id", 0));
		if (path.equals("advise")) {
			String content = str(q, "content").trim();
			if (content.isEmpty()) {
				return fail("反馈内容不能为空");
			}
			advices.add((u == null ? 0 : u.id) + "\t" + content);
			return new Xml().el("flag", "true").el("message", "感谢您的反馈").done();
		}
		if (u == null) {
			return fail("请先登录");
		}
		if (path.equals("change_email")) {
			String email = str(q, "email").trim();
			User other = byEmail(email);
			if (!email.contains("@")) {
				return fail("邮箱格式错误");
			}
			if (other != null && other != u) {
				return fail("该邮箱已被注册");
			}
			u.email = email;
		} else if (path.equals("change_nickname")) {
			if (str(q, "nickname").trim().isEmpty()) {
				return fail("昵称不能为空");
			}
			u.nickname = str(q, "nickname").trim();
		} else {
			if (str(q, "password").isEmpty()) {
				return fail("密码不能为空");
			}
			u.password = str(q, "password");
		}
		return new Xml().el("flag", "true").el("message", "修改成功").el("id", u.id).el("email", u.email)
				.el("nickname", u.nickname).done();
	}

	// ---- notices ----

	/**
	 * Normal notices newer than notify_id, and upgrade notices for a version newer than the
	 * client's, with the newest such version as client_version_id.
	 */
	private static String notices(Map<String, String> q) {
		int since = num(q, "notify_id", 0);
		int version = num(q, "client_version_id", 0);
		List<Notice> list = new ArrayList<Notice>();
		int newest = -1;
		for (Notice n : data.notices) {
			if (n.type.equals("normal") ? n.id > since : n.version > version) {
				list.add(n);
				newest = n.type.equals("normal") ? newest : Math.max(newest, n.version);
			}
		}
		Xml x = new Xml().el("notice_amount", list.size());
		for (Notice n : list) {
			x.open("notice_list").el("n_id", n.id).el("n_type", n.type).el("n_content", n.content).close("notice_list");
		}
		if (newest >= 0) {
			x.el("client_version_id", newest);
		}
		return x.done();
	}

	// ---- request parameters ----

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	private static String str(Map<String, String> q, String name) {
		String v = q.get(name);
		return v == null ? "" : v;
	}

	private static int num(Map<String, String> q, String name, int def) {
		String v = str(q, name).trim();
		try {
			return v.isEmpty() ? def : Integer.parseInt(v);
		} catch (NumberFormatException e) {
			throw new BadRequest(name + " is no number: " + v);
		}
	}

	private static double low(Map<String, String> q) {
		return price(q, "low", 0);
	}

	/** "infinite" (or nothing) means no upper bound. */
	private static double high(Map<String, String> q) {
		return price(q, "high", Double.MAX_VALUE);
	}

	private static double price(Map<String, String> q, String name, double def) {
		String v = str(q, name).trim();
		try {
			return v.isEmpty() || v.equals("infinite") ? def : Double.parseDouble(v);
		} catch (NumberFormatException e) {
			throw new BadRequest(name + " is no price: " + v);
		}
	}

	private static String fileName(String name) {
		if (!name.matches("[A-Za-z0-9_-][A-Za-z0-9_.-]*")) {
			throw new BadRequest("bad file name");
		}
		return name;
	}

	/** Compact XML under a taojia root: no whitespace between tags, text escaped. */
	private static final class Xml {
		private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><taojia>");

		Xml el(String name, Object value) {
			sb.append('<').append(name).append('>').append(escape(String.valueOf(value))).append("</").append(name).append('>');
			return this;
		}

		Xml open(String name) {
			sb.append('<').append(name).append('>');
			return this;
		}

		Xml close(String name) {
			sb.append("</").append(name).append('>');
			return this;
		}

		String done() {
			return sb.append("</taojia>").toString();
		}

		static String escape(String s) {
			return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		}
	}
}
