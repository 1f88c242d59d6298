// Small stand-in for the platform's kd.bos.form.PageCache, written from this module's calls.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

/**
 * An IPageCache in memory.
 */
public class PageCache implements IPageCache {

	private final Map<String, String> values = new HashMap<>();

	@Override
	public String get(String key) {
		return values.get(key);
	}

	@Override
	public void put(String key, String value) {
		values.put(key, value);
	}
}
