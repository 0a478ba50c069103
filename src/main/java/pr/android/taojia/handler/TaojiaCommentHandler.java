/*
 * Turns SAX events into a status string and a list of comment maps holding title, content,
 * reviewer, mall and time. comments_list creates the list, and each comment element opens a fresh
 * map that is appended when it closes. Every value stays a string as read, and other element names
 * are skipped.
 */
package pr.android.taojia.handler;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TaojiaCommentHandler extends SaxParseBaseHandler {

	private String status;
	private List<Map<String, Object>> list;
	private Map<String, Object> map;

	public TaojiaCommentHandler(Context context) {
		super(context);
		this.status = "";
	}

	@Override
	public void startElement(String uri, String local, String qName,
			Attributes attributes) throws SAXException {
		if (local == "comments_list") {
			list = new ArrayList<Map<String, Object>>();
		} else if (local == "comment") {
			map = new HashMap<String, Object>();
		}
	}

	@Override
	public void endElement(String uri, String local, String qName)
			throws SAXException {
		// Removes newline-then-carriage-return pairs and then any remaining newline from the
		// collected text.
		mReturnStr = mReturnStr.replaceAll("\n\r", "").replaceAll("\n", "");
		if (local == "status") {
			status = mReturnStr;
		} else if (local == "comment") {
			list.add(map);
		} else if (local == "title") {
			map.put("title", mReturnStr);
		} else if (local == "content") {
			map.put("content", mReturnStr);
		} else if (local == "reviewer") {
			map.put("reviewer", mReturnStr);
		} else if (local == "mall") {
			map.put("mall", mReturnStr);
		} else if (local == "time") {
			map.put("time", mReturnStr);
		}

		// Resets the collected text so it belongs only to the next element.
		mReturnStr = "";
	}

	public String returnStatus() {
		return this.status;
	}

	public List<Map<String, Object>> returnList() {
		// Null until a comments_list element has been seen.
		return list;
	}

}
