// Small stand-in for the platform's kd.bos.entity.filter.FilterCondition, written from this module's calls.
package kd.bos.entity.filter;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * The filter a basedata or bill reference field puts on the data it offers, as a condition
 * expression.
 */
public class FilterCondition {

	private String expression;

	@SimplePropertyAttribute
	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}
}
