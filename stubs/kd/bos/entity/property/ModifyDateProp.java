// Small stand-in for the platform's kd.bos.entity.property.ModifyDateProp, written from this module's calls.
package kd.bos.entity.property;

/**
 * The modify time of an object, set by the platform when it is saved.
 */
public class ModifyDateProp extends DateTimeProp {

	public ModifyDateProp() {
		setSysField(true);
	}
}
