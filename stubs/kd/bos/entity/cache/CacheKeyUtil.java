// Small stand-in for the platform's kd.bos.entity.cache.CacheKeyUtil, written from this module's calls.
package kd.bos.entity.cache;

import kd.bos.context.RequestContext;

public class CacheKeyUtil {

	/**
	 * The current account, which scopes cache entries.
	 */
	public static String getAcctId() {
		return RequestContext.get().getAccountId();
	}
}
