// Small stand-in for the platform's kd.bos.entity.ValueMapItem, written from this module's calls.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

/**
 * One choice of a combo field: its image, stored value and caption.
 */
public class ValueMapItem {

	private final String imageKey;
	private final String value;
	private final LocaleString name;

	public ValueMapItem(String imageKey, String value, LocaleString name) {
		this.imageKey = imageKey;
		this.value = value;
		this.name = name;
	}

	public String getImageKey() {
		return imageKey;
	}

	public String getValue() {
		return value;
	}

	public LocaleString getName() {
		return name;
	}
}
