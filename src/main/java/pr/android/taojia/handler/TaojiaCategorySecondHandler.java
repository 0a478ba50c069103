/*
 * Turns SAX events into a status string and a list of category maps keyed sid and name.
 * categories_list creates the list, and each category element opens a new map that is appended
 * when the category closes. status stays null until its element closes, because the constructor
 * sets no default.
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

public class TaojiaCategorySecondHandler extends SaxParseBaseHandler {

	private String status;
	private List<Map<String, Object>> list;
	private Map<String, Object> map;
	
	public TaojiaCategorySecondHandler(Context context) {
		super(context);
	}

	@Override
	public void startElement(String uri, String local, String qName, Attributes attributes)
			throws SAXException {
		if(local == "categories_list"){
			list = new ArrayList<Map<String, Object>>();
		}else if(local == "category"){
			map = new HashMap<String, Object>();
		}
	}
	
	@Override
	public void endElement(String uri, String local, String qName)
			throws SAXException {
		// Drops newline-then-carriage-return pairs and then any remaining newline from the
		// collected text.
		mReturnStr = mReturnStr.replaceAll("\n\r", "").replaceAll("\n", "");
		
		if(local == "status"){
			status = mReturnStr;
		}else if(local == "category"){
			list.add(map);
		}else if(local == "cid"){
			// The cid value is stored under the key sid, the same key the first-level handler
			// uses.
			map.put("sid", mReturnStr);
			MyLog.d("TaojiaCategoryFirstHandler", "sid=" + mReturnStr);
		}else if(local == "name"){
			map.put("name", mReturnStr);
			MyLog.d("TaojiaCategoryFirstHandler", "name=" + mReturnStr);
		}
		
		mReturnStr = "";
	}
	
	public String returnStatus(){
		return this.status;
	}
	
	/**
	 * Null until a categories_list element has been seen.
	 */
	public List<Map<String, Object>> returnList(){
		return list;
	}
}
