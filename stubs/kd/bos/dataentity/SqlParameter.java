// Small stand-in for the platform's kd.bos.dataentity.SqlParameter, written from this module's calls.
package kd.bos.dataentity;

/**
 * The data-entity layer's parameter; it is a kd.bos.db.SqlParameter, so arrays of it are passed
 * wherever the database layer's arrays are taken.
 */
public class SqlParameter extends kd.bos.db.SqlParameter {

	public SqlParameter(String name, int dbType, Object value) {
		super(name, dbType, value);
	}
}
