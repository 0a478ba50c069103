// Stand-in for the app's server data: the catalogue, malls, demo users and notices read from taojia-data.xml.
package taojia.server;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** The data file, read once with DOM. Everything here is read-only after loading. */
final class StubData {
	static final class Sector {
		int id;
		String name;
		List<Category> categories = new ArrayList<Category>();
	}

	static final class Category {
		int id;
		String name;
		List<PType> types = new ArrayList<PType>();
	}

	static final class PType {
		int id;
		String name;
		String code;
		Category category;
	}

	static final class Brand {
		int id;
		String name;
	}

	static final class Mall {
		String name;
		String type;
		String grade;
	}

	static final class Offer {
		int id;
		Product product;
		Mall mall;
		String title;
		double price;
		String date;
		boolean freeMail;
		boolean invoice;
	}

	static final class Product {
		int id;
		PType type;
		Brand brand;
		String code;
		String intro;
		int follows;
		double lastPrice;
		String[] pics;
		List<Offer> offers = new ArrayList<Offer>();
		List<String[]> params = new ArrayList<String[]>();
		/** title, content, reviewer, mall, time */
		List<String[]> comments = new ArrayList<String[]>();

		String name() {
			return brand.name + " " + code;
		}

		double low() {
			double low = Double.MAX_VALUE;
			for (Offer o : offers) {
				low = Math.min(low, o.price);
			}
			return low;
		}

		double high() {
			double high = 0;
			for (Offer o : offers) {
				high = Math.max(high, o.price);
			}
			return high;
		}

		Offer lowest() {
			Offer best = offers.get(0);
			for (Offer o : offers) {
				if (o.price < best.price) {
					best = o;
				}
			}
			return best;
		}

		/** The date of the latest price (dates are yyyy-MM-dd HH:mm:ss, so they sort as text). */
		String priceDate() {
			String date = "";
			for (Offer o : offers) {
				if (o.date.compareTo(date) > 0) {
					date = o.date;
				}
			}
			return date;
		}

		/** The lowest price now against the one before the latest update. */
		String changeType() {
			double low = low();
			return low < lastPrice ? "fall" : low > lastPrice ? "rise" : "equality";
		}

		/** "￥l-￥h", or "￥l" when all offers cost the same. */
		String priceRegion() {
			String l = price(low());
			String h = price(high());
			return l.equals(h) ? "￥" + l : "￥" + l + "-￥" + h;
		}
	}

	static final class Notice {
		int id;
		String type;
		int version;
		String content;
	}

	static final class User {
		int id;
		String email;
		String password;
		String nickname;
		/** sns type -> {uid, token, token secret} */
		Map<String, String[]> sns = new LinkedHashMap<String, String[]>();
	}

	final List<Sector> sectors = new ArrayList<Sector>();
	final Map<Integer, Category> categories = new LinkedHashMap<Integer, Category>();
	final Map<Integer, PType> types = new LinkedHashMap<Integer, PType>();
	final Map<Integer, Brand> brands = new LinkedHashMap<Integer, Brand>();
	final Map<Integer, Product> products = new LinkedHashMap<Integer, Product>();
	final Map<Integer, Offer> offers = new LinkedHashMap<Integer, Offer>();
	final List<Notice> notices = new ArrayList<Notice>();
	final List<Element> users = new ArrayList<Element>();
	String loadingVersion;
	String loadingEndDay;
	String loadingPic;
	String upgradeFile;

	StubData(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
		Map<Integer, Mall> malls = new LinkedHashMap<Integer, Mall>();
		for (Element e : children(root)) {
			String tag = e.getTagName();
			if (tag.equals("sector")) {
				Sector s = new Sector();
				s.id = num(e, "id");
				s.name = e.getAttribute("name");
				for (Element ce : children(e)) {
					Category c = new Category();
					c.id = num(ce, "id");
					c.name = ce.getAttribute("name");
					for (Element te : children(ce)) {
						PType t = new PType();
						t.id = num(te, "id");
						t.name = te.getAttribute("name");
						t.code = te.getAttribute("code");
						t.category = c;
						c.types.add(t);
						types.put(t.id, t);
					}
					s.categories.add(c);
					categories.put(c.id, c);
				}
				sectors.add(s);
			} else if (tag.equals("brand")) {
				Brand b = new Brand();
				b.id = num(e, "id");
				b.name = e.getAttribute("name");
				brands.put(b.id, b);
			} else if (tag.equals("mall")) {
				Mall m = new Mall();
				m.name = e.getAttribute("name");
				m.type = e.getAttribute("type");
				m.grade = e.getAttribute("grade");
				malls.put(num(e, "id"), m);
			} else if (tag.equals("product")) {
				Product p = new Product();
				p.id = num(e, "id");
				p.type = need(types.get(num(e, "type")), e);
				p.brand = need(brands.get(num(e, "brand")), e);
				p.code = e.getAttribute("code");
				p.intro = e.getAttribute("intro");
				p.follows = num(e, "follows");
				p.lastPrice = Double.parseDouble(e.getAttribute("last_price"));
				p.pics = e.getAttribute("pic").trim().split("\\s+");
				for (Element pe : children(e)) {
					if (pe.getTagName().equals("offer")) {
						Offer o = new Offer();
						o.id = offers.size() + 1;
						o.product = p;
						o.mall = need(malls.get(num(pe, "mall")), pe);
						o.title = pe.hasAttribute("title") ? pe.getAttribute("title") : p.name();
						o.price = Double.parseDouble(pe.getAttribute("price"));
						o.date = pe.getAttribute("date");
						o.freeMail = "true".equals(pe.getAttribute("free_mail"));
						o.invoice = "true".equals(pe.getAttribute("invoice"));
						p.offers.add(o);
						offers.put(o.id, o);
					} else if (pe.getTagName().equals("param")) {
						p.params.add(new String[] { pe.getAttribute("name"), pe.getAttribute("value") });
					} else if (pe.getTagName().equals("comment")) {
						p.comments.add(new String[] { pe.getAttribute("title"), pe.getTextContent(),
								pe.getAttribute("reviewer"), pe.getAttribute("mall"), pe.getAttribute("time") });
					}
				}
				need(p.offers.isEmpty() ? null : p, e);
				products.put(p.id, p);
			} else if (tag.equals("user")) {
				users.add(e);
			} else if (tag.equals("notice")) {
				Notice n = new Notice();
				n.id = num(e, "id");
				n.type = e.getAttribute("type");
				n.version = e.hasAttribute("version") ? num(e, "version") : 0;
				n.content = e.getTextContent();
				notices.add(n);
			} else if (tag.equals("loading")) {
				loadingVersion = e.getAttribute("version");
				loadingEndDay = e.getAttribute("end_day");
				loadingPic = e.getAttribute("pic");
			} else if (tag.equals("upgrade")) {
				upgradeFile = e.getAttribute("file");
			}
		}
	}

	/** A new user from a user element of the data file. */
	static User user(Element e) {
		User u = new User();
		u.id = num(e, "id");
		u.email = e.getAttribute("email");
		u.password = e.getAttribute("password");
		u.nickname = e.getAttribute("nickname");
		for (Element se : children(e)) {
			u.sns.put(se.getAttribute("type"), new String[] { se.getAttribute("uid"),
					se.getAttribute("token"), se.getAttribute("secret") });
		}
		return u;
	}

	/** 3999.0 gives "3999", 12.5 gives "12.5". */
	static String price(double p) {
		return p == Math.rint(p) ? String.valueOf((long) p) : String.valueOf(p);
	}

	private static List<Element> children(Element parent) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static int num(Element e, String attr) {
		return Integer.parseInt(e.getAttribute(attr));
	}

	private static <T> T need(T value, Element e) {
		if (value == null) {
			throw new IllegalArgumentException("bad reference in <" + e.getTagName() + " " + e.getAttribute("id") + ">");
		}
		return value;
	}
}
