/*
 * Describes a date-only variant of the date-time field with its own property, editor type and SQL
 * type code.
 */
package kd.bos.metadata.entity.commonfield;

import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.FieldProp;

/**
 * A date field, without time of day.
 */
public class DateField extends DateTimeField {

	@Override
	public int getFieldDBType() {
		// java.sql.Types.DATE. Field.getColumnType still maps it to "DATETIME NULL".
		return 91;
	}

	@Override
	protected FieldProp createDynamicProperty() {
		return new DateProp();
	}

	@Override
	protected String getEditorType() {
		return "date";
	}
}
