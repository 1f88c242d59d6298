// Small stand-in for the platform's kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty, written from this module's calls.
package kd.bos.dataentity.metadata.dynamicobject;

/**
 * The rows of a type's locale table: one row per language (LocaleId) holding, under their names,
 * the texts of the type's locale-string properties.
 */
public class DynamicLocaleProperty extends DynamicCollectionProperty {

	public DynamicLocaleProperty() {
	}

	public DynamicLocaleProperty(String name, DynamicObjectType itemType) {
		super(name, itemType);
	}
}
