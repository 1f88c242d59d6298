// Small stand-in for the platform's kd.bos.cache.CacheFactory, written from this module's calls.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives the caches by name; the same name gives the same cache.
 */
public class CacheFactory {

	private static final CacheFactory COMMON = new CacheFactory();

	private final Map<String, LocalMemoryCache> localCaches = new ConcurrentHashMap<>();
	private final Map<String, DistributeSessionlessCache> distributeCaches = new ConcurrentHashMap<>();

	public static CacheFactory getCommonCacheFactory() {
		return COMMON;
	}

	public LocalMemoryCache $getOrCreateLocalMemoryCache(String region, String type, CacheConfigInfo config) {
		return localCaches.computeIfAbsent(region + "/" + type, k -> new LocalMemoryCache(config));
	}

	public DistributeSessionlessCache getDistributeSessionlessCache(String region, DistributeCacheHAPolicy policy) {
		return distributeCaches.computeIfAbsent(region, k -> new DistributeSessionlessCache());
	}
}
