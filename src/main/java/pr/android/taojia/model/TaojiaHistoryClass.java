/*
 * Model for a history entry: product id, name, price range and update time. Typed values pass
 * through setters that store "" for null, and map values are copied only when present. getMap
 * emits the four keys in the form that setHistory(Map) reads back.
 */
package pr.android.taojia.model;

import java.util.HashMap;
import java.util.Map;

public class TaojiaHistoryClass extends BaseModel {
	
	private int pid;
	private String pname;
	private String price_range;
	private String updated_at;
	
	public TaojiaHistoryClass() {
		setHistory(0, null, null, null);
	}
	
	public TaojiaHistoryClass(Map<String, Object> map) {
		setHistory(map);
	}
	
	public TaojiaHistoryClass(int pid, String pname, String price_range, String updated_at) {
		setHistory(pid, pname, price_range, updated_at);
	}
	
	/**
	 * Absent keys leave the fields untouched. After the map constructor, an absent pid stays 0 and
	 * absent strings stay null, which the getters report as "".
	 */
	public void setHistory(Map<String, Object> map) {
		if(map.get("pid") != null) {
			// Calling parseInt on toString accepts both Integer and numeric String values, and
			// anything else throws NumberFormatException.
			this.pid = Integer.parseInt(map.get("pid").toString());
		}
		if(map.get("pname") != null) {
			this.pname = map.get("pname").toString();
		}
		if(map.get("price_range") != null) {
			this.price_range = map.get("price_range").toString();
		}
		if(map.get("updated_at") != null) {
			this.updated_at = map.get("updated_at").toString();
		}
	}
	
	public void setHistory(int pid, String pname, String price_range, String updated_at) {
		setPid(pid);
		setPname(pname);
		setPriceRange(price_range);
		setUpdatedAt(updated_at);
	}
	
	public void setPid(int pid) {
		this.pid = pid;
	}
	
	public void setPname(String pname) {
		if(pname == null) {
			this.pname = "";
		}
		else {
			this.pname = pname;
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
	
	public void setUpdatedAt(String updated_at) {
		if(updated_at == null) {
			this.updated_at = "";
		}
		else {
			this.updated_at = updated_at;
		}
	}
	
	public int getPid() {
		return this.pid;
	}
	
	public String getPname() {
		return (this.pname == null) ? "" : this.pname;
	}
	
	public String getPriceRange() {
		return (this.price_range == null) ? "" : this.price_range;
	}
	
	public String getUpdatedAt() {
		return (this.updated_at == null) ? "" : this.updated_at;
	}
	
	public Map<String, Object> getMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pid", getPid());
		map.put("pname", getPname());
		map.put("price_range", getPriceRange());
		map.put("updated_at", getUpdatedAt());
		return map;
	}
}
