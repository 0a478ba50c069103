/*
 * Only text closed by a pid end tag is kept, after line breaks are removed. The buffer is cleared
 * after every end tag, and if several pid elements come, the last wins.
 */
package pr.android.taojia.handler;

import android.content.Context;

import org.xml.sax.SAXException;

/**
 * Keeps the pid of the gift reply; "" when the server found no product.
 */
public class TaojiaPresentHandler extends SaxParseBaseHandler {

	private String pid = "";

	public TaojiaPresentHandler(Context context) {
		super(context);
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		mReturnStr = mReturnStr.replaceAll("\n\r", "").replaceAll("\n", "");
		if(localName == "pid") {
			pid = mReturnStr;
		}
		mReturnStr = "";
	}

	public String getPid() {
		return pid;
	}
}
