/*
 * Turns SAX events into a status string and a list of maps holding p_type_id and p_type_name.
 * p_type_list creates the list, and each p_type element starts a new map that is appended when it
 * closes. Field elements write into the map started last.
 */
package pr.android.taojia.handler;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TaojiaCategorySelectHandler extends SaxParseBaseHandler{

	private String status;
	private List<Map<String, Object>> list;
	private Map<String, Object> map;
	
	public TaojiaCategorySelectHandler(Context context){
		super(context);
		this.status = "";
	}
	
	@Override
	public void startElement(String uri, String local, String qName,
			Attributes attributes) throws SAXException {
		if(local == "p_type_list"){
			list = new ArrayList<Map<String, Object>>();
		}else if(local == "p_type"){
			map = new HashMap<String, Object>();
		}
	}
	
	@Override
	public void endElement(String uri, String local, String qName)
			throws SAXException {
		// Strips newline-then-carriage-return pairs and then single newlines from the collected
		// text.
		mReturnStr = mReturnStr.replaceAll("\n\r", "").replaceAll("\n", "");
		
		if(local == "status"){
			status = mReturnStr;
		}else if(local == "p_type"){
			list.add(map);
		}else if(local == "p_type_id"){
			map.put("p_type_id", mReturnStr);
		}else if(local == "p_type_name"){
			map.put("p_type_name", mReturnStr);
		}
		// Resets the collected text for the next element.
		mReturnStr = "";
	}
	
	public String returnStatus(){
		return this.status;
	}
	
	public List<Map<String, Object>> returnList(){
		// Null until a p_type_list element has been seen.
		return list;
	}
}
