// Small stand-in for the platform's kd.bos.db.ResultSetHandler, written from this module's calls.
package kd.bos.db;

import java.sql.ResultSet;

/**
 * Reads a query's result set; DB closes the set and turns a checked exception into an unchecked one.
 */
public interface ResultSetHandler<T> {

	T handle(ResultSet rs) throws Exception;
}
