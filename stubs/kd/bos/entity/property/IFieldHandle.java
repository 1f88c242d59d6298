// Small stand-in for the platform's kd.bos.entity.property.IFieldHandle, written from this module's calls.
package kd.bos.entity.property;

/**
 * A runtime property built from a design field; a system field is one the platform fills itself.
 */
public interface IFieldHandle {

	boolean isSysField();
}
