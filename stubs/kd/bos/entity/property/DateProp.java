// Small stand-in for the platform's kd.bos.entity.property.DateProp, written from this module's calls.
package kd.bos.entity.property;

import java.sql.Types;
import java.util.Date;

/**
 * A date field's property.
 */
public class DateProp extends FieldProp {

	public DateProp() {
		super(Date.class, Types.DATE, null, "2", "date");
	}
}
