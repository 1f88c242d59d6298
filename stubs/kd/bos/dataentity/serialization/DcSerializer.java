// Small stand-in for the platform's kd.bos.dataentity.serialization.DcSerializer, written from this module's calls.
package kd.bos.dataentity.serialization;

import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * The base of the serializers: the binder and the settings they share.
 */
public class DcSerializer {

	private final DcBinder binder;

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

	/**
	 * Complex properties are written.
	 */
	public boolean getSerializeComplexProperty() {
		return true;
	}

	/**
	 * A locale string is written with the text of the binder's language only, not of all its languages.
	 */
	public boolean isLocaleValueFull() {
		return false;
	}
}
