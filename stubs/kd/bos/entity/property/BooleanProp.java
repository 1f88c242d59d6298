// Small stand-in for the platform's kd.bos.entity.property.BooleanProp, written from this module's calls.
package kd.bos.entity.property;

import java.sql.Types;

/**
 * A check box's property: a Boolean stored as '1'/'0'.
 */
public class BooleanProp extends FieldProp {

	public BooleanProp() {
		super(Boolean.class, Types.CHAR, false, "4", "checkbox");
	}
}
