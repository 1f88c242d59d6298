package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.MuliLangTextProp;

/**
 * A text per language, kept in the entity's locale table (its table plus "_L"); a GL field also
 * keeps a column in the entity's own table.
 */
public class MuliLangTextField extends Field<MuliLangTextProp> {

	private int maxLength = 50;
	private boolean gl;
	private boolean encrypt;

	@SimplePropertyAttribute(name = "MaxLength")
	@DefaultValueAttribute("50")
	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	@SimplePropertyAttribute(name = "GL")
	public boolean isGL() {
		return gl;
	}

	public void setGL(boolean gl) {
		this.gl = gl;
	}

	@SimplePropertyAttribute(name = "Encrypt")
	public boolean isEncrypt() {
		return encrypt;
	}

	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}

	/**
	 * The locale table's column of the encrypted text: the field name plus "_en".
	 */
	public String getEncryptFieldName() {
		// Null when the field has no column name; "fname" gives "fname_en".
		return getFieldName() == null ? null : getFieldName() + "_en";
	}

	@Override
	protected int getDBLength() {
		// The column length follows MaxLength: 100 gives "NVARCHAR(100) DEFAULT(' ') NOT NULL".
		return maxLength;
	}

	@Override
	protected MuliLangTextProp createDynamicProperty() {
		return new MuliLangTextProp();
	}

	@Override
	protected void setDynamicProperty(MuliLangTextProp prop) {
		super.setDynamicProperty(prop);
		// Must run after super, which sets the alias to the field name; only a GL field keeps that
		// column.
		if (!gl) {
			// the texts live in the locale table only
			prop.setAlias(null);
		}
	}

	@Override
	protected String getEditorType() {
		return "multilangtext";
	}
}
