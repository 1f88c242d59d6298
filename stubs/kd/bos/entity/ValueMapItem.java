// Small stand-in for the platform's kd.bos.entity.ValueMapItem, written from this module's calls.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

/**
 * One choice of a combo field: its image, stored value and caption.
 */
public class ValueMapItem {

	private String imageKey;
	private String value;
	private LocaleString name;

	public ValueMapItem() {
	}

	public ValueMapItem(String imageKey, String value, LocaleString name) {
		this.imageKey = imageKey;
		this.value = value;
		this.name = name;
	}

	public String getImageKey() {
		return imageKey;
	}

	public void setImageKey(String imageKey) {
		this.imageKey = imageKey;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}
}
