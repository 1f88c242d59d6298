// Small stand-in for the platform's kd.bos.entity.EntryType, written from this module's calls.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * The type of an entry's rows; rows are stored in its table (alias) with the owner's id in FID.
 */
public class EntryType extends DynamicObjectType {
}
