/*
 * Holds one choice of a combo field. The value is what is stored and sent to the client as "v",
 * and the caption is shown as "c".
 */
package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;

/**
 * One choice of a combo field: its stored value, its caption and its image.
 */
public class ComboItem {

	/**
	 * Serialization identity only; the stored value is value, and two items may differ in id yet
	 * share a value.
	 */
	private String id;
	private String value;
	private LocaleString caption;
	/**
	 * Not sent by ComboField.createEditor, which passes only value and caption.
	 */
	private String imageKey;

	@SimplePropertyAttribute(name = "Id", isPrimaryKey = true)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute(name = "Value")
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@SimplePropertyAttribute(name = "Caption")
	public LocaleString getCaption() {
		return caption;
	}

	public void setCaption(LocaleString caption) {
		this.caption = caption;
	}

	@SimplePropertyAttribute(name = "ImageKey")
	public String getImageKey() {
		return imageKey;
	}

	public void setImageKey(String imageKey) {
		this.imageKey = imageKey;
	}
}
