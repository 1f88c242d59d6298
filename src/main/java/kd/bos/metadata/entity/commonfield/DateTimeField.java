package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.FieldProp;

/**
 * A date and time field; its value is converted between time zones as its trans type says
 * ("0" none, "1" the user's, "2" the organisation's).
 */
public class DateTimeField extends Field<FieldProp> {

	/**
	 * Keep equal to the DefaultValueAttribute below, so new instances start at the declared
	 * default.
	 */
	private String timeZoneTransType = "0";

	@SimplePropertyAttribute(name = "TimeZoneTransType")
	@DefaultValueAttribute("0")
	public String getTimeZoneTransType() {
		return timeZoneTransType;
	}

	public void setTimeZoneTransType(String timeZoneTransType) {
		this.timeZoneTransType = timeZoneTransType;
	}

	@Override
	public int getFieldDBType() {
		// 93 is java.sql.Types.TIMESTAMP; the column is "DATETIME NULL", nullable unlike the
		// number and text columns.
		return 93;
	}

	@Override
	public String getCompareGroupID() {
		return "2";
	}

	@Override
	protected FieldProp createDynamicProperty() {
		return new DateTimeProp();
	}

	@Override
	protected String getEditorType() {
		return "datetime";
	}
}
