// Small stand-in for the platform's kd.bos.entity.property.FlexProp, written from this module's calls.
package kd.bos.entity.property;

/**
 * A flex (auxiliary property) field's property, of the flex type flexTypeId.
 */
public class FlexProp extends BasedataProp {

	private int flexTypeId;

	public int getFlexTypeId() {
		return flexTypeId;
	}

	public void setFlexTypeId(int flexTypeId) {
		this.flexTypeId = flexTypeId;
	}
}
