// Small stand-in for the platform's kd.bos.orm.datamanager.DataEntityCacheManager, written from this module's calls.
package kd.bos.orm.datamanager;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * The cache of loaded data entities of one table, by primary key. CACHES holds every table's entries,
 * by table name without regard to case; the data layer here (BusinessDataReader) caches nothing.
 */
public class DataEntityCacheManager {

	public static final Map<String, Map<Object, Object>> CACHES = Collections.synchronizedMap(new TreeMap<>(String.CASE_INSENSITIVE_ORDER));

	private final String tableName;

	public DataEntityCacheManager(String tableName) {
		this.tableName = tableName;
	}

	/** Drops every cached entity of the table. */
	public void removeByDt() {
		CACHES.remove(tableName);
	}
}
