/*
 * Parses a price range reply into a status and a list of maps with low_price and high_price keys.
 * The list is created when range_list opens, a map when each range opens, and the map is appended
 * when range closes. returnList returns null if no range_list start tag was seen.
 */
package pr.android.taojia.handler;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TaojiaPriceRangeHandler extends SaxParseBaseHandler {
	private List<Map<String, Object>> list;
	private Map<String, Object> map;
	private String status = "";

	public TaojiaPriceRangeHandler(Context context) {
		super(context);
	}

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		if (localName == "range_list") {
			list = new ArrayList<Map<String, Object>>();
		} else if (localName == "range") {
			map = new HashMap<String, Object>();
		}

	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		// "\n\r" pairs are removed first, then lone "\n".
		mReturnStr = mReturnStr.replaceAll("\n\r", "").replaceAll("\n", "");
		if (localName == "status") {
			status = mReturnStr;
		}
		else if(localName=="range"){
			// Each range is appended with whichever of low_price and high_price it contained; a
			// missing one is simply absent from its map.
			list.add(map);
		}
		else if (localName == "low_price") {
			map.put("low_price", mReturnStr);
		}
		else if (localName == "high_price") {
			map.put("high_price", mReturnStr);
		}
		
	
		mReturnStr = "";
	}

	public String returnStatus() {
		return this.status;
	}

	public List<Map<String, Object>> returnList() {
		return this.list;
	}
}
