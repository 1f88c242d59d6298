// Small stand-in for the platform's kd.bos.dataentity.metadata.ISimpleProperty, written from this module's calls.
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {

	boolean isPrimaryKey();

	/**
	 * Sets the property back to its default value.
	 */
	void resetValue(Object dataEntity);

	/**
	 * True when the value on the entity differs from the default and so is worth writing.
	 */
	boolean shouldSerializeValue(Object dataEntity);
}
