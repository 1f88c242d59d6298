// Small stand-in for the platform's kd.bos.db.SqlParameter, written from this module's calls.
package kd.bos.db;

/**
 * One bound value of a statement: a name (kept for reading, values are bound by position), a JDBC
 * type code from java.sql.Types and the value.
 */
public class SqlParameter {

	private final String name;
	private final int dbType;
	private final Object value;

	public SqlParameter(String name, int dbType, Object value) {
		this.name = name;
		this.dbType = dbType;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public int getDbType() {
		return dbType;
	}

	public Object getValue() {
		return value;
	}
}
