// Small stand-in for the platform's kd.bos.entity.property.VarcharProp, written from this module's calls.
package kd.bos.entity.property;

/**
 * A plain varchar property, such as a string key or the id of a referenced object.
 */
public class VarcharProp extends TextProp {

	public VarcharProp() {
	}

	/**
	 * @param refId true for the property holding the id of a referenced object
	 */
	public VarcharProp(boolean refId) {
		setRefId(refId);
	}
}
