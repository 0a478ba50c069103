/*
 * Base for models that can be exported as a key-to-value map through getMap.
 */
package pr.android.taojia.model;

import java.util.Map;

import pr.android.taojia.constant.DbConstant;

abstract public class BaseModel implements DbConstant {
	abstract public Map<String, Object> getMap();
}
