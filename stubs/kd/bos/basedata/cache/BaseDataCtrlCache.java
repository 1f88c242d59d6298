// Small stand-in for the platform's kd.bos.basedata.cache.BaseDataCtrlCache, written from this module's calls.
package kd.bos.basedata.cache;

/**
 * The basedata use-range cache, kept among the control caches under its own type.
 */
public class BaseDataCtrlCache {

	private static final String TYPE_USE_RANGE = "basedatauserange";

	public static void clearWithPrefixBaseDataUseRange(String entityNumber) {
		BaseDataCtrlCacheMrg.clearCacheWithPrefix(TYPE_USE_RANGE, entityNumber);
	}
}
