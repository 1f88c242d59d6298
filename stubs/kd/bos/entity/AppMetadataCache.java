// Small stand-in for the platform's kd.bos.entity.AppMetadataCache, written from this module's calls.
package kd.bos.entity;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.entity.cache.CacheKeyUtil;

/**
 * The account's local cache of app metadata, keyed by app number.
 */
public class AppMetadataCache {

	static LocalMemoryCache getLocalCache() {
		CacheConfigInfo info = new CacheConfigInfo();
		info.setTimeout(60 * 60 * 12);
		info.setMaxItemSize(10000);
		return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(CacheKeyUtil.getAcctId(), "AppMetadata", info);
	}

	public static void removeAppmetaLocalCache(String... appNumbers) {
		LocalMemoryCache cache = getLocalCache();
		for (String number : appNumbers) {
			cache.remove(number);
		}
	}

	public static void removeCache() {
		getLocalCache().clear();
	}
}
