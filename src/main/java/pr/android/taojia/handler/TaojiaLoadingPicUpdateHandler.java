/*
 * Keeps the last text of each version, end_day and url element, line breaks removed; a value the
 * reply lacks stays "", so callers test for "" rather than null.
 */
package pr.android.taojia.handler;

import android.content.Context;

import org.xml.sax.SAXException;

/**
 * Keeps the version, last day and picture url of the loading picture reply.
 */
public class TaojiaLoadingPicUpdateHandler extends SaxParseBaseHandler {

	private String version = "";
	private String endDay = "";
	private String url = "";

	public TaojiaLoadingPicUpdateHandler(Context context) {
		super(context);
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		mReturnStr = mReturnStr.replaceAll("\n\r", "").replaceAll("\n", "");
		if(localName == "version") {
			version = mReturnStr;
		}
		else if(localName == "end_day") {
			endDay = mReturnStr;
		}
		else if(localName == "url") {
			url = mReturnStr;
		}
		// Cleared after every end tag, including unknown ones, so each value starts from an empty
		// buffer.
		mReturnStr = "";
	}

	public String getVersion() {
		return version;
	}

	public String getEndDay() {
		return endDay;
	}

	public String getUrl() {
		return url;
	}
}
