// Small stand-in for the platform's kd.bos.cache.LocalMemoryCache, written from this module's calls.
package kd.bos.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache in this process's memory. Entries expire after the configured timeout; past the
 * configured number of entries the oldest is dropped.
 */
public class LocalMemoryCache {

	private final CacheConfigInfo config;
	private final Map<String, Object[]> entries = new LinkedHashMap<>();

	LocalMemoryCache(CacheConfigInfo config) {
		this.config = config;
	}

	public synchronized Object get(String key) {
		Object[] entry = entries.get(key);
		if (entry == null) {
			return null;
		}
		if (config.getTimeout() > 0 && System.currentTimeMillis() - (Long) entry[1] > config.getTimeout() * 1000L) {
			entries.remove(key);
			return null;
		}
		return entry[0];
	}

	public synchronized boolean contains(String key) {
		return get(key) != null;
	}

	public synchronized void put(String key, Object value) {
		entries.remove(key);
		entries.put(key, new Object[] { value, System.currentTimeMillis() });
		if (config.getMaxItemSize() > 0 && entries.size() > config.getMaxItemSize()) {
			entries.remove(entries.keySet().iterator().next());
		}
	}

	public synchronized void remove(String key) {
		entries.remove(key);
	}

	public synchronized void clear() {
		entries.clear();
	}
}
