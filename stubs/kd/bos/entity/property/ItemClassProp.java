// Small stand-in for the platform's kd.bos.entity.property.ItemClassProp, written from this module's calls.
package kd.bos.entity.property;

/**
 * An item-class field's property: basedata whose entity is chosen by the type property named typePropName.
 */
public class ItemClassProp extends BasedataProp {

	private String typePropName;

	public String getTypePropName() {
		return typePropName;
	}

	public void setTypePropName(String typePropName) {
		this.typePropName = typePropName;
	}
}
