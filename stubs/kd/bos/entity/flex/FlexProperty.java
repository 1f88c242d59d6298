// Small stand-in for the platform's kd.bos.entity.flex.FlexProperty, written from this module's calls.
package kd.bos.entity.flex;

import kd.bos.dataentity.entity.LocaleString;

/**
 * A flex (auxiliary) property, a row of t_bas_flexproperty: its column in the flex data table
 * (flexField), its value type ("1" basedata of the entity valueSource, "2" assistant data of
 * assistantType, "3" an input value of dataType "text" or "decimal"), how a basedata value shows
 * and, for basedata, the organization function (orgFunc id, orgFuncNumber) it is limited to.
 */
public class FlexProperty {

	/**
	 * How a referenced value shows: the display property of the basedata field.
	 */
	public enum DisplayStyle {
		Name("name"), Number("number"), NumberAndName("number(name)");

		private final String displayProperty;

		DisplayStyle(String displayProperty) {
			this.displayProperty = displayProperty;
		}

		public String getDisplayProperty() {
			return displayProperty;
		}
	}

	/**
	 * The input rules of a decimal value: precision, scale and the range [min, max].
	 */
	public static class FlexDecimal {

		private final int precision;
		private final int scale;
		private final String min;
		private final String max;

		public FlexDecimal(int precision, int scale, String min, String max) {
			this.precision = precision;
			this.scale = scale;
			this.min = min;
			this.max = max;
		}

		public int getPrecision() {
			return precision;
		}

		public int getScale() {
			return scale;
		}

		public String getMin() {
			return min;
		}

		public String getMax() {
			return max;
		}
	}

	private long id;
	private String number;
	private LocaleString name;
	private String glName;
	private String flexField;
	private long orgFunc;
	private String orgFuncNumber;
	private int index;
	private String valueSource;
	private String valueType;
	private DisplayStyle displayStyle = DisplayStyle.Name;
	private String assistantType;
	private String dataType;
	private int precision;
	private int scale;
	private String min;
	private String max;
	private int datamaxlen;
	private String basedataValueCondition;

	/**
	 * A FlexDecimal for a decimal value, otherwise null.
	 */
	public Object getDataTypeObject() {
		return "decimal".equals(dataType) ? new FlexDecimal(precision, scale, min, max) : null;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	/**
	 * The name the property has in the general ledger, used where it has no name of its own.
	 */
	public String getGLName() {
		return glName;
	}

	public void setGLName(String glName) {
		this.glName = glName;
	}

	public String getFlexField() {
		return flexField;
	}

	public void setFlexField(String flexField) {
		this.flexField = flexField;
	}

	public long getOrgFunc() {
		return orgFunc;
	}

	public void setOrgFunc(long orgFunc) {
		this.orgFunc = orgFunc;
	}

	public String getOrgFuncNumber() {
		return orgFuncNumber;
	}

	public void setOrgFuncNumber(String orgFuncNumber) {
		this.orgFuncNumber = orgFuncNumber;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getValueSource() {
		return valueSource;
	}

	public void setValueSource(String valueSource) {
		this.valueSource = valueSource;
	}

	public String getValueType() {
		return valueType;
	}

	public void setValueType(String valueType) {
		this.valueType = valueType;
	}

	public DisplayStyle getDisplayStyle() {
		return displayStyle;
	}

	public void setDisplayStyle(DisplayStyle displayStyle) {
		this.displayStyle = displayStyle;
	}

	public String getAssistantType() {
		return assistantType;
	}

	public void setAssistantType(String assistantType) {
		this.assistantType = assistantType;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public String getMax() {
		return max;
	}

	public void setMax(String max) {
		this.max = max;
	}

	public int getDatamaxlen() {
		return datamaxlen;
	}

	public void setDatamaxlen(int datamaxlen) {
		this.datamaxlen = datamaxlen;
	}

	/**
	 * A filter (JSON) on the basedata values offered.
	 */
	public String getBasedataValueCondition() {
		return basedataValueCondition;
	}

	public void setBasedataValueCondition(String basedataValueCondition) {
		this.basedataValueCondition = basedataValueCondition;
	}
}
