// Small stand-in for the platform's kd.bos.entity.property.LongProp, written from this module's calls.
package kd.bos.entity.property;

import java.sql.Types;

/**
 * A long property, such as a long key or the id of a referenced object.
 */
public class LongProp extends FieldProp {

	public LongProp() {
		super(Long.class, Types.BIGINT, 0L, "1", "number");
	}

	/**
	 * @param refId true for the property holding the id of a referenced object
	 */
	public LongProp(boolean refId) {
		this();
		setRefId(refId);
	}
}
