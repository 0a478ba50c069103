/*
 * Holds a name and a version number and hands them out as a new map per call, keyed by the
 * KEY_NAME and KEY_VERSION_NUMBER constants it inherits from BaseModel.
 */
package pr.android.taojia.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of the versions table: a name and its version number.
 */
public class TaojiaVersionClass extends BaseModel {

	private String name;
	private int version_number;

	public TaojiaVersionClass(String name, int version_number) {
		this.name = name;
		this.version_number = version_number;
	}

	public String getName() {
		return this.name;
	}

	public Map<String, Object> getMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(KEY_NAME, this.name);
		map.put(KEY_VERSION_NUMBER, this.version_number);
		return map;
	}
}
