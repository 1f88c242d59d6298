// Small stand-in for the platform's kd.bos.data.PkSnapshotFactory, written from this module's calls.
package kd.bos.data;

import kd.bos.dataentity.entity.PkSnapshot;
import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * Makes the key snapshot of an object as it is stored: the type's table and the object's key.
 */
public class PkSnapshotFactory {

	public static PkSnapshot createDataEntitiesSnapshot(IDataEntityType dt, Object dataEntity) {
		return new PkSnapshot(dt.getAlias(), new Object[] { dt.getPrimaryKey().getValue(dataEntity) });
	}
}
