// Small stand-in for the platform's kd.bos.dataentity.metadata.ICollectionProperty, written from this module's calls.
package kd.bos.dataentity.metadata;

public interface ICollectionProperty extends IDataEntityProperty {

	IDataEntityType getItemType();
}
