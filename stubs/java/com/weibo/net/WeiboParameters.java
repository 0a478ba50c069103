// Stand-in for the Sina weibo SDK's request parameters (com.weibo.net.WeiboParameters).
package com.weibo.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboParameters {

	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public void add(String key, String value) {
		values.put(key, value);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> v : values.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(v.getKey()).append('=').append(v.getValue());
		}
		return sb.toString();
	}
}
