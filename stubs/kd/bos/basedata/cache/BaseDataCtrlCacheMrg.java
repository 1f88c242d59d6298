// Small stand-in for the platform's kd.bos.basedata.cache.BaseDataCtrlCacheMrg, written from this module's calls.
package kd.bos.basedata.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The basedata control caches, one map of entries a cache type; entry keys start with the basedata's
 * entity number.
 */
public class BaseDataCtrlCacheMrg {

	public static final Map<String, Map<String, Object>> CACHES = new ConcurrentHashMap<>();

	private static final String TYPE_BASEDATA_FILTER = "basedatafilter";

	public static String getType4BaseDataFilter() {
		return TYPE_BASEDATA_FILTER;
	}

	/** Drops the entries of the type whose key starts with the prefix. */
	public static void clearCacheWithPrefix(String type, String prefix) {
		Map<String, Object> cache = CACHES.get(type);
		if (cache != null) {
			cache.keySet().removeIf(key -> key.startsWith(prefix));
		}
	}
}
