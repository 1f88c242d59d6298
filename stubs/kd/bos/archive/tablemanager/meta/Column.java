// Small stand-in for the platform's kd.bos.archive.tablemanager.meta.Column, written from this module's calls.
package kd.bos.archive.tablemanager.meta;

/**
 * A column of a database table, by the name the database stores.
 */
public class Column {

	private final String columnName;

	public Column(String columnName) {
		this.columnName = columnName;
	}

	public String getColumnName() {
		return columnName;
	}
}
