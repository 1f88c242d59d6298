// Small stand-in for the platform's kd.bos.entity.property.DateTimeProp, written from this module's calls.
package kd.bos.entity.property;

import java.sql.Types;

/**
 * A date-and-time field's property.
 */
public class DateTimeProp extends DateProp {

	public DateTimeProp() {
		setDbType(Types.TIMESTAMP);
	}
}
