// Small stand-in for the platform's kd.bos.archive.tablemanager.meta.IndexColumnString, written from this module's calls.
package kd.bos.archive.tablemanager.meta;

/**
 * A column of an index or primary key.
 */
public class IndexColumnString {

	private final String column;

	public IndexColumnString(String column) {
		this.column = column;
	}

	public String getColumn() {
		return column;
	}
}
