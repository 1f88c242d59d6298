// Small stand-in for the platform's kd.bos.entity.property.IntegerProp, written from this module's calls.
package kd.bos.entity.property;

import java.sql.Types;

/**
 * An integer field's property.
 */
public class IntegerProp extends FieldProp {

	public IntegerProp() {
		super(Integer.class, Types.INTEGER, 0, "1", "number");
	}
}
