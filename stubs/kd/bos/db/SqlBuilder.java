// Small stand-in for the platform's kd.bos.db.SqlBuilder, written from this module's calls.
package kd.bos.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds SQL text piece by piece together with its positional parameters.
 */
public class SqlBuilder {

	private final StringBuilder sql = new StringBuilder();
	private final List<Object> params = new ArrayList<>();

	public SqlBuilder append(String text, Object... values) {
		sql.append(text);
		Collections.addAll(params, values);
		return this;
	}

	/**
	 * Appends " col IN (?,?,...)" with one parameter a value.
	 */
	public SqlBuilder appendIn(String col, Object[] values) {
		sql.append(' ').append(col).append(" IN (");
		for (int i = 0; i < values.length; i++) {
			sql.append(i == 0 ? "?" : ",?");
			params.add(values[i]);
		}
		sql.append(')');
		return this;
	}

	public SqlBuilder appendIn(String col, List<Object> values) {
		return appendIn(col, values.toArray());
	}

	String getSql() {
		return sql.toString();
	}

	Object[] getParams() {
		return params.toArray();
	}
}
