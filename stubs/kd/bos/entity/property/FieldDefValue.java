// Small stand-in for the platform's kd.bos.entity.property.FieldDefValue, written from this module's calls.
package kd.bos.entity.property;

/**
 * A field's default value given by a function: its kind, the function's name and its parameter.
 */
public class FieldDefValue {

	private FieldDefValueType defValueType;
	private String funcName;
	private String funcParameter;

	public FieldDefValueType getDefValueType() {
		return defValueType;
	}

	public void setDefValueType(FieldDefValueType defValueType) {
		this.defValueType = defValueType;
	}

	public String getFuncName() {
		return funcName;
	}

	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}

	public String getFuncParameter() {
		return funcParameter;
	}

	public void setFuncParameter(String funcParameter) {
		this.funcParameter = funcParameter;
	}
}
