/*
 * Text outside the handled elements is appended too, so each subclass clears mReturnStr after
 * every end tag to keep values from running together.
 */
package pr.android.taojia.handler;

import android.content.Context;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the reply handlers: collects the text of the current element in mReturnStr, which each
 * handler reads and clears in its endElement.
 */
public class SaxParseBaseHandler extends DefaultHandler {

	protected Context mContext;
	protected String mReturnStr = "";

	public SaxParseBaseHandler(Context context) {
		mContext = context;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Appended, because the parser may deliver one element's text in several pieces.
		mReturnStr += new String(ch, start, length);
	}
}
