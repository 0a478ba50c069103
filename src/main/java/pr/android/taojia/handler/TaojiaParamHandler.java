/*
 * Turns a product parameter reply into a list of maps, each with a name and pvalue key. bname and
 * code each add their own entry, labelled 品牌 and 型号, with the tag text as value, and also keep
 * that text for returnName and returnCode. Each param element gets a new map in startElement,
 * filled by the name and pvalue end tags and appended when param closes. status is kept for
 * returnStatus.
 */
package pr.android.taojia.handler;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TaojiaParamHandler extends SaxParseBaseHandler {
	private String status = "";
	private String code = "";
	private String bname = "";
	private List<Map<String, Object>> list;
	private Map<String, Object> map;


	// 初始化父类
	public TaojiaParamHandler(Context context) {
		super(context);
		list = new ArrayList<Map<String, Object>>();
	}

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		if (localName == "param_list") {

		} else if (localName == "param") {
			map = new HashMap<String, Object>();
		}

	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		mReturnStr = mReturnStr.replaceAll("\n\r", "").replaceAll("\n", "");
		if (localName == "status") {
			status = mReturnStr;
		} else if (localName == "bname") {
			// A fresh map is built here so the brand entry is separate from any param map. A name
			// or pvalue tag closing before the next param start would still write into this same
			// map.
			map = new HashMap<String, Object>();
			map.put("name", "品牌");
			map.put("pvalue", mReturnStr);
			this.bname = mReturnStr;
			list.add(map);
		} else if (localName == "code") {
			map = new HashMap<String, Object>();
			map.put("name", "型号");
			map.put("pvalue", mReturnStr);
			this.code = mReturnStr;
			list.add(map);
		} else if (localName == "param") {
			// The entry is appended only when param closes, so both name and pvalue must come
			// before that.
			list.add(map);
		} else if (localName == "name") {
			map.put("name", mReturnStr);
		} else if (localName == "pvalue") {
			map.put("pvalue", mReturnStr);
		}

		mReturnStr = "";
	}

	public String returnStatus() {
		return this.status;
	}

	public String returnName() {
		return this.bname;
	}

	public String returnCode() {
		return this.code;
	}

	public List<Map<String, Object>> returnList() {
		return this.list;
	}
}
