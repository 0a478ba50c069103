/*
 * Turns SAX events into a status string and a list of sector maps keyed sid and name. sectors_list
 * creates the list, and each sector element opens a new map that is appended when the sector
 * closes. Field elements write into the map opened last, and status stays empty if no status
 * element appears.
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

public class TaojiaCategoryFirstHandler extends SaxParseBaseHandler {
	
	private String status;
	private List<Map<String, Object>> list;
	private Map<String, Object> map;

	public TaojiaCategoryFirstHandler(Context context) {
		super(context);
		this.status = "";
	}

	@Override
	public void startElement(String uri, String local, String qName, Attributes attributes)
			throws SAXException {
		if(local == "sectors_list"){
			list = new ArrayList<Map<String, Object>>();
		}else if(local == "sector"){
			map = new HashMap<String, Object>();
		}
	}
	
	@Override
	public void endElement(String uri, String local, String qName)
			throws SAXException {
		// Strips newline-then-carriage-return pairs and then remaining newlines from the collected
		// text.
		mReturnStr = mReturnStr.replaceAll("\n\r", "").replaceAll("\n", "");
		
		if(local == "status"){
			status = mReturnStr;
		}else if(local == "sector"){
			list.add(map);
		}else if(local == "sid"){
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
	
	public List<Map<String, Object>> returnList(){
		// Null until a sectors_list element has been seen.
		return list;
	}

}
