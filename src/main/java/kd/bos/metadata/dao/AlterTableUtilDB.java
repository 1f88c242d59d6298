/*
 * Implements IAlterTableUtilDB by handing each call straight to DB on the given route, or schema
 * reads to AlterTableUtil.getTableSchema, with no logic of its own.
 */
package kd.bos.metadata.dao;

import java.util.List;

import kd.bos.dataentity.metadata.database.DbMetadataTable;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;

/**
 * The default IAlterTableUtilDB: the tables of the route's database through DB.
 */
public class AlterTableUtilDB implements IAlterTableUtilDB {

	@Override
	public DbMetadataTable getTableSchema(String dbKey, String tableName, boolean withPkInfo) {
		// Unlike the other methods, this one takes a database key string rather than a DBRoute.
		return AlterTableUtil.getTableSchema(dbKey, tableName, withPkInfo);
	}

	@Override
	public void execute(DBRoute route, String sql, Object[] params) {
		DB.execute(route, sql, params);
	}

	@Override
	public <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
		return DB.query(route, sql, handler);
	}

	@Override
	public void executeBatch(DBRoute route, String sql, List<Object[]> rows) {
		// Runs all rows under the one statement in a single DB batch call.
		DB.executeBatch(route, sql, rows);
	}
}
