/*
 * Collects notifications, the highest id among normal ones, and a client version id. notice_amount
 * decides whether the result list is created. Each notice_list element creates a
 * TaojiaNotificationClass, which n_id, n_type and n_content fill and which is appended when the
 * element closes. returnNId merges the highest parsed normal id with the id held in
 * TjSharePreferences.
 */
package pr.android.taojia.handler;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import pr.android.taojia.model.TaojiaNotificationClass;
import pr.android.taojia.util.TjSharePreferences;

public class TaojiaNotifyHandler extends SaxParseBaseHandler {
	private List<TaojiaNotificationClass> mList;
	private TaojiaNotificationClass mNotificationClass;
	private int mMaxNormalNotifyId = -1;
	private int mClientVersionId = -1;

	public TaojiaNotifyHandler(Context context) {
		super(context);
	}

	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (localName == "notice_list") {
			mNotificationClass = new TaojiaNotificationClass();
		}
		// Text is cleared at each start tag here, not at the end tag, so endElement sees only the
		// text since the most recent start tag.
		mReturnStr = "";
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName == "notice_amount") {
			// A count of "0" leaves mList null, and returnNotifyList then returns null.
			if (!mReturnStr.equals("0")) {
				mList = new ArrayList<TaojiaNotificationClass>();
			}
		} else if (localName == "notice_list") {
			// Only entries of type "normal" raise the maximum. For example, normal ids 5 and 9 and
			// another type with id 12 give 9.
			if (mNotificationClass.getNType().equals("normal")
					&& mNotificationClass.getNId() > mMaxNormalNotifyId) {
				mMaxNormalNotifyId = mNotificationClass.getNId();
			}
			mList.add(mNotificationClass);
		} else if (localName == "n_id") {
			// An empty n_id becomes 0; non-numeric text makes parseInt throw.
			int id = 0;
			if (!mReturnStr.equals("")) {
				id = Integer.parseInt(mReturnStr);
			}
			mNotificationClass.setNId(id);
		} else if (localName == "n_type") {
			mNotificationClass.setNType(mReturnStr);
		} else if (localName == "n_content") {
			mNotificationClass.setNContent(mReturnStr);
		} else if (localName == "client_version_id") {
			if (!mReturnStr.equals("")) {
				mClientVersionId = Integer.parseInt(mReturnStr);
			}
		}
	}

	public int returnNId() {
		// For example, a stored 7 and a parsed maximum of 9 give 9. With no normal notifications
		// the maximum stays -1, so the stored value is returned.
		return Math.max(TjSharePreferences.getNotifyId(mContext),
				mMaxNormalNotifyId);
	}

	public int returnClientVersionId() {
		// Stays -1 when client_version_id was absent or empty.
		return mClientVersionId;
	}

	public List<TaojiaNotificationClass> returnNotifyList() {
		return mList;
	}

}
