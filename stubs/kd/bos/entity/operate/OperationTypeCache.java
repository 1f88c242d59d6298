// Small stand-in for the platform's kd.bos.entity.operate.OperationTypeCache, written from this module's calls.
package kd.bos.entity.operate;

import java.util.HashMap;
import java.util.Map;

/**
 * The registered operation types by key. Types that change data have a service class named after
 * the type (e.g. save: kd.bos.entity.operate.service.Save) and a web API class; the others have
 * neither.
 */
public class OperationTypeCache {

	private static final String[] SERVICE_TYPES = { "save", "submit", "unsubmit", "audit", "unaudit", "delete",
			"statusconvert", "enable", "disable" };
	private static final String[] PAGE_TYPES = { "donothing", "new", "modify", "view", "close", "refresh" };

	private static final Map<String, OperationType> TYPES = new HashMap<>();

	static {
		for (String key : SERVICE_TYPES) {
			String name = Character.toUpperCase(key.charAt(0)) + key.substring(1);
			TYPES.put(key, new OperationType("kd.bos.entity.operate.service." + name,
					"kd.bos.entity.operate.webapi." + name + "Api"));
		}
		for (String key : PAGE_TYPES) {
			TYPES.put(key, new OperationType(null, null));
		}
	}

	/**
	 * The operation type with this key, or null when none is registered.
	 */
	public static OperationType LoadSingle(String type) {
		return type == null ? null : TYPES.get(type);
	}
}
