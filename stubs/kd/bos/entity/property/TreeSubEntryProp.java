// Small stand-in for the platform's kd.bos.entity.property.TreeSubEntryProp, written from this module's calls.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * The property of a tree-shaped sub-entry, whose rows (a TreeSubEntryType) point to their parent row by "pid".
 */
public class TreeSubEntryProp extends EntryProp {

	public TreeSubEntryProp() {
	}

	public TreeSubEntryProp(String name, DynamicObjectType itemType) {
		super(name, itemType);
	}
}
