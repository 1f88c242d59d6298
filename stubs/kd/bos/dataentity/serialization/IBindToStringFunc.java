// Small stand-in for the platform's kd.bos.dataentity.serialization.IBindToStringFunc, written from this module's calls.
package kd.bos.dataentity.serialization;

import kd.bos.dataentity.metadata.ISimpleProperty;

/**
 * Turns a simple property's value into the text that is written for it.
 */
public interface IBindToStringFunc {

	String apply(ISimpleProperty property, Object dataEntity, Object value);
}
