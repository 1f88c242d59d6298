// Small stand-in for the platform's kd.bos.db.SqlObject, written from this module's calls.
package kd.bos.db;

/**
 * A statement kept with its parameters for running later.
 */
public class SqlObject {

	private final String sql;
	private final SqlParameter[] params;

	public SqlObject(String sql, SqlParameter[] params) {
		this.sql = sql;
		this.params = params;
	}

	public String getSql() {
		return sql;
	}

	public SqlParameter[] getParams() {
		return params;
	}
}
