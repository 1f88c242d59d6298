// Small stand-in for the platform's kd.bos.dataentity.entity.DataEntityState, written from this module's calls.
package kd.bos.dataentity.entity;

/**
 * Whether an object was read from the database and whether it changed since.
 */
public class DataEntityState {

	private boolean dirty;
	private boolean fromDatabase;

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean getFromDatabase() {
		return fromDatabase;
	}

	public void setFromDatabase(boolean fromDatabase) {
		this.fromDatabase = fromDatabase;
	}
}
