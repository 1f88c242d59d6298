package kd.bos.metadata.form;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * The root control of a parameter form; the parameter type comes from the form's model type
 * (see FormMetadata.bindEntityMetadata).
 */
public class ParameterFormAp extends FormAp {

	/**
	 * Null until set; kept as given.
	 */
	private String parameterType;

	@SimplePropertyAttribute(name = "ParameterType")
	public String getParameterType() {
		return parameterType;
	}

	public void setParameterType(String parameterType) {
		this.parameterType = parameterType;
	}

	@Override
	protected String getModelType() {
		// "parameter" is what sets this form apart from other root controls, e.g. "bill" for
		// BillFormAp.
		return "parameter";
	}
}
