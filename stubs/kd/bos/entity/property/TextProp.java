// Small stand-in for the platform's kd.bos.entity.property.TextProp, written from this module's calls.
package kd.bos.entity.property;

import java.sql.Types;

/**
 * A text field's property: a string in a varchar column.
 */
public class TextProp extends FieldProp {

	private int maxLength;

	public TextProp() {
		super(String.class, Types.VARCHAR, null, "0", "text");
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
}
