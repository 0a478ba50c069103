/*
 * Turns SAX events into a status string and a list of category maps, each holding category_id and
 * category_name. A category_list element creates the list, and each category element starts a
 * fresh map that is added to the list when it closes. Field elements write into the most recently
 * started map.
 */
package pr.android.taojia.handler;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TaojiaAllSecendCategorysHandler extends SaxParseBaseHandler{
	
	private String status;
	private List<Map<String, Object>> list;
	private Map<String, Object> map;
	
	public TaojiaAllSecendCategorysHandler(Context context){
		super(context);
	}
	
	@Override
	public void startElement(String uri, String local, String qName, Attributes attributes)
			throws SAXException {
		if(local == "category_list"){
			list = new ArrayList<Map<String, Object>>();
		}else if(local == "category"){
			map = new HashMap<String, Object>();
		}
	}
	
	@Override
	public void endElement(String uri, String local, String qName)
			throws SAXException {
		// Removes newline-then-carriage-return pairs, then any remaining newline, from the
		// collected text; other whitespace stays.
		mReturnStr = mReturnStr.replaceAll("\n\r", "").replaceAll("\n", "");
		
		if(local == "status"){
			this.status = mReturnStr;
		}else if(local == "category"){
			list.add(map);
		}else if(local == "category_id"){
			map.put("category_id", mReturnStr);
		}else if(local == "category_name"){
			map.put("category_name", mReturnStr);
		}
		
		// Clears the collected text so the next element starts empty.
		mReturnStr = "";
	}
	
	public String getStatus(){
		return status;
	}
	
	/**
	 * Null until a category_list element has been seen; getStatus stays null until a status
	 * element closes.
	 */
	public List<Map<String, Object>> getList(){
		return list;
	}
}
