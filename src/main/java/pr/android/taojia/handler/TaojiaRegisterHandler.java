/*
 * SAX handler for a register response. The flag, message, id and nickname element texts are kept
 * in fields for the getters. Each att_list block is built into a TaojiaAttentionClass and handed
 * to DatabaseFactory's updateAttention as soon as the block closes. The inherited mReturnStr holds
 * the element text and is cleared after every end tag.
 */
package pr.android.taojia.handler;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import pr.android.taojia.factory.DatabaseFactory;
import pr.android.taojia.model.TaojiaAttentionClass;

public class TaojiaRegisterHandler extends SaxParseBaseHandler {

	private String flag = "";
	private String strId = "";
	private String message = "";
	private String nickname = "";
	private TaojiaAttentionClass attention = new TaojiaAttentionClass();
	
    public TaojiaRegisterHandler(Context context) {
	    super(context);
    }
	
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException{
		if(localName == "att_list") {
			// A fresh object per att_list keeps values from the previous entry out of the next one
			// that is saved.
			attention = new TaojiaAttentionClass();
		}
	}
    
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if(localName == "flag") {
			flag = mReturnStr;
		}
		else if(localName == "message") {
			message = mReturnStr;
		}
		else if(localName == "id") {
			strId = mReturnStr;
		}
		else if(localName == "email") {
			// Email text is matched only so it falls through to the reset below and is discarded.
			;
		}
		else if(localName == "nickname") {
			nickname = mReturnStr;
		}
		else if(localName == "att_id") {
			// Integer.parseInt throws NumberFormatException on empty or non-numeric text, and that
			// error leaves the parse.
			attention.setServerId(Integer.parseInt(mReturnStr));
		}
		else if(localName == "user_id") {
			attention.setUserId(Integer.parseInt(mReturnStr));
		}
		else if(localName == "product_id") {
			attention.setPid(Integer.parseInt(mReturnStr));
		}
		else if(localName == "change_type") {
			attention.setChangeType(mReturnStr);
		}
		else if(localName == "last_price_region") {
			attention.setPriceRange(mReturnStr);
		}
		else if(localName == "last_price_date") {
			attention.setPriceUpdatedAt(mReturnStr);
		}
		else if(localName == "product_name") {
			attention.setPname(mReturnStr);
		}
		else if(localName == "att_list") {
			// The entry is saved when its list item closes, so all of its child elements must
			// appear before the closing att_list tag.
			DatabaseFactory.getInstance().updateAttention(mContext, attention);
		}
		// Resetting here keeps one element's text from being added to the next element's value.
		mReturnStr = "";
	}
	
	public String returnFlag() {
		return flag;
	}
	
	public String returnMessage() {
		return message;
	}
	
	public String returnStrId() {
		return strId;
	}
	
	public String returnNickName() {
		return nickname;
	}
}
