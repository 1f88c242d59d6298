// Small stand-in for the platform's kd.bos.db.SqlParameter, written from this module's calls.
package kd.bos.db;

/**
 * One bound value of a statement: a JDBC type code from java.sql.Types and the value. Values are
 * bound by position, so the name is not kept.
 */
public class SqlParameter {

	private final int dbType;
	private final Object value;

	public SqlParameter(String name, int dbType, Object value) {
		this.dbType = dbType;
		this.value = value;
	}

	public int getDbType() {
		return dbType;
	}

	public Object getValue() {
		return value;
	}
}
