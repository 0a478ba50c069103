package pr.android.taojia.handler;

import android.content.Context;

import org.xml.sax.SAXException;

/**
 * Keeps the result of the install count reply ("ok" when counted).
 */
public class TaojiaInstallCountHandler extends SaxParseBaseHandler {

	private String result = "";

	public TaojiaInstallCountHandler(Context context) {
		super(context);
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Line breaks are stripped before the value is kept; text of any other element is
		// discarded by the reset below.
		mReturnStr = mReturnStr.replaceAll("\n\r", "").replaceAll("\n", "");
		// If several result elements arrive, the last one's text wins.
		if(localName == "result") {
			result = mReturnStr;
		}
		mReturnStr = "";
	}

	public String getResult() {
		return result;
	}
}
