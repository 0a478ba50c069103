/*
 * Builds a list of maps, one per att element, from SAX events. Each closing child tag copies the
 * current text in the inherited mReturnStr into the open map under its own key, often renamed
 * (product_id becomes pid, last_price_region becomes price_range). Closing att appends that map
 * and starts a new one. getList gives the full result once parsing has finished.
 */
package pr.android.taojia.handler;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

import pr.android.taojia.util.MyLog;

public class TaojiaHotAttentionHandler extends SaxParseBaseHandler {
	private List<Map<String, Object>> list;
	private Map<String, Object> map;

	// 初始化父类
	public TaojiaHotAttentionHandler(Context context) {
		super(context);
		list = new ArrayList<Map<String, Object>>();
		map = new HashMap<String, Object>();
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName == "product_id") {
			map.put("pid", mReturnStr);
		} else if (localName == "product_name") {
			map.put("pname", mReturnStr);
		} else if (localName == "last_price_region") {
			map.put("price_range", mReturnStr);
		} else if (localName == "last_price_date") {

			MyLog.d("TaojiaHotAttentionHandle", "date is " + mReturnStr);
			map.put("price_updated_at", mReturnStr);
			// These two values are fixed here rather than read from the XML, so every record with
			// a last_price_date carries change_type "equality" and hot "hot".
			map.put("change_type", "equality");
			map.put("hot", "hot");
		} else if (localName == "user_count") {
			map.put("user_count", mReturnStr);
		} else if (localName == "att") {
			list.add(map);
			map = new HashMap<String, Object>();
		}

		// The text is cleared after every closing tag, matched or not, so text from one element
		// never carries into the next key.
		mReturnStr = "";
	}

	public List<Map<String, Object>> getList() {
		return this.list;
	}

}
