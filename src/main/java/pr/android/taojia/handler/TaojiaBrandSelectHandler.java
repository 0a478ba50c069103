/*
 * Turns SAX events into a status string and a list of brand maps holding brand_id and brand_name.
 * brand_list creates the list, and each brand element starts a new map that is appended when the
 * brand closes. Field elements fill whichever map was started last.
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

public class TaojiaBrandSelectHandler extends SaxParseBaseHandler{

	private static final String TAG = TaojiaBrandSelectHandler.class.getSimpleName();
	private String status;
	private List<Map<String, Object>> list;
	private Map<String, Object> map;
	
	public TaojiaBrandSelectHandler(Context context){
		super(context);
		this.status = "";
	}
	
	@Override
	public void startElement(String uri, String local, String qName,
			Attributes attributes) throws SAXException {
		if(local == "brand_list"){
			list = new ArrayList<Map<String, Object>>();
		}else if(local == "brand"){
			map = new HashMap<String, Object>();
		}
	}
	
	@Override
	public void endElement(String uri, String local, String qName)
			throws SAXException {
		// Drops newline-then-carriage-return pairs and then any single newline from the collected
		// text before it is stored.
		mReturnStr = mReturnStr.replaceAll("\n\r", "").replaceAll("\n", "");
		
		if(local == "status"){
			status = mReturnStr;
		}else if(local == "brand"){
			list.add(map);
		}else if(local == "brand_id"){
			map.put("brand_id", mReturnStr);
		}else if(local == "brand_name"){
			map.put("brand_name", mReturnStr);
			MyLog.d(TAG, map.get("brand_name").toString());
		}
		// Clears the collected text for the next element.
		mReturnStr = "";
	}
	
	public String returnStatus(){
		return this.status;
	}
	
	/**
	 * Null until a brand_list element has been seen.
	 */
	public List<Map<String, Object>> returnList(){
		return list;
	}
	
}
