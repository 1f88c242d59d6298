// Small stand-in for the platform's kd.bos.archive.tablemanager.meta.MetaFactory, written from this module's calls.
package kd.bos.archive.tablemanager.meta;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Gives the table-structure reader of a database; it reads the JDBC metadata through DB.
 */
public class MetaFactory {

	public static Imeta getMeta(DBRoute route) {
		return new Imeta() {
			@Override
			public List<Column> queryColumns(DBRoute r, String tableName) {
				List<Column> columns = new ArrayList<>();
				for (String name : DB.getColumnNames(r, tableName)) {
					columns.add(new Column(name));
				}
				return columns;
			}

			@Override
			public PkInfo queryPkInfo(DBRoute r, String tableName) {
				List<IndexColumnString> keys = new ArrayList<>();
				for (String name : DB.getPrimaryKeys(r, tableName)) {
					keys.add(new IndexColumnString(name));
				}
				return new PkInfo(keys);
			}
		};
	}
}
