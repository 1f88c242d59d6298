package kd.bos.metadata.dao;

import java.util.List;

import kd.bos.dataentity.metadata.database.DbMetadataTable;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;

/**
 * The database access AlterTableUtil creates and alters tables through.
 */
public interface IAlterTableUtilDB {

	/**
	 * The table's columns (and primary key when withPkInfo), or null when there is no such table.
	 */
	DbMetadataTable getTableSchema(String dbKey, String tableName, boolean withPkInfo);

	/**
	 * The values in params bind to the statement's ? placeholders in order.
	 */
	void execute(DBRoute route, String sql, Object[] params);

	<T> T query(DBRoute route, String sql, ResultSetHandler<T> handler);

	/**
	 * Runs the statement once for each row of values.
	 */
	void executeBatch(DBRoute route, String sql, List<Object[]> rows);
}
