/*
 * Describes a decimal field. Precision and scale flow into the column DDL, the runtime DecimalProp
 * and the client editor. The data scope goes to the property and, when set, to the editor.
 */
package kd.bos.metadata.entity.commonfield;

import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.DecimalProp;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;

/**
 * A decimal field of a precision and scale, with an optional data scope such as "[0,100]".
 */
public class DecimalField extends Field<DecimalProp> {

	/**
	 * Defaults match the DefaultValueAttribute values and Field's fixed DECIMAL(23,10) branch.
	 */
	private int precision = 23;
	private int scale = 10;
	private String dataScope;

	@SimplePropertyAttribute(name = "Precision")
	@DefaultValueAttribute("23")
	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	@SimplePropertyAttribute(name = "Scale")
	@DefaultValueAttribute("10")
	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	@SimplePropertyAttribute(name = "DataScope")
	public String getDataScope() {
		return dataScope;
	}

	public void setDataScope(String dataScope) {
		this.dataScope = dataScope;
	}

	@Override
	public int getFieldDBType() {
		return 3;
	}

	@Override
	public String getCompareGroupID() {
		return "1";
	}

	@Override
	public String getColumnType() {
		// Replaces Field's fixed decimal DDL with the field's own size; precision 18 and scale 2
		// give "DECIMAL(18,2) DEFAULT(0) NOT NULL".
		return String.format("DECIMAL(%d,%d) DEFAULT(0) NOT NULL", precision, scale);
	}

	@Override
	protected DecimalProp createDynamicProperty() {
		// The property gets the same precision, scale and scope as the column, so runtime values
		// match the stored size.
		DecimalProp prop = new DecimalProp();
		prop.setPrecision(precision);
		prop.setScale(scale);
		prop.setDataScope(dataScope);
		return prop;
	}

	@Override
	protected String getEditorType() {
		return "decimal";
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> ctl = super.createEditor();
		// Scale is always sent, while the scope key appears only when a scope is set.
		ctl.put("sc", scale);
		if (dataScope != null) {
			ctl.put("ds", dataScope);
		}
		return ctl;
	}

	@Override
	protected FieldEdit createServerEditor() {
		return new DecimalEdit();
	}
}
