/*
 * Brand model that holds a server id and the name, abbreviation, synonym, intro and pinyin texts.
 * Typed values go through setters that store "" for null. The map setter copies only the keys that
 * are present, and getMap produces the keys that the map setter expects.
 */
package pr.android.taojia.model;

import java.util.HashMap;
import java.util.Map;

public class TaojiaBrandClass extends BaseModel {
	
	private int server_id;
	private String name;
	private String abbr;
	private String synonym;
	private String intro;
	private String pinyin;
	
	public TaojiaBrandClass() {
		// This starts with server id 0 and "" in each text field.
		setBrand(0, null, null, null, null, null);
	}
	
	public TaojiaBrandClass(Map<String, Object> map) {
		setBrand(map);
	}
	
	public TaojiaBrandClass(int server_id, String name, String abbr, String synonym, String intro, String pinyin) {
		setBrand(server_id, name, abbr, synonym, intro, pinyin);
	}
	
	/**
	 * Missing or null keys keep the current values. After the map constructor, that means
	 * server_id stays 0 and absent strings stay null, which the getters report as "".
	 */
	public void setBrand(Map<String, Object> map) {
		if(map.get("server_id") != null) {
			// An Integer 12 and the String "12" both parse to 12, while other text throws
			// NumberFormatException.
			this.server_id = Integer.parseInt(map.get("server_id").toString());
		}
		if(map.get("name") != null) {
			this.name = map.get("name").toString();
		}
		if(map.get("abbr") != null) {
			this.abbr = map.get("abbr").toString();
		}
		if(map.get("synonym") != null) {
			this.synonym = map.get("synonym").toString();
		}
		if(map.get("intro") != null) {
			this.intro = map.get("intro").toString();
		}
		if(map.get("pinyin") != null) {
			this.pinyin = map.get("pinyin").toString();
		}
	}
	
	public void setBrand(int server_id, String name, String abbr, String synonym, String intro, String pinyin) {
		setServerId(server_id);
		setName(name);
		setAbbr(abbr);
		setSynonym(synonym);
		setIntro(intro);
		setPinYin(pinyin);
	}
	
	public void setServerId(int server_id) {
		this.server_id = server_id;
	}
	
	public void setName(String name) {
		if(name == null) {
			this.name = "";
		}
		else {
			this.name = name;
		}
	}
	
	public void setAbbr(String abbr) {
		if(abbr == null) {
			this.abbr = "";
		}
		else {
			this.abbr = abbr;
		}
	}
	
	public void setSynonym(String synonym) {
		if(synonym == null) {
			this.synonym = "";
		}
		else {
			this.synonym = synonym;
		}
	}
	
	public void setIntro(String intro) {
		if(intro == null) {
			this.intro = "";
		}
		else {
			this.intro = intro;
		}
	}
	
	public void setPinYin(String pinyin) {
		if(pinyin == null) {
			this.pinyin = "";
		}
		else {
			this.pinyin = pinyin;
		}
	}
	
	public int getServerId() {
		return this.server_id;
	}
	
	public String getName() {
		return (this.name == null) ? "" : this.name;
	}
	
	public String getAbbr() {
		return (this.abbr == null) ? "" : this.abbr;
	}
	
	public String getSynonym() {
		return (this.synonym == null) ? "" : this.synonym;
	}
	
	public String getIntro() {
		return (this.intro == null) ? "" : this.intro;
	}
	
	public String getPinYin() {
		return (this.pinyin == null) ? "" : this.pinyin;
	}
	
	/**
	 * Every getter returns a non-null value, so each of the six keys holds a non-null entry.
	 */
	public Map<String, Object> getMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("server_id", getServerId());
		map.put("name", getName());
		map.put("abbr", getAbbr());
		map.put("synonym", getSynonym());
		map.put("intro", getIntro());
		map.put("pinyin", getPinYin());
		return map;
	}
}
