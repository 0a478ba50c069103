/*
 * SAX handler that turns a similar-products response into a list of maps. A product_list tag
 * creates the list, each product tag creates a map, and the child elements fill keys in that map.
 * The closing product tag appends the map to the list. The status text is kept on its own, and the
 * list stays null until a product_list tag is seen.
 */
package pr.android.taojia.handler;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TaojiaSimilarHandler extends SaxParseBaseHandler {
	
	private String status = "";
	private List<Map<String, Object>> list;
	
	private Map<String, Object> map;
	
	public TaojiaSimilarHandler(Context context) {
	    super(context);
    }
	
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		if(localName == "product_list") {
			list = new ArrayList<Map<String, Object>>();
		}
		else if(localName == "product") {
			map = new HashMap<String, Object>();
		}
	}
	
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Newlines are stripped, so "12\n" is stored as "12".
		mReturnStr = mReturnStr.replaceAll("\n\r", "");
		mReturnStr = mReturnStr.replaceAll("\n", "");
		if(localName == "status") {
			status = mReturnStr;
		}
		else if(localName == "product") {
			// The map added here is the one created by the latest product start tag, so child
			// values must appear inside that product.
			list.add(map);
		}
		else if(localName == "bname") {
			map.put("bname", mReturnStr);
		}
		else if(localName == "code") {
			map.put("code", mReturnStr);
		}
		else if(localName == "pid") {
			map.put("pid", mReturnStr);
		}
		else if(localName == "lprice") {
			map.put("lprice", mReturnStr);
		}
		else if(localName == "hprice") {
			map.put("hprice", mReturnStr);
		}
		else if(localName == "seller") {
			// The seller element is stored under the key no_of_seller, not under seller.
			map.put("no_of_seller", mReturnStr);
		}
		else if(localName == "intro") {
			map.put("intro", mReturnStr);
		}
		else if(localName == "pic_url") {
			map.put("pic_url", mReturnStr);
		}
		mReturnStr = "";
	}
	
	public String returnStatus() {
		return status;
	}
	
	public List<Map<String, Object>> returnList() {
		return list;
	}
}
