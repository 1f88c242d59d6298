// Small stand-in for the platform's kd.bos.entity.property.ComboProp, written from this module's calls.
package kd.bos.entity.property;

import java.sql.Types;

/**
 * A combo field's property: the chosen item's value, a string.
 */
public class ComboProp extends FieldProp {

	public ComboProp() {
		super(String.class, Types.VARCHAR, null, "3", "combo");
	}
}
