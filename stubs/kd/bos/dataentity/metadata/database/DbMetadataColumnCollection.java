// Small stand-in for the platform's kd.bos.dataentity.metadata.database.DbMetadataColumnCollection, written from this module's calls.
package kd.bos.dataentity.metadata.database;

import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.RefObject;

/**
 * The columns of a table, found by name without regard to case.
 */
public class DbMetadataColumnCollection {

	private final DbMetadataTable table;
	private final Map<String, DbMetadataColumn> columns = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	public DbMetadataColumnCollection(DbMetadataTable table) {
		this.table = table;
	}

	public void add(DbMetadataColumn column) {
		columns.put(column.getName(), column);
	}

	/** Hands back the column of that name through value; false when there is none. */
	public boolean TryGetValue(String name, RefObject<DbMetadataColumn> value) {
		value.argvalue = columns.get(name);
		return value.argvalue != null;
	}
}
