// Small stand-in for the platform's kd.bos.dataentity.metadata.database.DbMetadataColumn, written from this module's calls.
package kd.bos.dataentity.metadata.database;

/**
 * A column of a table as the database holds it.
 */
public class DbMetadataColumn {

	private final String name;

	public DbMetadataColumn(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
