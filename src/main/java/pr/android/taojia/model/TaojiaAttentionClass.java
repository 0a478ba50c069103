/*
 * Model for one attention entry: user, product and server ids, plus the product name, change type,
 * price range and price update time. Fields can be filled from typed arguments, from a map, or by
 * one setter at a time. getMap writes them under the same keys that setAttention(Map) reads, so a
 * map can rebuild an equal object. The string setters and getters turn null into "", so getMap
 * never holds a null value.
 */
package pr.android.taojia.model;

import java.util.HashMap;
import java.util.Map;

public class TaojiaAttentionClass extends BaseModel {
	
	private int user_id;
	private int pid;
	private int server_id;
	
	private String pname;
	private String change_type;
	private String price_range;
	private String price_updated_at;
	
	public TaojiaAttentionClass() {
		// With all nulls passed in, the string setters store "" in every text field and the ids
		// start at 0.
		setAttention(0, 0, 0, null, null, null, null);
	}
	
	public TaojiaAttentionClass(Map<String, Object> map) {
		setAttention(map);
	}
	
	public TaojiaAttentionClass(int user_id, int pid, int server_id, String pname, String change_type, String price_range, String price_updated_at) {
		setAttention(user_id, pid, server_id, pname, change_type, price_range, price_updated_at);
	}
	
	public void setAttention(int user_id, int pid, int server_id, String pname, String change_type, String price_range, String price_updated_at) {
		setUserId(user_id);
		setPid(pid);
		setServerId(server_id);
		setPname(pname);
		setChangeType(change_type);
		setPriceRange(price_range);
		setPriceUpdatedAt(price_updated_at);
	}
	
	/**
	 * Only keys present with non-null values are copied, and other fields keep their current
	 * values. For example, a map holding just pid "7" sets pid to 7 and changes nothing else. The
	 * ids are parsed from toString, so a non-numeric value throws NumberFormatException.
	 */
	public void setAttention(Map<String, Object> map) {
		if(map.get("user_id") != null) {
			this.user_id = Integer.parseInt(map.get("user_id").toString());
		}
		if(map.get("pid") != null) {
			this.pid = Integer.parseInt(map.get("pid").toString());
		}
		if(map.get("server_id") != null) {
			this.server_id = Integer.parseInt(map.get("server_id").toString());
		}
		if(map.get("pname") != null) {
			this.pname = map.get("pname").toString();
		}
		if(map.get("change_type") != null) {
			this.change_type = map.get("change_type").toString();
		}
		if(map.get("price_range") != null) {
			this.price_range = map.get("price_range").toString();
		}
		if(map.get("price_updated_at") != null) {
			this.price_updated_at = map.get("price_updated_at").toString();
		}
	}
	
	public void setUserId(int user_id) {
		this.user_id = user_id;
	}
	
	public void setPid(int pid) {
		this.pid = pid;
	}
	
	public void setServerId(int server_id) {
		this.server_id = server_id;
	}
	
	public void setPname(String pname) {
		// Null becomes "", so later reads need no null check.
		if(pname == null) {
			this.pname = "";
		}
		else {
			this.pname = pname;
		}
	}
	
	public void setChangeType(String change_type) {
		if(change_type == null) {
			this.change_type = "";
		}
		else {
			this.change_type = change_type;
		}
	}
	
	public void setPriceRange(String price_range) {
		if(price_range == null) {
			this.price_range = "";
		}
		else {
			this.price_range = price_range;
		}
		
	}
	
	public void setPriceUpdatedAt(String price_updated_at) {
		if(price_updated_at == null) {
			this.price_updated_at = "";
		}
		else {
			this.price_updated_at = price_updated_at;
		}
	}
	
	public int getUserId() {
		return this.user_id;
	}
	
	public int getPid() {
		return this.pid;
	}
	
	public int getServerId() {
		return this.server_id;
	}
	
	public String getPname() {
		return (this.pname == null) ? "" : this.pname;
	}
	
	public String getChangeType() {
		return (this.change_type == null) ? "" : this.change_type;
	}
	
	public String getPriceRange() {
		return (this.price_range == null) ? "" : this.price_range;
	}
	
	public String getPriceUpdatedAt() {
		return (this.price_updated_at == null) ? "" : this.price_updated_at;
	}
	
	/**
	 * The ints are boxed as Integer. setAttention(Map) reads them back through toString, so the
	 * map round-trips.
	 */
	public Map<String, Object> getMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", getUserId());
		map.put("pid", getPid());
		map.put("server_id", getServerId());
		map.put("pname", getPname());
		map.put("change_type", getChangeType());
		map.put("price_range", getPriceRange());
		map.put("price_updated_at", getPriceUpdatedAt());
		return map;
	}
}
