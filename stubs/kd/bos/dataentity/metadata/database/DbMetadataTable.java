// Small stand-in for the platform's kd.bos.dataentity.metadata.database.DbMetadataTable, written from this module's calls.
package kd.bos.dataentity.metadata.database;

/**
 * A table as the database holds it: its columns and primary key.
 */
public class DbMetadataTable {

	private DbMetadataColumnCollection columns = new DbMetadataColumnCollection(this);
	private DbMetadataColumn primaryKey;

	public DbMetadataColumnCollection getColumns() {
		return columns;
	}

	public void setColumns(DbMetadataColumnCollection columns) {
		this.columns = columns;
	}

	public void setPrimaryKey(DbMetadataColumn primaryKey) {
		this.primaryKey = primaryKey;
	}
}
