// Small stand-in for the platform's kd.bos.dataentity.serialization.ISetJsonValueAction, written from this module's calls.
package kd.bos.dataentity.serialization;

import kd.bos.dataentity.metadata.ISimpleProperty;

/**
 * Sets a simple property of the entity from a serialized node (its kind is the reader's).
 */
public interface ISetJsonValueAction {

	void apply(ISimpleProperty property, Object node, Object dataEntity);
}
