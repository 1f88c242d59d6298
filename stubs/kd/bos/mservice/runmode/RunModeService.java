// Small stand-in for the platform's kd.bos.mservice.runmode.RunModeService, written from this module's calls.
package kd.bos.mservice.runmode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The run-mode service; its runtime caches are kept by type ("entity", "app", ...).
 */
public class RunModeService {

	public final Map<String, Map<String, Object>> caches = new ConcurrentHashMap<>();

	/** Drops the cache of the type; "all" drops every cache. */
	public void removeCache(String type) {
		if ("all".equals(type)) {
			caches.clear();
		} else {
			caches.remove(type);
		}
	}
}
