/*
 * Groups a margin and a padding as two complex properties; either may stay null. ControlAp sends
 * the whole style to the client under "s" when one is set.
 */
package kd.bos.metadata.form;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;

/**
 * The style of a control: its margin and padding.
 */
public class Style {

	private Margin margin;
	private Padding padding;

	@ComplexPropertyAttribute(name = "Margin")
	public Margin getMargin() {
		return margin;
	}

	public void setMargin(Margin margin) {
		this.margin = margin;
	}

	@ComplexPropertyAttribute(name = "Padding")
	public Padding getPadding() {
		return padding;
	}

	public void setPadding(Padding padding) {
		this.padding = padding;
	}
}
