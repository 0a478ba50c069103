/*
 * Reads a product list or product detail reply into a list of maps plus single product fields
 * taken from the last matching tag. A list or instance start tag opens a new map, child end tags
 * fill it, and the closing tag appends it. list entries also get a running sizeCount. The brand
 * and code tags combine into one display name. lprice and hprice combine into a readable price
 * range, with fallbacks for empty values. Paging, status, intro, picture, comment count and search
 * record id are read afterwards through the return methods.
 */
package pr.android.taojia.handler;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import pr.android.taojia.util.BusinessUtil;
import pr.android.taojia.util.MyLog;

public class TaojiaListHandler extends SaxParseBaseHandler {
	private String status = "";
	private String name = "";
	private String pname = "";
	private String priceRegion = "";
	private String intro = "";
	private String pid = "";
	private String picture = "";
	private String commentCount = "";
	private String page_all = "";
	private String now_page = "";
	private int sizeCount = 0;
	private List<Map<String, Object>> list;
	private Map<String, Object> map;
	private String mSearchRecordId = "";

	// 初始化
	public TaojiaListHandler(Context context) {
		super(context);
		list = new ArrayList<Map<String, Object>>();
		map = new HashMap<String, Object>();
	}

	// 标签开始时
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// These branches are empty; only list and instance start tags reset the map.
		if (localName == "bname" || localName == "pid" || localName == "code"
				|| localName == "lprice" || localName == "hprice"
				|| localName == "seller" || localName == "status"
				|| localName == "search_record_id") {

		} else if (localName == "list") {
			map = new HashMap<String, Object>();
		} else if (localName == "intro" || localName == "no_of_comments") {

		} else if (localName == "instance") {
			map = new HashMap<String, Object>();
		}

	}

	// 标签结束时
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		// "\n\r" pairs are stripped first, then lone "\n".
		mReturnStr = mReturnStr.replaceAll("\n\r", "").replaceAll("\n", "");
		if (localName == "bname") {
			map.put("bname", mReturnStr);
			this.name = mReturnStr;
		} else if (localName == "pid") {
			map.put("pid", mReturnStr);
			this.pid = mReturnStr;
		} else if (localName == "code") {
			// For example, bname "AB" then code "X1" gives name "AB X1", stored in the map and
			// kept in pname. name is then cleared for the next item.
			this.name = this.name + " " + mReturnStr;
			map.put("code", mReturnStr);
			map.put("name", this.name);
			this.pname = this.name;
			this.name = "";
		} else if (localName == "lprice") {
			// An empty lprice is replaced by "0", so both the range text and the map hold "0".
			if (mReturnStr.equals("")) {
				mReturnStr = "0";
			}
			this.priceRegion = "￥" + mReturnStr;
			map.put("lprice", mReturnStr);
		} else if (localName == "hprice") {
			// lprice "100" with hprice "200" gives "￥100-￥200"; equal values "100" and "100" give
			// just "￥100". The comparison uses the lprice stored in this map: if none was stored,
			// get returns null, the strings differ, and the dash part is added.
			if (!mReturnStr.equals(map.get("lprice"))) {
				this.priceRegion = this.priceRegion + "-￥" + mReturnStr;
			}
			// An empty hprice still fails the equality test above, so "-￥" is appended first. The
			// whole range is then replaced by 暂无价格 and hprice is stored as "0".
			if (mReturnStr.equals("")) {
				mReturnStr = "0";
				this.priceRegion = "暂无价格";
			}
			map.put("hprice", mReturnStr);
			map.put("priceRegion", this.priceRegion);
		} else if (localName == "seller") {
			map.put("seller", mReturnStr);
		} else if (localName == "status") {
			this.status = mReturnStr;
		} else if (localName == "page_all") {
			this.page_all = mReturnStr;
		} else if (localName == "now_page") {
			this.now_page = mReturnStr;
		} else if (localName == "search_record_id") {
			mSearchRecordId = mReturnStr;
		} else if (localName == "list") {
			// sizeCount is stored before the increment, so list entries are numbered 0, 1, 2 in
			// document order. instance entries do not advance it.
			map.put("sizeCount", sizeCount);
			this.list.add(map);
			sizeCount++;
		} else if (localName == "intro") {
			this.intro = mReturnStr;
		} else if (localName == "instance") {

			this.list.add(this.map);
		} else if (localName == "pvid") {

			this.map.put("pvid", mReturnStr);
		} else if (localName == "pvname") {

			this.map.put("pvname", mReturnStr);
		} else if (localName == "price") {

			// A yuan sign is prefixed, so "35" is stored as "￥35".
			mReturnStr = "￥" + mReturnStr;
			this.map.put("price", mReturnStr);
		} else if (localName == "fname") {

			this.map.put("fname", mReturnStr);
		} else if (localName == "url") {

			this.map.put("url", mReturnStr);
		} else if (localName == "mall_name") {

			this.map.put("mall_name", mReturnStr);
		} else if (localName == "mall_type") {

			this.map.put("mall_type", mReturnStr);
		} else if (localName == "img") {

			this.map.put("img", mReturnStr);
		} else if (localName == "ins_pic_url") {

			this.map.put("ins_pic_url", mReturnStr);
		} else if (localName == "free_mail") {

			this.map.put("free_mail", mReturnStr);
		} else if (localName == "has_invoice") {

			this.map.put("has_invoice", mReturnStr);
		} else if (localName == "pic_url") {
			// pic_url is held only in picture, not in the map; the last value read wins.
			this.picture = mReturnStr;
		} else if (localName == "price_date") {
			// The stored value is the output of BusinessUtil.convertDateString with the label 更新,
			// not the raw date text.
			String date = BusinessUtil.convertDateString(mReturnStr, "更新");
			this.map.put("price_date", date);
		} else if (localName == "no_of_comments") {
			this.map.put("no_of_comments", mReturnStr);
			this.commentCount = mReturnStr;
		} else if (localName == "grade") {
			this.map.put("grade", mReturnStr);
		}
		mReturnStr = "";
	}

	// 返回结果
	public String returnStatus() {
		return this.status;
	}

	// 返回页数
	public Integer returnPageAll() {
		// Returns null when page_all was absent or empty. Otherwise Integer.parseInt runs, which
		// throws NumberFormatException on non-numeric text; returnNowPage follows the same rule.
		return page_all == null || page_all.equals("") ? null : Integer
				.parseInt(page_all);
	}

	// 返回当前页
	public Integer returnNowPage() {
		return now_page == null || now_page.equals("") ? null : Integer
				.parseInt(now_page);
	}

	// 返回列表
	public List<Map<String, Object>> returnList() {
		return this.list;
	}

	// 返回数目
	public String returnCount() {
		return this.commentCount;
	}

	// 返回名称
	public String returnName() {
		return this.pname;
	}

	// 返回简介
	public String returnIntro() {
		return this.intro;
	}

	// 返回价格
	public String returnPriceRange() {
		return this.priceRegion;
	}

	// 返回pid
	public String returnPId() {
		return this.pid;
	}

	// 返回图片
	public String returnPic_url() {
		MyLog.d("url", this.picture);
		return this.picture;
	}

	/**
	 * Strips every whitespace character, so " a b\n" becomes "ab". null and empty strings are
	 * returned unchanged, and no handler state is touched.
	 */
	public static String getStringNoBlank(String str) {
		if (str != null && !"".equals(str)) {
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			String strNoBlank = m.replaceAll("");
			return strNoBlank;
		} else {
			return str;
		}
	}

	public String returnSearchRecordId() {
		return mSearchRecordId;
	}
}
