// Small stand-in for the platform's kd.bos.cache.DistributeSessionlessCache, written from this module's calls.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A cache shared by the servers of a cluster, holding string values in maps under a key. Here the
 * maps are kept in this process.
 */
public class DistributeSessionlessCache {

	private final Map<String, Map<String, String>> maps = new ConcurrentHashMap<>();

	public String get(String key, String field) {
		Map<String, String> map = maps.get(key);
		return map == null ? null : map.get(field);
	}

	public void put(String key, String field, String value) {
		maps.computeIfAbsent(key, k -> new ConcurrentHashMap<>()).put(field, value);
	}

	public void remove(String key) {
		maps.remove(key);
	}

	public void remove(String key, String field) {
		Map<String, String> map = maps.get(key);
		if (map != null) {
			map.remove(field);
		}
	}
}
