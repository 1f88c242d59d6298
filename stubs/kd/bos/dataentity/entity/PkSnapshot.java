// Small stand-in for the platform's kd.bos.dataentity.entity.PkSnapshot, written from this module's calls.
package kd.bos.dataentity.entity;

/**
 * The table an object is stored in and its key values there.
 */
public class PkSnapshot {

	private final String tableName;
	private final Object[] oids;

	public PkSnapshot(String tableName, Object[] oids) {
		this.tableName = tableName;
		this.oids = oids;
	}
}
