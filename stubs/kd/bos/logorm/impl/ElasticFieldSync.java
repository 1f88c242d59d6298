// Small stand-in for the platform's kd.bos.logorm.impl.ElasticFieldSync, written from this module's calls.
package kd.bos.logorm.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Syncs a log form's fields to the log store; here the store is a map of the latest field context by
 * form number.
 */
public class ElasticFieldSync {

	public static final Map<String, Object> FIELDS = new ConcurrentHashMap<>();

	public static void update(String formNumber, Object entityMetaContext) {
		FIELDS.put(formNumber, entityMetaContext);
	}
}
