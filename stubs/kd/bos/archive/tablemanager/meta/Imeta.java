// Small stand-in for the platform's kd.bos.archive.tablemanager.meta.Imeta, written from this module's calls.
package kd.bos.archive.tablemanager.meta;

import java.util.List;

import kd.bos.db.DBRoute;

/**
 * Reads the structure of a database's tables.
 */
public interface Imeta {

	/** The table's columns in table order; empty when the table is missing. */
	List<Column> queryColumns(DBRoute route, String tableName);

	PkInfo queryPkInfo(DBRoute route, String tableName);
}
