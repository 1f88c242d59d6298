// Small stand-in for the platform's kd.bos.dataentity.entity.PkSnapshotSet, written from this module's calls.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The keys an object is stored under, one snapshot per table.
 */
public class PkSnapshotSet {

	public List<PkSnapshot> Snapshots = new ArrayList<>();
}
