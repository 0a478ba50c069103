/*
 * Parses a login reply on three tracks. Top-level tags fill the account fields (status, result,
 * id, email, nickname, password). Each client_authorize block becomes a map of authorization
 * values, appended to the list when authorize_type closes. The att_list block replaces the locally
 * stored attention records: its start tag deletes them all through DatabaseFactory, each att start
 * creates a TaojiaAttentionClass, the child tags set its fields, and the att end writes it with
 * updateAttention. Parsing therefore changes the database through the inherited mContext, not just
 * handler fields.
 */
package pr.android.taojia.handler;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import pr.android.taojia.factory.DatabaseFactory;
import pr.android.taojia.model.TaojiaAttentionClass;
import pr.android.taojia.util.MyLog;

public class TaojiaLoginBySNSHandler extends SaxParseBaseHandler {
	private String TAG = "TaojiaLoginBySNSHandler";
	private String status = "";
	private String result = "";
	private String id = "";
	private String email = "";
	private String nickname = "";
	private String password = "";
	private List<Map<String, Object>> list;
	private Map<String, Object> map;
	private TaojiaAttentionClass attention;

	// 初始化父类
	public TaojiaLoginBySNSHandler(Context context) {
		super(context);

		list = new ArrayList<Map<String, Object>>();
		map = new HashMap<String, Object>();
	}

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		if (localName == "client_authorize") {
			map = new HashMap<String, Object>();
		} else if (localName == "att_list") {
			// The deletion runs when att_list opens, before any att is written, so old records are
			// cleared before this reply's records are saved. A reply with no att_list leaves
			// stored records untouched.
			DatabaseFactory.getInstance().deleteAllAttention(mContext);
		} else if (localName == "att") {
			attention = new TaojiaAttentionClass();
		}


	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		// "\n\r" pairs are removed first, then lone "\n".
		mReturnStr = mReturnStr.replaceAll("\n\r", "").replaceAll("\n", "");
		if (localName == "status") {
			status = mReturnStr;
		} else if (localName == "result") {
			result = mReturnStr;
		} else if (localName == "id") {
			id = mReturnStr;
		} else if (localName == "email") {
			email = mReturnStr;
		} else if (localName == "nickname") {
			nickname = mReturnStr;
		} else if (localName == "password") {
			password = mReturnStr;
		} else if (localName == "authorize_id") {
			map.put("authorize_id", mReturnStr);
		} else if (localName == "access_token") {
			map.put("access_token", mReturnStr);
		} else if (localName == "access_token_secret") {
			map.put("access_token_secret", mReturnStr);
		} else if (localName == "authorize_type") {
			map.put("authorize_type", mReturnStr);
			MyLog.d(TAG, map.get("authorize_type"));
			// The map is appended when authorize_type closes, so that tag ends each authorization
			// entry. A token tag after it still writes into the same map object, which is already
			// in the list.
			list.add(map);
		} else if (localName == "att_id") {
			// att_id, user_id and product_id use Integer.parseInt, which throws
			// NumberFormatException on empty or non-numeric text and stops the parse.
			attention.setServerId(Integer.parseInt(mReturnStr));
		} else if (localName == "user_id") {
			attention.setUserId(Integer.parseInt(mReturnStr));
		} else if (localName == "product_id") {
			attention.setPid(Integer.parseInt(mReturnStr));
		} else if (localName == "change_type") {
			attention.setChangeType(mReturnStr);
		} else if (localName == "last_price_region") {
			attention.setPriceRange(mReturnStr);
		} else if (localName == "last_price_date") {
			attention.setPriceUpdatedAt(mReturnStr);
		} else if (localName == "product_name") {
			attention.setPname(mReturnStr);
		} else if (localName == "att") {
			// Each att is saved as soon as it closes, so the records before a parse failure are
			// already written.
			DatabaseFactory.getInstance().updateAttention(mContext, attention);
		}
		mReturnStr = "";
	}

	public String getStatus() {
		return this.status;
	}

	public String getResult() {
		return this.result;
	}

	public String getId() {
		return this.id;
	}

	public List<Map<String, Object>> getList() {
		return this.list;
	}

	public String getEmail() {
		return this.email;
	}

	public String getNickname() {
		return this.nickname;
	}

	public String getPassword() {
		return this.password;
	}
}
