package kd.bos.metadata.dao;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.entity.cache.CacheKeyUtil;

/**
 * The account's distributed metadata cache: values in fields under a key (a metadata number or id),
 * in regions chosen by an index (0 the default). App metadata is kept under "app." + app number.
 */
public class MetaCacheUtils {

	private static final String APP_PREFIX = "app.";

	private static DistributeSessionlessCache getCache() {
		// The cache is looked up on every call; nothing is held in this class.
		return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("metadata", new DistributeCacheHAPolicy());
	}

	private static String getKey(String key, int region) {
		// Keys are "<account>.<region>.<key>": key "bd_customer" in region 0 gives
		// "<account>.0.bd_customer", so accounts never share entries.
		return String.format("%s.%s.%s", CacheKeyUtil.getAcctId(), region, key);
	}

	public static String getDistributeCache(String key, String field, int region) {
		return getCache().get(getKey(key, region), field);
	}

	public static void putDistributeCache(String key, String field, int region, String value) {
		getCache().put(getKey(key, region), field, value);
	}

	public static void removeDistributeCache(String key, String field, int region) {
		getCache().remove(getKey(key, region), field);
	}

	/**
	 * Removes all that is cached under the numbers.
	 */
	public static void removeDistributeCache(String... numbers) {
		for (String number : numbers) {
			// The whole key goes with all its fields, but only in region 0; other regions keep
			// theirs.
			getCache().remove(getKey(number, 0));
		}
	}

	public static void removeAppmetaDistributeCache(String appNumber) {
		// App entries sit under "app." plus the number: "fi" gives "app.fi".
		removeDistributeCache(APP_PREFIX + appNumber);
	}

	public static void removeAppMetaDistributeCache(String... appNumbers) {
		for (String appNumber : appNumbers) {
			removeAppmetaDistributeCache(appNumber);
		}
	}
}
