/*
 * Turns SAX events into a product list plus paging values and a status. product_list creates the
 * list, and each product opens a map that is appended when it closes. Besides the plain fields,
 * each map gets a display price range built from lprice and hprice. That range is held in a field
 * across elements, so it depends on lprice closing before hprice within the same product.
 */
package pr.android.taojia.handler;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TaojiaCategoryFourthHandler extends SaxParseBaseHandler {

	private String status;
	private List<Map<String, Object>> list;
	private Map<String, Object> map;
	private String page_all;
	private String now_page;
	private String priceRegion;

	public TaojiaCategoryFourthHandler(Context context) {
		super(context);
		this.status = "";
		page_all = "";
		now_page = "";
		priceRegion = "";
	}

	@Override
	public void startElement(String uri, String local, String qName,
			Attributes attributes) throws SAXException {
		if (local == "product_list") {
			list = new ArrayList<Map<String, Object>>();
		} else if (local == "product") {
			map = new HashMap<String, Object>();
		}
	}
	
	@Override
	public void endElement(String uri, String local, String qName)
			throws SAXException {
		// Removes newline-then-carriage-return pairs, then any leftover newline, from the
		// collected text.
		mReturnStr = mReturnStr.replaceAll("\n\r", "").replaceAll("\n", "");

		if (local == "status") {
			status = mReturnStr;
		}else if(local == "page_all"){
			page_all = mReturnStr;
		}else if(local == "now_page"){
			now_page = mReturnStr;
		} else if (local == "product") {
			list.add(map);
		} else if (local == "bid") {
			map.put("bid", mReturnStr);
		} else if (local == "bname") {
			map.put("bname", mReturnStr);
		} else if (local == "pid") {
			map.put("pid", mReturnStr);
		} else if (local == "code") {
			map.put("code", mReturnStr);
		} else if (local == "rank") {
			map.put("rank", mReturnStr);
		} else if (local == "mall_name") {
			map.put("mall_name", mReturnStr);
		} else if (local == "lprice") {
			// An empty low price is stored as 0 and shown as "￥0".
			if (mReturnStr.equals("")) {
				mReturnStr = "0";
			}
			priceRegion = "￥" + mReturnStr;
			map.put("lprice", mReturnStr);
		} else if (local == "hprice") {
			// Compares against the stored lprice. Low 10 and high 20 give "￥10-￥20", while low 10
			// and high 10 leave "￥10".
			if (!mReturnStr.equals(map.get("lprice"))) {
				priceRegion += "-￥" + mReturnStr;
			}

			// An empty high price replaces any range built so far with the fixed no-price label
			// and stores 0.
			if (mReturnStr.equals("")) {
				mReturnStr = "0";
				priceRegion = "暂无价格";
			}
			map.put("hprice", mReturnStr);
			map.put("priceRegion", priceRegion);
		} else if (local == "seller") {
			map.put("seller", mReturnStr);
		}

		mReturnStr = "";
	}
	
	public String returnStatus(){
		return this.status;
	}
	
	public int returnPageAll(){
		// Throws NumberFormatException while page_all is still the empty string set by the
		// constructor.
		return Integer.parseInt(page_all);
	}
	
	public int returnNowPage(){
		return Integer.parseInt(now_page);
	}
	
	public List<Map<String, Object>> returnList() {
		return list;
	}

}
