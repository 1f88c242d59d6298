// Small stand-in for the platform's kd.bos.dataentity.utils.OrmUtils, written from this module's calls.
package kd.bos.dataentity.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityType;

public class OrmUtils {

	private static final Map<Class<?>, DataEntityType> TYPES = new ConcurrentHashMap<>();

	/**
	 * The data entity type of a class, built once from its annotations and then shared.
	 */
	public static IDataEntityType getDataEntityType(Class<?> type) {
		DataEntityType dt = TYPES.get(type);
		if (dt == null) {
			dt = new DataEntityType(type);
			DataEntityType old = TYPES.putIfAbsent(type, dt);
			if (old != null) {
				dt = old;
			}
		}
		return dt;
	}
}
