// Small stand-in for the platform's kd.bos.entity.property.MuliLangTextProp, written from this module's calls.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;

/**
 * A multi-language text: its value is a LocaleString, whose texts are stored per language in the type's locale table.
 */
public class MuliLangTextProp extends TextProp {

	public MuliLangTextProp() {
		setPropertyType(LocaleString.class);
	}
}
