// Small stand-in for the platform's kd.bos.entity.property.DecimalProp, written from this module's calls.
package kd.bos.entity.property;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * A decimal field's property, with the precision and scale of its column and the range of its
 * values (dataScope, such as "[0,100]").
 */
public class DecimalProp extends FieldProp {

	private int precision;
	private int scale;
	private String dataScope;

	public DecimalProp() {
		super(BigDecimal.class, Types.DECIMAL, BigDecimal.ZERO, "1", "number");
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

	public String getDataScope() {
		return dataScope;
	}

	public void setDataScope(String dataScope) {
		this.dataScope = dataScope;
	}
}
