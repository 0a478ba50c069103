/*
 * Notification holder with an id, a type and content text. The no-argument constructor starts them
 * at 0 and empty strings, and setNotify fills all three.
 */
package pr.android.taojia.model;

public class TaojiaNotificationClass {
	private int nId;
	private String nType;
	private String nContent;
	
	public TaojiaNotificationClass() {
		nId = 0;
		nType = "";
		nContent = "";
	}
	
	public TaojiaNotificationClass(int id, String type, String content) {
		
	}
	
	public void setNotify(int id, String type, String content) {
		setNId(id);
		setNType(type);
		setNContent(content);
	}
	
	public void setNId(int id) {
		nId = id;
	}
	
	public void setNType(String type) {
		// A null type is ignored, so the previous value is kept rather than cleared.
		if(type != null) {
			nType = type;
		}
	}
	
	public void setNContent(String content) {
		if(content != null) {
			nContent = content;
		}
	}
	
	public int getNId() {
		return nId;
	}
	
	public String getNType() {
		return (nType == null) ? "" : nType;
	}
	
	public String getNContent() {
		return (nContent == null) ? "" : nContent;
	}
}
