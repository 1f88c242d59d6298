// Small stand-in for the platform's kd.bos.cache.CacheConfigInfo, written from this module's calls.
package kd.bos.cache;

/**
 * How a local cache keeps entries: for how many seconds (0 for ever) and at most how many.
 */
public class CacheConfigInfo {

	private int timeout;
	private int maxItemSize;

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getMaxItemSize() {
		return maxItemSize;
	}

	public void setMaxItemSize(int maxItemSize) {
		this.maxItemSize = maxItemSize;
	}

	/**
	 * The platform bounds the cache's memory; here the bound is counted in entries.
	 */
	public void setMaxMemSize(int maxMemSize) {
		this.maxItemSize = maxMemSize;
	}
}
