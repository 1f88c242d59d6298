/*
 * Keeps one length, maxLength, which is 50 unless set, and feeds it to three places: the database
 * column length, the runtime TextProp and the client editor map under "ml". Encrypt is a plain
 * flag stored with the field.
 */
package kd.bos.metadata.entity.commonfield;

import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.TextProp;

/**
 * A text field; an encrypted one is listed among the entity's encrypted fields.
 */
public class TextField extends Field<TextProp> {

	private int maxLength = 50;
	private boolean encrypt;

	@SimplePropertyAttribute(name = "MaxLength")
	@DefaultValueAttribute("50")
	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	@SimplePropertyAttribute(name = "Encrypt")
	public boolean isEncrypt() {
		return encrypt;
	}

	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}

	@Override
	protected int getDBLength() {
		return maxLength;
	}

	@Override
	protected TextProp createDynamicProperty() {
		TextProp prop = new TextProp();
		// The length is copied into the property when it is created, so a later setMaxLength does
		// not change a property already made.
		prop.setMaxLength(maxLength);
		return prop;
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> ctl = super.createEditor();
		ctl.put("ml", maxLength);
		return ctl;
	}
}
