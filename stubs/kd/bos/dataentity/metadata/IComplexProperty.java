// Small stand-in for the platform's kd.bos.dataentity.metadata.IComplexProperty, written from this module's calls.
package kd.bos.dataentity.metadata;

public interface IComplexProperty extends IDataEntityProperty {

	IDataEntityType getComplexType();
}
