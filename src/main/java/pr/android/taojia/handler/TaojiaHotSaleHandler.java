/*
 * Parses a hot-sale reply into a status string and a list of product maps. startElement creates
 * the list when hot_sale_list opens and a new map for each hot_sale. endElement fills that map
 * from the child tags and appends it when hot_sale closes. getList returns null until a
 * hot_sale_list start tag has been seen.
 */
package pr.android.taojia.handler;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TaojiaHotSaleHandler extends SaxParseBaseHandler {
	private static final String TAG = TaojiaHotSaleHandler.class
			.getSimpleName();
	private List<Map<String, Object>> list;
	private Map<String, Object> map;
	private String status = "";

	public TaojiaHotSaleHandler(Context context) {
		super(context);
	}

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		if (localName == "hot_sale_list") {
			list = new ArrayList<Map<String, Object>>();
		} else if (localName == "hot_sale") {
			map = new HashMap<String, Object>();
		}

	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		// Line breaks are removed before the text is stored. The pair "\n\r" goes first, then any
		// lone "\n"; a lone "\r" is left in place.
		mReturnStr = mReturnStr.replaceAll("\n\r", "").replaceAll("\n", "");
		if (localName == "status") {
			status = mReturnStr;
		} else if (localName == "hot_sale") {
			// The map is appended as it is. The next hot_sale start tag points the field at a
			// fresh map, so earlier entries are not changed by later tags.
			list.add(map);
		} else if (localName == "product_id") {
			map.put("product_id", mReturnStr);
		} else if (localName == "product_name") {
			map.put("product_name", mReturnStr);
		} else if (localName == "lprice") {
			map.put("lprice", mReturnStr);
		} else if (localName == "hprice") {
			map.put("hprice", mReturnStr);
		} else if (localName == "pic_url") {
			map.put("pic_url", mReturnStr);
		}

		mReturnStr = "";
	}

	public String getStatus() {
		return this.status;
	}

	public List<Map<String, Object>> getList() {
		return this.list;
	}
}
