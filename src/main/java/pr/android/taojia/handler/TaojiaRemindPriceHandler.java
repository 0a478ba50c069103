/*
 * SAX handler that keeps only the flag and message texts of a price-reminder response and logs
 * each element's text as it closes.
 */
package pr.android.taojia.handler;

import android.content.Context;

import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

import pr.android.taojia.util.MyLog;

public class TaojiaRemindPriceHandler extends SaxParseBaseHandler {
	
	private String flag = "";
	private String message = "";
	private List<Map<String, Object>> list;
	
	public TaojiaRemindPriceHandler(Context context) {
	    super(context);
    }
	
	public void endElement(String uri, String localName, String qName) throws SAXException {
		MyLog.i(mReturnStr, mReturnStr);
		// The "\n\r" pair is removed first, then any lone "\n", so text such as "ok\n\r" is stored
		// as "ok".
		mReturnStr = mReturnStr.replaceAll("\n\r", "");
		mReturnStr = mReturnStr.replaceAll("\n", "");
		if(localName == "flag") {
			flag = mReturnStr;
		}
		else if(localName == "message") {
			message = mReturnStr;
		}
		// Clearing here keeps the text of one element out of the next.
		mReturnStr = "";
	}
	
	public String returnFlag() {
		return flag;
	}
	
	public String returnMessage() {
		return message;
	}
	
	public List<Map<String, Object>> returnList() {
		return list;
	}
}
