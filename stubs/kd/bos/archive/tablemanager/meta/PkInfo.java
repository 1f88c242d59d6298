// Small stand-in for the platform's kd.bos.archive.tablemanager.meta.PkInfo, written from this module's calls.
package kd.bos.archive.tablemanager.meta;

import java.util.List;

/**
 * A table's primary key: its columns in key order, empty when the table has none.
 */
public class PkInfo {

	private final List<IndexColumnString> columnNameList;

	public PkInfo(List<IndexColumnString> columnNameList) {
		this.columnNameList = columnNameList;
	}

	public List<IndexColumnString> getColumnNameList() {
		return columnNameList;
	}
}
