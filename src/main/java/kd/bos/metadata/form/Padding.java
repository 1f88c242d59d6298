package kd.bos.metadata.form;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * The padding of a control's style, per side (CSS lengths such as "10px").
 */
public class Padding {

	private String top;
	private String right;
	private String bottom;
	private String left;

	@SimplePropertyAttribute(name = "Top")
	public String getTop() {
		return top;
	}

	public void setTop(String top) {
		this.top = top;
	}

	@SimplePropertyAttribute(name = "Right")
	public String getRight() {
		return right;
	}

	public void setRight(String right) {
		this.right = right;
	}

	@SimplePropertyAttribute(name = "Bottom")
	public String getBottom() {
		return bottom;
	}

	public void setBottom(String bottom) {
		this.bottom = bottom;
	}

	@SimplePropertyAttribute(name = "Left")
	public String getLeft() {
		return left;
	}

	public void setLeft(String left) {
		this.left = left;
	}
}
