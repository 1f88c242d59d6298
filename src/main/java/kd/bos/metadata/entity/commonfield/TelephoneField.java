package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.TextProp;

/**
 * A telephone number field; an encrypted one is listed among the entity's encrypted fields.
 */
public class TelephoneField extends Field<TextProp> {

	/**
	 * Null false until set; only the flag is kept here, the property built below carries no
	 * encryption setting.
	 */
	private boolean encrypt;

	@SimplePropertyAttribute(name = "Encrypt")
	public boolean isEncrypt() {
		return encrypt;
	}

	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}

	@Override
	protected TextProp createDynamicProperty() {
		// Unlike TextField, no max length is set on this property.
		return new TextProp();
	}

	@Override
	protected String getEditorType() {
		return "telephone";
	}
}
