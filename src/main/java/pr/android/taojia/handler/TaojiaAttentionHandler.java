/*
 * Fills one TaojiaAttentionClass, plus flag and message strings, from each element's text as it
 * closes. Without a startElement override, nesting is ignored, and a repeated element overwrites
 * the earlier value. flag and message stay empty when their elements are absent.
 */
package pr.android.taojia.handler;

import android.content.Context;

import org.xml.sax.SAXException;

import pr.android.taojia.model.TaojiaAttentionClass;
import pr.android.taojia.util.MyLog;

public class TaojiaAttentionHandler extends SaxParseBaseHandler
{
	private String flag;
	private String message;
	private TaojiaAttentionClass attention;
	
	public TaojiaAttentionHandler(Context context) {
		super(context);
		
		flag = "";
		message = "";
		attention = new TaojiaAttentionClass();
	}

	@Override
	public void endElement(String uri, String local, String qName)
			throws SAXException {
		if(local == "flag"){
			this.flag = mReturnStr;
		}else if(local == "message"){
			this.message = mReturnStr;
		}else if(local == "id"){
			// parseInt throws NumberFormatException for empty or non-numeric text; this handler
			// strips no newlines first.
			attention.setServerId(Integer.parseInt(mReturnStr));
		}else if(local == "product_id"){
			attention.setPid(Integer.parseInt(mReturnStr));
		}else if(local == "change_type"){
			attention.setChangeType(mReturnStr);
		}else if(local == "last_price_region"){
			attention.setPriceRange(mReturnStr);
		}else if(local == "last_price_date"){
			MyLog.d("TaojiaAttentionHandle", "date is " + mReturnStr);
			attention.setPriceUpdatedAt(mReturnStr);
		}
		
		// Resets the collected text so it belongs only to the next element.
		mReturnStr = "";
	}
	
	public TaojiaAttentionClass returnInfo(){
		return attention;
	}
	
	public String returnFlag(){
		return flag;
	}
	
	public String returnMessage(){
		return message;
	}
}
