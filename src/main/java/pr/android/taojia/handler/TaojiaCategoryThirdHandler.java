/*
 * Turns SAX events into a status string and a list of product-type maps holding tid, name, code
 * and products_count. product_types_list creates the list, and each product_type element opens a
 * new map that is appended when it closes. Field elements fill the map opened last, and elements
 * not matched here are skipped.
 */
package pr.android.taojia.handler;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import pr.android.taojia.util.MyLog;

public class TaojiaCategoryThirdHandler extends SaxParseBaseHandler {

	private static final String TAG = "TaojiaCategoryThirdHandler";
	private String status;
	private List<Map<String, Object>> list;
	private Map<String, Object> map;

	public TaojiaCategoryThirdHandler(Context context) {
		super(context);
		this.status = "";
	}

	@Override
	public void startElement(String uri, String local, String qName,
			Attributes attributes) throws SAXException {
		if (local == "product_types_list") {
			list = new ArrayList<Map<String, Object>>();
		} else if (local == "product_type") {
			map = new HashMap<String, Object>();
		}
	}

	@Override
	public void endElement(String uri, String local, String qName)
			throws SAXException {
		// Drops newline-then-carriage-return pairs, then remaining newlines, from the collected
		// text.
		mReturnStr = mReturnStr.replaceAll("\n\r", "").replaceAll("\n", "");

		if (local == "status") {
			status = mReturnStr;
		} else if (local == "product_type") {
			list.add(map);
		} else if (local == "tid") {
			map.put("tid", mReturnStr);
			MyLog.d(TAG, "tid=" + mReturnStr);
		} else if (local == "name") {
			map.put("name", mReturnStr);
			MyLog.d(TAG, "name=" + mReturnStr);
		} else if(local == "code"){
			map.put("code", mReturnStr);
		}else if(local == "products_count"){
			// The count is kept as the raw string, not parsed to a number.
			map.put("products_count", mReturnStr);
		}
		
		// Clears the collected text so the next element starts empty.
		mReturnStr = "";
	}

	public String returnStatus() {
		return this.status;
	}

	public List<Map<String, Object>> returnList() {
		// Null until a product_types_list element has been seen.
		return list;
	}
}
