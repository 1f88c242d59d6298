package kd.bos.metadata.entity.fielddefvalue;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A field's default value given by a function (FuncType) with its parameter.
 */
public class DefValueDesign {

	/**
	 * Both are null until set and kept as text as given; no check ties the parameter to the
	 * function type.
	 */
	private String funcType;
	private String funcParameter;

	@SimplePropertyAttribute(name = "FuncType")
	public String getFuncType() {
		return funcType;
	}

	public void setFuncType(String funcType) {
		this.funcType = funcType;
	}

	@SimplePropertyAttribute(name = "FuncParameter")
	public String getFuncParameter() {
		return funcParameter;
	}

	public void setFuncParameter(String funcParameter) {
		this.funcParameter = funcParameter;
	}
}
