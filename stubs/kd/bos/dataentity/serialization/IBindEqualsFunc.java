// Small stand-in for the platform's kd.bos.dataentity.serialization.IBindEqualsFunc, written from this module's calls.
package kd.bos.dataentity.serialization;

/**
 * Tells whether a property's current value equals its base value.
 */
public interface IBindEqualsFunc {

	Boolean equals(Object currentValue, Object baseValue);
}
