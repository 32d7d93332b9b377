/*
 * Keeps a synchronized string-to-string map of collected parameters that subclasses fill through
 * addParam and callers read either as a read-only view or by copying into their own map.
 */
package ru.pelraro.android.adman.providers;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractFPDataProvider implements FPDataProvider {

	private Map<String, String> params = Collections.synchronizedMap(new HashMap<String, String>());

	protected boolean addParam(String key, String value) {

		boolean result = false;
		// Null or empty keys and null values are refused with false; otherwise the pair replaces
		// any earlier value for that key.
		if (key != null && !key.equals("") && value != null) {
			params.put(key, value);
			result = true;
		}
		return result;
	}

	@Override
	public Map<String, String> getData() {

		return Collections.unmodifiableMap(params);
	}

	protected Map<String, String> getMap() {

		return params;
	}

	protected String getParam(String key) {

		return params.get(key);
	}

	@Override
	public void putDataTo(Map<String, String> map) {
		map.putAll(params);
	}

	protected void removeAll() {

		params.clear();
	}

	protected boolean removeParam(String key) {
		boolean result = false;
		if (params.containsKey(key)) {
			params.remove(key);
			result = true;
		}
		return result;
	}
	
}
