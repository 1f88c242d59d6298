// Small stand-in for the platform's kd.bos.dataentity.serialization.DcSerializer, written from this module's calls.
package kd.bos.dataentity.serialization;

import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * The base of the serializers: the binder and the settings they share.
 */
public class DcSerializer {

	private final DcBinder binder;
	private boolean serializeComplexProperty = true;
	private boolean localeValueFull;

	public DcSerializer(DcBinder binder) {
		if (binder == null) {
			throw new IllegalArgumentException("binder");
		}
		this.binder = binder;
	}

	public DcSerializer(Iterable<IDataEntityType> dts) {
		this(new DcBinder(dts));
	}

	public DcBinder getBinder() {
		return binder;
	}

	public boolean getSerializeComplexProperty() {
		return serializeComplexProperty;
	}

	public void setSerializeComplexProperty(boolean serializeComplexProperty) {
		this.serializeComplexProperty = serializeComplexProperty;
	}

	/**
	 * When true, a locale string is written with the texts of all its languages, not just the
	 * binder's language.
	 */
	public boolean isLocaleValueFull() {
		return localeValueFull;
	}

	public void setLocaleValueFull(boolean localeValueFull) {
		this.localeValueFull = localeValueFull;
	}
}
