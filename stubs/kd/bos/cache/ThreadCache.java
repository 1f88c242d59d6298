// Small stand-in for the platform's kd.bos.cache.ThreadCache, written from this module's calls.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Values kept for the current thread, such as for the length of one request.
 */
public class ThreadCache {

	private static final ThreadLocal<Map<String, Object>> VALUES = ThreadLocal.withInitial(HashMap::new);

	public static Object get(String key) {
		return VALUES.get().get(key);
	}

	public static <T> T get(String key, CacheLoader<T> loader) {
		return get(key, loader, false);
	}

	/**
	 * The value under the key, loaded and kept on first use; a null result is kept too when
	 * cacheNull is set, so it is not loaded again.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T get(String key, CacheLoader<T> loader, boolean cacheNull) {
		Map<String, Object> values = VALUES.get();
		if (values.containsKey(key)) {
			return (T) values.get(key);
		}
		T value = loader.load();
		if (value != null || cacheNull) {
			values.put(key, value);
		}
		return value;
	}
}
